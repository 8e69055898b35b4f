/*
 * Reads the bundled city list on a background thread and hands it to the data source on the UI
 * thread. Each line of a raw resource file is parsed as one JSON object, and the list keeps the
 * file's line order; nothing here sorts it. Any read or parse error makes the whole result null,
 * and that null is still passed to SelectCityDataSource.setAlphabetizedLocations.
 */
package com.melmetro.app.tabs;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.melmetro.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadLocationsTask extends AsyncTask<Object, Void, ArrayList<JSONObject>> {
  
  private Resources resources;
  private SelectCityDataSource selectCityDataSource;
  private Integer country;
  
  public ReadLocationsTask(Resources resources, SelectCityDataSource selectCityDataSource, Integer country) {
    this.resources = resources;
    this.selectCityDataSource = selectCityDataSource;
    this.country = country;
  }

  @Override
  protected ArrayList<JSONObject> doInBackground(Object... params) {
    ArrayList<JSONObject> locationJSONs = new ArrayList<>();
    try {

      InputStream inputStream = resources.openRawResource(getLocationsFile());
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String locationsString;
      // Each line must hold one complete JSON object: a blank or partial line throws
      // JSONException, which discards every line already read.
      while((locationsString = reader.readLine()) != null) {
        JSONObject location = new JSONObject(locationsString);
        locationJSONs.add(location);
      }
      inputStream.close();
    }
    catch(IOException | JSONException e) {
      // Failure is reported as null rather than an empty list, so the data source can tell a
      // failed load from an empty file.
      locationJSONs = null;
    }
    return locationJSONs;
  }

  @Override
  protected void onPostExecute(ArrayList<JSONObject> locationsArray) {
    selectCityDataSource.setAlphabetizedLocations(locationsArray);
  }

  private int getLocationsFile() {
    // Country code 58 picks the German file; every other value, including unknown codes, falls
    // back to the US file.
    return country == 58 ? R.raw.locations_de : R.raw.locations_us;
  }
}
