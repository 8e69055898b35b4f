/*
 * Contract for receiving the city a user picked, as a JSON object.
 */
package com.melmetro.app.tabs;

import org.json.JSONObject;

public interface ICitySelectedCallback {
  public void onCitySelected(JSONObject location);
}
