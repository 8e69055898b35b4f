package com.melmetro.sdk.api;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data types and constants used by the SDK.
 */

public class ShopBeaconSDKAPI {

    // Generic Config
    @Instrumented
    public static class Zone extends IAPIObject implements PostProcessable {
        public String zoneId;
        public String parentZoneId;
        public String type;
        public HashMap<String, String> attributes;
        public ArrayList<DetectionDevice> detectionDevices;

        @Override
        public void postProcess() {
            if (detectionDevices != null) {
                for (DetectionDevice dd : detectionDevices) {
                    dd.postProcess();
                }
            }
        }

        public static Zone fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            Zone configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, Zone.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Zone.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public Zone cloneObject(boolean postProcess) {
            return Zone.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class DetectionDevice extends IAPIObject implements PostProcessable {
        public String type;
        public Long btleId;
        public ArrayList<String> btleDatas;
        public Integer locationLoiterRadiusM;
        public Integer locationLoiterTimeMs;
        public ArrayList<SignalRangePoint> signalRanges;

        @Override
        public void postProcess() {
            if (signalRanges != null) {
                for (SignalRangePoint srp : signalRanges) {
                    srp.postProcess();
                }
            }
        }

        public static DetectionDevice fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            DetectionDevice configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, DetectionDevice.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, DetectionDevice.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public DetectionDevice cloneObject(boolean postProcess) {
            return DetectionDevice.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class SignalRangePoint extends IAPIObject implements PostProcessable {
        public Integer proximityLevel;
        public Double distance;
        public Double signalStrength;

        @Override
        public void postProcess() {
        }

        public static SignalRangePoint fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            SignalRangePoint configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, SignalRangePoint.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, SignalRangePoint.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public SignalRangePoint cloneObject(boolean postProcess) {
            return SignalRangePoint.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class Action extends IAPIObject implements PostProcessable {
        public String type;
        public ArrayList<String> appliesToTriggers;
        public String triggerId;

        @Override
        public void postProcess() {
        }

        public static Action fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            Action configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, Action.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Action.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public Action cloneObject(boolean postProcess) {
            return Action.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class Trigger extends IAPIObject implements PostProcessable {
        public String triggerId;
        public String type;
        public String operator;
        public Long beaconId;
        public ArrayList<String> beaconData;
        public ArrayList<String> triggers;
        public ArrayList<SignalRangePoint> signalRanges;
        public Double latitude;
        public Double longitude;
        public Integer radius;

        @Override
        public void postProcess() {
            if (signalRanges != null) {
                for (SignalRangePoint srp : signalRanges) {
                    srp.postProcess();
                }
            }
        }

        public static Trigger fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            Trigger configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, Trigger.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Trigger.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public Trigger cloneObject(boolean postProcess) {
            return Trigger.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class ZoneV2 extends IAPIObject implements PostProcessable {
        public String zoneId;
        public String parentZoneId;
        public String type;
        public HashMap<String, String> attributes;
        public ArrayList<Action> actions;
        public ArrayList<Trigger> triggers;

        @Override
        public void postProcess() {
            if (actions != null) {
                for (Action a : actions) {
                    a.postProcess();
                }
            }

            if (triggers != null) {
                for (Trigger t : triggers) {
                    t.postProcess();
                }
            }
        }

        public static ZoneV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ZoneV2 configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, ZoneV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ZoneV2.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public ZoneV2 cloneObject(boolean postProcess) {
            return ZoneV2.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class Campaign extends IAPIObject implements PostProcessable {
        public String campaignId;
        public Long start;
        public Long end;
        public Integer type;
        public ArrayList<Message> messages;

        @Override
        public void postProcess() {
            if (messages != null) {
                for (Message message : messages) {
                    message.postProcess();
                }
            }
        }

        public static Campaign fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            Campaign campaign = !(gson instanceof Gson) ? gson.fromJson(jsonString, Campaign.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Campaign.class);
            if (postProcess) {
                campaign.postProcess();
            }
            return campaign;
        }

        @Override
        public Campaign cloneObject(boolean postProcess) {
            return Campaign.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class Message extends IAPIObject implements PostProcessable {
        public String messageId;
        public String campaignId;
        public Integer backgroundType;
        public Integer foregroundType;
        public String foregroundDeepLink;
        public String zoneQuery;
        public String notificationTitle;
        public String notificationText;
        public String notificationDeepLink;
        public String notificationUrl;
        public String notificationLogoImageUrl;
        public String notificationOverlayImageUrl;
        public String notificationOverlayText;
        public String logoImageUrl;
        public String overlayImageUrl;
        public String overlayText;
        public Long start;
        public Long end;
        public Double maxProximityInMeters;

        @Override
        public void postProcess() {
        }

        public static Message fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            Message messages = !(gson instanceof Gson) ? gson.fromJson(jsonString, Message.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Message.class);
            if (postProcess) {
                messages.postProcess();
            }
            return messages;
        }

        @Override
        public Message cloneObject(boolean postProcess) {
            return Message.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class NearbyZonesRequestV4 extends IAPIObject implements PostProcessable {
        public String zoneQuery;
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        public static NearbyZonesRequestV4 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            NearbyZonesRequestV4 request = !(gson instanceof Gson) ? gson.fromJson(jsonString, NearbyZonesRequestV4.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, NearbyZonesRequestV4.class);
            if (postProcess) {
                request.postProcess();
            }
            return request;
        }

        @Override
        public NearbyZonesRequestV4 cloneObject(boolean postProcess) {
            return NearbyZonesRequestV4.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class NearbyZonesResponseV2 extends IAPIObject implements PostProcessable {
        public ArrayList<ZoneV2> zones;

        @Override
        public void postProcess() {
            if (zones != null) {
                for (ZoneV2 cz : zones) {
                    cz.postProcess();
                }
            }
        }

        public static NearbyZonesResponseV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            NearbyZonesResponseV2 configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, NearbyZonesResponseV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, NearbyZonesResponseV2.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public NearbyZonesResponseV2 cloneObject(boolean postProcess) {
            return NearbyZonesResponseV2.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class ServerFlags extends IAPIObject implements PostProcessable {
        public Integer geofenceLimit;
        public Integer beaconEmptyScanLimit;
        public Integer beaconExpirationTimeoutSeconds;
        public Integer beaconProximityPaddingDb;
        public Integer beaconStartScanRadiusMeters;
        public Integer bleScanIntervalSeconds;
        public Integer bleScanLengthSeconds;
        public Integer bleScanLengthBackgroundSeconds;
        public Integer bleScanLengthIntervalBackgroundSeconds;
        public Integer bleScanStartRadiusMeters;
        public Integer zoneListenerWarningLimit;
        public Integer loggingQueueLimit;

        @Override
        public void postProcess() {
            if (beaconEmptyScanLimit == null) {
                beaconEmptyScanLimit = 10;
            }
            if (beaconExpirationTimeoutSeconds == null) {
                beaconExpirationTimeoutSeconds = 5 * 60;
            }
            if (beaconProximityPaddingDb == null) {
                beaconProximityPaddingDb = 5;
            }
            if (beaconStartScanRadiusMeters == null) {
                beaconStartScanRadiusMeters = 150;
            }
            if (bleScanIntervalSeconds == null) {
                bleScanIntervalSeconds = 5;
            }
            if (bleScanLengthBackgroundSeconds == null) {
                bleScanLengthBackgroundSeconds = 10;
            }
            if (bleScanLengthIntervalBackgroundSeconds == null) {
                bleScanLengthIntervalBackgroundSeconds = 1 * 60;
            }
            if (bleScanLengthSeconds == null) {
                bleScanLengthSeconds = 5;
            }
            if (bleScanStartRadiusMeters == null) {
                bleScanStartRadiusMeters = 150;
            }
            if (geofenceLimit == null) {
                geofenceLimit = 10;
            }
            if (loggingQueueLimit == null) {
                loggingQueueLimit = 1;
            }
            if (zoneListenerWarningLimit == null) {
                zoneListenerWarningLimit = 500;
            }
        }

        public static ServerFlags fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ServerFlags configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, ServerFlags.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ServerFlags.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        @Override
        public ServerFlags cloneObject(boolean postProcess) {
            return ServerFlags.fromJson(toString(), postProcess);
        }
    }

    public static final int ForegroundTypeCopyBackgroundDeepLink = 1;
    public static final int ForegroundTypeCopyBackgroundOverlay = 2;
    public static final int ForegroundTypeCustomDeeplink = 3;
    public static final int ForegroundTypeCustomOverlay = 4;

    public static final int GeofenceEventTypeForegroundOverlayShown = 5;
    public static final int GeofenceEventTypeForegroundOverlayDismissed = 6;
    public static final int GeofenceEventTypeForegroundOverlayClickedThrough = 7;


    public static final int BackgroundTypeShowOverlay = 2;
    public static final int BackgroundTypeShowDeepLink = 3;

    public static final String TRIGGER_TYPE_MELMETRO_BEACON = "melmetro_beacon";
    public static final String TRIGGER_TYPE_COMPOSITE = "composite";
    public static final String TRIGGER_TYPE_WIFI = "wifi";
    public static final String TRIGGER_TYPE_GEO_RADIAL = "geo_radial";
    public static final String TRIGGER_TYPE_ULTRASONIC = "ultrasonic";

    public static final String ACTION_ENABLE = "enable";
    public static final String ACTION_DETECT = "detect";

    // Action attributes
    public static final String ATTR_RETAIL_CHAIN_ID = "retail.chain_id";
    public static final String ATTR_RETAIL_STORE_ID = "retail.store_id";
    public static final String ATTR_RETAIL_DEPARTMENT_ID = "retail.department_id";
    public static final String ATTR_LONGITUDE = "longitude";

}
