/*
 * Shows an error page for a failed first-use start and lets the user retry. onCreateView reads the
 * error codes and the failure type from the screen params and hands them to showFailure, which
 * picks the image, texts and logged event and records failedEvent. Retry registers for three
 * notifications and asks the first-use controller for its config again. onNotification then
 * unregisters the screen and either opens the first screen in the matching activity or shows the
 * new failure. init must supply non-null params before onCreateView reads them.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.activities.FirstUseActivityV2;
import com.melmetro.app.activities.MoburstLoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.util.HashMap;
import java.util.Map;

import app.screen.registry.ScreenRegistry;

/**
 * This screen is shown to the user if the network is unavailable, a request
 * times out, guest account creation fails or the first-use configuration
 * cannot be fetched.
 */
public class FirstUseNoNetworkScreen extends AppScreen
    implements View.OnClickListener, INotificationObserver {

  public enum FailedEventType {
    NO_NETWORK(0),
    TIMEOUT(1),
    GUEST_ACCOUNT_CREATE(2),
    FIRST_USE_CONFIG_FETCH(3);

    private final int value;
    /**
     * Reverse lookup from each constant's int value, filled once by the static block below.
     */
    private static Map<Integer, FailedEventType> map = new HashMap<Integer, FailedEventType>();

    static {
      for (FailedEventType failedEvent : FailedEventType.values()) {
          map.put(failedEvent.value, failedEvent);
      }
    }

    private FailedEventType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Overloads the built-in valueOf(String); an int with no matching constant returns null.
     */
    public static FailedEventType valueOf(int event) {
      return map.get(event);
    }
  }

  public static final String FAILED_EVENT_PARAM = "FailedEventParam";

  public ImageView mainImage;
  public SKTextView mainText;
  public SKTextView subtitleText;
  public SKButton retryButton;
  public ProgressBar loadingSpinner;

  // the type of event that caused this failure
  public FailedEventType failedEvent;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(
        R.layout.first_use_no_network_screen, container, false);
    View innerLayout = v.findViewById(R.id.inner_layout);

    mainImage = (ImageView) innerLayout.findViewById(R.id.main_image);
    mainText = (SKTextView) innerLayout.findViewById(R.id.main_text);
    subtitleText = (SKTextView) innerLayout.findViewById(R.id.subtitle_text);
    retryButton = (SKButton) innerLayout.findViewById(R.id.retry_button);
    retryButton.setOnClickListener(this);
    retryButton.setButtonText(R.string.common_button_retry);
    setRetryEnabled(true);

    loadingSpinner = (ProgressBar) innerLayout.findViewById(R.id.loadingSpinner);
    loadingSpinner.setVisibility(View.INVISIBLE);

    int clientErrorCode = 0;
    try {
      // A missing or non-numeric param makes parseInt throw NumberFormatException, so the code
      // stays 0.
      clientErrorCode = Integer.parseInt(getParams().get("ClientErrorCode"));
    } catch (NumberFormatException nfe) {
    }

    int httpStatusCode = 0;
    try {
      httpStatusCode = Integer.parseInt(getParams().get("HttpStatusCode"));
    } catch (NumberFormatException nfe) {
    }

    FailedEventType type = null;
    // Without a failure type param the screen defaults to NO_NETWORK, which the map returns for
    // its own value.
    if (getParams().size() > 0 && getParams().get(FAILED_EVENT_PARAM) != null) {
      type = FailedEventType.valueOf(Integer.parseInt(getParams().get(FAILED_EVENT_PARAM)));
    } else {
      type = FailedEventType.valueOf(FailedEventType.NO_NETWORK.getValue());
    }

    // The initial display passes action 1; failures reported later by notification pass 72 or 73
    // instead.
    showFailure(
        clientErrorCode,
        httpStatusCode,
        1,
        type);

    return v;
  }

  public Boolean shouldShowBackButton() {
    return false;
  }

  public boolean isRetainedOnBack() {
    return true;
  }

  public final void setRetryEnabled(boolean enabled) {
    if (enabled) {
      retryButton.setEnabled(true);
      retryButton.getBackground().setAlpha(255);
    } else {
      retryButton.setEnabled(false);
      // A disabled button is drawn at 76 of 255 opacity.
      retryButton.getBackground().setAlpha(76);
    }
  }

  @Override
  public void onNotification(String notificationName,
                             HashMap<String, Object> details) {
    loadingSpinner.setVisibility(View.INVISIBLE);
    // The screen stops observing as soon as any notification arrives; retry adds it again for the
    // next attempt.
    screenGlobals.notificationCenter.removeObserver(this);

    if (notificationName.equals("firstUseControllerReady")) {
      // Open the next first-use screen in the activity that hosts it
      ScreenLink link = screenGlobals.firstUseControllerV2.createInitialScreen(null);
      Class<?> screenClass = ScreenRegistry.getInstance().getScreenClass(link.getScreenKey());
      // These screen classes open in MoburstLoginRegistrationActivity and every other class opens
      // in FirstUseActivityV2, each with the link's params.
      if (screenClass == MoburstLetsGoScreen.class 
            || screenClass == MoburstGiftCardSelectionScreen.class
            || screenClass == MoburstGetStartedScreen.class
            || screenClass == MoburstBirthdateScreen.class
            || screenClass == MoburstAgePickerScreen.class
            || screenClass == MoburstTurnOnLocationScreen.class ) {
        goToActivityWithScreen(MoburstLoginRegistrationActivity.class, (Class<? extends AppScreen>) screenClass, link.getParams());
      } else {
        goToActivityWithScreen(FirstUseActivityV2.class, (Class<? extends AppScreen>) screenClass, link.getParams());
      }
    } else if ((notificationName.equals("CreateGuestRequestFailure")) ||
    		(notificationName.equals("firstUseControllerFetchFailed"))) {
      // details must hold both codes as Integer values; a missing entry would fail when unboxed to
      // int.
      int clientErrorCode = ((Integer)details.get("ClientErrorCode"));
      int httpStatusCode = ((Integer)details.get("HttpStatusCode"));
      FailedEventType failedEventType = null;
      int action;
      
      if (notificationName.equals("CreateGuestRequestFailure")) {
        failedEventType = FailedEventType.GUEST_ACCOUNT_CREATE;
        action = 72;
      } else {
    	failedEventType = FailedEventType.FIRST_USE_CONFIG_FETCH;
    	action = 73;
      }
      
      showFailure(clientErrorCode, httpStatusCode, action, failedEventType);
      setRetryEnabled(true);
    }
  }

  // this is called when users tap 'retry'
  public final void retry() {
    setRetryEnabled(false);
    loadingSpinner.setVisibility(View.VISIBLE);
    // Observers are added before the request is made, so a result posted while
    // requestFirstUseConfig runs still reaches this screen.
    screenGlobals.notificationCenter.addObserver(this, "firstUseControllerReady", false);
    screenGlobals.notificationCenter.addObserver(this, "CreateGuestRequestFailure", false);
    screenGlobals.notificationCenter.addObserver(this, "firstUseControllerFetchFailed", false);

    // log the retry
    EventData eventData = new EventData();
    eventData.setAction(7);
    // The event type follows the failedEvent recorded by the last showFailure and uses the same
    // ids that showFailure logs; any other value, FIRST_USE_CONFIG_FETCH included, falls to
    // 490009.
    if (failedEvent == FailedEventType.NO_NETWORK) {
      eventData.setEventType(955);
    } else if (failedEvent == FailedEventType.TIMEOUT) {
      eventData.setEventType(490010);
    } else if (failedEvent == FailedEventType.GUEST_ACCOUNT_CREATE){
      eventData.setEventType(490008);
    } else {
      eventData.setEventType(490009);
    }
    getEventLogger().logEvent(eventData);

    screenGlobals.firstUseControllerV2.requestFirstUseConfig();
  }

  public final void showFailure(
      int clientErrorCode,
      int httpStatusCode,
      int action,
      FailedEventType failedEventParam) {

    // The checks run in order: a TIMEOUT type wins, then client error code 2 shows the offline
    // page whatever the type, and anything else shows the server error page. Example: type
    // NO_NETWORK with client error 0 reaches the last branch and records FIRST_USE_CONFIG_FETCH.
    if (failedEventParam == FailedEventType.TIMEOUT) {
      // handle the timeout case
      mainImage.setImageResource(R.drawable.servers_down);
      mainText.setText(R.string.first_use_no_network_screen_title_label_text_sorry);
      subtitleText.setText(
          R.string.first_use_no_network_screen_description_label_text_sorry);

      EventData eventData = new EventData(490010);
      eventData.setAction(action);
      getEventLogger().logEvent(eventData);
      failedEvent = FailedEventType.TIMEOUT;
    } else if (clientErrorCode == 2) {
      // handle the no network case
      mainImage.setImageResource(R.drawable.weak_signal);
      mainText.setText(R.string.first_use_no_network_screen_title_label_text_offline);
      subtitleText.setText(
          R.string.first_use_no_network_screen_description_label_text_offline);

      EventData eventData = new EventData(955);
      eventData.setAction(action);
      getEventLogger().logEvent(eventData);
      failedEvent = FailedEventType.NO_NETWORK;
    } else {
      // otherwise show the server error
      mainImage.setImageResource(R.drawable.servers_down);
      mainText.setText(R.string.first_use_no_network_screen_title_label_text_sorry);
      subtitleText.setText(
          R.string.first_use_no_network_screen_description_label_text_sorry);

      // Only GUEST_ACCOUNT_CREATE changes the logged id and the recorded type; every other type
      // that reaches this branch is recorded as FIRST_USE_CONFIG_FETCH.
      Integer eventType = 490009;
      if (failedEventParam == FailedEventType.GUEST_ACCOUNT_CREATE) {
        eventType = 490008;
      }

      EventData eventData = new EventData(eventType);
      eventData.setAction(action);
      getEventLogger().logEvent(eventData);
      failedEvent = failedEventParam == FailedEventType.GUEST_ACCOUNT_CREATE
          ? FailedEventType.GUEST_ACCOUNT_CREATE
          : FailedEventType.FIRST_USE_CONFIG_FETCH;
    }
  }

  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
	// Params are stored through setParams so that onCreateView can read them with getParams.
	SKAssertion.assertTrue(params != null, "FirstUseNoNetworkScreen params cannot be null");
	setParams(params);
  }

  @Override
  public void onClick(View v) {
    // This listener is set only on the retry button, so clicks from any other view are ignored.
    if (v == retryButton) {
      retry();
    }
  }
}
