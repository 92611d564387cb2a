package com.selbelio.mHospitality.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Grid adapter over the .jpg files in aImagesPath, sorted by name (PhotoAlbum pages through the
 * same list). Thumbnails are decoded in the background, and a view only takes the result while its
 * tag still holds the same path.
 */
public class LazyImageAdapter extends BaseAdapter {

	Context mContext;
	String[] mFileNames;
	String mImagesPath;
	int mThumbSize;

	/**
	 * @param aFileNames file names inside aImagesPath, or null for every .jpg there
	 */
	public LazyImageAdapter(Context aContext, String[] aFileNames, String aImagesPath) {
		mContext = aContext;
		mImagesPath = aImagesPath;
		mFileNames = aFileNames != null ? aFileNames : listImages(aImagesPath);
		mThumbSize = (int) (120 * aContext.getResources().getDisplayMetrics().density);
	}

	/**
	 * The .jpg file names in aImagesPath, sorted by name.
	 */
	public static String[] listImages(String aImagesPath) {
		String[] lFiles = new File(aImagesPath).list();
		if (lFiles == null)
			return new String[0];
		int lCount = 0;
		for (String lName : lFiles) {
			if (lName.matches(".+\\.jpg"))
				lFiles[lCount++] = lName;
		}
		String[] lImages = Arrays.copyOf(lFiles, lCount);
		Arrays.sort(lImages);
		return lImages;
	}

	@Override
	public int getCount() {
		return mFileNames.length;
	}

	@Override
	public Object getItem(int aPosition) {
		return mImagesPath + mFileNames[aPosition];
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		ImageView lImageView;
		ViewTagInformation lTag;
		if (aConvertView == null) {
			lImageView = new ImageView(mContext);
			lImageView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, mThumbSize));
			lImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			lTag = new ViewTagInformation();
			lImageView.setTag(lTag);
		} else {
			lImageView = (ImageView) aConvertView;
			lTag = (ViewTagInformation) lImageView.getTag();
		}
		String lPath = (String) getItem(aPosition);
		if (!lPath.equals(lTag.aImagePath)) {
			lTag.aImagePath = lPath;
			lImageView.setImageDrawable(null);
			new ThumbnailTask(lImageView, lPath).execute();
		}
		return lImageView;
	}

	class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		ImageView mImageView;
		String mPath;

		ThumbnailTask(ImageView aImageView, String aPath) {
			mImageView = aImageView;
			mPath = aPath;
		}

		@Override
		protected Bitmap doInBackground(Void... aParams) {
			return decodeFile(mPath, mThumbSize);
		}

		@Override
		protected void onPostExecute(Bitmap aBitmap) {
			ViewTagInformation lTag = (ViewTagInformation) mImageView.getTag();
			if (aBitmap != null && mPath.equals(lTag.aImagePath))
				mImageView.setImageBitmap(aBitmap);
		}
	}

	/**
	 * Decodes aPath with the largest power of two sample size that keeps both sides at least
	 * aSize.
	 */
	public static Bitmap decodeFile(String aPath, int aSize) {
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		lOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, lOptions);
		int lScale = 1;
		while (lOptions.outWidth / (lScale * 2) >= aSize
				&& lOptions.outHeight / (lScale * 2) >= aSize) {
			lScale *= 2;
		}
		lOptions = new BitmapFactory.Options();
		lOptions.inSampleSize = lScale;
		return BitmapFactory.decodeFile(aPath, lOptions);
	}
}
