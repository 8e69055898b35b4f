/*
 * Lists summaries for district ids passed as a screen parameter and opens a district on tap. init
 * parses the ids, and onScreenDidShow fetches the summaries once. completedResponse then either
 * loads them into the paging adapter and installs a click listener on the same list, or ends
 * paging and shows an alert. Each row is set up for user event logging with impressions suppressed
 * and its action held back until a tap triggers it. The list coordinator made in init is shared by
 * the event logger, the adapter and the list view.
 */
package com.melmetro.app.location;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.SKAPI.DistrictSummary;
import com.melmetro.app.fetchers.api.SKAPI.GetDistrictSummariesRequest;
import com.melmetro.app.fetchers.api.SKAPI.GetDistrictSummariesResponse;
import com.melmetro.app.logging.IUserEventView.OptionalSetupParams;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearbyDistrictsListScreen extends AppScreen implements IAPICallback {

    private APIManager apiManager;

    private AlertViewFactory alertViewFactory;

    /**
     * Holds the outstanding request; completedResponse compares against it and then clears it.
     */
    private GetDistrictSummariesRequest getDistrictSummariesRequest;

    /**
     * Null when no ids were given or once they have been sent, which keeps onScreenDidShow from
     * fetching again.
     */
    private ArrayList<String> districtIds;

    private NearbyDistrictListAdapter nearbyDistrictListAdapter;
    private SKListView districtsListView;

    private UserEventListViewCoordinator listViewCoordinator;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.apiManager = globals.apiManager;
        this.alertViewFactory = globals.alertFactory;

        this.listViewCoordinator = new UserEventListViewCoordinator(getClass().getName());
        // Made in init so that createScreen can give the same coordinator to the adapter and the
        // list view.
        this.eventLogger.setSingleUserEventCoordinator(this.listViewCoordinator);

        String districtIdsString = params.get("district_ids");
        // Without this parameter no fetch is ever made and the list stays empty.
        if (districtIdsString != null) {
            this.districtIds = StringUtils.toList(districtIdsString);
        }
    }


    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(this.getString(R.string.nearby_districts_list_screen_title));

        View mainLayout = inflater.inflate(R.layout.district_store_list, null);
        this.districtsListView = (SKListView) mainLayout.findViewById(R.id.district_store_list_view);

        this.nearbyDistrictListAdapter = new NearbyDistrictListAdapter(getContext(), 
                this.eventLogger, 
                this.listViewCoordinator, 
                this.districtsListView);
        this.districtsListView.setAdapter(nearbyDistrictListAdapter);
        this.districtsListView.addModule(this.listViewCoordinator);
        this.districtsListView.addModule(this.eventLogger);

        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still in flight so no callback reaches a destroyed screen.
        if (this.getDistrictSummariesRequest != null) {
            this.apiManager.cancel(this.getDistrictSummariesRequest, this);
            this.getDistrictSummariesRequest = null;
        }
    }

    @Override
    public void onScreenDidShow() {
        if (this.districtIds != null) {
            this.getDistrictSummariesRequest = new GetDistrictSummariesRequest();
            this.getDistrictSummariesRequest.districtIds = this.districtIds;
            this.apiManager.fetch(this.getDistrictSummariesRequest, this);
            // Clearing the ids makes this fetch happen only on the first show after init.
            this.districtIds = null;
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse data) {
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse data) {
        // Responses are matched by identity to the current request, so one for a request already
        // cleared is ignored.
        if (request == this.getDistrictSummariesRequest) {
            if (data.success && data.responseData != null) {          
                GetDistrictSummariesResponse getDistrictSummariesResponse = (GetDistrictSummariesResponse) data.responseData;
                this.nearbyDistrictListAdapter.setDistrictSummaries(getDistrictSummariesResponse.districtSummaries);
                this.nearbyDistrictListAdapter.notifyDataSetChanged();

                // The listener gets the same list as the adapter, so a tapped position indexes the
                // summary shown in that row.
                NearbyDistrictClick clickListener = new NearbyDistrictClick(this, getDistrictSummariesResponse.districtSummaries);
                this.districtsListView.setOnItemClickListener(clickListener);
            } else {
                // On failure paging is ended and an alert is shown, and no summaries are set.
                this.nearbyDistrictListAdapter.notifyNoMorePages();
                this.nearbyDistrictListAdapter.notifyDataSetChanged();

                this.alertViewFactory.showCustomAlert(this.getString(R.string.common_oh_no), 
                        this.getString(R.string.nearby_districts_list_screen_error_message));
            }
            this.getDistrictSummariesRequest = null;
        }
    }

    /**
     * Static and holding the list view only weakly, so it keeps no reference to the screen.
     */
    private static class NearbyDistrictListAdapter extends PagingListAdapter {

        private UserEventListViewCoordinator coordinator;
        private ArrayList<DistrictSummary> districtSummaries;
        private Context context;
        private UserEventLogger eventLogger;

        public NearbyDistrictListAdapter(Context context, 
                UserEventLogger eventLogger, 
                UserEventListViewCoordinator coordinator,
                SKListView pagingListView) {
            this.context = context;
            this.eventLogger = eventLogger;
            this.coordinator = coordinator;

            // Weak, so the adapter does not keep the list view alive.
            this.pagingListViewRef = new WeakReference<SKListView>(pagingListView);
        }

        @Override
        public void destroyAdapter() {
        }

        public void setDistrictSummaries(ArrayList<DistrictSummary> districtSummaries) {
            this.districtSummaries = districtSummaries;
        }

        @Override
        public int getCount() {
            // Zero rows until setDistrictSummaries is given a list.
            return this.districtSummaries == null ? 0 : this.districtSummaries.size();
        }

        @Override
        public Object getItem(int i) {
            // Every row gives a null item and id 0; NearbyDistrictClick resolves taps by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public void onNextPageRequested(int page) {
            // All summaries arrive in one response, so any request for a further page ends paging.
            this.notifyNoMorePages();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // The ViewHolder is made once per inflated row and kept in its tag, and a recycled row
            // reuses it.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_district_list_row, parent, false);

                holder = new ViewHolder();

                holder.populate(convertView);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DistrictSummary districtSummary = districtSummaries.get(position);
            TextView districtName = holder.getTextView(R.id.district_name);
            districtName.setText(districtSummary.name);

            TextView kicksAmount = holder.getTextView(R.id.kicks_amount);

            // The kicks text is built from the district's walkinKicks and scanKicks.
            String kicksString = NumberFormatter.formattedWalkinKicksScanKicksString(districtSummary.walkinKicks, districtSummary.scanKicks, context);
            
            kicksAmount.setText(kicksString);

            // The record carries the district id and list position so the logged event identifies
            // the row.
            ClientLogRecord clientLogRecord = new ClientLogRecord();
            clientLogRecord.element = 60;
            clientLogRecord.action = 4;
            clientLogRecord.districtId = districtSummary.districtId;
            clientLogRecord.verticalListDataPos = position;

            OptionalSetupParams optionalParams = new OptionalSetupParams();
            optionalParams.userEventCoordinator = this.coordinator;
            optionalParams.verticalListDisplayPos = position;
            optionalParams.verticalListViewCell = convertView;
            // Impressions are not logged, and the click action is logged only when triggerEvent is
            // called, which NearbyDistrictClick does on tap.
            optionalParams.suppressImpressions = true;
            optionalParams.suppressActionUntilManuallyTriggered = true;

            // This cast requires the row layout's root to be a UserEventRelativeLayout.
            UserEventRelativeLayout userEventCell = (UserEventRelativeLayout) convertView;
            userEventCell.setupEventLog(clientLogRecord, this.eventLogger, optionalParams);

            return convertView;
        }
    }

    /**
     * Holds the screen weakly, so a listener kept by the list view doesn't keep a destroyed screen
     * alive.
     */
    private static class NearbyDistrictClick implements OnItemClickListener {

        private WeakReference<NearbyDistrictsListScreen> screenRef;
        private ArrayList<DistrictSummary> districtSummaries;

        public NearbyDistrictClick(NearbyDistrictsListScreen screen, ArrayList<DistrictSummary> districtSummaries) {
            this.screenRef = new WeakReference<NearbyDistrictsListScreen>(screen);
            this.districtSummaries = districtSummaries;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Taps are ignored once the screen is gone or when the row view is not a
            // UserEventRelativeLayout.
            if (this.screenRef != null && this.screenRef.get() != null && view instanceof UserEventRelativeLayout) {

                // Log Item Click
                ((UserEventRelativeLayout)view).triggerEvent();

                // The tapped row's district id is passed to DistrictScreen as the district_id
                // parameter.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("district_id", this.districtSummaries.get(position).districtId);
                this.screenRef.get().goToScreen(DistrictScreen.class, hashMap);
            }
        }
    }
}
