/*
 * Debug screen that lists three fixed store locations and, when one is tapped, triggers a presence
 * check-in there through the application's recommendations client. Each LocationItem builds in
 * advance both the CheckinLocation and the Location that the check-in call needs, so a tap only
 * has to look up the item by position. The adapter and the click handler share the same list, so a
 * list position maps straight to its item.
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
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;
import com.melmetro.app.screens.AppScreen;

import java.util.ArrayList;
import java.util.Map;

@Deprecated
public class PresenceLocationsScreen extends AppScreen {

    /**
     * One list entry; the constructor copies its coordinates into a check-in record and into a
     * location fix for the same point.
     */
    public static class LocationItem {
        public String name;
        public String locationId;
        public String unusedText;
        public double latitude;
        public double longitude;
        public CheckinLocation checkinLocation;
        public Location location;
        public LocationItem(String n, String id, String cid, double lat, double lng) {
            name = n;
            locationId = id;
            latitude = lat;
            longitude = lng;

            // The check-in record uses a loiter time of 4000 ms and a fixed loiter radius, and cid
            // becomes its chainId.
            checkinLocation = new CheckinLocation();
            checkinLocation.latitude = latitude;
            checkinLocation.longitude = longitude;
            checkinLocation.locationId = locationId;
            checkinLocation.chainId = cid;
            checkinLocation.loiterTimeMs = 4000;
            checkinLocation.loiterRadius = 9999999;

            // The fix reports 10 m accuracy, and its provider string serves only as a label.
            location = new Location("dummyprovider");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10f);
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.presence_locations_list_screen,
                container,
                false);

        final ArrayList<LocationItem> locations = new ArrayList<LocationItem>();
        LocationItem i;
        // Numeric chain ids, each turned into a string with +"" when passed as cid.
        final int MV_SUPERSTORE = 661250264;
        final int RP_PHARMACY   = 661250092;
        final int RP_DEPARTMENT_STORE = 56876135;

        final String SUPERSTORE_MV = "Superstore (Mountain View)";
        final String PHARMACY_RP = "Pharmacy (Redwood City)";
        final String DEPARTMENT_STORE_RP = "Department Store (Redwood City)";


        i = new LocationItem(SUPERSTORE_MV, "12859460490", MV_SUPERSTORE+"", 37.400915, -122.109168);
        locations.add(i);

        i = new LocationItem(PHARMACY_RP,    "9011031000", RP_PHARMACY+"", 37.486180, -122.215613);
        locations.add(i);

        i = new LocationItem(DEPARTMENT_STORE_RP, "111590579", RP_DEPARTMENT_STORE+"", 37.475367, -122.217723);
        locations.add(i);
        
        ListView lv = (ListView) view.findViewById(R.id.listView);

        LocationAdapter adapter = new LocationAdapter(locations);
        lv.setAdapter(adapter);

        // The lambda captures the same list given to the adapter, so the clicked position indexes
        // the right item.
        lv.setOnItemClickListener((adapterView, v, i1, l) -> onLocationClicked(locations, adapterView, v, i1, l));

        return view;
    }

    private void onLocationClicked(
            ArrayList<LocationItem> locationsList,
            AdapterView<?> adapterView,
            View view,
            int itemIndex,
            long id) {

        LocationItem item = locationsList.get(itemIndex);
        SKApp app = (SKApp)requireActivity().getApplication();
        // Triggers the check-in directly with the item's prebuilt record and fix.
        app.offerRecommendationsClient.triggerCheckin(item.checkinLocation, item.location);
    }

    /**
     * Needs nothing from the globals, because all data is built in onCreateView.
     */
    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
    }

    /**
     * Adapter over the fixed list; its row count is the list size.
     */
    public static class LocationAdapter extends BaseAdapter {

        public ArrayList<LocationItem> items;

        public LocationAdapter(ArrayList<LocationItem> itemsList) {
            items = itemsList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A recycled row is reused and a new one is inflated only when none is offered; every
            // field is set again below, so a reused row never shows stale values.
            if (convertView == null) {
                Context context = parent.getContext();
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.debug_gps_checkin_row,
                        parent,
                        false);
            }

            LocationItem item = items.get(i);

            TextView tv;
            tv = (TextView) convertView.findViewById(R.id.title);
            tv.setText(item.name);

            tv = (TextView) convertView.findViewById(R.id.location_id);
            tv.setText(item.locationId);

            tv = (TextView) convertView.findViewById(R.id.gps);
            // Shown as latitude, comma, longitude; for example, 1.5 and -2.25 show as 1.5, -2.25.
            tv.setText(item.latitude + ", " + item.longitude);

            return convertView;
        }
    }
}
