/*
 * Backs the city picker list: row 0 is a fixed row bound to a null location, and each later row
 * shows one location's name. The rows after the first come either from the data source's
 * recent-locations list or from the results of the name filter, and the two modes switch the
 * check-mark rule. A row click goes through a weakly held adapter to the weakly held screen's
 * onCitySelected. The filter matches name prefixes against the data source's full list, and an
 * empty query switches back to recent locations. setScreenIdentifier should be called before rows
 * bind so the check marks look up this screen's selection.
 */
package com.melmetro.app.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityAdapter extends SKAdapter implements Filterable {
  
  /**
   * Weak, so the adapter does not keep the screen alive; clicks dereference it with get().
   */
  private WeakReference<SelectCityScreen> selectCityScreenRef;
  private Context context;
  /**
   * The rows after the first. This is the data source's own recent list object when showing
   * recents, so changes to that list show up on the next redraw.
   */
  private ArrayList<JSONObject> locations;
  /**
   * True only while rows come from the recent list; only then can a named row carry a check mark.
   */
  private boolean showingRecentLocations;
  private LocationFilter locationFilter;
  private SelectCityDataSource selectCityDataSource;
  /**
   * Key into the data source's per-screen selections; null until setScreenIdentifier is called.
   */
  private String screenIdentifier;
  
  public SelectCityAdapter(Context context, SelectCityDataSource selectCityDataSource, SelectCityScreen selectCityScreen) {
    this.context = context;
    locationFilter = new LocationFilter(this, selectCityDataSource);
    this.selectCityDataSource = selectCityDataSource;
    this.selectCityScreenRef = new WeakReference<>(selectCityScreen);
    locations = new ArrayList<>();
  }

  @Override
  public void destroyAdapter() {

  }

  @Override
  public int getCount() {
    // One more than the data list because of the fixed first row; for example, 3 locations give 4
    // rows.
    return locations.size() + 1;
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
  public int getViewTypeCount() {
    // Two view types let ListView recycle the first-row layout only into position 0 and location
    // rows only into the others; with one type, a recycled view of the wrong layout could arrive
    // here.
    return 2;
  }
  
  @Override
  public int getItemViewType(int position) {
    return position == 0 ? 0 : 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    LayoutInflater inflater = LayoutInflater.from(context);
    return position == 0
        ? getCurrentLocationView(inflater, position, convertView, parent)
        : getLocationView(inflater, position, convertView, parent);
  }
  
  private View getCurrentLocationView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.deals_filter_row_current_location, parent, false);
    }
    convertView.findViewById(R.id.choose_location).setVisibility(View.GONE);
    // The first row is checked when this screen has no selected location; a stored null selection
    // counts the same as none.
    if (selectCityDataSource.getSelectedLocationForScreen(screenIdentifier) == null) {
      convertView.findViewById(R.id.checked_location).setVisibility(View.VISIBLE);
    } else {
      convertView.findViewById(R.id.checked_location).setVisibility(View.GONE);
    }
    // Passes a null location, so clicking this row reports null to onCitySelected.
    convertView.setOnClickListener(new LocationClick(this, null));

    return convertView;
  }
  
  private View getLocationView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.deals_filter_row_location, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.populate(convertView);
      convertView.setTag(viewHolder);
    }
    else {
      viewHolder = (ViewHolder)convertView.getTag();
    }
    try {
      // List position 1 maps to index 0, because row 0 is the fixed row.
      JSONObject location = locations.get(getLocationRowPosition(position));

      String locationName = location.getString(SelectCityDataSource.LOCATION_NAME_KEY);
      viewHolder.getTextView(R.id.location_name).setText(locationName);
      
      // Names are compared, not object identity, so a recent entry matches the selection even when
      // it is a different JSONObject with the same name.
      if (showingRecentLocations && selectCityDataSource.getSelectedLocationForScreen(screenIdentifier) != null) {
        JSONObject selectedLocation = selectCityDataSource.getSelectedLocationForScreen(screenIdentifier);
        String selectedLocationName = selectedLocation.getString(SelectCityDataSource.LOCATION_NAME_KEY);
        if(locationName.equals(selectedLocationName)) {
          viewHolder.getView(R.id.checked_location).setVisibility(View.VISIBLE);
        }
        else {
          viewHolder.getView(R.id.checked_location).setVisibility(View.GONE);
        }
      }
      else {
        viewHolder.getView(R.id.checked_location).setVisibility(View.GONE);
      }

      // A new listener is set on every bind because views are recycled and must report the
      // location they show now.
      convertView.setOnClickListener(new LocationClick(this, location));
    } catch (JSONException e) {}

    return convertView;
  }
  
  private int getLocationRowPosition(int listViewPosition) {
    return listViewPosition - 1;
  }
  
  @Override
  public Filter getFilter() {
    return locationFilter;
  }
  
  public void setScreenIdentifier(String screenIdentifier) {
    this.screenIdentifier = screenIdentifier;
  }
  
  /**
   * Shows the data source's recent list and redraws; the filter calls this when the query becomes
   * empty.
   */
  public void showRecentLocations() {
    showingRecentLocations = true;
    locations = selectCityDataSource.getRecentLocations();
    notifyDataSetChanged();
  }

  /**
   * Takes the filter's result list as the rows; recent mode ends, so no row is checked.
   */
  public void updateLocations(ArrayList<JSONObject> locations) {
    showingRecentLocations = false;
    this.locations = locations;
    notifyDataSetChanged();
  }
  
  /**
   * Holds the adapter weakly; once it has been collected, clicks do nothing.
   */
  private static class LocationClick implements View.OnClickListener {

    private WeakReference<SelectCityAdapter> selectCityAdapterRef;
    private JSONObject location;
    
    public LocationClick(SelectCityAdapter selectCityAdapter, JSONObject location){
      this.selectCityAdapterRef = new WeakReference<>(selectCityAdapter);
      this.location = location;
    }

    @Override
    public void onClick(View v) {
      SelectCityAdapter selectCityAdapter = selectCityAdapterRef.get();
      if (selectCityAdapter != null) {
        selectCityAdapter.selectCityScreenRef.get().onCitySelected(location);
      }
    }
  }
  
  private static class LocationFilter extends Filter {
    
    private WeakReference<SelectCityAdapter> locationFilterAdapterRef;
    private SelectCityDataSource selectCityDataSource;
    
    private LocationFilter(SelectCityAdapter selectCityAdapter, SelectCityDataSource selectCityDataSource) {
      this.locationFilterAdapterRef = new WeakReference<>(selectCityAdapter);
      this.selectCityDataSource = selectCityDataSource;
    }
    
    /**
     * Runs on Filter's worker thread. Both the query and each name are lowercased, then matched by
     * prefix: "san" matches "San Jose" but not "Pasadena". With an empty query, values stay null;
     * publishResults handles that case without reading them.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults filterResults = new FilterResults();
      String searchString = constraint.toString().toLowerCase();

      if (!searchString.isEmpty()) {
        ArrayList<JSONObject> alphabetizedLocations = selectCityDataSource.getAlphabetizedLocations();
        ArrayList<JSONObject> results = new ArrayList<>();
        // The full list is null after removeCities or a failed read; the result is then an empty
        // list.
        if(alphabetizedLocations != null){
          try {
            for(JSONObject location : alphabetizedLocations) {
              String cityName = location.getString(SelectCityDataSource.LOCATION_NAME_KEY).toLowerCase();
              if(cityName.startsWith(searchString)) {
                results.add(location);
              }
            }
          }
          catch (JSONException e) {}
        }
        filterResults.values = results;
      }
      return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      SelectCityAdapter selectCityAdapter = locationFilterAdapterRef.get();
      if (selectCityAdapter != null) {
        if(constraint.toString().isEmpty()) {
          selectCityAdapter.showRecentLocations();
        } else {
          ArrayList<JSONObject> locations = (ArrayList<JSONObject>)results.values;
          selectCityAdapter.updateLocations(locations);
        } 
    
      }    
    }
  
  }

}
