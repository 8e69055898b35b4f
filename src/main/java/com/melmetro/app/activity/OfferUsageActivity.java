/*
 * Hosts an OfferUsageScreen for a single offer. The offer normally arrives through the
 * application's screen args. When those are missing after the activity is recreated, it is rebuilt
 * from a JSON string saved in the instance-state bundle. With neither source, the activity
 * finishes and returns a null screen. onSaveInstanceState writes that JSON string whenever an
 * offer is present.
 */
package com.melmetro.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.SKAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferUsageActivity extends BaseActivity {

  public static class ScreenArgs {

    public SKAPI.Offer offer;
  }

  ScreenArgs args;
  private static final String BUNDLE_OFFER = "bundleOfferString";
  RelativeLayout mainView;
  IScreen screen;

  @Override
  protected IScreen createScreen(Bundle savedInstanceState) {

    OfferUsageScreen screen = new OfferUsageScreen();
    LayoutInflater inflater = LayoutInflater.from(this);
    mainView = (RelativeLayout) inflater.inflate(R.layout.offer_usage_shell, null);
    SKApp app = (SKApp) getApplication();
    // Holds the args set by the launching screen, such as OfferFullScreen's "use it" button; null
    // when nothing was set.
    args = (ScreenArgs) app.getScreenArgs();
    
    // try to recover the args from our Bundle state, if we had previously gone away
    if (args == null && savedInstanceState != null) {
      // A missing string or a JSON parse failure leaves args null, which leads to finish below.
      String offerStr = savedInstanceState.getString(BUNDLE_OFFER);
      if (offerStr != null) {
        try {
          JSONObject offerObj = new JSONObject(offerStr);
          SKAPI.Offer offer = new SKAPI.Offer();
          offer.populateUsingJSONObject(offerObj);
          args = new ScreenArgs();
          args.offer = offer;
        } catch (JSONException e) {
          Log.e(OfferUsageActivity.class.getName(), "JSON EXCEPTION trying to load offer from bundle state");
        }
      }
    }

    // if neither the app nor the bundle gave us the args, there is nothing to show
    if (args == null) {
      Log.e(OfferUsageActivity.class.getName(), " ARGS WERE NULL and we didn't have any store details data in the bundle");
      finish();
      screen = null;
    } else {
      RelativeLayout contentLayout = (RelativeLayout) mainView.findViewById(R.id.offer_content);
      // The screen is given the offer args and placed in the shell's offer_content area.
      screen.onCreate(this, savedInstanceState, contentLayout, null, args);
    }

    return screen;
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // save the relevant offer details to state
    if (args != null && args.offer != null) {
      try {
        JSONObject offerObj = args.offer.toJSONObject();
        String offerStr = offerObj.toString();
        outState.putCharSequence(BUNDLE_OFFER, offerStr);
      } catch (JSONException e) {
        Log.e(OfferUsageActivity.class.getName(), "JSON EXCEPTION trying to save offer to bundle state");
      }
    }
  }

  @Override
  protected View getContentView() {
    return mainView;
  }
}
