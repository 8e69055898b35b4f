/*
 * Shows one store on a Google map, using the coordinates, title and subtitle from the launching
 * intent, or fetching them from the server through the app's APIManager when any of the four is
 * missing. The map stays hidden behind a progress bar until coordinates are known.
 * completedResponse copies the server's answer into the same fields and calls showContent.
 * centerAndZoomMap is reached both from the asynchronous map-ready callback and from showContent,
 * and does nothing until both the map and the coordinates exist. Lifecycle methods toggle the
 * my-location layer and page logging, and onDestroy cancels the pending request.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationResponse;

public class SKMapActivity extends FragmentActivity implements IAPICallback {
    
    /**
     * onOptionsItemSelected appends the start and destination to these as "lat,lng" pairs to form
     * a maps directions URL.
     */
    private static final String GEO_PREFIX = "http://maps.google.com/maps?saddr=";
    private static final String DEST_PREFIX = "&daddr=";
    /**
     * The map view's height is divided by this to get the edge padding when the camera fits both
     * the user and the store; a map 1000 px tall gets 200 px.
     */
    private static final Integer PADDING_FACTOR = 5;

	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	private LocationNotifier locationNotifier;
	private FrameConfigurator frameConfigurator;
	private APIManager apiManager;
	/**
	 * Set when the first fetch starts and never cleared here, so any later intent reaching
	 * handleMapIntent skips both the fetch and the show/hide step. completedResponse compares
	 * against it by identity.
	 */
	private GetMapLocationRequest getMapLocationRequest;
	private AlertViewFactory alertFactory;
	private ProgressBar progressBar;
	private UserEventLogger userEventLogger;
	private SKLogger logger;
	private UserAccount userAccount;
	
	//view parameters that can be provided by an intent
	//if they are missing, the location information is fetched from the server
	private Double storeLatitude;
	private Double storeLongitude;
	private String storeTitle;
	private String storeSubTitle;
	
	//intent variables for logging
	private int originScreen;
	private int originElement;
	private String originElementId;
	private String districtId;
	private String locationId;
	private String chainId;
	
	/**
	 * Extra keys for launching intents. DISTRICT_ID, LOCATION_ID and CHAIN_ID are also used as
	 * keys in the logger's primary parameters.
	 */
	public static String LAT="lat";
	public static String LONG="long";
	public static String TITLE="title";
	public static String SUB_TITLE="subtitle";
	public static String ORIGIN_SCREEN="origin_screen";
	public static String ORIGIN_ELEMENT="origin_element";
	public static String ORIGIN_ELEMENT_ID="origin_element_id";
	public static String DISTRICT_ID="district_id";
	public static String LOCATION_ID="location_id";
	public static String CHAIN_ID ="chain_id";
	
	/**
	 * Services are taken from SKApp, and the map fragment and progress bar are looked up, before
	 * handleMapIntent runs, because it fetches through apiManager and shows or hides those views.
	 * requestWindowFeature must come before setContentView.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		SKApp app = (SKApp) getApplication();
		locationNotifier=app.locationNotifier;
		frameConfigurator=app.frameConfigurator;
		apiManager=app.apiManager;
		logger=app.logger;
		userAccount=app.userAcct;
		alertFactory=app.alertFactory;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.map_view);
		
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_view);
		// The map arrives asynchronously, possibly after the intent has been handled, so centering
		// is tried again once the map is ready.
		mapFragment.getMapAsync(map -> {
			googleMap = map;
			centerAndZoomMap();
		});
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		RelativeLayout backButton = (RelativeLayout) findViewById(R.id.map_screen_back);
		backButton.setOnClickListener(new BackButtonClickListener(this));
		
		handleMapIntent(getIntent());
	}
	
	//called when the map activity is reused
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		handleMapIntent(intent);
	}
	
	/**
	 * Runs for the first intent and for every reused one. The fields are re-read and a fresh event
	 * logger is built before deciding whether to fetch.
	 */
	private void handleMapIntent(Intent intent) {
		
		parseIntentArguments(intent);
		createUserEventLogger();
		
		//only make the API call of the request doesn't already exist
		if(getMapLocationRequest == null) {
			
			//if store location or name/address is null, need to get location information from server
			if(storeLatitude == null || storeLongitude == null || storeTitle == null || storeSubTitle == null) {
				getMapLocationRequest = new GetMapLocationRequest();
				// The user's position is optional; without it the request carries only the
				// district, chain and location ids set below.
				Location userLocation = locationNotifier.getLastLocation();
				if(userLocation != null){
					getMapLocationRequest.userLatitude= userLocation.getLatitude();
					getMapLocationRequest.userLongitude=userLocation.getLongitude();
				}
				getMapLocationRequest.districtId = districtId;
				getMapLocationRequest.chainId = chainId;
				getMapLocationRequest.locationId = locationId;
				apiManager.fetch(getMapLocationRequest, this);
			}

			//If the latitude or longitude is missing, hide the map until we get a response from the server
			if(storeLatitude != null && storeLongitude != null) {
				showContent();
			} else {
				hideContent();
			}
		}
	}
	
	/**
	 * Absent coordinates become null, other absent numeric extras fall back to 0, absent strings
	 * to null. Every field is overwritten, so
	 * values from an earlier intent never carry over.
	 */
	private void parseIntentArguments(Intent intent) {
		// Presence is tested with getSerializableExtra because getDoubleExtra returns the 0.0
		// default for an absent key, which could not be told apart from a real zero coordinate.
		storeLatitude = intent.getSerializableExtra(LAT) != null ? intent.getDoubleExtra(LAT,0.0) : null;
		storeLongitude = intent.getSerializableExtra(LONG) != null ? intent.getDoubleExtra(LONG,0.0) : null;
		storeTitle = intent.getStringExtra(TITLE);
		storeSubTitle = intent.getStringExtra(SUB_TITLE);
		originScreen= intent.getIntExtra(ORIGIN_SCREEN,0);
		originElement = intent.getIntExtra(ORIGIN_ELEMENT, 0);
		originElementId = intent.getStringExtra(ORIGIN_ELEMENT_ID);
		districtId = intent.getStringExtra(DISTRICT_ID);
		locationId = intent.getStringExtra(LOCATION_ID);
		chainId = intent.getStringExtra(CHAIN_ID);
	}
	
	/**
	 * Zero screen or element values and null ids are left out of the parameter maps rather than
	 * logged.
	 */
	private void createUserEventLogger(){
		Map<String, String> originParams = new HashMap<String, String>();
		Map<String, String> primaryParams = new HashMap<String, String>();
		
		if(originScreen != 0){
			originParams.put("origin_screen",String.valueOf(originScreen));
		}
		if(originElement != 0) {
			originParams.put("origin_element", String.valueOf(originElement));
		}
		if(originElementId != null) {
			originParams.put("origin_element_id", originElementId);
		}
		if(districtId != null){
			primaryParams.put(DISTRICT_ID, districtId);
		}
		if(locationId != null){
			primaryParams.put(LOCATION_ID, locationId);
		}
		if(chainId != null){
			primaryParams.put(CHAIN_ID, chainId);
		}
		
		SKApp app = (SKApp) getApplication();
		userEventLogger = new  UserEventLogger(logger, app.clientFlagsManager, app.deviceInfo, null, userAccount,
				null, null, 56, primaryParams, originParams);
		userEventLogger.setSingleUserEventCoordinator(new SimpleUserEventCoordinator());
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the map's space in the layout while the progress bar shows.
	 */
	private void hideContent() {
		mapFragment.getView().setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	private void showContent(){
		mapFragment.getView().setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		setHeaderContent();
		centerAndZoomMap();
	}
		
	private void setHeaderContent() {
		// A null title leaves the title view's existing text in place, while a null subtitle
		// collapses its view to height zero.
		if(storeTitle != null) {
			TextView titleView = (TextView) findViewById(R.id.map_screen_title);
			titleView.setText(storeTitle);
		}
		
		TextView subTitleView = (TextView) findViewById(R.id.map_screen_sub_title);
		if(storeSubTitle != null) {
			subTitleView.setText(storeSubTitle);
			frameConfigurator.setHeight(subTitleView, 50);
		} else {
			frameConfigurator.setHeight(subTitleView, 0);
		}
	}

	/**
	 * Places a marker and zooms to the store. If the GPS provider has a last known fix, it then
	 * widens the view on the next camera change so that both points fit.
	 */
	private void centerAndZoomMap() {
		if(googleMap != null && storeLatitude != null && storeLongitude!= null){
			Double convertedLat = storeLatitude * 1000000;
			Double convertedLng = storeLongitude * 1000000;
			// Scaling by a million and comparing with zero rejects only the exact 0,0 position: a
			// store at 0.0, 0.0 is skipped, while 0.0, 144.9 passes.
			if(convertedLat!=0 || convertedLng!=0) {
				googleMap.setMyLocationEnabled(true);
				googleMap.getUiSettings().setZoomControlsEnabled(true);
				LatLng storeLocation = new LatLng(storeLatitude, storeLongitude);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLocation, 17));
				googleMap.addMarker(new MarkerOptions().title(storeTitle).position(storeLocation));
				LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE); 
				Location myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(myLocation != null){
					final LatLng myLL = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
					final LatLngBounds.Builder bc = new LatLngBounds.Builder();
					bc.include(myLL);
					bc.include(storeLocation);
					// The bounds move waits for a camera change so the fragment's view has a
					// measured height to take the padding from. The listener then removes itself,
					// so the fit happens only once.
					googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition pos) {
							Integer padding = mapFragment.getView().getHeight() / PADDING_FACTOR;
							googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
							googleMap.setOnCameraChangeListener(null);
						}
					});
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		userEventLogger.detectedShowPage();
		if(googleMap != null) {
			googleMap.setMyLocationEnabled(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		userEventLogger.detectedHidePage();
		if(googleMap != null) {
			googleMap.setMyLocationEnabled(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		//make sure the request is cancelled when activity is destroyed
		SKApp app = (SKApp)getApplication();
		// The pending request is cancelled with this activity as its callback, and this activity's
		// alerts are cleared, before the superclass destroys the activity.
		if(app.apiManager != null) {
			app.apiManager.cancel(getMapLocationRequest,this);
		}
		alertFactory.clearAlerts(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.map_menu, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.directions_item:
                // Uses the location notifier, not the GPS fix used in centerAndZoomMap. Without a
                // location nothing opens, but the item is still reported as handled.
                Location loc = locationNotifier.getLastLocation();
                if(loc != null) {
                	String locStr = GEO_PREFIX + loc.getLatitude()+","+loc.getLongitude();
                	locStr = locStr + DEST_PREFIX + storeLatitude+","+storeLongitude;
                	Intent mapIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(locStr));
                	startActivity(mapIntent);
                }
                return true;
            default:
                return false;
        }
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only ever turns the directions item on, when a user location is known; it is never
		// hidden here.
		Location loc = locationNotifier.getLastLocation();
		if(loc != null) {
			MenuItem mi = menu.findItem(R.id.directions_item);
			mi.setVisible(true);
		}
		return true;
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == getMapLocationRequest) {
            progressBar.setVisibility(View.GONE);
            if(response.success && response.responseData != null){
                GetMapLocationResponse getMapLocationResponse = (GetMapLocationResponse)response.responseData;
                // Status 0 carries the store data and status 1 shows a no-store-nearby alert. Any
                // other status, or a failed or empty response, only removes the spinner and leaves
                // the map as handleMapIntent set it.
                switch(getMapLocationResponse.statusCode) {
                	case 0:
                		storeLatitude = getMapLocationResponse.mapLatitude;
                		storeLongitude = getMapLocationResponse.mapLongitude;
                		storeTitle = getMapLocationResponse.name;
                		storeSubTitle = getMapLocationResponse.formattedAddress;
                		showContent();
                		break;
                	case 1:
                		alertFactory.showCustomAlert(this, R.string.common_alert_oops, R.string.common_alert_no_store_nearby);
                		break;
                }
            }
        }
	}
	
	/**
	 * Holds the activity weakly so the listener does not keep a finished activity reachable. A
	 * cleared reference makes the click do nothing.
	 */
	private static class BackButtonClickListener implements View.OnClickListener {
		
		WeakReference<Activity> activityRef;
		
		public BackButtonClickListener(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		public void onClick(View v) {
			Activity activity = activityRef.get();
			if(activity != null) {
				activity.finish();
			}
		}
	}

}
