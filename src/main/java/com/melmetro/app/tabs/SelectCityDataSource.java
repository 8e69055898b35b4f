/*
 * Holds the shared state for picking a city: the full location list, a selected location per
 * screen identifier, and a newest-first list of recent choices. loadCities starts a
 * ReadLocationsTask, whose result arrives through setAlphabetizedLocations and is announced with
 * LOCATIONS_UPDATED_EVENT. The recent list is read from app preferences at construction and on
 * every foreground event, and written back on every background event. An account-id change clears
 * the selections and the recent list.
 */
package com.melmetro.app.tabs;

import android.content.Context;
import android.os.AsyncTask;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityDataSource implements INotificationObserver {

  /**
   * Starts as an empty list; set to null by removeCities or by a failed read.
   */
  private ArrayList<JSONObject> alphabetizedLocations;
  /**
   * A screen mapped to null reads the same as a screen with no entry.
   */
  private HashMap<String, JSONObject> selectedLocations;
  private ArrayList<JSONObject> recentLocations;
  private AppPreferences appPrefs;
  private NotificationCenter notificationCenter;
  private Context context;
  private static final int MAX_RECENT_LOCATIONS = 20;
  private ReadLocationsTask readLocationsTask;
  private UserAccount userAccount;

  public static final String LOCATIONS_UPDATED_EVENT = "LOCATIONS_UPDATED_EVENT";
  public static final String LOCATION_NAME_KEY = "name";
  public static final String LOCATION_LAT_KEY = "lat";
  public static final String LOCATION_LNG_KEY = "lng";

  public static final int MIN_HEAP_SIZE = 64;
  
  public SelectCityDataSource(Context context, AppPreferences appPrefs, NotificationCenter notificationCenter, UserAccount userAccount) {
    this.context = context;
    this.appPrefs = appPrefs;
    this.notificationCenter = notificationCenter;
    this.userAccount = userAccount;
    this.alphabetizedLocations = new ArrayList<>();
    this.selectedLocations = new HashMap<>();

    notificationCenter.addObserver(this, "AppActivityManagerAppForegroundedEvent");
    notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent");
    notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
    
    // Loaded at construction so recents exist before the first foreground event.
    loadRecentLocations();
  }
  
  public void loadCities() {
    // The account's country at call time picks the resource file.
    readLocationsTask = new ReadLocationsTask(context.getResources(), this, userAccount.getCountry());
    executeTask(readLocationsTask);
  }
  
  private void executeTask(ReadLocationsTask task) {
    // The thread-pool executor runs this task in parallel instead of queueing it behind other
    // AsyncTasks on the default serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }
  
  public void removeCities() {
    alphabetizedLocations = null;
    if (readLocationsTask != null) {
      // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a load still running
      // when this is called never stores its result.
      readLocationsTask.cancel(true);
    }
  }

  public void clear() {
    selectedLocations.clear();
    // Clears in place; the adapter may hold this same list object, and it sees the change.
    recentLocations.clear();
  }

  public void setAlphabetizedLocations(ArrayList<JSONObject> alphabetizedLocations) {
    this.alphabetizedLocations = alphabetizedLocations;
    notificationCenter.notifyEvent(LOCATIONS_UPDATED_EVENT);
  }

  public ArrayList<JSONObject> getAlphabetizedLocations() {
    return alphabetizedLocations;
  }

  /**
   * Selecting moves the choice to the front of the recent list, matched by name. With recents [A,
   * B, C], selecting B gives [B, A, C]. Selecting a new D with 20 entries drops the last entry,
   * then inserts D first. A null selection is stored for the screen but leaves the recents
   * unchanged.
   */
  public void setSelectedLocationForScreen(String screenIdentifier, JSONObject selectedLocation) {
    selectedLocations.put(screenIdentifier, selectedLocation);
    if(selectedLocation != null) {
      JSONObject duplicateLocation = null;
      try {
        for(JSONObject location : recentLocations){
          String locationName = location.getString(LOCATION_NAME_KEY);
          String selectedLocationName = selectedLocation.getString(LOCATION_NAME_KEY);
          if(locationName.equals(selectedLocationName)) {
            duplicateLocation = location;
            break;
          }
        }
      }
      catch(JSONException e) {}
      if(duplicateLocation != null) {
        recentLocations.remove(duplicateLocation);
      }
      else if(recentLocations.size() == MAX_RECENT_LOCATIONS) {
        recentLocations.remove(recentLocations.size() - 1);
      }
      recentLocations.add(0, selectedLocation);
    }    
  }

  public JSONObject getSelectedLocationForScreen(String screenIdentifier) {
    return selectedLocations.get(screenIdentifier);
  }
  
  public ArrayList<JSONObject> getRecentLocations() {
    return recentLocations;
  }
  
  public void clearSelectedLocationForScreen(String screenIdentifier) {
    selectedLocations.remove(screenIdentifier);
  }
  
  private void loadRecentLocations() {
    recentLocations = appPrefs.getRecentLocationFiltersForDeals();
  }
  
  private void saveRecentLocations() {
    appPrefs.saveRecentLocationFiltersForDeals(recentLocations);
  }

  @Override
  public void onNotification(String event, HashMap<String, Object> args) {
    if (event.equals("AppActivityManagerAppForegroundedEvent")) {
      // Replaces the in-memory list with the saved one, so the adapter may still point at the old
      // list object.
      loadRecentLocations();
    }
    else if (event.equals("AppActivityManagerAppBackgroundedEvent")) {
      saveRecentLocations();
    }
    else if(event.equals("UserAccountIdChangedEvent")) {
      clear();
    }    
  }

}
