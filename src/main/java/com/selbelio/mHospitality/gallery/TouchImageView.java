package com.selbelio.mHospitality.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and pan. At scale 1 the image fits the view and GalleryViewPager may
 * page; once zoomed, onLeftSide and onRightSide say whether the image has been panned to that edge,
 * so the pager pages only on a drag away from it.
 */
public class TouchImageView extends ImageView {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	Matrix matrix = new Matrix();
	int mode = NONE;
	PointF last = new PointF();
	float minScale = 1f;
	float maxScale = 3f;
	float saveScale = 1f;
	float[] m = new float[9];
	int viewWidth, viewHeight;
	// the image size when fitted at scale 1
	float origWidth, origHeight;
	boolean onLeftSide = true, onRightSide = true;
	ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setClickable(true);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * True while the image is not zoomed.
	 */
	public boolean pagerCanScroll() {
		return saveScale <= minScale;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(curr);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float deltaX = getFixDragTrans(curr.x - last.x, viewWidth, origWidth * saveScale);
				float deltaY = getFixDragTrans(curr.y - last.y, viewHeight, origHeight * saveScale);
				matrix.postTranslate(deltaX, deltaY);
				fixTrans();
				last.set(curr.x, curr.y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		setImageMatrix(matrix);
		updateSides();
		invalidate();
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float mScaleFactor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= mScaleFactor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				mScaleFactor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				mScaleFactor = minScale / origScale;
			}

			if (saveScale <= minScale) {
				// back at the fitted size: centre the image again
				fitImage();
				return true;
			}
			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
				matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
			else
				matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			return true;
		}
	}

	/**
	 * Keeps the image inside the view: a side larger than the view may not show a gap at its
	 * edges, a smaller side may not leave the view.
	 */
	void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];
		float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
		float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);
		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}

	float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// a side that fits in the view does not move
		if (contentSize <= viewSize)
			return 0;
		return delta;
	}

	void updateSides() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float width = origWidth * saveScale;
		if (width <= viewWidth) {
			onLeftSide = true;
			onRightSide = true;
		} else {
			onLeftSide = transX >= -1;
			onRightSide = transX + width <= viewWidth + 1;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (saveScale <= minScale)
			fitImage();
	}

	/**
	 * Scales the drawable to fit the view, centred, at scale 1.
	 */
	void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0)
			return;
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		float scale = Math.min((float) viewWidth / (float) bmWidth,
				(float) viewHeight / (float) bmHeight);
		matrix.setScale(scale, scale);
		origWidth = scale * bmWidth;
		origHeight = scale * bmHeight;
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
		updateSides();
	}
}
