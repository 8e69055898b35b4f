/*
 * Turns taps on deal views into in-app navigation by handing a URL string to a URLDispatcher.
 * ShowDealCodeClick and DistanceClick build a string parameter map and wrap it, with
 * DetailsActivity and a target screen class, in a PageIdentifierV2 whose skUrl() is dispatched.
 * ShowCouponLinkClick and ShowCollectionSkLinkClick dispatch a link string unchanged. Each
 * listener stores its inputs at construction, so every tap reuses those same values.
 */
package com.melmetro.app.deals;

import android.view.View;

import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.fetchers.api.SKAPI;
import location.LocationMapScreen;
import com.melmetro.app.url.URLDispatcher;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;

/**
 * <code>DealClickUtils</code> provides common deal click behavior that is used
 * in multiple places.
 */
public class DealClickUtils {

  /**
   * Opens DealCodeScreen for one deal, passing the id under "deal_id", the key that screen's init
   * reads back.
   */
  public static class ShowDealCodeClick implements View.OnClickListener {

    private URLDispatcher urlDispatcher;

    private String dealId;

    /**
     * The constructor.
     */
    public ShowDealCodeClick(URLDispatcher urlDispatcher, String dealId) {
      this.urlDispatcher = urlDispatcher;
      this.dealId = dealId;
    }

    @Override
    public void onClick(View view) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("deal_id", dealId);

      PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, DealCodeScreen.class,
          params);
      this.urlDispatcher.dispatchURL(pageId.skUrl());
    }

  }

  /**
   * Opens LocationMapScreen for a location, tagging the request with the screen, element and deal
   * it came from.
   */
  public static class DistanceClick implements View.OnClickListener {

    private String dealId;

    private Integer screenEnum;

    private URLDispatcher urlDispatcher;

    private BasicLocationInfoV2 locationInfo;

    /**
     * The constructor.
     */
    public DistanceClick(URLDispatcher urlDispatcher, BasicLocationInfoV2 locationInfo,
        String dealId, Integer screenEnum) {

      this.urlDispatcher = urlDispatcher;
      this.locationInfo = locationInfo;
      this.dealId = dealId;
      this.screenEnum = screenEnum;
    }

    @Override
    public void onClick(View view) {
      HashMap<String, String> params = new HashMap<String, String>();

      // Each coordinate is added only when non-null, so a missing value leaves its key out rather
      // than storing a "null" string.
      if (this.locationInfo.latitude != null) {
        params.put("latitude", Double.toString(this.locationInfo.latitude));
      }

      if (this.locationInfo.longitude != null) {
        params.put("longitude", Double.toString(this.locationInfo.longitude));
      }

      // These values go in as they are; HashMap accepts nulls, so a missing name or id is stored
      // as a null value.
      params.put("location_name", this.locationInfo.name);
      params.put("location_id", this.locationInfo.locationId);
      params.put("chain_id", this.locationInfo.chainId);
      // Integer.toString unboxes screenEnum, so a null screenEnum throws NullPointerException at
      // this step.
      params.put("origin_screen", Integer.toString(this.screenEnum));
      params.put("origin_element", Integer.toString(104));
      params.put("origin_element_id", this.dealId);

      PageIdentifierV2 pageIdentifier = new PageIdentifierV2(DetailsActivity.class,
          LocationMapScreen.class, params);
      this.urlDispatcher.dispatchURL(pageIdentifier.skUrl());

    }

  }

  /**
   * Dispatches the stored link exactly as given, with no checks in this class.
   */
  public static class ShowCouponLinkClick implements View.OnClickListener {

    private URLDispatcher urlDispatcher;

    private String couponSkLink;

    public ShowCouponLinkClick(URLDispatcher urlDispatcher, String couponSkLink) {
      this.urlDispatcher = urlDispatcher;
      this.couponSkLink = couponSkLink;
    }

    @Override
    public void onClick(View v) {
      this.urlDispatcher.dispatchURL(this.couponSkLink);
    }

  }

  public static class ShowCollectionSkLinkClick implements View.OnClickListener {

    private URLDispatcher urlDispatcher;

    private String collectionSkLink;

    public ShowCollectionSkLinkClick(URLDispatcher urlDispatcher, String collectionSkLink) {
      this.urlDispatcher = urlDispatcher;
      this.collectionSkLink = collectionSkLink;
    }

    @Override
    public void onClick(View v) {
      this.urlDispatcher.dispatchURL(this.collectionSkLink);
    }

  }
}
