package com.melmetro.sdk.presence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melmetro.app.util.StringUtils;
import com.melmetro.sdk.campaign.CampaignManager;
import com.melmetro.sdk.zone.ZoneDetector;

/**
 * Public interface for the Melmetro Presence SDK.
 *
 */
public interface PresenceSDKClient {
    public boolean start();
    public void stop();

    public CampaignManager getCampaignManager();
    public ZoneDetector getZoneDetector();
    public SensorManager getSensorManager();

    /**
     * Builder for the SDK Client. Initialize this builder to gain access to a client.
     */
    public static class Builder {
        
        private final Context context;
        private final String appId;
        @Nullable private BuildStatusListener statusListener;
        /**
         * Defaults to true and is passed to ServerFlags when the client is created.
         */
        private boolean useNewAuth = true;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public Builder setBuildStatusListener(BuildStatusListener listener) {
            this.statusListener = listener;
            return this;
        }

        public Builder setUseNewAuth(boolean useNewAuth) {
            this.useNewAuth = useNewAuth;
            return this;
        }

        /**
         * Only reports missing permissions through the listener; it never blocks the build, so a
         * client is still returned without them.
         */
        private void areAllPermissionsAvailable(Context context) { //check for permissions, if they are not there, call listener
            boolean hasLocationPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;

            boolean hasPhoneStatePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;

            if (!hasLocationPermission) {
                notifyStatusListener(BuildStatusListener.BuildError.LOCATION_PERMISSION_DENIED);
            }

            if (!hasPhoneStatePermission) {
                notifyStatusListener(BuildStatusListener.BuildError.PHONE_STATE_PERMISSION_DENIED);
            }
        }

        /**
         * Exceptions thrown by the listener are swallowed so a faulty callback cannot abort
         * build(); a null listener means errors go unreported.
         */
        private void notifyStatusListener(BuildStatusListener.BuildError buildError) {
            if (statusListener != null) {
                try {
                    statusListener.onBuildError(buildError);
                } catch (Exception mayBeCorrupt) {}

            }
        }

        /**
         * Throws IllegalArgumentException for a null context or an empty appId before any
         * permission check or SDK setup runs.
         */
        @Nullable
        public PresenceSDKClient build() {
            if (context == null)
                throw new IllegalArgumentException("Context cannot be null");
            if (StringUtils.isEmpty(appId))
                throw new IllegalArgumentException("appId must be a non-empty string");

            // Runs before the client is created, so listeners hear about missing permissions even
            // though build() still goes on.
            areAllPermissionsAvailable(context);

            return MelmetroPresenceSDKClient.getPresenceSDKClient(context, appId, useNewAuth);
        }
    }

    /**
     * Callback to a listener notifying the client of build errors associated with the builder for the SDK
     */
    interface BuildStatusListener {
        /**
         * Notifies the client that there is a build error
         */
        void onBuildError(BuildError buildError);

        /**
         * Build error types which can be retrieved from {@link PresenceSDKClient}
         */
        enum BuildError {
            /**
             * Both errors can be reported from one build() call, location first when both are
             * missing.
             */
            PHONE_STATE_PERMISSION_DENIED,
            LOCATION_PERMISSION_DENIED
        }
    }
}
