/*
 * Supplies the rows of the left navigation menu and caches a server-provided list of them in
 * shared preferences. getNavigationOptions always starts with two header entries. It then appends
 * either the cached rows or, when nothing readable is cached, two built-in rows.
 * fetchNavigationRows asks the API manager for fresh options; completedResponse keeps only the
 * option types in HOME_ACTIVITY_NAV_ROWS, writes them under NAV_MENU_OPTIONS and posts
 * NAV_UPDATED_EVENT. A logout notification removes the cache and posts the same event, so the menu
 * falls back to the built-in rows.
 */
package com.melmetro.app.leftnav;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationBarDataSource implements IAPICallback, INotificationObserver{
    
    /**
     * Preference key holding the cached rows as a JSON array string.
     */
    public static final String NAV_MENU_OPTIONS = "NavMenuOptions";
    /**
     * Posted through the notification center whenever the cached rows are written or removed.
     */
    public static final String NAV_UPDATED_EVENT = "NavUpdatedEvent";
    
    /**
     * Membership list used by filterRows; an option whose optionType is not listed is dropped
     * before caching.
     */
    private ArrayList<Integer> HOME_ACTIVITY_NAV_ROWS;
    
    private APIManager apiManager;
    /**
     * Non-null only while a fetch is outstanding; completedResponse resets it.
     */
    private SKAPI.ProfilesGetNavMenuOptionsRequest request;
    private Context context;
    private NotificationCenter notificationCenter;
    
    public NavigationBarDataSource(Context context, APIManager apiManager, NotificationCenter notificationCenter) {
        // init members
        this.apiManager = apiManager;
        this.context = context;
        this.notificationCenter = notificationCenter;

        // Lets a logout wipe the cached rows through onNotification.
        notificationCenter.addObserver(this, "LogoutRequestSuccess");

        // option types shown in the home activity's nav menu
        HOME_ACTIVITY_NAV_ROWS = new ArrayList<Integer>();
        HOME_ACTIVITY_NAV_ROWS.add(Integer.valueOf(10));
        HOME_ACTIVITY_NAV_ROWS.add(Integer.valueOf(9));
        HOME_ACTIVITY_NAV_ROWS.add(Integer.valueOf(6));
    }
    
    public void fetchNavigationRows() {
        // Allows one request at a time: while one is in flight, further calls do nothing.
        if (request == null) {
            request = new SKAPI.ProfilesGetNavMenuOptionsRequest();
            apiManager.fetch(request, this);
        }
    }
    
    public void cancelNavigationFetch() {
        if (request != null) {
            apiManager.cancel(request, this);
        }
    }
    
    public ArrayList<SKAPI.NavMenuOption> getNavigationOptions() {
        // Example: with three cached rows the result has five entries; with no cache it has four,
        // the profile header and the blank header followed by the invite row and the settings row.
        ArrayList<SKAPI.NavMenuOption> navMenu = getDefaultHeaders();
        ArrayList<SKAPI.NavMenuOption> moreOptions = getStoredRows();
        // An empty cached array is not null, so an empty server list leaves only the two headers
        // and the default rows are not used.
        if (moreOptions == null) {
            moreOptions = getDefaultRows();
        }
        navMenu.addAll(moreOptions);
        return navMenu;
    }    

    private ArrayList<SKAPI.NavMenuOption> getDefaultHeaders() {

        ArrayList<SKAPI.NavMenuOption> navMenu = new ArrayList<SKAPI.NavMenuOption>();

        SKAPI.NavMenuOption headerOption = new SKAPI.NavMenuOption();
        headerOption.skLink = "sk://screen/main/profile";
        navMenu.add(headerOption);
        
        headerOption = new SKAPI.NavMenuOption();
        // The second header carries no link, text or type; it is a blank NavMenuOption.
        navMenu.add(headerOption);
        return navMenu;
    }

    private ArrayList<SKAPI.NavMenuOption> getDefaultRows() {

        ArrayList<SKAPI.NavMenuOption> navMenu = new ArrayList<SKAPI.NavMenuOption>();

        SKAPI.NavMenuOption option = new SKAPI.NavMenuOption();
        option.menuText = context.getString(R.string.invite_landing_screen_title);
        option.skLink = "sk://screen/anon/invite_landing";
        // Both default types, 6 and 10, are in HOME_ACTIVITY_NAV_ROWS, so they match what
        // filterRows would keep.
        option.optionType = 6;
        navMenu.add(option);
        
        option = new SKAPI.NavMenuOption();
        option.menuText = context.getString(R.string.left_nav_menu_item_settings);
        option.skLink = "sk://screen/main/settings";
        option.optionType = 10;
        navMenu.add(option);

        return navMenu;
    }
    
    private ArrayList<SKAPI.NavMenuOption> getStoredRows() {
        ArrayList<SKAPI.NavMenuOption> navMenu = new ArrayList<SKAPI.NavMenuOption>();
        // Same preferences file and key that completedResponse and clearStoredRows use.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.melmetro.app", Context.MODE_PRIVATE);
        String navOptions = sharedPrefs.getString(NAV_MENU_OPTIONS, null);
        if (navOptions != null) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(navOptions);
            } catch (JSONException e) {
                e.printStackTrace();
                // unreadable stored rows: fall back to the defaults
                return null;
            }
            
            // Entries are read in stored order, so the order kept by filterRows carries through to
            // the menu.
            for (int i=0; i < jsonArray.length(); i++) {
                SKAPI.NavMenuOption option = null;
                try {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    option = new SKAPI.NavMenuOption();
                    option.populateUsingJSONObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                if (option != null) {
                    navMenu.add(option);
                }
                
            }
        } else {
            // Null rather than an empty list tells getNavigationOptions to use the default rows.
            navMenu = null;
        }
        return navMenu;
    }
    
    private void clearStoredRows() {
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.melmetro.app", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.remove(NavigationBarDataSource.NAV_MENU_OPTIONS);
            // commit writes synchronously, so observers of the event below already see the key
            // removed.
            prefEditor.commit();
            notificationCenter.notifyEvent(NavigationBarDataSource.NAV_UPDATED_EVENT);
        }
    }
    
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Nothing to do here
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Cleared before the success check so that a later fetchNavigationRows call can start a
        // new request after a failure too.
        this.request = null;
        if (response.success && response.responseData != null) {
            SKAPI.ProfilesGetNavMenuOptionsResponse resp = (SKAPI.ProfilesGetNavMenuOptionsResponse) response.responseData;
            ArrayList<SKAPI.NavMenuOption> navOptions = filterRows(resp.menuOptions);
            SharedPreferences sharedPrefs = context.getSharedPreferences("com.melmetro.app", Context.MODE_PRIVATE);
            // A null menuOptions makes filterRows return null; the stored rows are then kept.
            if (sharedPrefs != null && navOptions != null) {
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                // Relies on toString of the filtered list producing JSON that getStoredRows can
                // parse back.
                prefEditor.putString(NavigationBarDataSource.NAV_MENU_OPTIONS, navOptions.toString());
                prefEditor.commit();
                notificationCenter.notifyEvent(NavigationBarDataSource.NAV_UPDATED_EVENT);
            }
        }
    }

    private ArrayList<SKAPI.NavMenuOption> filterRows(ArrayList<SKAPI.NavMenuOption> navRows) {
        ArrayList<SKAPI.NavMenuOption> filteredRows = null;
        if (navRows == null ) {
            return null;
        }
        filteredRows = new ArrayList<SKAPI.NavMenuOption>();
        for(SKAPI.NavMenuOption option : navRows) {
            // Example: server options of types 10, 3 and 6 leave the type 10 and type 6 rows, in
            // that order.
            if (HOME_ACTIVITY_NAV_ROWS.contains(Integer.valueOf(option.optionType))) {
                filteredRows.add(option);
            }
        }
        return filteredRows;
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> params) {
        if (eventName.equals("LogoutRequestSuccess")) {
            clearStoredRows();
        }
        
    }
    
}
