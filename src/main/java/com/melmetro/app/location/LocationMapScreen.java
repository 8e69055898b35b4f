/*
 * Shows one store on an embedded Google map, together with the user's current position, and offers
 * external driving directions to it. Screen parameters are parsed into the store fields by
 * setMapLocation, both at init and whenever setParams delivers new ones. createScreen attaches a
 * SupportMapFragment and asks for the map asynchronously. When the map arrives, setupMap either
 * draws the marker from known coordinates or fetches the missing details through apiManager, whose
 * reply lands in completedResponse and draws the marker then. The directions menu item and a tap
 * on the marker's info window both build a maps URL from the last known user location.
 */
package com.melmetro.app.location;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melmetro.app.R;
import com.melmetro.app.application.CrashlyticsWrapper;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.chains.ChainListScreen;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationResponse;

public class LocationMapScreen extends AppScreen implements IAPICallback {
    private LocationNotifier locationNotifier;
    private APIManager apiManager;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private ProgressBar progressBar;
    private ImageView myLocationButton;
    private SKButton moreStoresButton;
    /**
     * Non-null only while a location fetch is outstanding; handleMapParams skips all work while it
     * is set, completedResponse clears it, and onDestroy cancels it.
     */
    private GetMapLocationRequest getMapLocationRequest;
    /**
     * Boxed so that null can mean the coordinate is unknown, which is what triggers a server fetch
     * in handleMapParams.
     */
    private Double storeLatitude;
    private Double storeLongitude;
    /**
     * Set by setupMap and centerAndZoomMap; the my-location button reads it so the camera frames
     * the store as well as the user.
     */
    private LatLng storeLocation;
    private String locationName;
    private String address;
    private String districtId;
    private String locationId;
    private String chainId;
    /**
     * The store's marker. It is removed before a new one is added, so the map holds at most one
     * store marker at a time.
     */
    private Marker storeMarker;
    /**
     * Kept from createScreen so the info window adapter can inflate its overlay later, outside the
     * view creation call.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    
    /**
     * Camera padding is the map view width divided by this value, so a 1080 px wide map gets 360
     * px of padding (integer division).
     */
    private static final Integer PADDING_FACTOR = 3;
    private static final String GEO_PREFIX = "http://maps.google.com/maps?saddr=";
    private static final String DEST_PREFIX = "&daddr=";
    
    private static final String LOG_TAG = "LocationMapScreen";

    /**
     * Holds the screen weakly, so a map load still pending after the screen is gone does not keep
     * it alive; the result is then dropped.
     */
    private static class LocationMapOnMapReadyCallback implements OnMapReadyCallback {
        private WeakReference<LocationMapScreen> screenRef;
        public LocationMapOnMapReadyCallback(LocationMapScreen screen) {
            screenRef = new WeakReference<LocationMapScreen>(screen);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            if (screenRef.get() != null)
                screenRef.get().onMapReady(googleMap);
        }
    }
    
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        // Parameters are parsed before the shared services are taken, because setMapLocation only
        // reads the map and needs neither.
        setMapLocation(params);

        locationNotifier = screenGlobals.locationNotifier;
        apiManager = screenGlobals.apiManager;
    }

    @Override
    public void setParams(Map<String, String> params) {
        super.setParams(params);
        // Re-parsing overwrites every store field; a key that is absent in the new map resets that
        // field to null rather than keeping the old value.
        setMapLocation(params);
    }

    /**
     * Any missing key becomes null. A latitude or longitude text that is not numeric makes
     * Double.parseDouble throw NumberFormatException.
     */
    private void setMapLocation(Map<String, String> params) {
        districtId = params.get("district_id");
        locationId = params.get("location_id");
        chainId = params.get("chain_id");

        storeLatitude = null;
        if (params.get("latitude") != null) {
            storeLatitude = Double.parseDouble(params.get("latitude"));
        }

        storeLongitude = null;
        if (params.get("longitude") != null) {
            storeLongitude = Double.parseDouble(params.get("longitude"));
        }

        locationName = params.get("location_name");
        address = convertAddress(params.get("location_address")); // get rid of newlines in address
    }

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setAppScreenTitle(R.string.location_map_screen_title);
		this.inflater = inflater;
		this.container = container;
		View mainView = inflater.inflate(R.layout.location_map_screen, container, false);

		FragmentManager fragmentMgr = getChildFragmentManager();
	    mapFragment = SupportMapFragment.newInstance();
	    FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
	    fragmentTransaction.replace(R.id.map, mapFragment);
	    // commitAllowingStateLoss avoids the exception a plain commit throws once state is saved,
	    // and executePendingTransactions attaches the fragment right away so getMapAsync runs on
	    // an attached fragment.
	    fragmentTransaction.commitAllowingStateLoss();
	    fragmentMgr.executePendingTransactions();

        // The map is delivered later through onMapReady; every map-dependent setup waits for that
        // call.
        mapFragment.getMapAsync(new LocationMapOnMapReadyCallback(this));

		progressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);

		myLocationButton = (ImageView) mainView.findViewById(R.id.my_location_button);
		myLocationButton.setOnClickListener(new ButtonClick(this));

		moreStoresButton = (SKButton) mainView.findViewById(R.id.more_stores_button);
	    // The click log record uses fixed element and action codes; impressions are suppressed so
	    // the button only logs taps.
	    SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
	    clickRecord.element = 137;
	    clickRecord.action = 4;
        IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
        clickParams.suppressImpressions = true;
        moreStoresButton.setupEventLog(clickRecord, eventLogger, clickParams);
		// Both buttons share one listener type that dispatches on the view id.
		moreStoresButton.setOnClickListener(new ButtonClick(this));

		return mainView;
	}

    @Override
    protected void onScreenWillShow() {
        // The more-stores action forwards the chain id, so without one the button is hidden and
        // the location button moves to the right edge to take its place.
        if (chainId == null ) {
            moreStoresButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams locationButtonParams = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
            locationButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            myLocationButton.setLayoutParams(locationButtonParams); 
        }
    }

    /**
     * Runs only once the map exists, via onMapReady.
     */
    private void setupMap() {
    	if (googleMap != null) {
	        googleMap.setMyLocationEnabled(true);

	        // May draw the marker at once or start a fetch and show the spinner.
	        handleMapParams();
	        
	        Location myLocation = locationNotifier.getLastLocation();
	        
	        // The camera is fitted to both points only when the user's position and the store's
	        // coordinates are both known; otherwise it stays where centerAndZoomMap left it, or at
	        // the default.
	        if(myLocation != null && (storeLatitude != null && storeLongitude != null)) {
	            final LatLng myLL = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
	            storeLocation = new LatLng(storeLatitude, storeLongitude);
	            
	            final LatLngBounds.Builder bc = new LatLngBounds.Builder();
	            bc.include(myLL);
	            bc.include(storeLocation);
	
	            Integer padding = mapFragment.getView().getWidth() / PADDING_FACTOR; // Magic number that keeps things in view
	            // newLatLngBounds with padding throws IllegalStateException if the map view has
	            // not been laid out yet, so the move is retried after layout.
	            try {
	                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
	            } catch (IllegalStateException e) {
	                CrashlyticsWrapper.getInstance().log(LOG_TAG, "IllegalStateException triggered: " + e.getMessage());
	                final View mapView = mapFragment.getView(); // ref to fragment view closed over
	                // A live observer means layout can still happen, so the move is deferred to
	                // it; otherwise the layout values are logged and the exception is rethrown.
	                if (mapView.getViewTreeObserver().isAlive()) { 
	                    // Map not laid out yet; move the camera once layout completes
	                    mapView.getViewTreeObserver().addOnGlobalLayoutListener( 
	                            new ViewTreeObserver.OnGlobalLayoutListener() { 
	                                @Override 
	                                public void onGlobalLayout() { 
	                                    // The listener removes itself first so it runs only once;
	                                    // the removal method has a different name before API level
	                                    // 16.
	                                    if (Build.VERSION.SDK_INT < 16) {
	                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                                    } else {
	                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
	                                    }
	                                    // Padding is recomputed here because the width is only
	                                    // meaningful after layout.
	                                    Integer padding = mapFragment.getView().getWidth() / PADDING_FACTOR; 
	                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
	                                } 
	                            }); 
	                } else {
	                    CrashlyticsWrapper.getInstance().log(LOG_TAG, String.format("Layout info: " +
	                                    "Padding %d,  Width %d,Height %d, and (for sanity checking) My lat: %f, My long: %f, " +
	                                    "Store lat %f, Store long, %f",
	                            padding, mapView.getWidth(), mapView.getHeight(), myLL.latitude,
	                            myLL.longitude, storeLatitude, storeLongitude));
	                    throw e;
	                }
	            }
	        }
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The my-location layer is enabled only while the screen is resumed, paired with disabling
        // it in onPause.
        if (googleMap != null)
            googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null)
            googleMap.setMyLocationEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Cancels the outstanding location fetch for this callback before teardown.
        if (apiManager != null) apiManager.cancel(getMapLocationRequest, this);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the directions item is handled; other items return false so other handlers can
        // process them.
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.directions_item:
            logOptionsTap();
            launchMapsApp();
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Location loc = locationNotifier.getLastLocation();
        // The directions item is only ever made visible here, never hidden, so without a location
        // fix it keeps whatever visibility the menu resource gives it.
        if (loc != null) {
            menu.findItem(R.id.directions_item).setVisible(true);
        }
    }

    /**
     * Does nothing when there is no last known user location.
     */
    private void launchMapsApp() {
        Location loc = locationNotifier.getLastLocation();
        if (loc != null) {
            // This builds a maps URL from the user's position to the store, for example
            // saddr=40.1,-74.2&daddr=40.3,-74.0. Nothing is launched until the store coordinates
            // are known.
            if (storeLatitude == null || storeLongitude == null) {
                return;
            }
            // Coordinates are appended with Java's default double-to-string conversion.
            String locStr = GEO_PREFIX + loc.getLatitude() + "," + loc.getLongitude();
            locStr += DEST_PREFIX + storeLatitude + "," + storeLongitude;
            
            Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(locStr));
            startActivity(mapIntent);
        }
    }

    /**
     * Skips everything while a fetch is outstanding. If the coordinates are known but the name is
     * missing, it both shows the marker and fetches, and the reply then replaces that marker.
     */
    private void handleMapParams() {
        if (getMapLocationRequest == null) {
            if (storeMarker != null) {
                storeMarker.remove();
                storeMarker = null;
            }

            if (storeLatitude == null || storeLongitude == null || locationName == null) {
                getMapLocationRequest = new GetMapLocationRequest();
                // The user's position is sent only when a fix exists; otherwise the request goes
                // without it.
                Location userLocation = locationNotifier.getLastLocation();
                if (userLocation != null) {
                    getMapLocationRequest.userLatitude = userLocation.getLatitude();
                    getMapLocationRequest.userLongitude = userLocation.getLongitude();
                }
                getMapLocationRequest.districtId = districtId;
                getMapLocationRequest.chainId = chainId;
                getMapLocationRequest.locationId = locationId;
                apiManager.fetch(getMapLocationRequest, this);
            }

            // Without coordinates the spinner stays up until completedResponse hides it.
            if (storeLatitude != null && storeLongitude != null) {
                showContent();
            }
            else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);

        customizeMap();
        centerAndZoomMap();
    }

    private void customizeMap() {
        // Returning false keeps the map's default marker tap behaviour of centring on the marker
        // and opening its info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                logNavigationTap();
                launchMapsApp();
            }
        });
     
        // getInfoWindow supplies the whole window; when it returns null the map falls back to
        // getInfoContents, which returns null here too, and so uses the default window.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                FrameLayout layout = null;
                // The custom overlay is used only for the store marker, matched by title;
                // Objects.equals also matches when both the title and locationName are null.
                if (Objects.equals(marker.getTitle(), locationName) && inflater != null) {
                    layout = (FrameLayout) inflater.inflate(R.layout.map_directions_overlay, container, false);
                    TextView getDirectionsText = (TextView) layout.findViewById(R.id.map_overlay_title);
                    TextView addressText = (TextView) layout.findViewById(R.id.map_overlay_subtitle);
                    getDirectionsText.setText(R.string.location_map_screen_get_directions_text);
                    addressText.setText(address);
                }
                return layout;
            }
        });

        googleMap.setOnMapClickListener(
            new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap anywhere on the map reopens the store's info window if it was closed,
                    // so the directions overlay stays reachable.
                    if (storeMarker != null && !storeMarker.isInfoWindowShown()) {
                        storeMarker.showInfoWindow();
                    }
                }
            });
    }

    private void centerAndZoomMap() {
        if (storeLatitude != null && storeLongitude != null) {
            // The marker is skipped only when both coordinates are exactly zero; for example 40.1
            // and -74.2 become 40100000 and -74200000 and pass the check.
            Double convertedLat = storeLatitude * 1E6;
            Double convertedLng = storeLongitude * 1E6;
            
            if (convertedLat != 0 || convertedLng != 0) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);

                storeLocation = new LatLng(storeLatitude, storeLongitude);
                // Zoom level 17 is a street-level view centred on the store.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLocation, 17));

                storeMarker = googleMap.addMarker(new MarkerOptions()
                                                        .title(locationName)
                                                        .position(storeLocation));
                // Opened right away so the directions overlay shows without a tap.
                storeMarker.showInfoWindow();
            }
        }
    }

	/**
	 * Logged when the info window is tapped to start directions, with its own fixed element code.
	 */
	public void logNavigationTap() {
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 138;
		logRecord.action = 4;

		eventLogger.detectedEvent(logRecord);
	}
	
    /**
     * Logged when the directions menu item is chosen.
     */
    public void logOptionsTap() {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 139;
        logRecord.action = 4;

        eventLogger.detectedEvent(logRecord);
    }
    
    /**
     * Trims before replacing, so "12 Main St\nSpringfield\n" becomes "12 Main St, Springfield"
     * with no trailing comma.
     */
    private String convertAddress(String address) {
        if (address == null) {
            return null;
        } else {
            return address.trim().replace("\n", ", ");
        }
    }
    
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) { }

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
    	// Matched by identity, so a reply to any other or earlier request is ignored.
    	if (request == getMapLocationRequest) {
	            // Cleared first so that handleMapParams can start a new fetch later.
	            getMapLocationRequest = null;
	
	            // The spinner is hidden even on failure, which leaves the map without a marker.
	            progressBar.setVisibility(View.GONE);
	
	            if (response.success && response.responseData != null) {
	                GetMapLocationResponse getMapLocationResponse = (GetMapLocationResponse) response.responseData;
	                // Only status 0 updates the store; any other status leaves the fields and the
	                // map unchanged.
	                switch (getMapLocationResponse.statusCode) {
	                case 0:
	                    storeLatitude = getMapLocationResponse.mapLatitude;
	                    storeLongitude = getMapLocationResponse.mapLongitude;
	                    locationName = getMapLocationResponse.name;
                        address = convertAddress(getMapLocationResponse.formattedAddress);
	
	                    // The old marker is removed before showContent adds the one for the new
	                    // coordinates.
	                    if (storeMarker != null) {
	                        storeMarker.remove();
	                        storeMarker = null;
	                    }
	                    showContent();
	                    break;
	                default:
	                    break;
	                }
	            }
		}
	}

    /**
     * Called through the weak callback; the map must be stored before setupMap uses it.
     */
    public void onMapReady(GoogleMap googleMap) {
    	this.googleMap = googleMap;
    	setupMap();
    }

    /**
     * Holds the screen weakly; a click after the screen is collected does nothing.
     */
    private static class ButtonClick implements View.OnClickListener {
        private WeakReference<LocationMapScreen> locationMapScreenRef;
        public ButtonClick(LocationMapScreen locationMapScreen) {
            locationMapScreenRef = new WeakReference<LocationMapScreen>(locationMapScreen);
        }

        @Override
        public void onClick(View view) {
            if (locationMapScreenRef.get() != null) {
                if (view.getId() == R.id.my_location_button) {
                    // Without a location fix the button does nothing.
                    Location myLocation = locationMapScreenRef.get().locationNotifier.getLastLocation();
                    if (myLocation != null) {
                        LatLng myLL = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

                        LatLngBounds.Builder bc = new LatLngBounds.Builder();
                        bc.include(myLL);
                        // The bounds include the store only when its location has already been
                        // set; with the user alone, the bounds shrink to a single point.
                        if (locationMapScreenRef.get().storeLocation != null)
                            bc.include(locationMapScreenRef.get().storeLocation);

                        Integer padding = locationMapScreenRef.get().mapFragment.getView().getWidth() /
                                PADDING_FACTOR; // Magic number that keeps things in view
                        locationMapScreenRef.get().googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
                    }
                } else if (view.getId() == R.id.more_stores_button) {
                    // Parameters for the chain list; origin_element repeats the element code used
                    // in this button's click log record.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("chain_id", locationMapScreenRef.get().chainId);
                    params.put("location_id", locationMapScreenRef.get().locationId);
                    params.put("chain_name", locationMapScreenRef.get().locationName);
                    params.put(
                            "origin_element",
                            String.valueOf(137));

                    locationMapScreenRef.get().goToScreen(ChainListScreen.class, params);
                }
            }

        }
    }
}
