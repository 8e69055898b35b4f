/*
 * Holds the JSON message types exchanged with the zone, beacon, campaign, server-flag and
 * event-logging services, plus the int and string constants those messages carry. Each nested
 * class extends IAPIObject, implements PostProcessable, and has the same three parts: a static
 * fromJson that parses with the shared GsonUtils.gson and can then run postProcess, a postProcess
 * hook, and a cloneObject that re-parses the object's own toString(). Container types cascade
 * postProcess into their children, so one call on a top-level response normalises the whole tree.
 * ServerFlags and ServerFlagsResponse fill in defaults, and CampaignsResponse replaces a missing
 * list; every other hook only recurses or does nothing.
 */
package com.melmetro.sdk.api;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data types and constants used by the SDK.
 */

public class ShopBeaconSDKAPI {

    // Generic Config
    @Instrumented
    public static class Zone extends IAPIObject implements PostProcessable {
        /**
         * Every field is public and boxed, so a key missing from the JSON leaves null rather than
         * 0 or false; callers must null-check before unboxing.
         */
        public String zoneId;
        public String parentZoneId;
        public String type;
        /**
         * Gson builds a HashMap of string keys to string values from a JSON object here; if the
         * key is absent the map stays null, not empty.
         */
        public HashMap<String, String> attributes;
        /**
         * Null when the response has no device list; postProcess below checks for that before it
         * iterates.
         */
        public ArrayList<DetectionDevice> detectionDevices;

        /**
         * Walks the device list so each DetectionDevice, and through it each SignalRangePoint,
         * gets its hook run; without this call, zones parsed with postProcess false would skip
         * those nested hooks.
         */
        @Override
        public void postProcess() {
            if (detectionDevices != null) {
                for (DetectionDevice dd : detectionDevices) {
                    dd.postProcess();
                }
            }
        }

        /**
         * Shared parse pattern: the string goes through the shared Gson instance and the flag
         * decides whether postProcess runs on the result. Passing false gives the raw parsed
         * fields, leaving nulls in place, which suits comparing or storing a payload exactly as
         * received.
         */
        public static Zone fromJson(final String jsonString, final boolean postProcess) {
            // Reads the process-wide Gson from GsonUtils, so any type adapters or naming policy
            // set there apply to every message type in this file.
            Gson gson = GsonUtils.gson;
            // gson is declared as Gson, so the instanceof test is true for any non-null instance
            // and the parse goes through New Relic's GsonInstrumentation wrapper, which hands the
            // same string and class to Gson.
            Zone configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, Zone.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, Zone.class);
            // postProcess runs only after parsing has finished, so it sees the fields Gson filled
            // and can recurse into children that already exist.
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        /**
         * Copies by serialising through toString() and parsing the text back, which gives a deep
         * copy whose lists and maps are separate from this object's; it relies on toString()
         * producing JSON that fromJson can read, and postProcess chooses whether the copy is
         * normalised again.
         */
        @Override
        public Zone cloneObject(boolean postProcess) {
            return Zone.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class DetectionDevice extends IAPIObject implements PostProcessable {
        public String type;
        /**
         * Long here, while BeaconDetailsResponse and BeaconDiscoveryInfo keep btleId as Integer;
         * Long.equals never matches an Integer, so comparing ids across these types needs an
         * explicit conversion such as longValue().
         */
        public Long btleId;
        /**
         * Plain strings as received; nothing here parses or validates them.
         */
        public ArrayList<String> btleDatas;
        public Integer locationLoiterRadiusM;
        public Integer locationLoiterTimeMs;
        /**
         * The same SignalRangePoint shape that Trigger uses; null when absent.
         */
        public ArrayList<SignalRangePoint> signalRanges;

        /**
         * Forwards to each range point; SignalRangePoint's hook is empty, so for now this only
         * keeps the cascade complete if that hook gains work.
         */
        @Override
        public void postProcess() {
            if (signalRanges != null) {
                for (SignalRangePoint srp : signalRanges) {
                    srp.postProcess();
                }
            }
        }

        /**
         * Same parse-then-optional-postProcess sequence as Zone.fromJson, typed for
         * DetectionDevice.
         */
        public static DetectionDevice fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            DetectionDevice configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, DetectionDevice.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, DetectionDevice.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        /**
         * Deep copy by a JSON round trip through toString(), as Zone.cloneObject does.
         */
        @Override
        public DetectionDevice cloneObject(boolean postProcess) {
            return DetectionDevice.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class SignalRangePoint extends IAPIObject implements PostProcessable {
        /**
         * Integer level, while BeaconDiscoveryInfo also uses an Integer proximityLevel; nothing
         * here checks that the level and distance agree.
         */
        public Integer proximityLevel;
        public Double distance;
        /**
         * Double here, while BeaconDetailsRequest sends signalStrength as Integer, so copying a
         * value between the two means converting it.
         */
        public Double signalStrength;

        /**
         * Empty hook that still exists so DetectionDevice and Trigger can call postProcess on
         * every element the same way.
         */
        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other fromJson methods; running postProcess here changes
         * nothing because the hook is empty.
         */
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
        /**
         * Kept as a raw string; the ACTION_ENABLE and ACTION_DETECT constants below are lowercase
         * literals, so any comparison with this field is case-sensitive.
         */
        public String type;
        /**
         * A list of plain strings, not Trigger objects; connecting them to Trigger.triggerId is
         * left to the caller.
         */
        public ArrayList<String> appliesToTriggers;
        public String triggerId;

        /**
         * No fields need normalising; the hook exists so ZoneV2.postProcess can recurse over
         * actions.
         */
        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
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
        /**
         * Free-form string; the TRIGGER_TYPE_ constants below are the literal values defined
         * alongside it.
         */
        public String type;
        /**
         * Stored as received; nothing in this class reads or checks it.
         */
        public String operator;
        /**
         * Long like DetectionDevice.btleId; see the note there on comparing with the Integer ids
         * elsewhere in this file.
         */
        public Long beaconId;
        public ArrayList<String> beaconData;
        /**
         * Strings only, so a trigger that refers to others holds their ids, not nested Trigger
         * objects, and postProcess does not recurse through this list.
         */
        public ArrayList<String> triggers;
        public ArrayList<SignalRangePoint> signalRanges;
        /**
         * The latitude, longitude and radius are each nullable on their own; a trigger can carry
         * one without the others.
         */
        public Double latitude;
        public Double longitude;
        public Integer radius;

        /**
         * Recurses only into signalRanges; beaconData and triggers are string lists with nothing
         * to normalise.
         */
        @Override
        public void postProcess() {
            if (signalRanges != null) {
                for (SignalRangePoint srp : signalRanges) {
                    srp.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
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
        /**
         * Both lists may be null independently of each other; postProcess handles each separately.
         */
        public ArrayList<Action> actions;
        public ArrayList<Trigger> triggers;

        /**
         * Runs actions first, then triggers; the two loops share no state, so the order does not
         * affect the result.
         */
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
            // Same parse pattern as the other message types.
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
        /**
         * Long values with no unit or ordering enforced here; start may be null, or later than
         * end, exactly as received.
         */
        public Long start;
        public Long end;
        /**
         * Integer code as received; no constants in this file are defined for it.
         */
        public Integer type;
        public ArrayList<Message> messages;

        /**
         * Forwards to each Message, whose hook is empty; a missing messages list stays null here,
         * unlike CampaignsResponse, which replaces its missing list.
         */
        @Override
        public void postProcess() {
            if (messages != null) {
                for (Message message : messages) {
                    message.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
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
        /**
         * backgroundType and foregroundType are nullable Integer codes; their values are matched
         * by the BackgroundType and ForegroundType constants below, whose numbers overlap, so a
         * value only makes sense together with the field it came from.
         */
        public Integer backgroundType;
        public Integer foregroundType;
        /**
         * All link, text and image fields are stored as received; nothing here checks that the
         * field needed by the chosen type is present.
         */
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
        /**
         * Same kind of Long bounds as Campaign.start and Campaign.end, and just as unchecked.
         */
        public Long start;
        public Long end;
        /**
         * Nullable Double, so a missing limit is null rather than 0 and has to be handled before
         * unboxing.
         */
        public Double maxProximityInMeters;

        /**
         * No normalisation; present so Campaign.postProcess can recurse into each message.
         */
        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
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
        /**
         * Adds a zone query string to the latitude and longitude that the V2 and V3 requests
         * carry.
         */
        public String zoneQuery;
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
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

    /** Asks the back end which store, department and proximity level a BTLE beacon belongs to. */
    @Instrumented
    public static class BeaconDetailsRequest extends IAPIObject implements PostProcessable {
        /**
         * Sent as a single string; BTLEPhoneHomeRequestV2 and V3 send a list of such strings
         * instead.
         */
        public String beaconData;
        /**
         * Integer here but Double in SignalRangePoint; converting between them can lose the
         * fractional part.
         */
        public Integer signalStrength;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static BeaconDetailsRequest fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BeaconDetailsRequest request = !(gson instanceof Gson) ? gson.fromJson(jsonString, BeaconDetailsRequest.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BeaconDetailsRequest.class);
            if (postProcess) {
                request.postProcess();
            }
            return request;
        }

        @Override
        public BeaconDetailsRequest cloneObject(boolean postProcess) {
            return BeaconDetailsRequest.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class BeaconDetailsResponse extends IAPIObject implements PostProcessable {
        /**
         * Integer, unlike the Long btleId in DetectionDevice; see the note there.
         */
        public Integer btleId;
        public String proximityLevelName;
        public String chainName;
        public String departmentName;
        public String address;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static BeaconDetailsResponse fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BeaconDetailsResponse response = !(gson instanceof Gson) ? gson.fromJson(jsonString, BeaconDetailsResponse.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BeaconDetailsResponse.class);
            if (postProcess) {
                response.postProcess();
            }
            return response;
        }

        @Override
        public BeaconDetailsResponse cloneObject(boolean postProcess) {
            return BeaconDetailsResponse.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class NearbyZonesResponseV2 extends IAPIObject implements PostProcessable {
        /**
         * ZoneV2 entries (actions and triggers), unlike NearbyZonesResponse, which holds the older
         * Zone shape with detection devices.
         */
        public ArrayList<ZoneV2> zones;

        /**
         * Cascades into each ZoneV2, which then recurses into its actions and triggers; a null
         * list is skipped and left null.
         */
        @Override
        public void postProcess() {
            if (zones != null) {
                for (ZoneV2 cz : zones) {
                    cz.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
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
        /**
         * All twelve tuning values are nullable until postProcess runs; parsing with postProcess
         * false leaves any key the server omitted as null.
         */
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

        /**
         * Puts a default into each field that is still null and never overwrites a value the
         * server sent, including 0. For example, parsing {"geofenceLimit":0} with postProcess true
         * keeps geofenceLimit at 0, sets beaconExpirationTimeoutSeconds to 300 and
         * bleScanLengthIntervalBackgroundSeconds to 60, and sets every other field to its default
         * below. After this call no field is null, so callers may unbox freely.
         */
        @Override
        public void postProcess() {
            if (beaconEmptyScanLimit == null) {
                beaconEmptyScanLimit = 10;
            }
            if (beaconExpirationTimeoutSeconds == null) {
                // 5 * 60 gives 300 seconds.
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
                // 1 * 60 gives 60 seconds.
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
                // Defaults to 1 when the server leaves it out.
                loggingQueueLimit = 1;
            }
            if (zoneListenerWarningLimit == null) {
                zoneListenerWarningLimit = 500;
            }
        }

        /**
         * Passing postProcess false here leaves omitted flags null; pass true, or call postProcess
         * later, before unboxing any field.
         */
        public static ServerFlags fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ServerFlags configJSON = !(gson instanceof Gson) ? gson.fromJson(jsonString, ServerFlags.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ServerFlags.class);
            if (postProcess) {
                configJSON.postProcess();
            }
            return configJSON;
        }

        /**
         * A clone made with postProcess true has defaults filled even where this object still has
         * nulls.
         */
        @Override
        public ServerFlags cloneObject(boolean postProcess) {
            return ServerFlags.fromJson(toString(), postProcess);
        }
    }

    // Nearby zones: the zones (with their detection devices) around a rounded location.
    @Instrumented
    public static class NearbyZonesRequestV2 extends IAPIObject implements PostProcessable {
        /**
         * Nullable Doubles; null means the key was absent from the JSON.
         */
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        /**
         * Fills this request from the JSON that toJSONObject wrote (the zone detector keeps the
         * last request on disk this way).
         */
        public void populateUsingJSONObject(JSONObject json) throws JSONException {
            // Turns the JSONObject back into text and reads it with Gson, skipping postProcess;
            // keys other than latitude and longitude are ignored.
            NearbyZonesRequestV2 stored = NearbyZonesRequestV2.fromJson(json.toString(), false);
            // Both fields are overwritten, so a key missing from the JSON sets that field to null
            // rather than keeping its current value; for example, {"latitude":1.5} leaves latitude
            // 1.5 and longitude null.
            this.latitude = stored.latitude;
            this.longitude = stored.longitude;
        }

        /**
         * Parses toString() into an org.json object, so it depends on toString() yielding JSON and
         * throws JSONException otherwise; populateUsingJSONObject reads the same form back.
         */
        public JSONObject toJSONObject() throws JSONException {
            return new JSONObject(toString());
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static NearbyZonesRequestV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            NearbyZonesRequestV2 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, NearbyZonesRequestV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, NearbyZonesRequestV2.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public NearbyZonesRequestV2 cloneObject(boolean postProcess) {
            return NearbyZonesRequestV2.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class NearbyZonesRequestV3 extends IAPIObject implements PostProcessable {
        /**
         * Same two nullable coordinates as NearbyZonesRequestV2.
         */
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        /**
         * Fills this request from the JSON that toJSONObject wrote (the zone detector keeps the
         * last request on disk this way).
         */
        public void populateUsingJSONObject(JSONObject json) throws JSONException {
            // Same round trip as NearbyZonesRequestV2.populateUsingJSONObject: only latitude and
            // longitude are copied, and a missing key becomes null.
            NearbyZonesRequestV3 stored = NearbyZonesRequestV3.fromJson(json.toString(), false);
            this.latitude = stored.latitude;
            this.longitude = stored.longitude;
        }

        /**
         * Mirror of populateUsingJSONObject, built from toString() like the V2 request.
         */
        public JSONObject toJSONObject() throws JSONException {
            return new JSONObject(toString());
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static NearbyZonesRequestV3 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            NearbyZonesRequestV3 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, NearbyZonesRequestV3.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, NearbyZonesRequestV3.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public NearbyZonesRequestV3 cloneObject(boolean postProcess) {
            return NearbyZonesRequestV3.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class NearbyZonesResponse extends IAPIObject implements PostProcessable {
        /**
         * Holds the older Zone shape; NearbyZonesResponseV2 holds ZoneV2.
         */
        public ArrayList<Zone> zones;

        /**
         * Cascades Zone, then DetectionDevice, then SignalRangePoint; a null zones list is skipped
         * and stays null.
         */
        @Override
        public void postProcess() {
            if (zones != null) {
                for (Zone item : zones) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static NearbyZonesResponse fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            NearbyZonesResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, NearbyZonesResponse.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, NearbyZonesResponse.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public NearbyZonesResponse cloneObject(boolean postProcess) {
            return NearbyZonesResponse.fromJson(toString(), postProcess);
        }
    }

    // Reports beacon data seen for the first time near a location.
    @Instrumented
    public static class BTLEPhoneHomeRequestV2 extends IAPIObject implements PostProcessable {
        /**
         * A list of beacon data strings together with the device's coordinates; any of the three
         * may be null.
         */
        public ArrayList<String> beaconDatas;
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static BTLEPhoneHomeRequestV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BTLEPhoneHomeRequestV2 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, BTLEPhoneHomeRequestV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BTLEPhoneHomeRequestV2.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public BTLEPhoneHomeRequestV2 cloneObject(boolean postProcess) {
            return BTLEPhoneHomeRequestV2.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class BTLEPhoneHomeRequestV3 extends IAPIObject implements PostProcessable {
        /**
         * Same fields as BTLEPhoneHomeRequestV2.
         */
        public ArrayList<String> beaconDatas;
        public Double latitude;
        public Double longitude;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static BTLEPhoneHomeRequestV3 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BTLEPhoneHomeRequestV3 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, BTLEPhoneHomeRequestV3.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BTLEPhoneHomeRequestV3.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public BTLEPhoneHomeRequestV3 cloneObject(boolean postProcess) {
            return BTLEPhoneHomeRequestV3.fromJson(toString(), postProcess);
        }
    }

    // Server flags: the tuning values in ServerFlags.
    @Instrumented
    public static class ServerFlagsRequest extends IAPIObject implements PostProcessable {


        /**
         * The class declares no fields, so it carries no data of its own; the hook exists only to
         * satisfy PostProcessable.
         */
        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static ServerFlagsRequest fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ServerFlagsRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ServerFlagsRequest.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ServerFlagsRequest.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public ServerFlagsRequest cloneObject(boolean postProcess) {
            return ServerFlagsRequest.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class ServerFlagsRequestV2 extends IAPIObject implements PostProcessable {


        /**
         * Declares no fields, like ServerFlagsRequest.
         */
        @Override
        public void postProcess() {
        }

        public static ServerFlagsRequestV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ServerFlagsRequestV2 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ServerFlagsRequestV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ServerFlagsRequestV2.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public ServerFlagsRequestV2 cloneObject(boolean postProcess) {
            return ServerFlagsRequestV2.fromJson(toString(), postProcess);
        }
    }

    /**
     * Postprocessing this response always leaves a fully populated flags object, even when the
     * server sent none.
     */
    @Instrumented
    public static class ServerFlagsResponse extends IAPIObject implements PostProcessable {
        /**
         * Null after parsing if the response has no flags key; postProcess replaces it.
         */
        public ServerFlags flags;

        @Override
        public void postProcess() {
            // A missing flags object is replaced by a new ServerFlags whose fields start null
            // because they have no initializers; the call below then gives each one its default.
            if (flags == null) {
                flags = new ServerFlags();
            }
            // Runs after the null replacement, so this call always has an object to act on and
            // every flag ends up non-null.
            flags.postProcess();
        }

        /**
         * With postProcess false, flags may still be null and its fields unfilled.
         */
        public static ServerFlagsResponse fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            ServerFlagsResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, ServerFlagsResponse.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, ServerFlagsResponse.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public ServerFlagsResponse cloneObject(boolean postProcess) {
            return ServerFlagsResponse.fromJson(toString(), postProcess);
        }
    }

    // Campaigns: the campaigns and their messages that zones can trigger.
    @Instrumented
    public static class CampaignsRequestV3 extends IAPIObject implements PostProcessable {


        /**
         * Declares no fields; the same applies to CampaignsRequestV4 below.
         */
        @Override
        public void postProcess() {
        }

        public static CampaignsRequestV3 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            CampaignsRequestV3 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, CampaignsRequestV3.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, CampaignsRequestV3.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public CampaignsRequestV3 cloneObject(boolean postProcess) {
            return CampaignsRequestV3.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class CampaignsRequestV4 extends IAPIObject implements PostProcessable {


        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static CampaignsRequestV4 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            CampaignsRequestV4 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, CampaignsRequestV4.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, CampaignsRequestV4.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public CampaignsRequestV4 cloneObject(boolean postProcess) {
            return CampaignsRequestV4.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class CampaignsResponse extends IAPIObject implements PostProcessable {
        /**
         * Null when the key is missing, until postProcess swaps in an empty list.
         */
        public ArrayList<Campaign> campaigns;

        @Override
        public void postProcess() {
            // Makes a missing list empty, so callers can iterate after postProcess without
            // checking for null; a response with no campaigns key ends up holding zero campaigns.
            if (campaigns == null) {
                campaigns = new ArrayList<>();
            }
            if (campaigns != null) {
                // Each Campaign then forwards to its messages.
                for (Campaign item : campaigns) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static CampaignsResponse fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            CampaignsResponse object = !(gson instanceof Gson) ? gson.fromJson(jsonString, CampaignsResponse.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, CampaignsResponse.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public CampaignsResponse cloneObject(boolean postProcess) {
            return CampaignsResponse.fromJson(toString(), postProcess);
        }
    }

    // Event logging: beacon and geofence events, sent in batches with a running log id.
    @Instrumented
    public static class BeaconDiscoveryInfo extends IAPIObject implements PostProcessable {
        /**
         * Integer id, unlike the Long btleId in DetectionDevice; see the note there on comparing
         * them.
         */
        public Integer btleId;
        public Integer proximityLevel;
        /**
         * Nullable Boolean; unboxing a missing value throws NullPointerException.
         */
        public Boolean isForeground;
        /**
         * Integer with no unit in the name, unlike GeofenceEventInfo.dwellTimeSeconds, which is a
         * Long.
         */
        public Integer dwellTime;

        @Override
        public void postProcess() {
        }

        public static BeaconDiscoveryInfo fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BeaconDiscoveryInfo object = !(gson instanceof Gson) ? gson.fromJson(jsonString, BeaconDiscoveryInfo.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BeaconDiscoveryInfo.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public BeaconDiscoveryInfo cloneObject(boolean postProcess) {
            return BeaconDiscoveryInfo.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class BeaconEventInfo extends IAPIObject implements PostProcessable {
        public Integer eventType;
        public Long eventTimestamp;
        /**
         * Nested object; may be null when the event carries no discovery details.
         */
        public BeaconDiscoveryInfo discoveryInfo;

        @Override
        public void postProcess() {
            // Null-checked because an event may have no discovery details.
            if (discoveryInfo != null) {
                discoveryInfo.postProcess();
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static BeaconEventInfo fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            BeaconEventInfo object = !(gson instanceof Gson) ? gson.fromJson(jsonString, BeaconEventInfo.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, BeaconEventInfo.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public BeaconEventInfo cloneObject(boolean postProcess) {
            return BeaconEventInfo.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class LogBeaconEventRequest extends IAPIObject implements PostProcessable {
        /**
         * Boxed Long, so an unset id is serialised according to GsonUtils.gson's null handling
         * rather than as 0.
         */
        public Long logId;
        /**
         * Each entry is normalised by postProcess; a null list is left null.
         */
        public ArrayList<BeaconEventInfo> beaconEventInfoList;

        @Override
        public void postProcess() {
            if (beaconEventInfoList != null) {
                for (BeaconEventInfo item : beaconEventInfoList) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static LogBeaconEventRequest fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            LogBeaconEventRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, LogBeaconEventRequest.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, LogBeaconEventRequest.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public LogBeaconEventRequest cloneObject(boolean postProcess) {
            return LogBeaconEventRequest.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class LogBeaconEventRequestV2 extends IAPIObject implements PostProcessable {
        /**
         * Same shape as LogBeaconEventRequest: a log id plus a list of BeaconEventInfo.
         */
        public Long logId;
        public ArrayList<BeaconEventInfo> beaconEventInfoList;

        @Override
        public void postProcess() {
            if (beaconEventInfoList != null) {
                for (BeaconEventInfo item : beaconEventInfoList) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static LogBeaconEventRequestV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            LogBeaconEventRequestV2 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, LogBeaconEventRequestV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, LogBeaconEventRequestV2.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public LogBeaconEventRequestV2 cloneObject(boolean postProcess) {
            return LogBeaconEventRequestV2.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class GeofenceEventInfo extends IAPIObject implements PostProcessable {
        /**
         * Integer code; GeofenceEventType constants 5 to 7 below are defined for it.
         */
        public Integer eventType;
        /**
         * Long value shared in form with BeaconEventInfo.eventTimestamp.
         */
        public Long eventTimestamp;
        public Boolean isForeground;
        /**
         * The chain, store, campaign and message ids are all strings and are all optional.
         */
        public String chainId;
        public String storeId;
        public String campaignId;
        public String messageId;
        /**
         * Long, while BeaconDiscoveryInfo.dwellTime is an Integer.
         */
        public Long dwellTimeSeconds;

        @Override
        public void postProcess() {
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static GeofenceEventInfo fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            GeofenceEventInfo object = !(gson instanceof Gson) ? gson.fromJson(jsonString, GeofenceEventInfo.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, GeofenceEventInfo.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public GeofenceEventInfo cloneObject(boolean postProcess) {
            return GeofenceEventInfo.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class LogGeofenceEventRequest extends IAPIObject implements PostProcessable {
        /**
         * Same log id and list shape as LogBeaconEventRequest, holding geofence events instead.
         */
        public Long logId;
        public ArrayList<GeofenceEventInfo> geofenceEventInfoList;

        @Override
        public void postProcess() {
            if (geofenceEventInfoList != null) {
                for (GeofenceEventInfo item : geofenceEventInfoList) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static LogGeofenceEventRequest fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            LogGeofenceEventRequest object = !(gson instanceof Gson) ? gson.fromJson(jsonString, LogGeofenceEventRequest.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, LogGeofenceEventRequest.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public LogGeofenceEventRequest cloneObject(boolean postProcess) {
            return LogGeofenceEventRequest.fromJson(toString(), postProcess);
        }
    }

    @Instrumented
    public static class LogGeofenceEventRequestV2 extends IAPIObject implements PostProcessable {
        /**
         * Same shape as LogGeofenceEventRequest.
         */
        public Long logId;
        public ArrayList<GeofenceEventInfo> geofenceEventInfoList;

        @Override
        public void postProcess() {
            if (geofenceEventInfoList != null) {
                for (GeofenceEventInfo item : geofenceEventInfoList) {
                    item.postProcess();
                }
            }
        }

        /**
         * Same parse pattern as the other message types.
         */
        public static LogGeofenceEventRequestV2 fromJson(final String jsonString, final boolean postProcess) {
            Gson gson = GsonUtils.gson;
            LogGeofenceEventRequestV2 object = !(gson instanceof Gson) ? gson.fromJson(jsonString, LogGeofenceEventRequestV2.class)
                    : GsonInstrumentation.fromJson(gson, jsonString, LogGeofenceEventRequestV2.class);
            if (postProcess) {
                object.postProcess();
            }
            return object;
        }

        @Override
        public LogGeofenceEventRequestV2 cloneObject(boolean postProcess) {
            return LogGeofenceEventRequestV2.fromJson(toString(), postProcess);
        }
    }

    /**
     * Foreground codes run from 1 to 4 and sit alongside the Integer foregroundType in Message; no
     * 0 value is defined here.
     */
    public static final int ForegroundTypeCopyBackgroundDeepLink = 1;
    public static final int ForegroundTypeCopyBackgroundOverlay = 2;
    public static final int ForegroundTypeCustomDeeplink = 3;
    public static final int ForegroundTypeCustomOverlay = 4;

    /**
     * Geofence event codes start at 5; no values below 5 are defined in this file.
     */
    public static final int GeofenceEventTypeForegroundOverlayShown = 5;
    public static final int GeofenceEventTypeForegroundOverlayDismissed = 6;
    public static final int GeofenceEventTypeForegroundOverlayClickedThrough = 7;


    /**
     * Background codes reuse 2 and 3, which are also foreground codes, so these numbers cannot be
     * read without knowing which field they came from.
     */
    public static final int BackgroundTypeShowOverlay = 2;
    public static final int BackgroundTypeShowDeepLink = 3;

    /**
     * Lowercase literal values; Java string equality is case-sensitive, so a value in another case
     * would not equal any of these.
     */
    public static final String TRIGGER_TYPE_MELMETRO_BEACON = "melmetro_beacon";
    public static final String TRIGGER_TYPE_COMPOSITE = "composite";
    public static final String TRIGGER_TYPE_WIFI = "wifi";
    public static final String TRIGGER_TYPE_GEO_RADIAL = "geo_radial";
    public static final String TRIGGER_TYPE_ULTRASONIC = "ultrasonic";

    /**
     * Lowercase literals, like the trigger types above.
     */
    public static final String ACTION_ENABLE = "enable";
    public static final String ACTION_DETECT = "detect";

    // Action attributes
    public static final String ATTR_RETAIL_CHAIN_ID = "retail.chain_id";
    /**
     * Each dotted name is one literal string key, such as for the string-to-string attributes maps
     * in Zone and ZoneV2, not a nested path.
     */
    public static final String ATTR_RETAIL_STORE_ID = "retail.store_id";
    public static final String ATTR_RETAIL_DEPARTMENT_ID = "retail.department_id";
    public static final String ATTR_LONGITUDE = "longitude";

}
