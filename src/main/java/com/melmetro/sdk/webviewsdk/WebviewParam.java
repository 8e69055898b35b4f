/*
 * Holds a webview's start URL, title, subtitle and extra string parameters, and carries them
 * between components as a Parcelable. writeToParcel packs every field into one Bundle, with the
 * three fixed fields under reserved keys and each extra under its own key. The private Parcel
 * constructor reads that Bundle back and rebuilds the extras from every non-reserved key.
 * WebviewController checks the start URL before building a launch intent.
 */
package com.melmetro.sdk.webviewsdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebviewParam implements Parcelable {
  private String startUrl;
  private String title;
  private String subTitle;
  private Map<String, String> params;
  private final static String startUrlKey = "START_URL_KEY";
  private final static String titleKey = "TITLE_KEY";
  private final static String subTitleKey = "SUB_TITLE_KEY";

  @Override
  public int describeContents() {
    return 0;
  }

  public Map<String, String> getParams() {
    return params;
  }

  public String getStartUrl() {
    return startUrl;
  }

  public String getSubTitle() {
    return subTitle;
  }

  public String getTitle() {
    return title;
  }

  public void setParams(Map<String, String> params) {
    // A new map is always made, so later changes to the caller's map do not reach this object, and
    // a null argument leaves an empty map rather than null.
    this.params = new HashMap<String, String>();
    if (params != null) {
      this.params.putAll(params);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Bundle bundle = new Bundle();
    bundle.putString(startUrlKey, startUrl);
    bundle.putString(titleKey, title);
    bundle.putString(subTitleKey, subTitle);
    if (params != null) {
      Set<String> keyList = params.keySet();
      for (String key : keyList) {
        // An extra whose key equals one of the three reserved keys overwrites the fixed field
        // written above, and it is skipped when the bundle is read back.
        bundle.putString(key, params.get(key));
      }
    }
    dest.writeBundle(bundle);
  }

  /**
   * Standard constructor
   */
  public WebviewParam(String startUrl, String title, String subTitle) {
    this.startUrl = startUrl;
    this.title = title;
    this.subTitle = subTitle;
  }

  /**
   * Constructor to recreate a {@link WebviewParam} from a {@link Parcel}.
   */
  private WebviewParam(Parcel in) {
    Bundle bundle = in.readBundle(WebviewParam.class.getClassLoader());
    startUrl = bundle.getString(startUrlKey);
    title = bundle.getString(titleKey);
    subTitle = bundle.getString(subTitleKey);
    // Every bundle key except the start URL, title and subtitle keys is copied back into the
    // restored params map.
    Map<String, String> params = new HashMap<String, String>();
    for (String key : bundle.keySet()) {
      if (startUrlKey.equals(key) || titleKey.equals(key) || subTitleKey.equals(key)) {
        continue;
      }
      params.put(key, bundle.getString(key));
    }
    setParams(params);
  }

  public static final Parcelable.Creator<WebviewParam> CREATOR = new Parcelable.Creator<WebviewParam>() {
    @Override
    public WebviewParam createFromParcel(Parcel in) {
      return new WebviewParam(in);
    }

    @Override
    public WebviewParam[] newArray(int size) {
      return new WebviewParam[size];
    }
  };
}
