/*
 * Records how the app was opened, so that one instance can be reused for each launch. parseIntent
 * first clears the per-launch fields with reset, then picks one source: a push-notification extra,
 * else a local-notification extra, else the intent's data uri, which may be an app-scheme link, a
 * phone-verification or web-registration path, or a web deep link on the app host. Link uris are
 * kept in sk form and read back through getMatchingUri and getFirstUri. Push payloads go through
 * parsePushMessage, and a stored push message is read and cleared through the GcmController.
 */
package com.melmetro.app.application;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.gcm.GcmController;

import com.google.gson.JsonSyntaxException;
import com.melmetro.app.fetchers.api.skapi.PushMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * The AppLaunchState class represents the state of how a user launched the app
 *
 */
public class AppLaunchState {
    /**
     * getSourceCode gives PHONE_VERIFICATION, WEB_REG, PUSH_NOTIFICATION and LOCAL_NOTIFICATION
     * their own numbers, while DEFAULT, LINK and DEEP_LINK all share code 0.
     */
    public static enum Source {
        DEFAULT, PHONE_VERIFICATION, WEB_REG, PUSH_NOTIFICATION, LOCAL_NOTIFICATION, LINK, DEEP_LINK
    }

    public static final String APP_SCHEME = "melmetro";
    public static final String APP_HOST = "app.storefront.example";
    public static final String PHONE_VERIFICATION_PATH = "vpv";
    public static final String PHONE_VERIFICATION_CODE_PARAM = "c";
    public static final String WEB_REG_PATH = "webreg";
    public static final String WEB_REG_ID_PARAM = "i";
    public static final String EXTRA_FROM_PNS = "fromPns";
    public static final String EXTRA_PNS_PUSH_MESSAGE = "pnsPushMessage";
    public static final String EXTRA_FROM_LOCAL_NOTIF = "fromLocalNotif";
    public static final String EXTRA_LOCAL_NOTIF_ID = "localNotifId";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening;
     * loadStoredPushMessage uses it as the age limit for stored badges.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Authorities of app-scheme links that parseIntent accepts as LINK sources; matching is exact
     * and case-sensitive.
     */
    public static final String[] SCREEN_LINK_KEYS = { "screen", "launch_buy_and_collect", "email", "modalwebview",
            "register", "sms", "verify" };
    /**
     * Accepted both as app-scheme authorities, giving LINK, and as the first path segment of web
     * links, giving DEEP_LINK.
     */
    public static final String[] DEEP_LINK_KEYS = { "offer", "deeplink", "reset_password", "email_verify",
            "auth_code_login", "marketing_data_opt_out" };
    /**
     * Every auth key is also a deep-link key, so these links reach uris through parseIntent and
     * are later picked out by getMatchingUri.
     */
    public static final String[] AUTH_LINK_KEYS = { "reset_password", "email_verify", "auth_code_login" };

    public static final String TAG = AppLaunchState.class.getSimpleName();

    public String messageId;
    public String phoneVerificationCode;
    public String webRegId;
    public String localNotifId;
    public List<Uri> uris = new ArrayList<Uri>();
    public Source source = Source.DEFAULT;

    public PushMessage pushMessage;
    public GcmController pushMessageStore;
    public AppPreferences appPreferences;

    /**
     * Kept as the raw string from the push payload; getBadgeValue parses it on each call.
     */
    public String badgeValue;
    public Integer badgeDisplayType;

    public AppLaunchState(AppPreferences appPreferences, GcmController gcmLifeCycle) {
        this.appPreferences = appPreferences;
        pushMessageStore = gcmLifeCycle;
    }

    /**
     * Hands null to the store in place of the last push message; does nothing when no
     * GcmController was given.
     */
    public final void clearStoredPushMessage() {
        if (pushMessageStore != null) {
            pushMessageStore.storePushMessage(null);
        }
    }

    public Integer getBadgeDisplayType() {
        return badgeDisplayType;
    }

    /**
     * Returns null when no badge was set; otherwise Integer.parseInt turns, for example, "3" into
     * 3, and a non-numeric string makes it throw NumberFormatException.
     */
    public Integer getBadgeValue() {
        if (badgeValue == null)
            return null;
        return Integer.parseInt(badgeValue);
    }

    public Uri getFirstUri() {
        if (hasUris()) {
            return uris.get(0);
        }
        else
            return null;
    }

    public String getPushUrl() {
        return pushMessage != null ? pushMessage.skUrl : null;
    }

    /**
     * @return the numeric code of the launch source
     */
    public int getSourceCode() {
        // For example WEB_REG gives 2; no source yields 3.
        switch (source) {
            case PHONE_VERIFICATION:
                return 1;
            case WEB_REG:
                return 2;
            case PUSH_NOTIFICATION:
                return 4;
            case LOCAL_NOTIFICATION:
                return 5;
            default:
                return 0;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    @androidx.annotation.Nullable public Uri getMatchingUri() {
        if (uris.size() == 0)
            return null;

        for (Uri uri: uris) {
            Uri decodedUri = uri;

            try {
                // URLDecoder also turns '+' into a space; when decoding yields an empty string,
                // the original uri is kept for the check.
                String uriString = URLDecoder.decode(uri.toString(), "utf-8");
                if (!TextUtils.isEmpty(uriString)) {
                    decodedUri = Uri.parse(uriString);
                }
            }
            catch (UnsupportedEncodingException e) {
                // keep the undecoded uri
            }

            if (isAuthLinkKey(decodedUri.getAuthority())) {
                // The stored, still-encoded uri is returned, not the decoded one used for the
                // check.
                return uri;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive lookup; a null key never matches because key.equals(null) is false.
     */
    public final boolean isDeepLinkKey(String deeplinkKey) {
        boolean isKey = false;

        for (String key : DEEP_LINK_KEYS) {
            if (key.equals(deeplinkKey)) {
                isKey = true;
                break;
            }
        }
        return isKey;
    }

    /**
     * Same exact match as isDeepLinkKey, over the screen keys.
     */
    public final boolean isScreenKey(String link) {
        boolean isKey = false;

        for (String key : SCREEN_LINK_KEYS) {
            if (key.equals(link)) {
                isKey = true;
                break;
            }
        }
        return isKey;
    }

    /**
     * Same exact match, over the auth keys only.
     */
    public boolean isAuthLinkKey(String linkKey) {
        boolean isKey = false;

        for (String key : AUTH_LINK_KEYS) {
            if (key.equals(linkKey)) {
                isKey = true;
                break;
            }
        }
        return isKey;
    }

    public final void loadStoredPushMessage() {
        // Nothing happens when there is no store or no stored message.
        String storedMessage = pushMessageStore != null ? pushMessageStore.getLastPushMessage() : null;
        if (storedMessage != null) {
            // A stored string with a JSON syntax error is cleared and otherwise ignored.
            PushMessage message;
            try {
                message = PushMessage.fromJson(storedMessage, false);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "Could not parse the stored push message");
                clearStoredPushMessage();
                return;
            }
            // Badges are copied only from a message younger than a day: with the clock at
            // 100,000,000 ms the cut-off is 13,600,000, so a timestamp of 20,000,000 is used and
            // 10,000,000 is not. A message without a timestamp gives no badges.
            if (message.timestamp != null) {
                long timestamp = message.timestamp;
                long cutOff = System.currentTimeMillis() - ONE_DAY_MILLIS;
                if (cutOff < timestamp) {
                    badgeValue = message.androidBadgeValue;
                    badgeDisplayType = message.androidBadgeDisplayType;
                }
            }
            // Cleared whether or not its badges were used, so a stored message is applied at most
            // once.
            clearStoredPushMessage();
        }
    }

    /**
     * @param intent the intent that started the activity
     * analyzes intent and sets the state describing how the app was opened
     */
    public void parseIntent(Intent intent) {
        // Clearing the push, badge, code and source fields first means any of them this intent
        // does not set reads null or DEFAULT.
        reset();
        Log.v(TAG, "Parsing intent " + intent);

        // A push extra wins over a local-notification extra, and either one skips the data uri
        // entirely.
        if (intent.getBooleanExtra(EXTRA_FROM_PNS, false)) {
            source = Source.PUSH_NOTIFICATION;
            parsePushMessage(intent.getStringExtra(EXTRA_PNS_PUSH_MESSAGE));
            Log.v(TAG, "The push message is " + pushMessage);

        } else if (intent.getBooleanExtra(EXTRA_FROM_LOCAL_NOTIF, false)) {
            source = Source.LOCAL_NOTIFICATION;
            // The message id starts as the local notification id; if the extra holds a parsable
            // push message, parsePushMessage replaces it with that message's id.
            localNotifId = intent.getStringExtra(EXTRA_LOCAL_NOTIF_ID);
            messageId = localNotifId;
            // Source is LOCAL_NOTIFICATION here, so parsePushMessage does not clear the stored
            // push message.
            parsePushMessage(intent.getStringExtra(EXTRA_PNS_PUSH_MESSAGE));

        } else {
            // Only launches without a notification extra read the stored push message for badges.
            loadStoredPushMessage();

            Uri uri = intent.getData();
            Log.v(TAG, "URI: " + (uri != null ? uri.getScheme() + "://" + uri.getAuthority() : null));

            if (uri != null && APP_SCHEME.equals(uri.getScheme())) {
                String path = uri.getLastPathSegment();
                String authority = uri.getAuthority();

                if (authority != null && (isScreenKey(authority) || isDeepLinkKey(authority))) {
                    // the authority field holds a link key
                    source = Source.LINK;
                    Uri individualUri = Uri.fromParts("sk", uri.getEncodedSchemeSpecificPart(), uri.getFragment());
                    uris.add(individualUri);

                } else if (path != null) {
                    // Check the path field for link key
                    
                    if (PHONE_VERIFICATION_PATH.equals(path)) {
                        // For a path ending in vpv with ?c=123 the code is 123; without c the
                        // source falls back to DEFAULT.
                        source = Source.PHONE_VERIFICATION;
                        phoneVerificationCode = uri.getQueryParameter(PHONE_VERIFICATION_CODE_PARAM);
                        if (phoneVerificationCode == null) {
                            source = Source.DEFAULT;
                        }
                    } else if (WEB_REG_PATH.equals(path)) {
                        // The registration id is saved to AppPreferences only when present; a
                        // webreg path without i leaves the source DEFAULT.
                        webRegId = uri.getQueryParameter(WEB_REG_ID_PARAM);
                        if (webRegId != null) {
                            source = Source.WEB_REG;
                            appPreferences.setMelmetroWebRegistrationId(webRegId);
                        } else {
                            source = Source.DEFAULT;
                        }
                    } 
                }
                
            } else if (uri != null && APP_HOST.equals(uri.getHost()) && ("http".equals(uri.getScheme()) 
                        || "https".equals(uri.getScheme()))) {
                // The key is null when the web uri has no path segments, for example a bare host.
                String key = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);

                // Only the first path segment is tested as the key; a bare host or an unknown key
                // leaves the source DEFAULT and adds no uri.
                if (key != null && isDeepLinkKey(key)) {
                    // Map the web deep link to an app scheme uri.
                    source = Source.DEEP_LINK;
                    
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("sk")
                    .authority(key);
                    
                    for (int i = 1; i < uri.getPathSegments().size(); i++) {
                        uriBuilder.appendPath(uri.getPathSegments().get(i));
                    }
                    
                    Set<String> parameterNames = uri.getQueryParameterNames();
                    // getQueryParameterNames is a set and getQueryParameter returns the first
                    // value, so ?a=1&a=2 carries only a=1 over.
                    for (String name : parameterNames) {
                        uriBuilder.appendQueryParameter(name, uri.getQueryParameter(name));
                    }
                    
                    uri = uriBuilder.build();
                    // In the form of the app-scheme links above, which readers decode once.
                    uris.add(Uri.fromParts("sk", uri.getEncodedSchemeSpecificPart(), uri.getFragment()));
                }
            }
        }
    }

    /**
     * Parses the push JSON into pushMessage and copies its id and badge fields; a null string
     * leaves every field untouched.
     */
    public final void parsePushMessage(String pnsPushMesssage) {
        if (pnsPushMesssage != null) {
            try {
                pushMessage = PushMessage.fromJson(pnsPushMesssage, false);
                messageId = pushMessage.pushMessageId;
                badgeValue = pushMessage.androidBadgeValue;
                badgeDisplayType = pushMessage.androidBadgeDisplayType;

            } catch (JsonSyntaxException e) {
                // On a JSON syntax error an empty PushMessage is kept so pushMessage is not null,
                // while messageId and the badges keep their earlier values.
                pushMessage = new PushMessage();
                Log.e(TAG, "Could not parse the push message from " + pnsPushMesssage);
            }

            // Only a push-notification launch clears the stored message; a local-notification
            // launch leaves it stored.
            if (source == Source.PUSH_NOTIFICATION) {
                clearStoredPushMessage();
            }
        }
    }

    /**
     * resets the state of the AppLaunchState so it is ready to be reused
     */
    public void reset() {
        // The store and preferences given to the constructor are kept; only the per-launch fields
        // go back to DEFAULT or null.
        source = Source.DEFAULT;
        pushMessage = null;
        messageId = null;
        phoneVerificationCode = null;
        webRegId = null;
        localNotifId = null;
        badgeDisplayType = null;
        badgeValue = null;
    }

    public boolean hasUris() {
        return uris.size() > 0;
    }

}
