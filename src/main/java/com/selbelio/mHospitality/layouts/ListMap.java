/*
 * Lists the map categories of one screen. onCreate finds the screen data in Loader.json by the
 * title intent extra and takes its MAP entry, and the adapter binds each MapCategory to a row
 * showing its Title and a drawable named "cat_" plus its image. Tapping a row starts
 * ListMapCategory with the same title and the tapped position. onResume shows the welcome message
 * when a username is stored and SCREEN_ON is set.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import java.util.ArrayList;

import org.json.JSONException;

public class ListMap extends Activity {

	ViewHolder holder;

	RawJsonObjects.ScreensDataReturnObject object;
	RawJsonObjects.SM superMapObject;
	String title;
	/**
	 * Key names for the title and position intent extras, used both to read this screen's title
	 * and to start ListMapCategory.
	 */
	String TITLE = "title";
	String POSITION="position";

	ListView listView;
	RelativeLayout layout_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// For one fixed package name the bar background comes from the bar_top drawable; any other
		// package uses Loader.actionBar_background.
		if(getPackageName().equalsIgnoreCase("com.selbelio.dusit"))
		{
    		getActionBar().setBackgroundDrawable(getResources().getDrawable((getResources().getIdentifier("bar_top", "drawable", getPackageName()))));
    	}
    	else
    	{
    		getActionBar().setBackgroundDrawable(Loader.actionBar_background);
    	}
		setContentView(R.layout.list);
		getActionBar().setIcon(getResources().getIdentifier(
				"btn_home", "drawable", getPackageName()));
		
		Intent intent = getIntent();
		title = intent.getStringExtra(TITLE);

		try {
			// Finds the screen data for the title passed in the intent; its MAP field holds the
			// category list shown below.
			object= RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		superMapObject = object.MAP;

		layout_2 = (RelativeLayout) findViewById(R.id.layout);
		listView = (ListView) findViewById(R.id.list);

		 getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>" + getResources().getString(R.string.list_map) + "</font>"));		
		
		// The adapter is given the same superMapObject.lista that getView reads by position, so
		// adapter positions match list indexes.
		listView.setAdapter(new MyAdapter(this,getResources().getIdentifier(
				"simple_list_item_1", "layout", getPackageName()), 0, superMapObject.lista));

		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() 
	{
		if(!Loader.username.equalsIgnoreCase(""))
		{
			if(Loader.SCREEN_ON)
			{
				Loader.showWelcomeMsg(this, layout_2);
			}	
		}
		super.onResume();
	}
	private class MyAdapter extends ArrayAdapter<RawJsonObjects.MapCategory> 
	{
		public MyAdapter(Context context, int layoutResourceId,
				int textViewResourceId, ArrayList<RawJsonObjects.MapCategory> list) {
			super(context, layoutResourceId, textViewResourceId, list);

		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View row = convertView;
			// A null or untagged row gets a new holder and a freshly inflated category_item
			// layout; a tagged row reuses the holder stored in its tag.
			if (row == null || (row != null && row.getTag() == null)) {
				holder = new ViewHolder();
				//Inflate your View
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(getResources().getIdentifier(
						"category_item", "layout", getPackageName()), parent, false);

				holder.textView1 = (TextView) row.findViewById(getResources().getIdentifier(
						"textView1", "id", getPackageName()));

				holder.imageView1 = (ImageView) row.findViewById(getResources().getIdentifier(
						"imageView1", "id", getPackageName()));

			} else {
				holder = (ViewHolder) row.getTag();
			}

			holder.textView1.setText(superMapObject.lista.get(position).Title);
			
			String imageCategoryName = superMapObject.lista.get(position).image;
			int imageCategory_resource = 0;
			// The drawable name is "cat_" plus the category's image value: image "spa" looks up
			// cat_spa, and a name with no match yields 0.
			imageCategory_resource = getResources().getIdentifier(
					"cat_"+imageCategoryName, "drawable", getPackageName());
			holder.imageView1.setImageResource(imageCategory_resource);
			
			// The listener is set on the whole list each time a row is drawn. The position it
			// passes on belongs to the clicked row, not to the row being drawn.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					Intent intent = new Intent(ListMap.this, ListMapCategory.class);
					intent.putExtra(TITLE, title);
					intent.putExtra(POSITION, position);
					startActivity(intent);
				}

			});
			return row;
		}
	}


	/**
	 * Holds a row's text and image views so they need not be looked up again by name.
	 */
	static class ViewHolder {
		public TextView textView1;
		public ImageView imageView1;
	}

}
