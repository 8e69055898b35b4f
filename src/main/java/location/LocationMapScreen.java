/*
 * Shows one store on a Google map with a marker whose info window offers directions, and lets the
 * user fit their own position into view or open a list of the chain's other stores. Store fields
 * arrive through navigation parameters. The map is requested asynchronously in createScreen. When
 * it is ready, fitCameraToBounds calls loadStoreDetails, which either draws from the known
 * coordinates or sends a GetMapLocationRequest; its reply in onResponse refills the fields and
 * calls onLocationReady, which installs the map listeners and draws the marker. Button and
 * map-ready listeners hold the screen only through weak references.
 */
package location;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.CrashlyticsLogger;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetMapLocationResponse;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.widget.SKButton;

import app.api.FetchResultListener;
import app.chainlist.ChainListScreen;
import app.sdk.SdkHolder;
import analytics.EventData;
import network.ApiResponse2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class LocationMapScreen extends AppScreen implements FetchResultListener {
    public static final String logTag = "LocationMapScreen";
    public static final String directionsUrlPrefix = "http://maps.google.com/maps?saddr=";
    public static final String destinationParam = "&daddr=";
    /**
     * Bounds padding is the map view width divided by this, so a 1080-pixel-wide map gets 360
     * pixels between the bounds and each edge.
     */
    public static final Integer paddingDivisor = Integer.valueOf(3);
    /**
     * Request in flight for the store's details. While it is non-null, loadStoreDetails starts no
     * other request, and onResponse acts only on a reply for this exact object.
     */
    public GetMapLocationRequest pendingRequest;
    public String locationId;
    public String chainId;
    /**
     * Store coordinates; null until they are supplied by navigation parameters or by the server
     * reply.
     */
    public Double storeLatitude;
    public Double storeLongitude;
    public String locationName;
    public String locationAddress;
    /**
     * Built when the store is drawn or fitted; the my-location button adds it to its bounds only
     * once it is set.
     */
    public LatLng storeLatLng;
    public ImageView myLocationButton;
    public ProgressBar progressBar;
    public SKButton moreStoresButton;
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;
    /**
     * The inflater and container are kept because the info window adapter inflates its overlay
     * with them long after createScreen returns.
     */
    public LayoutInflater layoutInflater;
    public ViewGroup container;
    /**
     * Removed and set to null whenever details are reloaded or replaced, so a fresh marker can be
     * added.
     */
    public Marker storeMarker;
    public String districtId;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setAppScreenTitle(R.string.location_map_screen_title);

        this.layoutInflater = inflater;
        this.container = container;
        View returnView = inflater.inflate(R.layout.location_map_screen, container, false);

        // executePendingTransactions runs the committed replace immediately instead of later on
        // the main thread.
        FragmentManager fm = this.getChildFragmentManager();
        this.mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.map, this.mapFragment);
        ft.commit();
        fm.executePendingTransactions();
        // The ready callback reaches onMapLoaded, which stores the map and starts
        // fitCameraToBounds.
        this.mapFragment.getMapAsync(new MapReadyListener(this));

        this.progressBar = returnView.findViewById(com.melmetro.app.R.id.progress_bar);
        this.myLocationButton = returnView.findViewById(R.id.my_location_button);
        this.myLocationButton.setOnClickListener(new LocationClickListener(this));

        this.moreStoresButton = returnView.findViewById(R.id.more_stores_button);
        // Binds the button to a repeatable logging event. The same element number 137 is sent as
        // origin_element when the button navigates.
        EventData eventData = new EventData(Integer.valueOf(137), Integer.valueOf(4));
        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        logParams.repeatable = true;
        this.moreStoresButton.bindElement(eventData, this.getEventLogger(), logParams);
        // Both buttons share one listener class, which dispatches on the clicked view's id.
        this.moreStoresButton.setOnClickListener(new LocationClickListener(this));
        return returnView;
    }

    @Override
    public void updateParams(Map<String, String> navParams) {
        // Lets the base class handle the parameters first, then re-reads every store field from
        // them.
        super.updateParams(navParams);
        this.applyLocationParams(navParams);

    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> navParams) {
        // Unlike updateParams, this does not call the superclass.
        this.applyLocationParams(navParams);
    }

    /**
     * Every store field is overwritten, so a key absent from the map resets its field to null.
     * Latitude and longitude go through Double.parseDouble, which throws NumberFormatException on
     * text that is not a number.
     */
    public final void applyLocationParams(Map<String, String> navParams) {
        this.districtId = navParams.get("district_id");

        this.locationId = navParams.get("location_id");

        this.chainId = navParams.get("chain_id");

        Double latitiude = null;
        if (navParams.get("latitude") != null) {
            latitiude = Double.parseDouble(navParams.get("latitude"));
        }
        this.storeLatitude = latitiude;

        Double longitude = null;
        if (navParams.get("longitude") != null) {
            longitude = Double.parseDouble(navParams.get("longitude"));
        }
        this.storeLongitude = longitude;

        this.locationName = navParams.get("location_name");

        String formattedAddress = this.formatAddress(navParams.get("location_address"));
        this.locationAddress = formattedAddress;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position layer is off while paused and back on at resume; both steps are skipped
        // until the map has arrived.
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.googleMap != null) {
            this.googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a chain id, the more-stores button is hidden and layout rule 11 is added to the
        // location button's RelativeLayout params.
        if (this.chainId == null) {
            this.moreStoresButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams liveLayoutParams = (RelativeLayout.LayoutParams)this.myLocationButton.getLayoutParams();
            liveLayoutParams.addRule(11);
            this.myLocationButton.setLayoutParams(liveLayoutParams);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels calls tied to the outstanding details request before the base teardown runs.
        if (this.pendingRequest != null) {
            RetrofitUtils.cancelCallsFor(pendingRequest);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The directions item is made visible only when a current position exists; nothing here
        // hides it again.
        Location location = null;
        if(SdkHolder.getClient() != null) {
            location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }
        if (location != null) {
            MenuItem miDirections = menu.findItem(R.id.directions_item);
            miDirections.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the click before opening directions; any other item returns false so other handlers
        // can take it.
        boolean handled = true;
        if (item.getItemId() == R.id.directions_item) {
            this.logDirectionsMenuClick();
            this.openDirections();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onResponse(IAPIObject iapiObject, ApiResponse2 dataResponse) {
        // Identity comparison drops any reply whose request is no longer the pending one,
        // including one that arrives after the field was cleared.
        if (iapiObject == this.pendingRequest) {
            this.pendingRequest = null;
            this.progressBar.setVisibility(View.GONE);
            if (dataResponse.success) {
                GetMapLocationResponse response = (GetMapLocationResponse)dataResponse.data;
                // Only a non-null body with status code 0 updates the store. A failed or non-zero
                // reply leaves the old fields in place, with the progress bar already hidden
                // above.
                if (response != null && response.statusCode.intValue() == 0) {
                    this.storeLatitude = response.mapLatitude;
                    this.storeLongitude = response.mapLongitude;
                    this.locationName = response.name;

                    String formattedAddress = this.formatAddress(response.formattedAddress);
                    this.locationAddress = formattedAddress;
                    // The old marker is removed first, so onLocationReady's new marker does not
                    // pile up on top of it.
                    if (this.storeMarker != null) {
                        this.storeMarker.remove();
                        this.storeMarker = null;
                    }
                    this.onLocationReady();
                }
            }

        }
    }

    /**
     * The backoff callback calls this before every onResponse, failures included, so onResponse
     * clears the pending request and hides the progress bar.
     */
    @Override
    public void onFailure(IAPIObject iapiObject, ApiResponse2 apiResponse2) {
    }

    /**
     * Needs googleMap to be set, because both following calls use it without a null check.
     * Listeners go in before the marker, so the custom info window adapter is in place when
     * showInfoWindow runs.
     */
    public final void onLocationReady() {
        this.progressBar.setVisibility(View.GONE);
        this.setMapListeners();
        this.showStoreOnMap();
    }

    public final void showStoreOnMap() {
        if (this.storeLatitude != null && this.storeLongitude != null) {
            // Scaled to millionths of a degree; a scaled value is zero exactly when its original
            // is, so the test below behaves as on the raw values.
            double latMicro = this.storeLatitude * 1000000.0D;
            double longMicro = this.storeLongitude * 1000000.0D;
            // Nothing is shown when both coordinates are zero
            if (latMicro != 0.0D || longMicro != 0.0D) {
                // Turns on the position layer but hides the built-in my-location and zoom
                // controls; the screen's own button does the re-centring.
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                this.googleMap.getUiSettings().setZoomControlsEnabled(false);
                this.storeLatLng = new LatLng(this.storeLatitude, this.storeLongitude);
                // Centres on the store at zoom 17 before the marker is added.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.storeLatLng, 17.0F));

                MarkerOptions markerOptions = new MarkerOptions()
                        .title(this.locationName)
                        .position(this.storeLatLng);

                this.storeMarker = this.googleMap.addMarker(markerOptions);
                // Opening the window at once makes the map call the custom adapter's
                // getInfoWindow.
                this.storeMarker.showInfoWindow();
            }
        }
    }

    /**
     * Trims the text, then turns each newline into a comma and a space. For example, "1 Main
     * St\nSpringfield " becomes "1 Main St, Springfield"; null stays null.
     */
    public final String formatAddress(String rawAddress) {
        if (rawAddress == null) {
            return null;
        } else {
            String flattenedAddress = rawAddress.trim();
            flattenedAddress = flattenedAddress.replace("\n", ", ");
            return flattenedAddress;
        }
    }

    /**
     * Enables the position layer, then loads or reuses the store details. If both the user's
     * position and the store coordinates are known, it moves the camera to show both. When the
     * coordinates still await the server, no camera move happens here; onLocationReady later
     * centres on the store instead.
     */
    public final void fitCameraToBounds() {

        if (this.googleMap == null) {
            return;
        }

        googleMap.setMyLocationEnabled(true);
        this.loadStoreDetails();
        Location myLocation = null;
        if(SdkHolder.getClient() != null) {
            myLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }
        if (myLocation != null && this.storeLatitude != null && this.storeLongitude != null) {
            LatLng userLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            this.storeLatLng = new LatLng(this.storeLatitude, this.storeLongitude);
            final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(userLatLng);
            boundsBuilder.include(this.storeLatLng);
            LatLngBounds bounds = boundsBuilder.build();
            // A third of the map view's current width in pixels; for example, 900 px wide gives
            // 300 px of padding.
            final Integer padding = Integer.valueOf(this.mapFragment.getView().getWidth() / paddingDivisor.intValue());

            try {
                // newLatLngBounds with padding throws IllegalStateException when the map view has
                // not been laid out yet, so this failure is logged and retried.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding.intValue()));
            } catch (IllegalStateException ise) {
                CrashlyticsLogger.logTagged(logTag, "IllegalStateException triggered: " + ise.getMessage());
                final View view = this.mapFragment.getView();
                // A listener can be added only to a live tree observer. Otherwise the layout sizes
                // and both positions are logged, and the original exception is rethrown.
                if (view.getViewTreeObserver().isAlive()) {
                    // Retry once the map view has been laid out
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the retry runs on only one
                            // layout pass. It re-measures the width because the earlier value came
                            // from a view that had not been laid out.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Integer padding = Integer.valueOf(LocationMapScreen.this.mapFragment.getView().getWidth() / LocationMapScreen.paddingDivisor.intValue());
                            LocationMapScreen.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding.intValue()));
                        }
                    });
                } else {
                    CrashlyticsLogger.logTagged(logTag,
                            String.format(Locale.getDefault(),
                                    "Layout info: Padding %d, " + " Width %d," +
                                            "Height %d, and (for sanity checking) My lat: %f, My long: %f, Store lat %f, Store long, %f",
                                    padding, view.getWidth(), view.getHeight(), userLatLng.latitude, userLatLng.longitude, this.storeLatitude, this.storeLongitude)
                    );
                    throw ise;
                }
            }

        }
    }

    /**
     * Each setter replaces the map's single handler of that kind, so repeated calls from
     * onLocationReady install equivalent fresh handlers rather than adding more.
     */
    public final void setMapListeners() {
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            // Returning false keeps the default marker click behaviour
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A tap on the info window logs the event, then opens directions through the same
                // path as the menu item.
                LocationMapScreen.this.logInfoWindowClick();
                LocationMapScreen.triggerDirectionsFromInfoWindow(LocationMapScreen.this);
            }
        });
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The custom window is built only for the marker whose title matches the current
                // location name, and only once an inflater is stored. Any other marker gets null,
                // which leaves the choice to getInfoContents.
                View returnView = null;
                // A marker with a null title is compared without dereferencing it.
                if (Objects.equals(marker.getTitle(), LocationMapScreen.getLocationName(LocationMapScreen.this)) &&
                        LocationMapScreen.getLayoutInflater(LocationMapScreen.this) != null) {
                    FrameLayout layout = (FrameLayout)LocationMapScreen.getLayoutInflater(LocationMapScreen.this)
                            .inflate(R.layout.map_directions_overlay,
                                    LocationMapScreen.getContainer(LocationMapScreen.this),
                                    false);
                    // The overlay shows a fixed get-directions title with the flattened address as
                    // its subtitle.
                    TextView mapTitle = layout.findViewById(R.id.map_overlay_title);
                    TextView mapSubtitle = layout.findViewById(R.id.map_overlay_subtitle);
                    mapTitle.setText(R.string.location_map_screen_get_directions_text);
                    mapSubtitle.setText(LocationMapScreen.getLocationAddress(LocationMapScreen.this));
                    returnView = layout;
                }

                return returnView;
            }

            // Returning null from both methods makes the map fall back to its default info window.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap anywhere on the map reopens the store's info window if it was closed.
                if (LocationMapScreen.getStoreMarker(LocationMapScreen.this) != null &&
                        !LocationMapScreen.getStoreMarker(LocationMapScreen.this).isInfoWindowShown()) {
                    LocationMapScreen.getStoreMarker(LocationMapScreen.this).showInfoWindow();
                }

            }
        });
    }

    /**
     * Does nothing while a details request is in flight. Otherwise it drops the marker and sends a
     * request whenever the coordinates or the name are missing. It then draws at once if the
     * coordinates are known, or shows the progress bar until onResponse. With coordinates but no
     * name, both happen: the marker is drawn now and redrawn from the reply.
     */
    public final void loadStoreDetails() {
        if (this.pendingRequest == null) {
            Location location;
            if (this.storeMarker != null) {
                this.storeMarker.remove();
                this.storeMarker = null;
            }

            if (this.storeLatitude == null || this.storeLongitude == null || this.locationName == null) {
                this.pendingRequest = new GetMapLocationRequest();
                location = null;
                if(SdkHolder.getClient() != null) {
                    location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                }
                // The user's position is attached only when known; otherwise the request is sent
                // without it.
                if (location != null) {
                    this.pendingRequest.userLatitude = location.getLatitude();
                    this.pendingRequest.userLongitude = location.getLongitude();
                }
                pendingRequest.districtId = this.districtId;
                pendingRequest.chainId = this.chainId;
                pendingRequest.locationId = this.locationId;
                SKAPIRetrofit.getMapLocation(pendingRequest, this);
            }

            if (this.storeLatitude != null && this.storeLongitude != null) {
                this.onLocationReady();
            } else {
                this.progressBar.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Needs both the current position and the store coordinates, and builds a URL such as
     * saddr=1.5,2.5&daddr=3.0,4.0. String concatenation formats the doubles with Double.toString,
     * so the decimal separator is a dot whatever the locale.
     */
    public final void openDirections() {
        Location location = null;
        if(SdkHolder.getClient() != null) {
            location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }
        if (location != null) {
            // Nothing is launched until the store coordinates are known.
            if (this.storeLatitude == null || this.storeLongitude == null) {
                return;
            }
            String directionsUrl = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," +
                    location.getLongitude() + "&daddr=" +
                    this.storeLatitude + "," + this.storeLongitude;
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(directionsUrl));
            this.startActivity(intent);
        }
    }

    /**
     * Records one event with the info-window element number; logDirectionsMenuClick does the same
     * with its own number.
     */
    public void logInfoWindowClick() {
        EventData eventData = new EventData(Integer.valueOf(138), Integer.valueOf(4));
        this.getEventLogger().logRecord(eventData);
    }

    public void logDirectionsMenuClick() {
        EventData eventData = new EventData(Integer.valueOf(139), Integer.valueOf(4));
        this.getEventLogger().logRecord(eventData);
    }

    /**
     * These static accessors return the screen's fields to the nested and anonymous listener
     * classes, with no null checks of their own.
     */
    public static SupportMapFragment getMapFragment(LocationMapScreen parent) {
        return parent.mapFragment;
    }

    public static Integer getPaddingDivisor() {
        return paddingDivisor;
    }

    public static String getChainId(LocationMapScreen destination) {
        return destination.chainId;
    }

    public static String getLocationId(LocationMapScreen destination) {
        return destination.locationId;
    }

    public static GoogleMap getGoogleMap(LocationMapScreen destination) {
        return destination.googleMap;
    }

    public static void triggerDirectionsFromInfoWindow(LocationMapScreen parent) {
        parent.openDirections();
    }

    public static String getLocationName(LocationMapScreen parentScreen) {
        return parentScreen.locationName;
    }

    public static LayoutInflater getLayoutInflater(LocationMapScreen parentScreen) {
        return parentScreen.layoutInflater;
    }

    public static ViewGroup getContainer(LocationMapScreen parentScreen) {
        return parentScreen.container;
    }

    public static String getLocationAddress(LocationMapScreen parentScreen) {
        return parentScreen.locationAddress;
    }

    public static Marker getStoreMarker(LocationMapScreen parentScreen) {
        return parentScreen.storeMarker;
    }

    public static LatLng getStoreLatLng(LocationMapScreen parentScreen) {
        return parentScreen.storeLatLng;
    }

    /**
     * Called through MapReadyListener. The map is stored first because fitCameraToBounds returns
     * early without it.
     */
    public void onMapLoaded(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.fitCameraToBounds();
    }

    /**
     * Holds the screen through a WeakReference, so clicks that arrive after the screen has been
     * collected are ignored.
     */
    public static class LocationClickListener implements View.OnClickListener {
        public WeakReference<LocationMapScreen> screenRef;

        public LocationClickListener(LocationMapScreen screen) {
            this.screenRef = new WeakReference<LocationMapScreen>(screen);
        }

        @Override
        public void onClick(View v) {
            LocationMapScreen screen = this.screenRef.get();
            if (screen != null) {
                if (v.getId() == R.id.my_location_button) {
                    Location currentLocation = null;
                    if(SdkHolder.getClient() != null) {
                        currentLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                    }
                    if (currentLocation != null && getGoogleMap(screen) != null) {
                        LatLng userLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        boundsBuilder.include(userLatLng);
                        // The store is included only once its LatLng has been built; without it,
                        // the bounds hold only the user's point.
                        if (LocationMapScreen.getStoreLatLng(screen) != null) {
                            boundsBuilder.include(LocationMapScreen.getStoreLatLng(screen));
                        }

                        // Animates the camera rather than jumping, with the same width-third
                        // padding as fitCameraToBounds.
                        Integer padding = Integer.valueOf(LocationMapScreen.getMapFragment(screen).getView().getWidth() / LocationMapScreen.getPaddingDivisor().intValue());
                        getGoogleMap(screen).animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding.intValue()));
                    }
                } else if (v.getId() == R.id.more_stores_button) {
                    // Passes the chain id, the location id and the location name (as chain_name)
                    // to the chain list, plus the button's element number as origin_element.
                    Map<String, String> navigationParams = new HashMap<>();
                    navigationParams.put("chain_id", LocationMapScreen.getChainId(screen));
                    navigationParams.put("location_id", LocationMapScreen.getLocationId(screen));
                    navigationParams.put("chain_name", LocationMapScreen.getLocationName(screen));
                    navigationParams.put("origin_element", String.valueOf(137));
                    screen.goToScreen(ChainListScreen.class, navigationParams);
                }

            }
        }
    }

    /**
     * Forwards the map only while the screen is still reachable; a map that arrives after the
     * screen has been collected is dropped.
     */
    public static class MapReadyListener implements OnMapReadyCallback {
        public WeakReference<LocationMapScreen> screenRef;

        public MapReadyListener(LocationMapScreen screen) {
            this.screenRef = new WeakReference<LocationMapScreen>(screen);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            LocationMapScreen screen = this.screenRef.get();
            if (screen != null) {
                screen.onMapLoaded(googleMap);
            }
        }
    }
}
