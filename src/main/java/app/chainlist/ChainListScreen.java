/*
 * Shows the locations of one chain near the user in a list, with a progress bar while they load.
 * init reads the chain id, the selected location id and the chain name from the params and takes
 * the shared services. createScreen builds the adapter and either fetches nearby locations or
 * reuses a list it already holds. onResponse passes results to the adapter or shows a dialog, and
 * the adapter's click listener calls openStoreDetails, logDistanceButtonClick and
 * trackLocationSelected to log or navigate.
 */
package app.chainlist;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyLocationsForChainResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.PhysicalStoreDetailsScreen;
import com.melmetro.app.store.StoreDetailsScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.RetrofitUtils;

import app.api.FetchResultListener;
import app.sdk.SdkHolder;
import analytics.EventData;
import location.DistanceCalculator;
import location.LocationMapScreen;
import network.ApiResponse2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* ChainListScreen
 * - deprecated
 * - displays list of locations under selected chain
 */
@Deprecated
public class ChainListScreen
        extends AppScreen
        implements FetchResultListener
{

    public ListView listView;
    public String chainId;
    public ProgressBar progressBar;
    public ChainListAdapter adapter;
    public GetNearbyLocationsForChainRequest nearbyRequest;
    public List<BasicLocationInfoV2> locations;
    public Location currentLocation;
    public String selectedLocationId;
    public String chainName;
    public DistanceCalculator locationNotifier;
    public UserAccount userAccount;
    public DialogsManager dialogManager;

    @Override
    public void onResponse(IAPIObject o, ApiResponse2 r) {
        // Responses are matched by identity to the current request, so a reply for any other
        // object is ignored.
        if (o == nearbyRequest) {
            if (r.success && r.data != null) {
                GetNearbyLocationsForChainResponse response = (GetNearbyLocationsForChainResponse) r.data;
                locations = response.locations;

                // A successful reply with no locations shows the sorry dialog, and a failed reply
                // or one without data shows the error; the progress bar is hidden in every case
                // for this request.
                if (locations != null && !locations.isEmpty()) {
                    adapter.setLocations(locations);
                    adapter.notifyDataSetChanged();
                } else {
                    dialogManager.createSorryDialog(getString(R.string.chain_list_screen_no_content_text));
                }
            } else {
                dialogManager.showError(r);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.chain_list_screen_title);

        View v = inflater.inflate(R.layout.chain_list_screen, container, false);
        if (SdkHolder.getClient() != null) {
            // The location is read only when an SDK client exists; otherwise currentLocation stays
            // null and the request is sent without coordinates.
            currentLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        }

        listView = (ListView) v.findViewById(R.id.listView);
        // chainName and selectedLocationId come from init, which must run before this method.
        adapter = new ChainListAdapter(getContext(), this, locationNotifier, userAccount, selectedLocationId, chainName, getEventLogger());

        listView.setAdapter(adapter);

        progressBar = (ProgressBar) v.findViewById(R.id.chain_list_progress_bar);

        // don't re-request data that was previously requested
        if (locations == null || locations.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            fetchNearbyLocations();
        } else {
            // A list kept from an earlier createScreen is handed straight to the new adapter.
            adapter.setLocations(locations);
            adapter.notifyDataSetChanged();
        }

        return v;
    }

    @Override
    public void onFailure(IAPIObject o, ApiResponse2 r) {

    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        // get the chain id for which to show locations
        chainId = params.get("chain_id");
        selectedLocationId = params.get("location_id");
        chainName = params.get("chain_name");

        userAccount = screenGlobals.userAccount;
        locationNotifier = screenGlobals.distanceCalculator;
        dialogManager = screenGlobals.dialogsManager;
    }

    public final void fetchNearbyLocations() {
        nearbyRequest = new GetNearbyLocationsForChainRequest();

        // Coordinates are sent only when createScreen captured a current location.
        if (currentLocation != null) {
            nearbyRequest.latitude = currentLocation.getLatitude();
            nearbyRequest.longitude = currentLocation.getLongitude();
        }

        nearbyRequest.chainId = chainId;
        SKAPIRetrofit.getNearbyLocationsForChain(nearbyRequest, this);
    }

    @Override
    public void onDestroy() {
        if (nearbyRequest != null) {
            // Pending calls for the request are cancelled, and the adapter's list is then cleared.
            RetrofitUtils.cancelCallsFor(nearbyRequest);
        }

        adapter.refresh();

        super.onDestroy();
    }

    /****************************************************************************/
    /* User Action Methods                                                      */
    /****************************************************************************/

    public void trackLocationSelected(BasicLocationInfoV2 l) {

        if (l != null) {
            HashMap<String, String> dataBundle = new HashMap<String, String>();

            // district_id is always sent as null.
            dataBundle.put("district_id", null);
            dataBundle.put("location_id", l.locationId);

            String strId = null;
            // The chain id is passed only when the tapped location is the one selected on entry;
            // for any other location, chain_id is null.
            if (selectedLocationId != null && selectedLocationId.equals(l.locationId)) {
                strId = chainId;
            }
            dataBundle.put("chain_id", strId);

            dataBundle.put("latitude", Double.toString(l.latitude));
            dataBundle.put("longitude", Double.toString(l.longitude));
            dataBundle.put("location_name", l.name);
            dataBundle.put("location_address", l.address);
            goToScreen(LocationMapScreen.class, dataBundle);
        }
    }

    public void logDistanceButtonClick(int position, String locationId) {
        EventData data = new EventData(115, 4);
        // The position is the location's index in the list, not the list view row, because the
        // adapter passes position - 1.
        data.setVerticalListDataPos(position);
        data.setSelectedLocationId(locationId);
        getEventLogger().logEvent(data);
    }

    public void openStoreDetails(BasicLocationInfoV2 l) {

        if (l != null) {
            HashMap<String, String> dataBundle = new HashMap<String, String>();
            dataBundle.put("location_id", l.locationId);
            dataBundle.put("location_name", l.name);
            // The same 136 that the adapter uses for its row log records is sent as
            // origin_element.
            dataBundle.put("origin_element", String.valueOf(136));

            // The feature flag chooses between the redesigned physical store screen and the store
            // details screen, and both get the same bundle.
            if (FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled()) {
                goToScreen(PhysicalStoreDetailsScreen.class, dataBundle);
            } else {
                goToScreen(StoreDetailsScreen.class, dataBundle);
            }
        }

    }
}
