/*
 * Receives Firebase push messages and push-token refreshes. Messages that Braze recognizes are
 * handed to Braze and go no further. Any other message with a non-empty data map is copied into a
 * JSON object, parsed into a PushMessage and sent through a PushEventDispatcher that has one
 * NotificationPushHandler. A new token is first registered with Braze, and then the app's
 * gcmController is asked to register.
 */
package com.melmetro.app;

import android.os.Handler;
import android.util.Log;

import app.injection.InjectingFcmService;

import dagger.hilt.android.AndroidEntryPoint;

import com.braze.Braze;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.gcm.GCMConstants;
import com.melmetro.app.gcm.NotificationPushHandler;
import com.melmetro.app.gcm.PushEventDispatcher;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.datastore.MelmetroDataStore;

import java.util.Map;

import javax.inject.Inject;

@AndroidEntryPoint
@Instrumented
public class FCMIntentService extends InjectingFcmService implements GCMConstants {
  public static final String TAG = "FCMIntentService";

  @Inject
  public MelmetroDataStore dataStore;

  public Handler mainHandler;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    new StringBuilder().append("FCM Message: ").append(remoteMessage);

    // Returns true when Braze handled the message, and the early return stops the app's own
    // dispatch from running for that message.
    final boolean handledBrazeMessage = BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage);
    if (handledBrazeMessage) {
      return;
    }

    // Skips messages that are null or have a null or empty data map, so the dispatcher never
    // receives an empty PushMessage.
    if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().entrySet() != null
        && !remoteMessage.getData().entrySet().isEmpty()) {
      JsonObject jsonObject = new JsonObject();
      for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
        // Every value is added as a JSON string property, so Gson reads each PushMessage field
        // from string input.
        jsonObject.addProperty(entry.getKey(), entry.getValue());
      }
      // Parse the data into a PushMessage and dispatch it to the handlers.
      PushMessage pushMessage = GsonUtils.gson.fromJson(jsonObject, PushMessage.class);
      PushEventDispatcher dispatcher = new PushEventDispatcher(getApplicationContext(), mainHandler);
      dispatcher.addHandler(new NotificationPushHandler(dispatcher, dataStore));
      dispatcher.start(pushMessage);
      dispatcher.run();
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    // Automatically register Firebase token with Appboy. The following will set the token and
    // register with Appboy servers
    try {
      // This is wrapped in try/catch so that a Braze failure is only logged and the gcmController
      // registration below still runs.
      Braze.getInstance(getApplicationContext()).setRegisteredPushToken(token);
    } catch (Exception e) {
      Log.e(TAG, "Exception while automatically registering Firebase token with Appboy.", e);
    }
    ((SKApp)getApplication()).screenGlobals.gcmController.register();

  }
}
