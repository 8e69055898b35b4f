/*
 * Read-only view of one campaign message: notification texts, links and images, overlay content,
 * zone query, and the behaviour chosen for background and foreground. Two nested enums turn the
 * integer codes received for those behaviours into constants.
 */
package com.melmetro.sdk.campaign;

public interface Message {

    enum MessageBackgroundType {
        OPEN_APP,
        SHOW_OVERLAY,
        LAUNCH_DEEP_LINK;

        /**
         * Maps 2 to SHOW_OVERLAY and 3 to LAUNCH_DEEP_LINK; null or any other code, such as 1 or
         * 7, falls back to OPEN_APP, so an unknown code never throws.
         */
        public static MessageBackgroundType translateBackgroundType(Integer backgroundType) {
            if (backgroundType == null) {
                return OPEN_APP;
            }

            switch (backgroundType) {
                case 2:
                    return SHOW_OVERLAY;

                case 3:
                    return LAUNCH_DEEP_LINK;
            }
            return OPEN_APP;
        }

    }

    enum MessageForegroundType {
        COPY_BACKGROUND_DEEP_LINK,
        COPY_BACKGROUND_OVERLAY,
        LAUNCH_DEEP_LINK,
        SHOW_OVERLAY,
        SKIP_FOREGROUND;

        /**
         * Maps codes 1 to 4 onto the first four constants in declaration order, for example 3 to
         * LAUNCH_DEEP_LINK; null, 0, 5 or any other value gives SKIP_FOREGROUND instead of an
         * error.
         */
        public static MessageForegroundType translateForegroundType(Integer foregroundType) {
            if (foregroundType == null) {
                return SKIP_FOREGROUND;
            }

            switch (foregroundType) {
                case 1:
                    return COPY_BACKGROUND_DEEP_LINK;

                case 2:
                    return COPY_BACKGROUND_OVERLAY;

                case 3:
                    return LAUNCH_DEEP_LINK;

                case 4:
                    return SHOW_OVERLAY;
            }
            return SKIP_FOREGROUND;
        }

    }

    String getCampaignId();
    MessageBackgroundType getBackgroundType();
    String getForegroundDeepLink();
    MessageForegroundType getForegroundType();
    String getNotificationDeepLink();
    String getNotificationLogoImageUrl();
    String getNotificationOverlayImageUrl();
    String getNotificationOverlayText();
    String getNotificationText();
    String getNotificationTitle();
    String getOverlayImageUrl();
    String getOverlayLogoUrl();
    String getOverlayText();
    String getMessageId();
    String getZoneQuery();
}
