/*
 * Shows a fixed list of sample places, each with a name, location id and coordinates, so a tester
 * can act as if the device had arrived at one. Tapping a row posts a
 * NearbyStoreNotifierLocationNearby event carrying that place's CheckinLocation and Location, then
 * passes the same Location to GPSCheckinController. The adapter and the click listener share one
 * list, so a row's position picks the same entry in both.
 */
package com.melmetro.app.debug;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.GPSCheckinController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;

public class GPSCheckinDebugScreen extends AppScreen {

    private NotificationCenter notificationCenter;
    private GPSCheckinController gpsCheckinController;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        notificationCenter = screenGlobals.notificationCenter;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The controller comes from the application when the screen is built; init only takes the
        // notification center.
        gpsCheckinController = ((SKApp) getBaseActivity().getApplication()).gpsCheckinController;
        View mainView = inflater.inflate(R.layout.presence_locations_list_screen, container, false);
        // The list is final so the click listener can capture it, and the same list is given to
        // the adapter so that positions match.
        final ArrayList<GPSCheckinData> data = new ArrayList<GPSCheckinData>();
        // 37.400987,-122.109711673
        data.add(new GPSCheckinData("Walmart (Mountain View)", "12859460490", 37.400987, -122.109711673));
        //     37.485172,-122.2314
        data.add(new GPSCheckinData("CVS (redwood city)", "9011031000", 37.485172, -122.2314));
        //     37.484517,-122.230737
        data.add(new GPSCheckinData("Safeway (redwood city)", "13841630282", 37.484517, -122.230737));
        ListView listView = (ListView) mainView.findViewById(R.id.listView);
        listView.setAdapter(new GPSCheckinAdapter(data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GPSCheckinData rowData = data.get(position);
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("location", rowData.checkinLocation);
                args.put("gpsLocation", rowData.location);
                // The event name and the "location" and "gpsLocation" keys are the only way this
                // event is told apart and read.
                notificationCenter.notifyEvent("NearbyStoreNotifierLocationNearby",
                		args);
                // The event is posted first, and then the controller receives the matching
                // Location.
                gpsCheckinController.onLocationChanged(rowData.location);
            }
        });
        return mainView;
    }

    private static class GPSCheckinAdapter extends BaseAdapter {
        ArrayList<GPSCheckinData> data;
        public GPSCheckinAdapter(ArrayList<GPSCheckinData> data) {
            this.data = data;
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new one is inflated without attaching, as the
            // ListView adds it.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.debug_gps_checkin_row, parent, false);
            }
            // All three texts are set on every call, so a recycled row never shows another place's
            // values.
            GPSCheckinData rowData = data.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(rowData.name);
            ((TextView) convertView.findViewById(R.id.location_id)).setText(rowData.locationId);
            ((TextView) convertView.findViewById(R.id.gps)).setText(rowData.latitude + ", " + rowData.longitude);
            return convertView;
        }

    }

    /**
     * Holds one sample place in two forms built from the same coordinates: a CheckinLocation for
     * the event payload and an android Location for the controller.
     */
    private static class GPSCheckinData {

        String name;
        String locationId;
        double latitude;
        double longitude;

        CheckinLocation checkinLocation;
        Location location;

        public GPSCheckinData(String name, String locationId, double latitude, double longitude) {
            this.name = name;
            this.locationId = locationId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.checkinLocation = new CheckinLocation();
            this.checkinLocation.latitude = latitude;
            this.checkinLocation.longitude = longitude;
            this.checkinLocation.locationId = locationId;
            // Every sample uses a loiter time of 4 * 1000 = 4000 ms and the same fixed loiter
            // radius.
            this.checkinLocation.loiterTimeMs = 4 * 1000;
            this.checkinLocation.loiterRadius = 9999999;
            // The Location needs a provider name, and the one given here is a fixed string;
            // accuracy is set to 10 metres.
            this.location = new Location("dummyprovider");
            this.location.setLatitude(latitude);
            this.location.setLongitude(longitude);
            this.location.setAccuracy(10);
        }
    }
}
