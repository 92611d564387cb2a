/*
 * Shows points of interest on a Google map for the screen whose title arrives in the launching
 * intent, in one of two modes chosen by the parsed screen data. When that data holds no final-view
 * entry, it draws the pins of the first map category and adds a tappable strip of category icons
 * when there is more than one category. In that mode a marker tap opens a detail dialog, or a
 * booking dialog when there is only one category. When a final-view entry exists, it draws all of
 * its locations, or only the one at the position extra, and an info-window tap opens directions. A
 * location client connected at the end of onCreate supplies the last known location used as the
 * start of direction links.
 */
package com.selbelio.mHospitality.layouts;

import com.selbelio.dusit.FinalView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import com.selbelio.mHospitality.parsers.JsonRequests;
import com.selbelio.mHospitality.parsers.RawJsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Acts as its own location-client callback and failure listener, so the client built in onCreate
 * reports back to onConnected and onConnectionFailed here.
 */
public class SuperMap extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
    	GooglePlayServicesClient.OnConnectionFailedListener {
	
	/**
	 * Request code handed to Play services when it starts an activity to resolve a connection
	 * error, and to its error dialog.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	// Global variable to hold the current location
    Location mCurrentLocation;
    /**
     * Created and connected at the end of onCreate and disconnected in onStop; onConnected reads
     * its last location.
     */
    LocationClient mLocationClient;
	
	ImageView categoryImage;
	String title;
	/**
	 * Intent extra keys: TITLE names the screen in the JSON data and is also passed on to ListMap
	 * and FinalView, while POSITION picks a single final-view location.
	 */
	String TITLE = "title";
	String POSITION = "position";
	GoogleMap map;
	RelativeLayout layout_2;
	ProgressBar loading;
	HorizontalScrollView strip;
	LinearLayout ll;
	/**
	 * Parsed screen entry; onCreate uses its MAP branch or its FINALVIEW branch, depending on
	 * whether FINALVIEW is null.
	 */
	RawJsonObjects.ScreensDataReturnObject object;
	LinearLayout.LayoutParams params;
	RawJsonObjects.FV finalViewObject;
	/**
	 * Set only in map mode, so it stays null in final-view mode; onCreateOptionsMenu relies on
	 * that to decide whether to show the list button.
	 */
	RawJsonObjects.SM superMapObject;
	/**
	 * Index into the final-view lists, or -1 meaning show every location.
	 */
	int position;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	setContentView(R.layout.local_map);
    	getActionBar().setIcon(getResources().getIdentifier("btn_home", "drawable", getPackageName()));
    	if (getPackageName().equalsIgnoreCase("com.selbelio.dusit")){
    		getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("bar_top", "drawable", getPackageName())));
    	}else{
			getActionBar().setBackgroundDrawable(Loader.actionBar_background);
		}
    	title = getIntent().getStringExtra(TITLE);
    	// A missing extra is treated as -1, the same value getIntExtra falls back to.
    	if (getIntent().hasExtra(POSITION)){
    		position = getIntent().getIntExtra(POSITION,-1);
    	}else{
    		position = -1;
    	}
    	// Records this screen title with the current timestamp before the data is looked up.
    	addToAnalytics(title);
    	try {
			// Finds the screen entry by title in the JSON held by Loader; a parse error is only
			// printed.
			object = RawJsonParser.getItemFromScreenData(Loader.json, title);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// A null FINALVIEW selects map mode; otherwise the final-view branch below runs.
    	if (object.FINALVIEW==null){
    		superMapObject = object.MAP;
    		layout_2 = (RelativeLayout) findViewById(R.id.layout);
    		loading = (ProgressBar) findViewById(R.id.loader);
    		loading.setVisibility(View.GONE);
    		strip = (HorizontalScrollView) findViewById(R.id.stripHome);
    		ll = (LinearLayout) findViewById(R.id.ll);
    		// With a single category there is nothing to switch between, so the category strip and
    		// its row are hidden.
    		if (superMapObject.lista.size()==1){
    			strip.setVisibility(View.GONE);
    			ll.setVisibility(View.GONE);
    		}
    		// All marker and camera calls below go through this map taken from the layout's map
    		// fragment.
    		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
    		if (superMapObject.lista.size()!=1){
	    		addCategoriesToLayout();
	    	}
    		getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getResources().getString(R.string.map)+"</font>"));
    		// The subtitle carries the current category title; the marker dialogs later read it
    		// back to find which category a tapped marker belongs to.
    		getActionBar().setSubtitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+superMapObject.lista.get(0).Title+"</font>"));
    		//Prepare map
    		map.getUiSettings().setMyLocationButtonEnabled(true);
    		map.getUiSettings().setZoomControlsEnabled(false);
    		// Marker taps open the booking-style dialog when there is one category and the detail
    		// dialog otherwise.
    		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
    			public boolean onMarkerClick(Marker marker) {
    				if (superMapObject.lista.size()==1){
    					showMarkerDialogHotel(marker);
    				}else{
    					showMarkerDialog(marker);
    				}
    				// Returning false lets the map also run its default marker handling after the
    				// dialog is shown.
    				return false;
    			}
    		});
    	
		  	//Add markers
    		for (int i=0; i < superMapObject.lista.get(0).pois.size(); i++){
    			// Only the first category's pins are drawn at start, matching the subtitle set
    			// above.
    			RawJsonObjects.Poi currentPoi = superMapObject.lista.get(0).pois.get(i);
    			String pin = currentPoi.point;
    			// Pin names are file names whose last four characters are dropped to get the
    			// drawable name, e.g. "pin_red.png" becomes "pin_red"; the drawable is looked up
    			// by name at run time.
    			int pin_resource = getResources().getIdentifier(pin.substring(0, pin.length()-4), "drawable", getPackageName());
    			map.addMarker(new MarkerOptions()
		    		.position(new LatLng(Double.parseDouble(currentPoi.latitude), Double.parseDouble(currentPoi.longitude)))
		    		.title(currentPoi.title)
		    		.anchor(0.5f, 0.5f)
		    		.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
    		}
    		// The starting centre comes from coordinates held in Loader, not from the pins
    		// themselves.
    		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Loader.superMapLat, Loader.superMapLon), 6)); //Moving Camera (first time) to the center (without animation)
    		map.animateCamera(CameraUpdateFactory.zoomTo(Loader.zoomLvl), 2000, null); //Animating Camera to specified zoom level
	    }else{
	    	finalViewObject = object.FINALVIEW;
	    	layout_2 = (RelativeLayout) findViewById(R.id.layout);
	    	loading = (ProgressBar) findViewById(R.id.loader);
    		loading.setVisibility(View.GONE);
    		strip = (HorizontalScrollView) findViewById(R.id.stripHome);
    		// Final-view mode has no categories, so the strip and its row are always hidden.
    		strip.setVisibility(View.GONE);
    		ll = (LinearLayout) findViewById(R.id.ll);
    		ll.setVisibility(View.GONE);
	    	map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
	    	getActionBar().setTitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+getResources().getString(R.string.map)+"</font>"));
	    	map.getUiSettings().setMyLocationButtonEnabled(true);
	    	map.getUiSettings().setZoomControlsEnabled(false);
		  	// In this mode no dialog is shown, so directions open from the marker's info window
		  	// instead.
		  	map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		    	
		    	@Override
		    	public void onInfoWindowClick(Marker marker) {
		    		// Without a known location, let the maps app pick the starting point
		    		String source = mCurrentLocation == null ? "" : "saddr=" + String.valueOf(mCurrentLocation.getLatitude()) +
		    				"," + String.valueOf(mCurrentLocation.getLongitude()) + "&";
		    		// Builds a maps URL with an optional saddr and a daddr of the marker's
		    		// coordinates, for example maps?saddr=1.0,2.0&daddr=3.0,4.0.
		    		Intent navigate = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + source +
		    				"daddr=" + String.valueOf(marker.getPosition().latitude) +
		    				"," + String.valueOf(marker.getPosition().longitude)));
		    		startActivity(navigate);
		    	}
		    	
		    });
			// One pin image serves every final-view marker.
			String pin = finalViewObject.point;
			int pin_resource = getResources().getIdentifier(pin.substring(0, pin.length()-4), "drawable", getPackageName());
	    	// latitude, longitude and Title are parallel lists read at the same index i.
	    	if (position==-1){
		    	for (int i=0; i < finalViewObject.latitude.size(); i++){
		    		map.addMarker(new MarkerOptions()
			    		.position(new LatLng(Double.parseDouble(finalViewObject.latitude.get(i)), Double.parseDouble(finalViewObject.longitude.get(i))))
			    		.title(finalViewObject.Title.get(i))
			    		.anchor(0.5f, 0.5f)
			    		.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
		    	}
	    	}else{
	    		// Only the requested entry is drawn; position must be a valid index in all three
	    		// lists.
	    		map.addMarker(new MarkerOptions()
		    		.position(new LatLng(Double.parseDouble(finalViewObject.latitude.get(position)), Double.parseDouble(finalViewObject.longitude.get(position))))
		    		.title(finalViewObject.Title.get(position))
		    		.anchor(0.5f, 0.5f)
		    		.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
	    	}
	    	// Centres on the first entry when every location is shown, otherwise on the single
	    	// position shown, so the lists must not be empty.
	    	int center = position==-1 ? 0 : position;
	    	// Unlike map mode, the camera centres on the data itself rather than on Loader's
	    	// coordinates.
	    	map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(finalViewObject.latitude.get(center)), Double.parseDouble(finalViewObject.longitude.get(center))), 6)); //Moving Camera (first time) to the center (without animation)
	    	map.animateCamera(CameraUpdateFactory.zoomTo(Loader.zoomLvl), 2000, null); //Animating Camera to specified zoom level
	    }
    	
	    
	    // Connect the client.
        mLocationClient = new LocationClient(this, this, this);
        // connect is asynchronous; until onConnected runs, mCurrentLocation stays null and
        // direction links omit the start point.
        mLocationClient.connect();
    }
	
	/**
	 * Builds one clickable icon per category into the strip row; each icon's tag holds its
	 * category index.
	 */
	private void addCategoriesToLayout(){
		for (int i=0; i < superMapObject.lista.size(); i++){
			RawJsonObjects.MapCategory currentMap = superMapObject.lista.get(i);
			categoryImage = new ImageView(this);
			// The index travels in the tag because the anonymous listener cannot capture the
			// changing loop variable i.
			categoryImage.setTag(Integer.valueOf(i));
			// The icon's drawable name is "cat_" followed by the category's image field.
			int current_resource = this.getResources().getIdentifier("cat_"+currentMap.image, "drawable", this.getPackageName());
			categoryImage.setClickable(true);
			categoryImage.setImageResource(current_resource);
			categoryImage.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	int positionOnSuperMap = (Integer) v.getTag();
		            	RawJsonObjects.MapCategory selectedCategory = superMapObject.lista.get(positionOnSuperMap);
		            	// Updating the subtitle keeps the dialog's category lookup in step with
		            	// the pins now shown.
		            	getActionBar().setSubtitle(Html.fromHtml("<font color='#"+Loader.actionBarColorText+"'>"+selectedCategory.Title+"</font>"));
		            	// Clearing first leaves only the selected category's markers on the map.
		            	map.clear();
		            	for (int l=0; l < selectedCategory.pois.size(); l++){
		        			RawJsonObjects.Poi currentPoi = selectedCategory.pois.get(l);
		        			String pin = currentPoi.point;
		        			int pin_resource = getResources().getIdentifier(pin.substring(0, pin.length()-4), "drawable", getPackageName());
		        			map.addMarker(new MarkerOptions()
			            		.position(new LatLng(Double.parseDouble(currentPoi.latitude), Double.parseDouble(currentPoi.longitude)))
			            		.title(currentPoi.title)
			            		.anchor(0.5f, 0.5f)
			            		.icon(BitmapDescriptorFactory.fromResource(pin_resource)));
		        		}
		            }
		        });
			// Fresh wrap-content params are stored in the shared field on each pass.
			params = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.WRAP_CONTENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.addView(categoryImage,params);
		}
		
	}
	/**
	 * Looks up the POI for a tapped marker: first a category whose title matches, ignoring case,
	 * then the first POI in it whose title matches the marker's title; returns null when nothing
	 * matches, and duplicate POI titles resolve to the first.
	 */
	private RawJsonObjects.Poi getPoiPositionFromSuperMap(String title, Marker pin){
		for (int o=0; o < superMapObject.lista.size(); o++){
			if (superMapObject.lista.get(o).Title.equalsIgnoreCase(title)){
				for (int i=0; i < superMapObject.lista.get(o).pois.size(); i++){
					if (superMapObject.lista.get(o).pois.get(i).title.equalsIgnoreCase(pin.getTitle())){
						return superMapObject.lista.get(o).pois.get(i);
					}
				}
			}
		}
		return null;
	}
	private void showMarkerDialog(Marker pin){
		// Takes the category title from the subtitle and strips any font tags left in the text
		// before matching.
		String str = getActionBar().getSubtitle().toString();
		str = str.replaceAll("<font color='#"+Loader.actionBarColorText+"'>", "");
        final String category = str.replaceAll("</font>", "");
        final RawJsonObjects.Poi pinPoi = getPoiPositionFromSuperMap(category, pin);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog builder takes the view.
        View view = inflater.inflate(R.layout.dialog_map, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		TextView title = (TextView) view.findViewById(R.id.textView2);
		TextView description = (TextView) view.findViewById(R.id.textView3);
		// Lets long descriptions scroll inside the text view.
		description.setMovementMethod(new ScrollingMovementMethod());
		ImageView image = (ImageView)view.findViewById(R.id.imageView6);
		ImageView directions = (ImageView)view.findViewById(R.id.directions);
		int directions_resource = getResources().getIdentifier("btn_directions_map", "drawable", getPackageName());
		directions.setImageResource(directions_resource);
		directions.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Without a known location, let the maps app pick the starting point
	        	String source = mCurrentLocation == null ? "" : "saddr=" + String.valueOf(mCurrentLocation.getLatitude()) +
	        			"," + String.valueOf(mCurrentLocation.getLongitude()) + "&";
	        	// The destination comes from the POI's stored coordinates rather than from the
	        	// marker position.
	        	Intent navigate = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + source +
	        			"daddr=" + String.valueOf(pinPoi.latitude) +
	        			"," + String.valueOf(pinPoi.longitude)));
	        	startActivity(navigate);
	        }
	    });
		String imageName = pinPoi.image;
		// The same four-character suffix trim used for pin names gives the image drawable.
		int image_resource = getResources().getIdentifier(imageName.substring(0, imageName.length()-4), "drawable", getPackageName());
		image.setImageResource(image_resource);
		title.setText(pinPoi.title);
		// POI text is rendered as HTML.
		description.setText(Html.fromHtml(pinPoi.text));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void showMarkerDialogHotel(Marker pin){
		// Uses the subtitle text directly as the category title for the lookup.
		final RawJsonObjects.Poi pinPoi = getPoiPositionFromSuperMap(getActionBar().getSubtitle().toString(), pin);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_map_hotel, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		TextView title = (TextView) view.findViewById(R.id.textView2);
		TextView description = (TextView) view.findViewById(R.id.textView3);
		description.setMovementMethod(new ScrollingMovementMethod());
		ImageView image = (ImageView)view.findViewById(R.id.imageView6);
		ImageView play_store = (ImageView)view.findViewById(R.id.play_store);
		ImageView directions = (ImageView)view.findViewById(R.id.directions);
		ImageView more = (ImageView)view.findViewById(R.id.more);
		// The directions view gets the booking image here and, below, opens the POI's url.
		int directions_resource = getResources().getIdentifier("btn_book_map", "drawable", getPackageName());
		directions.setImageResource(directions_resource);
		// An empty phone URL hides the store button; otherwise the button opens that URL.
		if (pinPoi.androidPhoneUrl.equalsIgnoreCase("")){
			play_store.setVisibility(View.GONE);
		}else{
			int play_store_resource = getResources().getIdentifier("btn_download_map", "drawable", getPackageName());
			play_store.setImageResource(play_store_resource);
		}
		directions.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// Open the booking URL
	        	Intent navigate = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(pinPoi.url));
	        	startActivity(navigate);
	        }
	    });
		
		play_store.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinPoi.androidPhoneUrl));
	        	startActivity(intent);
	        }
	    });

		int more_resource = getResources().getIdentifier("btn_more", "drawable", getPackageName());
		more.setImageResource(more_resource);
		more.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	///Start activity
	        	Intent intent = new Intent(SuperMap.this, FinalView.class);
	        	intent.putExtra(TITLE, pinPoi.finalview_id);
	        	startActivity(intent);
	        }
	    });
		String imageName = pinPoi.image;
		int image_resource = getResources().getIdentifier(imageName.substring(0, imageName.length()-4), "drawable", getPackageName());
		image.setImageResource(image_resource);
		title.setText(pinPoi.title);
		description.setText(Html.fromHtml(pinPoi.text));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onResume(){
	    // Shows Loader's welcome message over the main layout only when a username is set and the
	    // screen flag is on.
	    if (Loader.username.equalsIgnoreCase("")==false && Loader.SCREEN_ON==true){
	    	Loader.showWelcomeMsg(this, layout_2);
	    }
	    super.onResume();
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The list button is offered only in map mode.
        if (superMapObject!=null){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(getResources().getIdentifier("super_map_menu", "menu", getPackageName()), menu);
            MenuItem item = menu.findItem(R.id.action_list);
            item.setIcon(getResources().getIdentifier("btn_list", "drawable", getPackageName()));
        }
        return super.onCreateOptionsMenu(menu);
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int btn_list_map = getResources().getIdentifier("action_list", "id", getPackageName());
        if (item.getItemId() == btn_list_map) {
			// Opens ListMap for the same screen title.
			Intent intent = new Intent(this, ListMap.class);
			intent.putExtra(TITLE, title);
			startActivity(intent);
			return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // Thrown if Google Play services canceled the original
                // PendingIntent
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, display a dialog to the
            // user with the error.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
        }
    }

	@Override
	public void onConnected(Bundle arg0) {
		// Caches the last known location once connected; it can still be null when the device has
		// no fix.
		mCurrentLocation = mLocationClient.getLastLocation();
	}

	@Override
	public void onDisconnected() {
		
	}
	@Override
    protected void onStop() {
        // After disconnect() is called, the client is considered "dead".
        if (mLocationClient != null) {
        	// Pairs with the connect in onCreate; the null check covers a stop before the client
        	// exists.
        	mLocationClient.disconnect();
		}
        super.onStop();
	}
	/**
	 * Adds an analytics entry for the node with a local timestamp in yyyy-MM-dd HH:mm:ss form; a
	 * JSON error is only printed.
	 */
	private void addToAnalytics(String node){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String currentDate = sdf.format(Calendar.getInstance().getTime());
	    try {
			JsonRequests.addScreenOnAnalyticsObject(Loader.analytics, node, currentDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
