/*
 * Shows a grid of images for a screen picked by the title in the launching intent. onCreate styles
 * the action bar and logs the screen to analytics with a timestamp. It then looks up the screen's
 * data in Loader.json by that title and copies every .jpg asset from the asset root into an images
 * directory. LazyImageAdapter then loads the grid from that directory. Tapping a cell opens
 * PhotoAlbum with the cell position and the same title.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.gallery.LazyImageAdapter;
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class ImgView extends Activity {
	
	ImageView imageView;
	
	GridView grid;
	
	RawJsonObjects.ScreensDataReturnObject object;
	RawJsonObjects.ImageView imageViewObject;
	
	String tag;
	String mImagesPath;
	String title;
	String TITLE = "title";
	String POSITION = "position";
	ArrayList<Integer> list_images_resources = new ArrayList<Integer>();
	
	RelativeLayout layout_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// This one package gets a drawable looked up by name; every other package uses the shared
		// Loader background.
		if(getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
    		getActionBar().setBackgroundDrawable(
    				getResources().getDrawable(getResources().getIdentifier(
    						"bar_top", "drawable" , getPackageName())));
    	}else{
    		getActionBar().setBackgroundDrawable(Loader.actionBar_background);
    	}
		
		setContentView(R.layout.img_view);
		
		getActionBar().setIcon(getResources().getIdentifier(
	       		 "btn_home", "drawable" , getPackageName()));
	    
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The same title key is later passed on to PhotoAlbum.
		title = getIntent().getStringExtra(TITLE);
		
		addToAnalytics(title);
	    
		tag = getResources().getString(R.string.tag);
		
		try {
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// IMGVIEW supplies the title shown in the action bar.
		imageViewObject = object.IMGVIEW;
		
		layout_2 = (RelativeLayout) findViewById(R.id.layout);
		
		grid = (GridView) findViewById(R.id.gridview);
		
		getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+imageViewObject.Title+"</font>"));
		
		// The path sits beside the files directory; the trailing slash lets asset names be
		// appended directly.
		mImagesPath = getFilesDir().getParent() + "/images/";
		createImagesDir(mImagesPath);
		// Runs before loadGridView so the adapter finds the copied files in mImagesPath.
		copyImagesToStorage(); 
		
		loadGridView();
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		if(!Loader.username.equalsIgnoreCase(""))
			if (Loader.SCREEN_ON)
				Loader.showWelcomeMsg(this, layout_2);
	   super.onResume();
	}	

	private void loadGridView() {
      try {
    	  // set adapter
          LazyImageAdapter lLazyAdapter = new LazyImageAdapter(getApplicationContext(), null, mImagesPath);
          grid.setAdapter(lLazyAdapter);
          grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		  // Hands the tapped position and the screen title to PhotoAlbum.
        		  Intent intent = new Intent(ImgView.this, PhotoAlbum.class);
          		intent.putExtra(POSITION, position);
          		intent.putExtra(TITLE, title);
          		ImgView.this.startActivity(intent);
        	  }
          });
      }
      catch (Exception e) {
    	  e.printStackTrace();
      }
	}
	
	/** 
	 * Function to copy photos from assets folder to the app's images directory
	 */
	private void copyImagesToStorage() {
		AssetManager lAssetManager = getAssets();
		String[] lFiles = null;
		String lTag = "copyImageFail";
		try {
			// Lists only the top level of the assets folder.
			lFiles = lAssetManager.list("");
		} catch (IOException lE) {
			Log.e(lTag, lE.getMessage());
		}
		// Loop all files ending with .jpg and copy them to the images directory
		for(String filename : lFiles) {
		   // The whole name must match and the match is case-sensitive, so "a.JPG" and a bare
		   // ".jpg" are skipped.
		   if(filename.matches(".+\\.jpg")) {
			   try {
				   // FileOutputStream truncates an existing file, so each launch rewrites every
				   // copied image.
				   copyFile(filename, mImagesPath + filename);
			   }
			   catch (Exception lE) {
				   Log.e(lTag, lE.getMessage());
			   }
		   }
		}
	}

	/**
	 * Copy Function used by copyImagesToStorage function
	 * @param aIn asset file name
	 * @param aOut destination file path
	 */
	private void copyFile(String aIn, String aOut) throws IOException {
		// Copies in 1024-byte chunks and writes only the bytes each read returned.
		byte[] lBuffer = new byte[1024];
        int lRead;
        InputStream lIn = getAssets().open(aIn);
        OutputStream lOut = new FileOutputStream(aOut);
        while ((lRead = lIn.read(lBuffer)) != -1) {
          lOut.write(lBuffer, 0, lRead);
        }
        lIn.close();
        lOut.flush();
        lOut.close();
	}
	
	private void createImagesDir(String aPath) {
		File lDir = new File(aPath);
		// mkdir creates only the last path segment, so the parent directory must already exist.
		if (!lDir.exists())
			lDir.mkdir();
	}
	
	private void addToAnalytics(String node) {
		
		// The timestamp uses local time with second precision.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String timeStamp = sdf.format(Calendar.getInstance().getTime());
		
		try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
