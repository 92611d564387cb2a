/*
 * Shows the points of one map category as a list, for the screen and category index passed in the
 * starting intent. onCreate parses that screen's data from Loader.json, drops some points by their
 * titles and binds the rest to the list. Tapping a row opens a dialog with the point's image and
 * text. From there the user can open a one-point map or ask for directions, while the action bar
 * item maps the whole category. Directions store the target in lati and longi and then connect a
 * LocationClient, and onConnected reads those fields to open the maps URL.
 */
package com.selbelio.mHospitality.layouts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbelio.mHospitality.Loader;
import com.selbelio.mHospitality.R;
import com.selbelio.mHospitality.RawJsonObjects;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import java.util.ArrayList;

import org.json.JSONException;

public class ListMapCategory extends Activity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{
	
	RelativeLayout layout_2;
	ViewHolder holder;
	ListView listView;
    
    ProgressBar loading;
    
    RawJsonObjects.ScreensDataReturnObject object;
    RawJsonObjects.SM superMapObject;
    
    /**
     * Intent extra keys: the title picks the screen entry in Loader.json and the position picks
     * the category inside its MAP list.
     */
    String TITLE="title";
    String POSITION="position";
    
    String title;
    int pos;
	
	LocationClient mLocationClient;
	Location mCurrentLocation;
	/**
	 * Destination coordinates for directions. They are written just before each LocationClient is
	 * connected and read back in onConnected.
	 */
	String lati, longi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
			getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("bar_top", "drawable", getPackageName())));
		}else{
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}
		setContentView(R.layout.list);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
        
        title=getIntent().getStringExtra(TITLE);
        // A missing position extra gives -1, and the later lista.get(pos) calls need a valid
        // index, so the caller must always send it.
        pos=getIntent().getIntExtra(POSITION, -1);
        
		try {
			object=RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If parsing threw, object stays null and this line fails, so the screen cannot open
		// without valid data for the title.
		superMapObject=object.MAP; 
        
		layout_2 = (RelativeLayout) findViewById(R.id.layout);
		
        listView = (ListView) findViewById(R.id.list);
        
        getActionBar().setIcon(getResources().getIdentifier("btn_home", "drawable", getPackageName()));
        getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getResources().getString(R.string.map)+" - "+superMapObject.lista.get(pos).Title+"</font>"));
        getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getResources().getString(R.string.list_map_category)+"</font>"));
        
        // Drop points that should not be listed in this category
        for(int i=0;i<superMapObject.lista.get(pos).pois.size();i++){
        	if(superMapObject.lista.get(pos).pois.get(i).title.equalsIgnoreCase("Daios Cove")){
        		superMapObject.lista.get(pos).pois.remove(i);
        		i--;
        	}
        }
        // These two loops remove a fixed hotel title unless the category's own title matches the
        // named one. The entries are removed from the parsed list in place, and the adapter below
        // shows that same list.
        for(int i=0;i<superMapObject.lista.get(pos).pois.size();i++){
        	if(!superMapObject.lista.get(pos).Title.equalsIgnoreCase("Hotel")){
        		if(superMapObject.lista.get(pos).pois.get(i).title.equalsIgnoreCase("Aquila Atlantis Hotel")){
        			superMapObject.lista.get(pos).pois.remove(i);
        		}
        	}
        }
        for(int i=0;i<superMapObject.lista.get(pos).pois.size();i++){
        	if(!superMapObject.lista.get(pos).Title.equalsIgnoreCase("Hotels")){
        		if(superMapObject.lista.get(pos).pois.get(i).title.equalsIgnoreCase("Hotel G")){
        			superMapObject.lista.get(pos).pois.remove(i);
        		}
        	}
        }
        // The adapter gets the category's pois list itself, so a row index equals an index into
        // superMapObject.lista.get(pos).pois.
        listView.setAdapter(new MyAdapter(ListMapCategory.this, getResources().getIdentifier("simple_list_item_1", "layout", getPackageName()), 0, superMapObject.lista.get(pos).pois));
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// The welcome message appears only when a user name is set and Loader.SCREEN_ON is true.
		if(!Loader.username.equalsIgnoreCase("")){
			if(Loader.SCREEN_ON)
				Loader.showWelcomeMsg(this, layout_2);
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(getResources().getIdentifier("list_map_category", "menu", getPackageName()), menu);
	    
	    MenuItem btn_show_map = menu.findItem(R.id.action_show);
		btn_show_map.setIcon(getResources().getIdentifier("btn_show_map_bar", "drawable", getPackageName()));
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle all of the possible menu actions.
	    int itemId = item.getItemId();
	    // The menu id is looked up by name at run time to match the menu inflated by name in
	    // onCreateOptionsMenu.
	    if (itemId == getResources().getIdentifier("action_show", "id", getPackageName())) {
	    	try {
				// The screen data is re-read from Loader.json here instead of reusing the list
				// that onCreate trimmed.
				object=RawJsonParser.getItemFromScreenData(Loader.json, title);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			superMapObject=null; 
			superMapObject=object.MAP;
	    	// A null point tells showMapDialog to draw every point of the category.
	    	showMapDialog(superMapObject.lista.get(pos), null);
	        return true;
	    } else {
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {}

	@Override
	public void onConnected(Bundle connectionHint) {
		// getLastLocation can return null when no fix is known yet, and that case is handled on
		// the next line.
		mCurrentLocation = mLocationClient.getLastLocation();
		// With no known location the start point is left out.
		String source = mCurrentLocation == null ? "" : "saddr="+String.valueOf(mCurrentLocation.getLatitude())+","+String.valueOf(mCurrentLocation.getLongitude()) + "&";
		
		// For example, a last fix of 37.9,23.7 and a target of 38.0,23.8 give
		// maps?saddr=37.9,23.7&daddr=38.0,23.8. With no fix the URL is maps?daddr=38.0,23.8.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + 
								source + 
								"daddr="+lati+","+longi));
		startActivity(intent);
	}

	@Override
	public void onDisconnected() {}
	
	private class MyAdapter extends ArrayAdapter<RawJsonObjects.Poi>{
		 
        public MyAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<RawJsonObjects.Poi> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View row = convertView;
            // A new row is inflated whenever there is no recycled view or it carries no tag.
            // Otherwise the holder is taken from the tag.
            if (row == null || row.getTag() == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(getResources().getIdentifier("list_poi_item", "layout", getPackageName()), parent, false);
                holder.textView1=(TextView) row.findViewById(getResources().getIdentifier("textView1", "id", getPackageName()));
            }else {
                holder = (ViewHolder) row.getTag();
            }
            // The row text comes from the activity's current category list, indexed by the adapter
            // position.
            holder.textView1.setText(superMapObject.lista.get(pos).pois.get(position).title);
            // The list's click listener is replaced on each getView call. A tap opens the detail
            // dialog for the poi at the tapped index of the same list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int posi, long id) {
					showPoiDialog(superMapObject.lista.get(pos).pois.get(posi));
				}
				
			});
            
            return row;
        }

    }

    static class ViewHolder {
        public TextView textView1;
    }
    
    private void showPoiDialog(final RawJsonObjects.Poi poi){
    	LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.dialog_map_poi, null);
    	final AlertDialog.Builder builder = new AlertDialog.Builder(ListMapCategory.this);
		builder.setView(view);
		
		TextView title=(TextView) view.findViewById(R.id.textView2);
		TextView description=(TextView) view.findViewById(R.id.textView3);
		ImageView image=(ImageView) view.findViewById(R.id.imageView6);
		ImageView directions=(ImageView) view.findViewById(R.id.directions);
		ImageView showInMap=(ImageView) view.findViewById(R.id.showInMap);
		
		int showInMap_resource=getResources().getIdentifier("btn_show_map", "drawable", getPackageName());
		showInMap.setImageResource(showInMap_resource);
		showInMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMapDialog(null, poi);
			}
		});
		
		int directions_resource=getResources().getIdentifier("btn_directions_map", "drawable", getPackageName());
		directions.setImageResource(directions_resource);
		// The destination is copied into fields because the connection callback runs later and has
		// only the activity to read. Any earlier client is disconnected so that one connection
		// drives onConnected.
		directions.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				lati=poi.latitude;
				longi=poi.longitude;
				if(mLocationClient!=null)
					mLocationClient.disconnect();
				
				mLocationClient = new LocationClient(ListMapCategory.this, ListMapCategory.this, ListMapCategory.this);
				mLocationClient.connect();
			}
		});
		
		String imageName=poi.image;
		// The image file name loses its last four characters, so "pool.png" becomes the drawable
		// name "pool". A name shorter than four characters throws here.
		int image_resource=getResources().getIdentifier(imageName.substring(0, imageName.length()-4), "drawable", getPackageName());
		image.setImageResource(image_resource);
		
		title.setText(poi.title);
		description.setText(Html.fromHtml(poi.text));
		description.setMovementMethod(new ScrollingMovementMethod());
		
		builder.create().show();
    }
    
    /**
     * Pass either a category, to draw all its points, or a point, to draw just that one. The
     * branch below tests only whether point is null.
     */
    private void showMapDialog(RawJsonObjects.MapCategory category, RawJsonObjects.Poi point){
    	LayoutInflater inflater = getLayoutInflater();
    	final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    	// The map fragment left by an earlier dialog is removed, and the transaction runs at once.
    	// This way the lookup by R.id.map after inflating the dialog layout finds the fragment
    	// created by that inflation.
    	if(mapFragment != null){
    		Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
    		FragmentTransaction ft = getFragmentManager().beginTransaction();
    		ft.remove(fragment);
    		ft.commit();
    		
    		
	    	getFragmentManager().executePendingTransactions();
    	}
	    View view = inflater.inflate(R.layout.dialog_map_item, null);
    	final AlertDialog.Builder builder = new AlertDialog.Builder(ListMapCategory.this);
		builder.setView(view);
		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
		
		// Tapping a marker's info window asks for directions to the marker's position. It uses the
		// same field and LocationClient steps as the directions button.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				lati=String.valueOf(marker.getPosition().latitude);
				longi=String.valueOf(marker.getPosition().longitude);
				if(mLocationClient!=null)
					mLocationClient.disconnect();
				
				mLocationClient = new LocationClient(ListMapCategory.this, ListMapCategory.this, ListMapCategory.this);
				mLocationClient.connect();
			}
		});
		
		if(point==null){
			for(int i=0;i<category.pois.size();i++){
				RawJsonObjects.Poi poi=category.pois.get(i);
				
				String pin=poi.point;
				// Pin names are reduced in the same way as images: "pin_red.png" resolves the
				// drawable "pin_red".
				int pin_resource=getResources().getIdentifier(pin.substring(0,pin.length()-4), "drawable", getPackageName());
				
				map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(poi.latitude), Double.parseDouble(poi.longitude)))
						.title(poi.title)
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
			}

			// The camera first jumps to the first point at zoom 6, then zooms to Loader.zoomLvl
			// over 2000 ms. An empty category throws at get(0).
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(category.pois.get(0).latitude), Double.parseDouble(category.pois.get(0).longitude)), 6f));
			map.animateCamera(CameraUpdateFactory.zoomTo(Loader.zoomLvl), 2000, null);
		}else{
			String pin=point.point;
			int pin_resource=getResources().getIdentifier(pin.substring(0,pin.length()-4), "drawable", getPackageName());
			map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude)))
					.title(point.title)
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(point.latitude), Double.parseDouble(point.longitude)), 6f));
			map.animateCamera(CameraUpdateFactory.zoomTo(Loader.zoomLvl), 2000, null);
		}
		
		builder.create().show();
    }
    
    @Override
	protected void onStop() {
    	// Disconnecting here stops the client when the activity stops. A connection still pending
    	// at this point never reaches onConnected, so directions are not opened for it.
    	if(mLocationClient!=null)
    		mLocationClient.disconnect();
		super.onStop();
	}
}
