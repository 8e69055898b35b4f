/*
 * Shows a campaign overlay whose text, logo and image come from the launching Intent, and reports
 * whether the user accepted or dismissed it. onCreate and onNewIntent both copy the campaign
 * identifiers from the extras into fields, then initOverlay fills the views, wires the yes and no
 * buttons and logs the displayed event (type 5). Yes logs type 7 and returns RESULT_OK carrying
 * the overlay URL; no or back logs type 6 and returns RESULT_CANCELED. Events go to the BLE
 * EventLogger when the IS_BLE extra is true and to AnalyticsLogger otherwise, and only when the
 * logging extra is true.
 */
package com.melmetro.sdk.campaign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.sdk.R;
import com.melmetro.sdk.analytics.AnalyticsLogger;
import com.melmetro.sdk.core.EventLogger;
import com.melmetro.sdk.zone.ble.Proximity;

public class CampaignOverlayActivity extends Activity {
    /**
     * Extra keys the caller must use on the launching Intent; the Intent returned on click-through
     * carries the URL under EXTRA_OVERLAY_URL.
     */
    public static final  String EXTRA_IS_BLE = "com.melmetro.skd.IS_BLE";
    public static final  String EXTRA_CHAIN_ID = "com.melmetro.sdk.CHAIN_ID";
    public static final  String EXTRA_STORE_ID = "com.melmetro.sdk.STORE_ID";
    public static final  String EXTRA_CAMPAIGN_ID = "com.melmetro.sdk.CAMPAIGN_ID";
    public static final  String EXTRA_MESSAGE_ID = "com.melmetro.sdk.MESSAGE_ID";
    public static final  String EXTRA_BLE_ID = "com.melmetro.sdk.BLE_ID";
    public static final  String EXTRA_BLE_PROXIMITY = "com.melmetro.sdk.BLE_PROXIMITY";
    public static final  String EXTRA_OVERLAY_TEXT = "com.melmetro.sdk.OVERLAY_TEXT";
    public static final  String EXTRA_LOGO_BITMAP = "com.melmetro.sdk.LOGO_BITMAP";
    public static final  String EXTRA_OVERLAY_BITMAP = "com.melmetro.sdk.OVERLAY_BITMAP";
    public static final  String EXTRA_OVERLAY_URL = "com.melmetro.sdk.OVERLAY_URL";
    public static final  String EXTRA_LOGGING_ENABLED = "com.melmetro.sdk.LOGGING_ENABLED";

    private static final String TAG = CampaignOverlayActivity.class.getSimpleName();
    private String chainId;
    private String storeId;
    private String campaignId;
    private String messageId;
    /**
     * Set to -1 when the BLE_ID extra is missing, which logBleEvent treats as a reason not to log.
     */
    private int bleId;
    private Proximity proximity;
    private Button noButton;
    private Button yesButton;
    private TextView overlayTitle;
    private boolean isLoggingEnabled;
    private AnalyticsLogger geoAnalyticsLogger;
    /**
     * May be null, so logBleEvent checks it before every use.
     */
    @Nullable
    private EventLogger bleAnalyticsLogger;
    private boolean isBleCampaign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay);

        // An exception while reading extras, finding views or filling the overlay finishes the
        // activity at once, without logging any event.
        try {
            Intent intent = getIntent();

            isLoggingEnabled = intent.getBooleanExtra(EXTRA_LOGGING_ENABLED, false);
            geoAnalyticsLogger = AnalyticsLogger.getInstance();
            bleAnalyticsLogger = EventLogger.getInstance();
            isBleCampaign = intent.getBooleanExtra(EXTRA_IS_BLE, false);

            // BLE id and proximity are read only for BLE campaigns; geo campaigns never consult
            // them.
            if (isBleCampaign) {
                bleId = intent.getIntExtra(EXTRA_BLE_ID, -1);
                proximity = (Proximity) intent.getSerializableExtra(EXTRA_BLE_PROXIMITY);
            }

            chainId = intent.getStringExtra(EXTRA_CHAIN_ID);
            storeId = intent.getStringExtra(EXTRA_STORE_ID);
            campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
            messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);

            noButton = (Button) findViewById(R.id.no);
            yesButton = (Button) findViewById(R.id.yes);
            overlayTitle = (TextView) findViewById(R.id.overlay_text);

            initOverlay(getIntent());
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        isLoggingEnabled = intent.getBooleanExtra(EXTRA_LOGGING_ENABLED, false);
        isBleCampaign = intent.getBooleanExtra(EXTRA_IS_BLE, false);
        if (isBleCampaign) {
            bleId = intent.getIntExtra(EXTRA_BLE_ID, -1);
            proximity = (Proximity) intent.getSerializableExtra(EXTRA_BLE_PROXIMITY);
        }
        chainId = intent.getStringExtra(EXTRA_CHAIN_ID);
        storeId = intent.getStringExtra(EXTRA_STORE_ID);
        campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
        messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        initOverlay(intent);
    }

    @Override
    public void onBackPressed() {
        // Afterwards dismissActivity logs type 6 and sets RESULT_CANCELED, as the no button does.
        super.onBackPressed();
        dismissActivity();
    }

    /**
     * Runs for every Intent shown, so type 5 is logged each time. The yes listener captures this
     * Intent, so the URL returned is the one from the Intent that displayed the overlay.
     */
    private void initOverlay(final Intent intent) {

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActivity();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickThrough(intent);
            }
        });

        overlayTitle.setText(intent.getStringExtra(EXTRA_OVERLAY_TEXT));

        ImageView logo = (ImageView) findViewById(R.id.logo);
        Bitmap logoBitmap = intent.getParcelableExtra(EXTRA_LOGO_BITMAP);
        logo.setImageBitmap(logoBitmap);

        ImageView overlay = (ImageView) findViewById(R.id.overlay_image);
        Bitmap overlayBitmap = intent.getParcelableExtra(EXTRA_OVERLAY_BITMAP);
        overlay.setImageBitmap(overlayBitmap);

        overlayDisplayedEvent();
    }

    private void overlayDisplayedEvent() {
        // event type 5: overlay displayed
        if (isBleCampaign) {
            logBleEvent(5);
        } else {
            logGeoEvent(5);
        }
    }

    private void userClickThrough(Intent intent) {
        try {
            // event type 7: user clicked through
            if (isBleCampaign) {
                logBleEvent(7);
            } else {
                logGeoEvent(7);
            }
            Intent returnIntent = new Intent();
            // Null when the showing Intent has no URL extra.
            returnIntent.putExtra(EXTRA_OVERLAY_URL, intent.getStringExtra(EXTRA_OVERLAY_URL));
            setResult(RESULT_OK, returnIntent);
        } catch (Exception e) {

        } finally {
            // Runs even if logging throws, so the overlay always closes; if the throw came before
            // setResult, no OK result is set.
            finish();
        }
    }

    private void dismissActivity() {
        try {
            // event type 6: overlay dismissed
            if (isBleCampaign) {
                logBleEvent(6);
            } else {
                logGeoEvent(6);
            }
        } catch (Exception e){

        }
        // Set whether or not logging succeeded.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void logBleEvent(int eventType) {
        if (!isLoggingEnabled) {
            Log.v(TAG, "Logging disabled");
            return;
        }

        // Missing BLE id, proximity or logger skips the event with a warning instead of throwing.
        if (bleId == -1 || proximity == null || bleAnalyticsLogger == null) {
            Log.w(TAG, "Cannot log BLE event");
            return;
        }

        bleAnalyticsLogger.logEvent(eventType, bleId, proximity, System.currentTimeMillis());
    }

    private void logGeoEvent(int eventType) {
        if (!isLoggingEnabled) {
            Log.v(TAG, "Logging disabled");
            return;
        }

        // Logged with the current time and the four ids read from the extras, any of which may be
        // null when the extra was absent.
        geoAnalyticsLogger.logBasicEvent(
                eventType, System.currentTimeMillis(),
                true, chainId, storeId, campaignId, messageId);
    }
}
