/*
 * Screen with a search bar above a list of cities. On creation it subscribes to
 * LOCATIONS_UPDATED_EVENT, starts the city load, and shows recent locations. Typed text is
 * filtered only once the cities are loaded; if text was typed before that, the load notification
 * applies the filter then. Choosing a row logs the choice, broadcasts CITY_SELECTED_EVENT with the
 * location, which may be null, and pops the screen. onDestroy unsubscribes and drops the city
 * list.
 */
package com.melmetro.app.tabs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityScreen extends AppScreen implements INotificationObserver {

  private ListView listView;
  private EditText searchBar;
  private SelectCityDataSource selectCityDataSource;
  private NotificationCenter notificationCenter;
  private SelectCityAdapter selectCityAdapter;
  private WeakReference<ICitySelectedCallback> citySelectedCallbackRef;
  private FrameLayout mainView;
  /**
   * Stays false until the first LOCATIONS_UPDATED_EVENT. That event also fires after a failed
   * read, and filtering then finds nothing.
   */
  private boolean locationsReady;
  
  public static final String CITY_SELECTED_EVENT = "CITY_SELECTED_EVENT";
  public static final String CITY_SELECTED_LOCATION_KEY = "CITY_SELECTED_LOCATION_KEY";

  private TextWatcher searchTextWatcher = new TextWatcher() {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // whenever the text changes, return to top of list
      listView.setSelectionFromTop(0, 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
      if(locationsReady) {
        // filter only after the locations are ready
        selectCityAdapter.getFilter().filter(s.toString());
      }
    }
  };
  
  public SelectCityScreen() {
  }

  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> passData) {
    this.selectCityDataSource = screenGlobals.selectCityDataSource;
    this.notificationCenter = screenGlobals.notificationCenter;
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mainView = (FrameLayout) inflater.inflate(R.layout.select_city_screen, container, false);
    listView = (ListView) mainView.findViewById(R.id.list_view);
    searchBar = (EditText) mainView.findViewById(R.id.location_search_bar);
    
    // Registered before loading starts so the completion event reaches this screen.
    notificationCenter.addObserver(this, SelectCityDataSource.LOCATIONS_UPDATED_EVENT);

    // The task's result is delivered later on the UI thread, after this method returns, so the
    // adapter below exists when the notification arrives.
    selectCityDataSource.loadCities();
    
    selectCityAdapter = new SelectCityAdapter(getContext(), selectCityDataSource, this);
    listView.setAdapter(selectCityAdapter);
    
    // Until text is typed, the list shows the recent choices.
    selectCityAdapter.showRecentLocations();

    searchBar.addTextChangedListener(searchTextWatcher);
    setAppScreenTitle(R.string.deals_filter_location_screen_title);
    return mainView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    searchBar.removeTextChangedListener(searchTextWatcher);
    selectCityDataSource.removeCities();
    notificationCenter.removeObserver(this);
  }

  /**
   * Must be called after createScreen, because the adapter is created there and is null before.
   */
  public void setCitySelectedCallback(ICitySelectedCallback callback, String screenIdentifier) {
    citySelectedCallbackRef = new WeakReference<>(callback);
    selectCityAdapter.setScreenIdentifier(screenIdentifier);
  }

  public void onCitySelected(JSONObject location) {
    try {
      SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
      logRecord.element = 101;
      logRecord.action = 35;
      // A null location, from the fixed first row, is logged without a city name.
      if (location != null) {
        logRecord.selectedCityName = location.getString(SelectCityDataSource.LOCATION_NAME_KEY);
      }
      eventLogger.detectedEvent(logRecord);
    } catch (JSONException e) {
      // ignored, the selection is still reported below
    }
    
    HashMap<String, Object> params = new HashMap<>();
    // Receivers get the location under this key, and a null location is stored under it as well.
    params.put(CITY_SELECTED_LOCATION_KEY, location);
    notificationCenter.notifyEvent(CITY_SELECTED_EVENT, params);
    // Notifies first, then pops, so listeners run before the screen leaves.
    popScreen();
  }

  @Override
  public void onNotification(String event, HashMap<String, Object> data) {
    if(event.equals(SelectCityDataSource.LOCATIONS_UPDATED_EVENT)) {
      locationsReady = true;
      // update when locations are ready
      String inputtedText = searchBar.getText().toString();
      // Empty text needs no filtering, because the adapter already shows recent locations.
      if(inputtedText != null && !inputtedText.isEmpty()) {
        selectCityAdapter.getFilter().filter(inputtedText);
      }
    }
  }

}
