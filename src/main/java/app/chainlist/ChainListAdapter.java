/*
 * Feeds a list view whose first row shows the chain name and whose other rows each show one
 * location with its address and distance. setLocations fills the list that getCount, getItem and
 * getView read, all shifted by one for the header row, and refresh empties the list so no rows are
 * shown. Location rows are bound for user event logging and get a click listener that calls back
 * into the screen through a weak reference. The screen's dynamic-content constraint is added in
 * the constructor and removed when a location row is drawn.
 */
package app.chainlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.DefaultsAdapter;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.UserEventFrameLayout;

import analytics.EventData;
import location.DistanceCalculator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChainListAdapter extends DefaultsAdapter {

    public ArrayList<BasicLocationInfoV2> locations; // locations under selected chain
    public DistanceCalculator locationNotifier;
    public String locationId;
    public Context context;
    public String chainName;
    public WeakReference<ChainListScreen> screenRef;
    public UserAccount userAccount;
    public ScreenLogger userEventLogger;

    public int viewIds[] = new int[] {
            R.id.chain_list_address_text,
            R.id.chain_list_distance_text,
            R.id.chain_name_row_text,
            R.id.chain_name_row,
            R.id.chain_list_row,
            R.id.chain_list_distance_button
    };

    public ChainListAdapter(Context c,
                            ChainListScreen screen,
                            DistanceCalculator notifier,
                            UserAccount a,
                            String locationId,
                            String chainName,
                            ScreenLogger userEventLogger) {

        context = c;
        screenRef = new WeakReference<> (screen);
        locationNotifier = notifier;
        userAccount = a;
        this.userEventLogger = userEventLogger;
        this.locationId = locationId;
        this.chainName = chainName;
        // The constraint stays in place until getView draws a location row.
        screen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }

    @Override
    public void refresh() {
        // Clearing the list makes getCount return 0, so even the chain name row disappears until
        // setLocations runs again.
        locations = null;
    }

    public void setLocations(List<BasicLocationInfoV2> l) {
        // Null or empty input is ignored and the previous list is kept; otherwise the chain name
        // is taken from the first location, replacing the one passed to the constructor, and the
        // list is copied.
        if (l != null && !l.isEmpty()) {
            chainName = l.get(0).name;
            locations = new ArrayList<BasicLocationInfoV2>();
            locations.addAll(l);
        }
    }

    /****************************************************************************/
    /* Adapter Abstract Methods *************************************************/
    /****************************************************************************/

    public final View getChainRowView(int position, View convertView, ViewGroup parent) {

        TextView addressText, distText;
        ViewBinder binder;
        LinearLayout distanceButton;

        // A new row is inflated and its binder is stored as the tag; getItemViewType keeps name
        // rows and location rows apart, so a recycled view here comes from a location row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chain_list_row, parent, false);

            binder = new ViewBinder();
            binder.setRootView(convertView);
            binder.setDefaults(new ViewDefaults(convertView, viewIds));
            convertView.setTag(binder);
        } else {
            binder = (ViewBinder) convertView.getTag();
            // Restoring defaults matters because the highlight below is set only for the selected
            // location; without it, a recycled highlighted row would keep its colors.
            binder.applyDefaults();
        }

        addressText = (TextView)binder.findView(R.id.chain_list_address_text);
        distText = (TextView)binder.findView(R.id.chain_list_distance_text);
        distanceButton = (LinearLayout) binder.findView(R.id.chain_list_distance_button);

        /* access raw data
         */
        BasicLocationInfoV2 l = (BasicLocationInfoV2) getItem(position);
        addressText.setText(l.address);

        /* get true distance to the location
         */
        double trueDistMiles = locationNotifier.distanceToStore(l.latitude.doubleValue(), l.longitude.doubleValue());
        distText.setText(NumberFormatter.formatDistance(trueDistMiles, userAccount));

        // The row for the selected location passed in by the screen gets a blue address and a gray
        // background.
        if (l.locationId.equals(locationId)) {
            addressText.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_1_of_7));
        }



        /* Logging
         */
        // create the log data
        EventData logRecord = new EventData(136, 4);
        logRecord.setVerticalListDataPos(position);
        logRecord.setSelectedLocationId(l.locationId);

        // create the log params and bind them with the log data to the view
        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        logParams.repeatable = true;
        ((UserEventFrameLayout) convertView).bindElement(logRecord, userEventLogger , logParams);

        // Both the row and the distance button get listeners with position - 1, which is the
        // location's index in the list: position 3 gives index 2.
        convertView.setOnClickListener(new ChainRowClickListener(screenRef, l, position - 1));
        distanceButton.setOnClickListener(new ChainRowClickListener(screenRef, l, position - 1));

        return convertView;
    }

    public final View getChainNameView(View convertView, ViewGroup parent) {
        TextView nameText;

        ViewBinder binder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chain_name_row, parent, false);

            binder = new ViewBinder();
            binder.setRootView(convertView);
            binder.setDefaults(new ViewDefaults(convertView, viewIds));
            convertView.setTag(binder);
        } else {
            binder = (ViewBinder) convertView.getTag();
            binder.applyDefaults();
        }

        nameText = (TextView)binder.findView(R.id.chain_name_row_text);
        // The name row shows chainName, which setLocations overwrites with the first location's
        // name.
        nameText.setText(chainName);

        return convertView;
    }

    @Override
    public int getCount() {
        if (locations != null) {
            // One extra row is counted for the chain name header at position 0.
            return locations.size() + 1;
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // offset by one because of chain name view at position 0
        return (position == 0) ? null : locations.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // two view types: chain name and location
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getChainNameView(convertView, parent);
        }
        // The constraint is removed only when a location row is drawn, and only while the screen
        // is still alive.
        AppScreen screen = screenRef.get();
        if (screen != null) {
            screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }
        return getChainRowView(position, convertView, parent);
    }

    public static class ChainRowClickListener implements View.OnClickListener {
        /**
         * The screen is held weakly so a row's listener does not keep a destroyed screen in
         * memory.
         */
        public WeakReference<ChainListScreen> screenRef;
        public BasicLocationInfoV2 location;
        public int index;

        public ChainRowClickListener(WeakReference<ChainListScreen> screenRef, BasicLocationInfoV2 location, int index) {
            this.screenRef = screenRef;
            this.location = location;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // the screen has been reclaimed,
            // so the list view is no longer visible.
            ChainListScreen screen = screenRef.get();
            if (screen == null) {
                return;
            }

            // One listener class serves both views and chooses the action by the clicked view's
            // id: the row opens store details, and the distance button logs the tap and opens the
            // map.
            if (v.getId() == R.id.chain_list_row) {
                screen.openStoreDetails(location);
            } else if (v.getId() == R.id.chain_list_distance_button) {
                screen.logDistanceButtonClick(index, location.locationId);
                screen.trackLocationSelected(location);

            }
        }
    }
}
