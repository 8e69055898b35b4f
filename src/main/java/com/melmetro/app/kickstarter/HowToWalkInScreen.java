/*
 * Screen that lists two device prerequisites, microphone permission and Bluetooth, as tappable
 * tiles. Each tile is hidden once its prerequisite is met and shown otherwise. Tapping a tile
 * requests the permission or asks the system to enable Bluetooth, and each result callback
 * refreshes only its own tile. deviceInfo is set in init and read by the tile update inside
 * createScreen, so init must run first. Impression logging for each tile is tied to a constraint
 * key that is added when the tile hides and removed when it shows.
 */
package com.melmetro.app.kickstarter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.util.ArrayList;
import java.util.Map;

public class HowToWalkInScreen  extends AppScreen implements IActivityResultListener {

    private UserEventFrameLayout bluetoothTile;
    private UserEventFrameLayout micTile;
    private DeviceInfo deviceInfo;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        deviceInfo = screenGlobals.deviceInfo;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle inState)
    {
        setAppScreenTitle(R.string.how_to_walk_in_screen_title);

        View view = inflater.inflate(R.layout.how_to_walk_in_screen, container, false);

        View banner = view.findViewById(R.id.banner);
        micTile = (UserEventFrameLayout) view.findViewById(R.id.mic_tile);
        bluetoothTile = (UserEventFrameLayout) view.findViewById(R.id.bluetooth_tile);

        // Each tile gets its own log record. The constraint key registered here is the same one
        // that updateMicTile and updateBluetoothTile later add and remove.
        SKAPI.ClientLogRecord micTileLogRecord = new SKAPI.ClientLogRecord();
        micTileLogRecord.element = 200;
        micTileLogRecord.action = 4;
        IUserEventView.OptionalSetupParams micTileLogParams = new IUserEventView.OptionalSetupParams();
        micTileLogParams.extraImpressionConstraintKeys = new ArrayList<>();
        micTileLogParams.extraImpressionConstraintKeys.add("ViewVisibleConstraintKey");
        micTile.setupEventLog(micTileLogRecord, eventLogger, micTileLogParams);

        SKAPI.ClientLogRecord bluetoothTileLogRecord = new SKAPI.ClientLogRecord();
        bluetoothTileLogRecord.element = 201;
        bluetoothTileLogRecord.action = 4;
        IUserEventView.OptionalSetupParams bluetoothTileLogParams = new IUserEventView.OptionalSetupParams();
        bluetoothTileLogParams.extraImpressionConstraintKeys = new ArrayList<>();
        bluetoothTileLogParams.extraImpressionConstraintKeys.add("ViewVisibleConstraintKey");
        bluetoothTile.setupEventLog(bluetoothTileLogRecord, eventLogger, bluetoothTileLogParams);

        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(banner, 320, 100);

        bluetoothTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 26 is the value onActivityResult checks before refreshing the
                // Bluetooth tile.
                startActivityForResult(enableBluetoothIntent, 26);
            }
        });
        micTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is never examined; onRequestPermissionsResult refreshes the mic
                // tile for any result.
                requestPermissions(new String[]{ Manifest.permission.RECORD_AUDIO }, 0);
            }
        });

        // Runs once at creation so the tiles reflect the current state before the screen is first
        // shown.
        updateHardwareTiles();

        return view;
    }

    @Override
    protected void onScreenDidShow() {
        super.onScreenDidShow();
        // Rechecks both prerequisites each time the screen reappears, since either may have
        // changed outside this screen.
        updateHardwareTiles();
    }

    private void updateHardwareTiles()
    {
        updateMicTile();
        updateBluetoothTile();
    }

    private void updateBluetoothTile()
    {
        // While the tile is hidden the constraint key is present, and while it is visible the key
        // is absent.
        if (deviceInfo.btEnabled()) {
            bluetoothTile.setVisibility(View.GONE);
            bluetoothTile.addImpressionConstraintKey("ViewVisibleConstraintKey");
        }
        else {
            bluetoothTile.setVisibility(View.VISIBLE);
            bluetoothTile.removeImpressionConstraintKey("ViewVisibleConstraintKey");

        }
    }

    private void updateMicTile()
    {
        if (deviceInfo.isMicPermissionGranted())
        {
            micTile.setVisibility(View.GONE);
            micTile.addImpressionConstraintKey("ViewVisibleConstraintKey");

        }
        else
        {
            micTile.setVisibility(View.VISIBLE);
            micTile.removeImpressionConstraintKey("ViewVisibleConstraintKey");
        }
    }

    @Override
    public void onActivityResult(BaseActivity parentActivity, int requestCode, int resultCode, Intent data) {
        // The result code is ignored. The tile is refreshed from deviceInfo whether the user
        // accepted or declined.
        if (requestCode == 26) {
            updateBluetoothTile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        updateMicTile();
    }

}
