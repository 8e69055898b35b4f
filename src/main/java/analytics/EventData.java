/*
 * Holds one analytics event as a string-keyed map of loosely typed values, with a public key
 * constant and a typed getter and setter pair for each field. Every accessor reads or writes the
 * single values HashMap, so the constructors, setters, asMap, toString and postProcess all act on
 * the same shared state. An event is built empty, seeded with an event type or an element and
 * action pair, wrapped around an existing map, or parsed from a JSON object string through
 * GsonUtils.gson. toString turns the map back into JSON with that same Gson instance, and
 * postProcess fills 22 flag keys with false when they are absent.
 */
package analytics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the unchecked casts in the list getters, such as getBatteryStates and getProductIds. At
 * runtime those casts check only that the stored value is an ArrayList, never its element type, so
 * a list holding the wrong element type passes the getter. The ClassCastException appears later,
 * at the point where an element is read as an Integer, String, Double or Long.
 */
@SuppressWarnings("unchecked")
@Instrumented
public class EventData implements PostProcessable {
	/**
	 * Each constant is the exact map key and JSON field name for one field, and the accessors and
	 * postProcess look values up by these strings. Changing a string means maps or JSON written
	 * with the old key are no longer reached by the accessors; the old entry stays in the map and
	 * still appears in toString output. Most keys are snake_case strings, but a few are camelCase
	 * and must keep that spelling.
	 */
	public static final String ACCOUNT_OPTION_TYPE = "account_option_type";
	public static final String ACCURACY = "accuracy";
	public static final String ACTION = "action";
	public static final String ANSWER_VALID = "answer_valid";
	public static final String APP_LOCATION = "app_location";
	public static final String ATTEMPT_COUNT = "attempt_count";
	public static final String AD_ID = "ad_id";
	public static final String BACKGROUND_SERVICE_START_SOURCE = "background_service_start_source";
	/**
	 * BADGES_ARE_OFF and BADGES_TURNED_OFF are two separate Boolean keys. postProcess gives both a
	 * default of false, so after that call each is present even when the event never set it.
	 */
	public static final String BADGES_ARE_OFF = "badges_are_off";
	public static final String BADGES_TURNED_OFF = "badges_turned_off";
	public static final String BANNER_ID = "banner_id";
	/**
	 * Unlike most keys, this one holds a list; its accessors read and write an ArrayList<Integer>,
	 * not a single number.
	 */
	public static final String BATTERY_STATES = "battery_states";
	public static final String BEACON_DATA_HASH = "beacon_data_hash";
	public static final String BEACON_MAC_ADDRESS = "beacon_mac_address";
	public static final String BLE_PERMISSION_GRANTED = "ble_permission_granted";
	public static final String BONUS_RECEIPT_KICKS = "bonus_receipt_kicks";
	public static final String BT_ENABLED = "bt_enabled";
	public static final String BTLE_ANTENNA_STATE = "btle_antenna_state";
	public static final String BTLE_SIGNAL = "btle_signal";
	public static final String BUNDLE_ID = "bundle_id";
	public static final String CAMPAIGN_TYPE = "campaign_type";
	public static final String CATEGORY_ID = "category_id";
	public static final String CHAIN_ID = "chain_id";
	/**
	 * List-valued counterpart of CHAIN_ID, holding an ArrayList<String>. The two keys are stored
	 * independently, so an event may carry either one, both or neither, and setting one never
	 * updates the other.
	 */
	public static final String CHAIN_IDS = "chain_ids";
	public static final String CHECKIN_FAILURE_REASON = "checkin_failure_reason";
	public static final String COMPLETE_COUNT = "complete_count";
	public static final String COORD_AGE = "coord_age";
	public static final String COUNT = "count";
	public static final String COUNTDOWN_BONUS_KICK_AMOUNT = "countdown_bonus_kick_amount";
	public static final String COUNTDOWN_BONUS_TIME_REMAINING = "countdown_bonus_time_remaining";
	public static final String COUNTRY_CODE = "country_code";
	public static final String DEAL_ID = "deal_id";
	public static final String DEBUG = "debug";
	public static final String DEFAULT_EARN_TOGGLE = "default_earn_toggle";
	public static final String DEPARTMENT_ID = "department_id";
	public static final String DEST_ELEMENT = "dest_element";
	public static final String DEST_SCREEN_V2 = "dest_screen_v2";
	public static final String DEVICE_MODEL = "device_model";
	public static final String DISTANCE = "distance";
	public static final String DURATION_MS = "duration_ms";
	public static final String EMAIL_ADDRESS = "email_address";
	public static final String EMAIL_PROVIDER_TYPE = "email_provider_type";
	public static final String ELEMENT = "element";
	public static final String PELMEDOR_ERROR = "pelmedor_error";
	/**
	 * The constant's name and its key string differ: the map and the JSON use
	 * pelmedor_overlay_screen_type. getPelmedorOverlayScreenType and setPelmedorOverlayScreenType
	 * read and write through this constant, so go by the string when matching JSON fields.
	 */
	public static final String EREECEIPT_OVERLAY_SCREEN_TYPE = "pelmedor_overlay_screen_type";
	public static final String ERR_NO_NETWORK_COUNT = "err_no_network_count";
	public static final String EVENT_TYPE = "event_type";
	public static final String EXPIRATION_TIME = "expiration_time";
	public static final String EXPLODED_EVENT_CHAIN_ID = "exploded_event_chain_id";
	public static final String EXPLODED_EVENT_PRODUCT_FAMILY_ID = "exploded_event_product_family_id";
	public static final String FACEBOOK_PUBLISH_STATUS = "facebook_publish_status";
	public static final String FACEBOOK_SHARE_TYPE = "facebook_share_type";
	public static final String FEATURED_CONTENT_TYPE = "featured_content_type";
	public static final String FILTER_TYPE = "filter_type";
	public static final String FLOW_ID = "flow_id";
	public static final String HAS_PELMEDOR_KICKS = "has_pelmedor_kicks";
	public static final String HORIZONTAL_LIST_DATA_POS = "horizontal_list_data_pos";
	public static final String HTTP_STATUS_CODE = "http_status_code";
	/**
	 * Holds an ArrayList<Double> through its accessors, like SHOP_BEACON_RSSI_LIST; the two lists
	 * are kept under separate keys.
	 */
	public static final String I_BEACON_RSSI_LIST = "i_beacon_rssi_list";
	public static final String IMAGE_URL = "image_url";
	public static final String IMPRESSION_ID = "impression_id";
	public static final String INITIAL_BATTERY_LEVEL = "initial_battery_level";
	public static final String INSTANT_BONUS_AWARDED = "instant_bonus_awarded";
	public static final String INSTANT_BONUS_ID = "instant_bonus_id";
	public static final String IS_APP_BACKGROUNDED = "is_app_backgrounded";
	public static final String IS_AUTOPLAY = "is_autoplay";
	public static final String IS_BUNDLE = "is_bundle";
	public static final String IS_ONLINE_OFFER = "is_online_offer";
	public static final String IS_ONLINE_STORE = "is_online_store";
	/**
	 * The key string is camelCase (isSelected), unlike the snake_case keys around it. JSON fed to
	 * the String constructor must use this exact spelling for getIsSelected and the postProcess
	 * default to see the value.
	 */
	public static final String IS_SELECTED = "isSelected";
	public static final String IS_VIDEO_MUTED = "is_video_muted";
	public static final String KICKS_EARNED_STATE = "kicks_earned_state";
	public static final String LAT = "lat";
	public static final String LAUNCH_PARAM = "launch_param";
	public static final String LAUNCH_SOURCE = "launch_source";
	public static final String LESSON_PANEL_TYPE = "lesson_panel_type";
	public static final String LINKED_CARD_CURRENT_PRICE = "linked_card_current_price";
	public static final String LINKED_CARD_PRICE_HIGHLIGHT = "linked_card_price_highlight";
	public static final String LINKED_CARD_STRIKE_PRICE = "linked_card_strike_price";
	public static final String LNG = "lng";
	public static final String LOCAL_PNS_STATUS = "local_pns_status";
	public static final String LOCATION_ID = "location_id";
	/**
	 * Holds an ArrayList<String>. LOCATION_ID, LOCATION_IDS and SELECTED_LOCATION_ID are three
	 * unrelated keys in the map, and writing one leaves the others unchanged.
	 */
	public static final String LOCATION_IDS = "location_ids";
	public static final String LOGIN_OR_REGISTER_TYPE = "login_or_register_type";
	public static final String LOYALTY_PROGRAM_ID = "loyalty_program_id";
	public static final String MESSAGE = "message";
	/**
	 * Written by setMessageType as an Integer. The class has no typed getter for this key, so a
	 * reader goes through asMap or the values field with MESSAGE_TYPE and casts the result itself.
	 */
	public static final String MESSAGE_TYPE = "message_type";
	public static final String MIC_ENABLED = "mic_enabled";
	public static final String MIC_PERMISSION_GRANTED = "mic_permission_granted";
	public static final String MIC_PERMISSION_STATUS = "mic_permission_status";
	public static final String MINIMUM_AGE_ELIGIBILITY = "minimum_age_eligibility";
	public static final String MODE = "mode";
	/**
	 * Another camelCase key string (networkStatus), read and written as an Integer by
	 * getNetworkStatus and setNetworkStatus.
	 */
	public static final String NETWORK_STATUS = "networkStatus";
	public static final String NETWORK_SUBTYPE = "network_subtype";
	public static final String NEW_USER_ID = "new_user_id";
	public static final String NOTIFICATION_TYPE = "notification_type";
	/**
	 * The key string is camelCase (numCharactersEntered); the accessors treat it as an Integer.
	 */
	public static final String NUM_CHARACTERS_ENTERED = "numCharactersEntered";
	public static final String NUM_KICKS = "num_kicks";
	public static final String NUM_RECEIPT_SCAN_KICKS = "num_receipt_scan_kicks";
	public static final String NUM_RECEIPT_SCAN_KICKS_PER_DOLLAR = "num_receipt_scan_kicks_per_dollar";
	public static final String NUM_SCAN_KICKS = "num_scan_kicks";
	public static final String NUM_TRANSMITTERS = "num_transmitters";
	public static final String NUMS_SCANS_TO_UNLOCK_RECEIPTS = "nums_scans_to_unlock_receipts";
	public static final String NUSB_LAYOUT_VERSION = "nusb_layout_version";
	public static final String OCR_IMAGE_SIZE = "ocr_image_size";
	public static final String OCR_IS_GOOD_RECEIPT = "ocr_is_good_receipt";
	public static final String OCR_PROCESS_TIME = "ocr_process_time";
	public static final String OCR_SCORE = "ocr_score";
	public static final String OCR_VERSION = "ocr_version";
	public static final String OFFER_ID = "offer_id";
	public static final String OFFLINE_AWARD_EVENT_TYPE = "offline_award_event_type";
	public static final String OFFLINE_DATA_CATEGORY = "offline_data_category";
	public static final String OFFLINE_DATA_ENTITY_KEY = "offline_data_entity_key";
	public static final String OFFLINE_DATA_ENTITY_VERSION = "offline_data_entity_version";
	public static final String OFFLINE_DATA_STORE_FAILURE_REASON = "offline_data_store_failure_reason";
	public static final String OFFLINE_DATA_STORE_LAST_SYNC_TS = "offline_data_store_last_sync_ts";
	public static final String OFFLINE_DATA_STORE_SYNC_TRIGGER = "offline_data_store_sync_trigger";
	public static final String OFFLINE_IMAGE_URL = "offline_image_url";
	public static final String OFFLINE_SCAN_FAILURE_STATUS = "offline_scan_failure_status";
	public static final String OLD_USER_ID = "old_user_id";
	public static final String ONBOARDING_BANNER_TYPE = "onboarding_banner_type";
	public static final String ORIGIN_ELEMENT = "origin_element";
	public static final String ORIGIN_ELEMENT_ID = "origin_element_id";
	public static final String ORIGIN_OVERLAY = "origin_overlay";
	public static final String ORIGIN_SCREEN = "origin_screen";
	public static final String ORIGIN_SCREEN_ID = "origin_screen_id";
	public static final String OVERLAY = "overlay";
	public static final String OVERLAY_FLOW_TYPE = "overlay_flow_type";
	public static final String OVERLAY_TYPE = "overlay_type";
	public static final String PANEL = "panel";
	public static final String PASSIVE_LOCATION_PROVIDER_ON = "passive_location_provider_on";
	public static final String PD_EVENTS = "pd_events";
	public static final String PENDING_REQUEST_COUNT = "pending_request_count";
    public static final String PERCENT_BATTERY_DEPLETED = "percent_battery_depleted";
	public static final String PERMISSIONS = "permissions";
	public static final String POSITION = "position";
	public static final String PRE_SURVEY_SCREEN_REQUEST_FAILURE_REASON = "pre_survey_screen_request_failure_reason";
	public static final String PRESENCE_CANDIDATE = "presence_candidate";
	public static final String PRESENCE_CODE = "presence_code";
	public static final String PRODUCT_FAMILY_ID = "product_family_id";
	/**
	 * Holds an ArrayList<String>, separate from the single-valued PRODUCT_FAMILY_ID key.
	 */
	public static final String PRODUCT_FAMILY_IDS = "product_family_ids";
	public static final String PRODUCT_HIERARCHY_ID = "product_hierarchy_id";
	public static final String PRODUCT_ID = "product_id";
	/**
	 * Holds an ArrayList<String>, separate from the single-valued PRODUCT_ID key.
	 */
	public static final String PRODUCT_IDS = "product_ids";
	public static final String QUESTION_PROPERTIES = "question_properties";
	public static final String QUIZ_AWARDED = "quiz_awarded";
	public static final String QUIZ_ID = "quiz_id";
	public static final String REDEEM_PROMO_CODE_ERROR_TYPE = "redeem_promo_code_error_type";
	public static final String RECEIPT_SCAN_INSTRUCTIONS_SUB_SCREENS = "receipt_scan_instructions_sub_screens";
	public static final String REQUEST_AGE_IN_MS = "request_age_in_ms";
	public static final String REQUEST_ID = "request_id";
	public static final String REWARD_ID = "reward_id";
	public static final String REWARD_NAME = "reward_name";
	public static final String REWARDS_COUNT = "rewards_count";
	public static final String SCAN_COUNT = "scan_count";
	public static final String SCAN_IMAGE_FAILURE_TYPE = "scan_image_failure_type";
	public static final String SCAN_MISSION_ID = "scan_mission_id";
    public static final String SCREEN = "screen";
	public static final String SCREEN_NAME = "screen_name";
	public static final String SEARCH_FAILURE_REASON = "search_failure_reason";
	public static final String SEARCH_TEXT = "search_text";
	public static final String SECTION = "section";
	/**
	 * Holds an ArrayList<Long>, the only list key here whose accessors use Long elements. Reading
	 * an element as Long fails if the list actually holds Integer or Double values.
	 */
	public static final String SELECTED_FILTER_CATEGORY_IDS = "selected_filter_category_ids";
	public static final String SELECTED_LOCATION_ID = "selected_location_id";
	public static final String SELECTED_REWARD_ID = "selected_reward_id";
	public static final String SELECTED_REWARD_NAME = "selected_reward_name";
	public static final String SELECTED_TAB = "selected_tab";
	public static final String SERVER_RESPONSE_CODE = "server_response_code";
	public static final String SESSION_LENGTH = "session_length";
	public static final String SHARED_OBJECT_ID = "shared_object_id";
	public static final String SHARING_MEDIUM = "sharing_medium";
	public static final String SHOP_BEACON_RSSI_LIST = "shop_beacon_rssi_list";
	public static final String SHOW_SKIP = "show_skip";
	public static final String SORT_ORDER = "sort_order";
	public static final String SOURCE = "source";
	public static final String SPLASH_SCREEN_DELAY = "splash_screen_delay";
	public static final String STATUS_CODE = "status_code";
	public static final String STORY_CARD_ID = "story_card_id";
	public static final String STORY_ID = "story_id";
	public static final String SUCCESS_COUNT = "success_count";
	/**
	 * The key string is camelCase (suggestionRankingPosition); its accessors use Integer.
	 */
	public static final String SUGGESTION_RANKING_POSITION = "suggestionRankingPosition";
	public static final String SURVEY_COMPLETED_URL = "survey_completed_url";
	public static final String SURVEY_ID = "survey_id";
	public static final String SURVEY_TERMINATED_URL = "survey_terminated_url";
	public static final String SURVEY_URL = "survey_url";
	public static final String SURVEY_WEBVIEW_CURRENT_URL = "survey_webview_current_url";
	public static final String SURVEY_WEBVIEW_ERROR_INFO = "survey_webview_error_info";
	public static final String SWITCH_ACCOUNT_REASON = "switch_account_reason";
	/**
	 * TAB_CONTEXT_NAME and TAXONOMY_NODE_ID both use camelCase key strings, and their accessors
	 * treat both as String.
	 */
	public static final String TAB_CONTEXT_NAME = "tabContextName";
	public static final String TAXONOMY_NODE_ID = "taxonomyNodeId";
	public static final String TILE_GROUP_TYPE = "tile_group_type";
	public static final String TITLE = "title";
	public static final String TRACKING_URL = "tracking_url";
	public static final String TRACKING_URL_FAILURE_REASON = "tracking_url_failure_reason";
	public static final String TRANSMITTER_ID = "transmitter_id";
	public static final String TUTORIAL_DETAILS_SCREEN_ID = "tutorial_details_screen_id";
	public static final String USER_AGE_RANGE = "user_age_range";
	public static final String USER_ID = "user_id";
	public static final String USER_SCAN_COUNT = "user_scan_count";
	public static final String USER_SPECIFIED_BIRTHDATE_MS = "user_specified_birthdate_ms";
	public static final String VERTICAL_LIST_DATA_POS = "vertical_list_data_pos";
	public static final String VIDEO_AUTOPLAY_SETTINGS = "video_autoplay_settings";
	public static final String VIDEO_DURATION_SECONDS = "video_duration_seconds";
	public static final String VIDEO_ID = "video_id";
	public static final String VIDEO_VIEWED_SECONDS = "video_viewed_seconds";
	/**
	 * Despite the key's wording, its accessors store an Integer, not a Boolean. For that reason
	 * postProcess gives it no default of false.
	 */
	public static final String WALKED_IN_TODAY = "walked_in_today";
    public static final String WALKIN_ISSUE_ADDRESS = "walkin_issue_address";
    /**
     * Holds an ArrayList<String> through getWalkinIssuePendingAwards and
     * setWalkinIssuePendingAwards.
     */
    public static final String WALKIN_ISSUE_PENDING_AWARDS = "walkin_issue_pending_awards";
	public static final String WALKIN_ISSUE_POSITION = "walkin_issue_position";
	public static final String WALKIN_ISSUE_PROBLEM_CODE = "walkin_issue_problem_code";
    public static final String WIDGET_ID = "widget_id";
    public static final String WIDGET_TYPE = "widget_type";
	public static final String WIFI_SCAN_DATA = "wifi_scan_data";
	public static final String ZONE_ID = "zone_id";
    /**
     * GPS_ON and GPS_PERMISSION_GRANTED are Boolean keys that postProcess defaults to false.
     * GPS_PERMISSION_STATUS is an Integer key and gets no default.
     */
    public static final String GPS_ON = "gps_on";
    public static final String GPS_PERMISSION_STATUS = "gps_permission_status";
    public static final String GPS_PERMISSION_GRANTED = "gps_permission_granted";
    /**
     * Paired by name with INITIAL_BATTERY_LEVEL; both are read and written as Double under
     * separate keys.
     */
    public static final String FINAL_BATTERY_LEVEL = "final_battery_level";

    /**
     * The single store behind every accessor. It is public and non-final, so outside code can read
     * it, mutate it or replace it, and a replacement is what later getters, toString and
     * postProcess use. As a HashMap it accepts null values, has no defined iteration order and is
     * not synchronized, so an instance shared across threads needs outside locking around writes.
     */
    public HashMap<String, Object> values;
	
	/**
	 * Starts with an empty map, so every getter returns null until a setter or a direct map write
	 * adds its key. postProcess is the only method here that adds keys without a caller supplying
	 * them.
	 */
	public EventData() {
		values = new HashMap<String, Object>();
	}
	
	/**
	 * Seeds the map with one entry under EVENT_TYPE. For example, new EventData(4) gives
	 * {event_type=4}. Passing null still creates the key with a null value, so
	 * containsKey(EVENT_TYPE) is true while getEventType returns null.
	 */
	public EventData(Integer eventType) {
		values = new HashMap<String, Object>();
		setEventType(eventType);
	}

	/**
	 * Seeds ELEMENT and then ACTION through their setters. For example, new EventData(12, 3)
	 * yields the two-entry map {element=12, action=3}; event_type is absent, so getEventType
	 * returns null. Null arguments are stored as keys with null values, not skipped.
	 */
	public EventData(Integer element, Integer action) {
		values = new HashMap<String, Object>();
		setElement(element);
		setAction(action);
	}

	/**
	 * Wraps the caller's map without copying it, so later changes made through either reference
	 * show up in both. A null argument leaves values null, and then every accessor, toString and
	 * postProcess throws NullPointerException.
	 */
	public EventData(HashMap<String, Object> values) {
		this.values = values;
	}
	
	/**
	 * Parses a JSON object string into the map through GsonUtils.gson, called via
	 * GsonInstrumentation.fromJson. The runtime types of the parsed values depend on how that Gson
	 * instance maps JSON numbers, arrays and nested objects into Object. Those types decide
	 * whether each typed getter's cast succeeds on a parsed event.
	 */
	public EventData(String eventDataAsJson) {
		// The anonymous TypeToken subclass, created by the trailing braces, keeps the generic type
		// HashMap<String, Object> available at runtime. HashMap.class alone cannot express that
		// type.
		Type type = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		// The parse result becomes values directly, with no copy and no check of keys. Fields that
		// match no constant are kept and appear again in toString output.
		values = GsonInstrumentation.fromJson(GsonUtils.gson, eventDataAsJson, type);
	}
	
	/**
	 * Every getter follows this pattern: look up the key, then cast the stored Object. A missing
	 * key and a key mapped to null both return null, so callers that unbox into a primitive must
	 * check first. A value of another type under the key makes the cast throw ClassCastException.
	 */
	public Integer getAccountOptionType() {
		return (Integer) values.get(EventData.ACCOUNT_OPTION_TYPE);
	}

	/**
	 * Every setter follows this pattern. put replaces any earlier value for the key, so the last
	 * write wins. Passing null keeps the key present with a null value instead of removing it, and
	 * that matters to the containsKey checks in postProcess.
	 */
	public void setAccountOptionType(Integer value) {
		values.put(EventData.ACCOUNT_OPTION_TYPE, value);
	}

	/**
	 * The cast is to Double, so an Integer or Float written straight into the map under this key
	 * fails here even though it is numeric. setAccuracy accepts only Double, which keeps writes
	 * through the setter consistent with this cast.
	 */
	public Double getAccuracy() {
		return (Double) values.get(EventData.ACCURACY);
	}

	public void setAccuracy(Double value) {
		values.put(EventData.ACCURACY, value);
	}

	/**
	 * ACTION is also set by the two-argument constructor, together with ELEMENT. A later setAction
	 * overwrites the constructor's value.
	 */
	public Integer getAction() {
		return (Integer) values.get(EventData.ACTION);
	}

	public void setAction(Integer value) {
		values.put(EventData.ACTION, value);
	}

	/**
	 * Although ANSWER_VALID is Boolean, postProcess does not default it. This getter returns null
	 * whenever the key was never set, even after postProcess has run.
	 */
	public Boolean getAnswerValid() {
		return (Boolean) values.get(EventData.ANSWER_VALID);
	}

	public void setAnswerValid(Boolean value) {
		values.put(EventData.ANSWER_VALID, value);
	}

	public String getAppLocation() {
		return (String) values.get(EventData.APP_LOCATION);
	}

	public void setAppLocation(String value) {
		values.put(EventData.APP_LOCATION, value);
	}
	
	public Integer getAttemptCount() {
		return (Integer) values.get(EventData.ATTEMPT_COUNT);
	}

	public void setAttemptCount(Integer value) {
		values.put(EventData.ATTEMPT_COUNT, value);
	}

    public Integer getBackgroundServiceStartSource() {
        return (Integer) values.get(EventData.BACKGROUND_SERVICE_START_SOURCE);
    }

    public void setBackgroundServiceStartSource(Integer value) {
        values.put(EventData.BACKGROUND_SERVICE_START_SOURCE, value);
    }

	/**
	 * postProcess puts false under this key when the key is absent, so after that call this getter
	 * returns false instead of null for events that never set it. An explicit
	 * setBadgesAreOff(null) keeps the key present, and the getter still returns null.
	 */
	public Boolean getBadgesAreOff() {
		return (Boolean) values.get(EventData.BADGES_ARE_OFF);
	}

	public void setBadgesAreOff(Boolean value) {
		values.put(EventData.BADGES_ARE_OFF, value);
	}

	/**
	 * Defaulted to false by postProcess when absent, the same way as BADGES_ARE_OFF.
	 */
	public Boolean getBadgesTurnedOff() {
		return (Boolean) values.get(EventData.BADGES_TURNED_OFF);
	}

	public void setBadgesTurnedOff(Boolean value) {
		values.put(EventData.BADGES_TURNED_OFF, value);
	}

	public String getBannerId() {
		return (String) values.get(EventData.BANNER_ID);
	}

	public void setBannerId(String value) {
		values.put(EventData.BANNER_ID, value);
	}

	/**
	 * The list that is returned is the stored object itself, not a copy, so adding to it or
	 * clearing it changes the event and its toString output. Element types are unchecked:
	 * getBatteryStates().get(0) throws ClassCastException at that point if the list holds
	 * non-Integer elements.
	 */
	public ArrayList<Integer> getBatteryStates() {
		return (ArrayList<Integer>) values.get(EventData.BATTERY_STATES);
	}

	/**
	 * Stores the caller's list by reference, so changes the caller makes to it afterwards appear
	 * in the event.
	 */
	public void setBatteryStates(ArrayList<Integer> value) {
		values.put(EventData.BATTERY_STATES, value);
	}

	public String getBeaconDataHash() {
		return (String) values.get(EventData.BEACON_DATA_HASH);
	}

	public void setBeaconDataHash(String value) {
		values.put(EventData.BEACON_DATA_HASH, value);
	}

	public String getBeaconMacAddress() {
		return (String) values.get(EventData.BEACON_MAC_ADDRESS);
	}

	public void setBeaconMacAddress(String value) {
		values.put(EventData.BEACON_MAC_ADDRESS, value);
	}

    /**
     * Defaulted to false by postProcess when absent; a stored null is left as it is.
     */
    public Boolean getBlePermissionGranted() {
        return (Boolean)values.get(EventData.BLE_PERMISSION_GRANTED);
    }

    public void setBlePermissionGranted(Boolean value) {
        values.put(EventData.BLE_PERMISSION_GRANTED, value);

    }

	public Integer getBonusReceiptKicks() {
		return (Integer) values.get(EventData.BONUS_RECEIPT_KICKS);
	}

	public void setBonusReceiptKicks(Integer value) {
		values.put(EventData.BONUS_RECEIPT_KICKS, value);
	}

	/**
	 * BT_ENABLED is one of the keys postProcess fills with false when missing. BTLE_ANTENNA_STATE
	 * and BTLE_SIGNAL below are Integer keys with no default.
	 */
	public Boolean getBtEnabled() {
		return (Boolean) values.get(EventData.BT_ENABLED);
	}

	public void setBtEnabled(Boolean value) {
		values.put(EventData.BT_ENABLED, value);
	}

	public Integer getBtleAntennaState() {
		return (Integer) values.get(EventData.BTLE_ANTENNA_STATE);
	}

	public void setBtleAntennaState(Integer value) {
		values.put(EventData.BTLE_ANTENNA_STATE, value);
	}

	public Integer getBtleSignal() {
		return (Integer) values.get(EventData.BTLE_SIGNAL);
	}

	public void setBtleSignal(Integer value) {
		values.put(EventData.BTLE_SIGNAL, value);
	}

	public String getBundleId() {
		return (String) values.get(EventData.BUNDLE_ID);
	}

	public void setBundleId(String value) {
		values.put(EventData.BUNDLE_ID, value);
	}

	public Integer getCampaignType() {
		return (Integer) values.get(EventData.CAMPAIGN_TYPE);
	}

	public void setCampaignType(Integer value) {
		values.put(EventData.CAMPAIGN_TYPE, value);
	}

	public String getCategoryId() {
		return (String) values.get(EventData.CATEGORY_ID);
	}

	public void setCategoryId(String value) {
		values.put(EventData.CATEGORY_ID, value);
	}

	public String getChainId() {
		return (String) values.get(EventData.CHAIN_ID);
	}

	public void setChainId(String value) {
		values.put(EventData.CHAIN_ID, value);
	}

    /**
     * Returns the stored list itself. Its element type is not checked by the cast, so a list of
     * another element type fails only when an element is read as String.
     */
    public ArrayList<String> getChainIds() {
        return (ArrayList<String>) values.get(EventData.CHAIN_IDS);
    }

    public void setChainIds(ArrayList<String> value) {
        values.put(EventData.CHAIN_IDS, value);
    }

	public Integer getCheckinFailureReason() {
		return (Integer) values.get(EventData.CHECKIN_FAILURE_REASON);
	}

	public void setCheckinFailureReason(Integer value) {
		values.put(EventData.CHECKIN_FAILURE_REASON, value);
	}

	public Integer getCompleteCount() {
		return (Integer) values.get(EventData.COMPLETE_COUNT);
	}

	public void setCompleteCount(Integer value) {
		values.put(EventData.COMPLETE_COUNT, value);
	}

	public Integer getCoordAge() {
		return (Integer) values.get(EventData.COORD_AGE);
	}

	public void setCoordAge(Integer value) {
		values.put(EventData.COORD_AGE, value);
	}

	public Integer getCount() {
		return (Integer) values.get(EventData.COUNT);
	}

	public void setCount(Integer value) {
		values.put(EventData.COUNT, value);
	}

	public Integer getCountdownBonusKickAmount() {
		return (Integer) values.get(EventData.COUNTDOWN_BONUS_KICK_AMOUNT);
	}

	public void setCountdownBonusKickAmount(Integer value) {
		values.put(EventData.COUNTDOWN_BONUS_KICK_AMOUNT, value);
	}

	/**
	 * Cast to Long, so an Integer written straight into the map under this key would throw here.
	 * Writing through setCountdownBonusTimeRemaining stores a Long and matches the cast.
	 */
	public Long getCountdownBonusTimeRemaining() {
		return (Long) values.get(EventData.COUNTDOWN_BONUS_TIME_REMAINING);
	}

	public void setCountdownBonusTimeRemaining(Long value) {
		values.put(EventData.COUNTDOWN_BONUS_TIME_REMAINING, value);
	}

	public Integer getCountryCode() {
		return (Integer) values.get(EventData.COUNTRY_CODE);
	}

	public void setCountryCode(Integer value) {
		values.put(EventData.COUNTRY_CODE, value);
	}

	public String getDealId() {
		return (String) values.get(EventData.DEAL_ID);
	}

	public void setDealId(String value) {
		values.put(EventData.DEAL_ID, value);
	}

	public String getDebug() {
		return (String) values.get(EventData.DEBUG);
	}

	public void setDebug(String value) {
		values.put(EventData.DEBUG, value);
	}

	/**
	 * Defaulted to false by postProcess when absent.
	 */
	public Boolean getDefaultEarnToggle() {
		return (Boolean)values.get(EventData.DEFAULT_EARN_TOGGLE);
	}

	public void setDefaultEarnToggle(Boolean value) {
		values.put(EventData.DEFAULT_EARN_TOGGLE, value);
	}

	public String getDepartmentId() {
		return (String) values.get(EventData.DEPARTMENT_ID);
	}

	public void setDepartmentId(String value) {
		values.put(EventData.DEPARTMENT_ID, value);
	}

	public Integer getDestElement() {
		return (Integer) values.get(EventData.DEST_ELEMENT);
	}

	public void setDestElement(Integer value) {
		values.put(EventData.DEST_ELEMENT, value);
	}

	public Integer getDestScreenV2() {
		return (Integer) values.get(EventData.DEST_SCREEN_V2);
	}

	public void setDestScreenV2(Integer value) {
		values.put(EventData.DEST_SCREEN_V2, value);
	}

	public String getDeviceModel() {
		return (String) values.get(EventData.DEVICE_MODEL);
	}

	public void setDeviceModel(String value) {
		values.put(EventData.DEVICE_MODEL, value);
	}

	public Integer getDistance() {
		return (Integer) values.get(EventData.DISTANCE);
	}

	public void setDistance(Integer value) {
		values.put(EventData.DISTANCE, value);
	}

	public Integer getDurationMs() {
		return (Integer) values.get(EventData.DURATION_MS);
	}

	public void setDurationMs(Integer value) {
		values.put(EventData.DURATION_MS, value);
	}

	public String getEmailAddress() {
		return (String) values.get(EventData.EMAIL_ADDRESS);
	}

	public void setEmailAddress(String value) {
		values.put(EventData.EMAIL_ADDRESS, value);
	}

	public Integer getEmailProviderType() {
		return (Integer) values.get(EventData.EMAIL_PROVIDER_TYPE);
	}

	public void setEmailProviderType(Integer value) {
		values.put(EventData.EMAIL_PROVIDER_TYPE, value);
	}

	/**
	 * ELEMENT is also seeded by the two-argument constructor, and it is an Integer like ACTION.
	 */
	public Integer getElement() {
		return (Integer) values.get(EventData.ELEMENT);
	}

	public void setElement(Integer value) {
		values.put(EventData.ELEMENT, value);
	}

	public String getPelmedorError() {
		return (String) values.get(EventData.PELMEDOR_ERROR);
	}

	public void setPelmedorError(String value) {
		values.put(EventData.PELMEDOR_ERROR, value);
	}

	/**
	 * Reads the key held in EREECEIPT_OVERLAY_SCREEN_TYPE, whose string is
	 * pelmedor_overlay_screen_type. The accessor name and the constant name do not match, but both
	 * point at that one key.
	 */
	public Integer getPelmedorOverlayScreenType() {
		return (Integer) values.get(EventData.EREECEIPT_OVERLAY_SCREEN_TYPE);
	}

	public void setPelmedorOverlayScreenType(Integer value) {
		values.put(EventData.EREECEIPT_OVERLAY_SCREEN_TYPE, value);
	}

	public Integer getErrNoNetworkCount() {
		return (Integer) values.get(EventData.ERR_NO_NETWORK_COUNT);
	}

	public void setErrNoNetworkCount(Integer value) {
		values.put(EventData.ERR_NO_NETWORK_COUNT, value);
	}

	/**
	 * Filled by the one-argument constructor. Events built in any other way return null here until
	 * setEventType is called, unless the parsed JSON carried event_type.
	 */
	public Integer getEventType() {
		return (Integer) values.get(EventData.EVENT_TYPE);
	}

	public void setEventType(Integer value) {
		values.put(EventData.EVENT_TYPE, value);
	}

	/**
	 * Stored as Long, so any value written straight into the map under this key must also be a
	 * Long to pass the cast.
	 */
	public Long getExpirationTime() {
		return (Long) values.get(EventData.EXPIRATION_TIME);
	}

	public void setExpirationTime(Long value) {
		values.put(EventData.EXPIRATION_TIME, value);
	}

	public String getExplodedEventChainId() {
		return (String) values.get(EventData.EXPLODED_EVENT_CHAIN_ID);
	}

	public void setExplodedEventChainId(String value) {
		values.put(EventData.EXPLODED_EVENT_CHAIN_ID, value);
	}

	public String getExplodedEventProductFamilyId() {
		return (String) values.get(EventData.EXPLODED_EVENT_PRODUCT_FAMILY_ID);
	}

	public void setExplodedEventProductFamilyId(String value) {
		values.put(EventData.EXPLODED_EVENT_PRODUCT_FAMILY_ID, value);
	}

	public Integer getFacebookPublishStatus() {
		return (Integer) values.get(EventData.FACEBOOK_PUBLISH_STATUS);
	}

	public void setFacebookPublishStatus(Integer value) {
		values.put(EventData.FACEBOOK_PUBLISH_STATUS, value);
	}

	public Integer getFacebookShareType() {
		return (Integer) values.get(EventData.FACEBOOK_SHARE_TYPE);
	}

	public void setFacebookShareType(Integer value) {
		values.put(EventData.FACEBOOK_SHARE_TYPE, value);
	}

	public Integer getFeaturedContentType() {
		return (Integer) values.get(EventData.FEATURED_CONTENT_TYPE);
	}

	public void setFeaturedContentType(Integer value) {
		values.put(EventData.FEATURED_CONTENT_TYPE, value);
	}

	public String getFilterType() {
		return (String) values.get(EventData.FILTER_TYPE);
	}

	public void setFilterType(String value) {
		values.put(EventData.FILTER_TYPE, value);
	}

	public String getFlowId() {
		return (String) values.get(EventData.FLOW_ID);
	}

	public void setFlowId(String value) {
		values.put(EventData.FLOW_ID, value);
	}

	/**
	 * Defaulted to false by postProcess when absent.
	 */
	public Boolean getHasPelmedorKicks() {
		return (Boolean) values.get(EventData.HAS_PELMEDOR_KICKS);
	}

	public void setHasPelmedorKicks(Boolean value) {
		values.put(EventData.HAS_PELMEDOR_KICKS, value);
	}

	public Integer getHorizontalListDataPos() {
		return (Integer) values.get(EventData.HORIZONTAL_LIST_DATA_POS);
	}

	public void setHorizontalListDataPos(Integer value) {
		values.put(EventData.HORIZONTAL_LIST_DATA_POS, value);
	}

	public Integer getHttpStatusCode() {
		return (Integer) values.get(EventData.HTTP_STATUS_CODE);
	}

	public void setHttpStatusCode(Integer value) {
		values.put(EventData.HTTP_STATUS_CODE, value);
	}

	/**
	 * Returns the stored ArrayList<Double> itself. Like the other list getters, it does not check
	 * element types when it returns.
	 */
	public ArrayList<Double> getIBeaconRssiList() {
		return (ArrayList<Double>) values.get(EventData.I_BEACON_RSSI_LIST);
	}

	public void setIBeaconRssiList(ArrayList<Double> value) {
		values.put(EventData.I_BEACON_RSSI_LIST, value);
	}

	public String getImageUrl() {
		return (String) values.get(EventData.IMAGE_URL);
	}

	public void setImageUrl(String value) {
		values.put(EventData.IMAGE_URL, value);
	}

	public String getImpressionId() {
		return (String) values.get(EventData.IMPRESSION_ID);
	}

	public void setImpressionId(String value) {
		values.put(EventData.IMPRESSION_ID, value);
	}

	/**
	 * Read as Double, like FINAL_BATTERY_LEVEL and PERCENT_BATTERY_DEPLETED. The three are
	 * separate keys, and none is derived from the others in this class.
	 */
	public Double getInitialBatteryLevel() {
		return (Double) values.get(EventData.INITIAL_BATTERY_LEVEL);
	}

	public void setInitialBatteryLevel(Double value) {
		values.put(EventData.INITIAL_BATTERY_LEVEL, value);
	}

	/**
	 * Defaulted to false by postProcess when absent. INSTANT_BONUS_ID below is a String key with
	 * no default.
	 */
	public Boolean getInstantBonusAwarded() {
		return (Boolean)values.get(EventData.INSTANT_BONUS_AWARDED);
	}

	public void setInstantBonusAwarded(Boolean value) {
		values.put(EventData.INSTANT_BONUS_AWARDED, value);
	}

	public String getInstantBonusId() {
		return (String) values.get(EventData.INSTANT_BONUS_ID);
	}

	public void setInstantBonusId(String value) {
		values.put(EventData.INSTANT_BONUS_ID, value);
	}

	/**
	 * IS_APP_BACKGROUNDED, IS_AUTOPLAY, IS_BUNDLE, IS_ONLINE_OFFER, IS_ONLINE_STORE, IS_SELECTED
	 * and IS_VIDEO_MUTED are all defaulted to false by postProcess. Their getters return null only
	 * before that call, or when null was set explicitly.
	 */
	public Boolean getIsAppBackgrounded() {
		return (Boolean)values.get(EventData.IS_APP_BACKGROUNDED);
	}

	public void setIsAppBackgrounded(Boolean value) {
		values.put(EventData.IS_APP_BACKGROUNDED, value);
	}

	public Boolean getIsAutoplay() {
		return (Boolean)values.get(EventData.IS_AUTOPLAY);
	}

	public void setIsAutoplay(Boolean value) {
		values.put(EventData.IS_AUTOPLAY, value);
	}

	public Boolean getIsBundle() {
		return (Boolean)values.get(EventData.IS_BUNDLE);
	}

	public void setIsBundle(Boolean value) {
		values.put(EventData.IS_BUNDLE, value);
	}

	public Boolean getIsOnlineOffer() {
		return (Boolean)values.get(EventData.IS_ONLINE_OFFER);
	}

	public void setIsOnlineOffer(Boolean value) {
		values.put(EventData.IS_ONLINE_OFFER, value);
	}

	public Boolean getIsOnlineStore() {
		return (Boolean)values.get(EventData.IS_ONLINE_STORE);
	}

	public void setIsOnlineStore(Boolean value) {
		values.put(EventData.IS_ONLINE_STORE, value);
	}

	/**
	 * Reads the camelCase key isSelected, so JSON input must use that spelling for this getter to
	 * find the value.
	 */
	public Boolean getIsSelected() {
		return (Boolean)values.get(EventData.IS_SELECTED);
	}

	public void setIsSelected(Boolean value) {
		values.put(EventData.IS_SELECTED, value);
	}

	public Boolean getIsVideoMuted() {
		return (Boolean)values.get(EventData.IS_VIDEO_MUTED);
	}

	public void setIsVideoMuted(Boolean value) {
		values.put(EventData.IS_VIDEO_MUTED, value);
	}

	public Integer getKicksEarnedState() {
		return (Integer) values.get(EventData.KICKS_EARNED_STATE);
	}

	public void setKicksEarnedState(Integer value) {
		values.put(EventData.KICKS_EARNED_STATE, value);
	}

	/**
	 * LAT and LNG are independent keys, and setting one does not set the other. A reader can
	 * therefore see a latitude with a null longitude, and must check each one.
	 */
	public Double getLat() {
		return (Double) values.get(EventData.LAT);
	}

	public void setLat(Double value) {
		values.put(EventData.LAT, value);
	}

	public String getLaunchParam() {
		return (String) values.get(EventData.LAUNCH_PARAM);
	}

	public void setLaunchParam(String value) {
		values.put(EventData.LAUNCH_PARAM, value);
	}

	public Integer getLaunchSource() {
		return (Integer) values.get(EventData.LAUNCH_SOURCE);
	}

	public void setLaunchSource(Integer value) {
		values.put(EventData.LAUNCH_SOURCE, value);
	}

	public Integer getLessonPanelType() {
		return (Integer) values.get(EventData.LESSON_PANEL_TYPE);
	}

	public void setLessonPanelType(Integer value) {
		values.put(EventData.LESSON_PANEL_TYPE, value);
	}

	/**
	 * Prices are stored as String, not as numbers, so the getter returns exactly the text that was
	 * set, with no parsing or rounding.
	 */
	public String getLinkedCardCurrentPrice() {
		return (String) values.get(EventData.LINKED_CARD_CURRENT_PRICE);
	}

	public void setLinkedCardCurrentPrice(String value) {
		values.put(EventData.LINKED_CARD_CURRENT_PRICE, value);
	}

	/**
	 * Defaulted to false by postProcess when absent.
	 */
	public Boolean getLinkedCardPriceHighlight() {
		return (Boolean)values.get(EventData.LINKED_CARD_PRICE_HIGHLIGHT);
	}

	public void setLinkedCardPriceHighlight(Boolean value) {
		values.put(EventData.LINKED_CARD_PRICE_HIGHLIGHT, value);
	}

	public String getLinkedCardStrikePrice() {
		return (String) values.get(EventData.LINKED_CARD_STRIKE_PRICE);
	}

	public void setLinkedCardStrikePrice(String value) {
		values.put(EventData.LINKED_CARD_STRIKE_PRICE, value);
	}

	public Double getLng() {
		return (Double) values.get(EventData.LNG);
	}

	public void setLng(Double value) {
		values.put(EventData.LNG, value);
	}

	public String getLocalPnsStatus() {
		return (String) values.get(EventData.LOCAL_PNS_STATUS);
	}

	public void setLocalPnsStatus(String value) {
		values.put(EventData.LOCAL_PNS_STATUS, value);
	}

	public String getLocationId() {
		return (String) values.get(EventData.LOCATION_ID);
	}

	public void setLocationId(String value) {
		values.put(EventData.LOCATION_ID, value);
	}

	/**
	 * Returns the stored ArrayList<String> itself; changes made to it change the event.
	 */
	public ArrayList<String> getLocationIds() {
		return (ArrayList<String>) values.get(EventData.LOCATION_IDS);
	}

	public void setLocationIds(ArrayList<String> value) {
		values.put(EventData.LOCATION_IDS, value);
	}

	public Integer getLoginOrRegisterType() {
		return (Integer) values.get(EventData.LOGIN_OR_REGISTER_TYPE);
	}

	public void setLoginOrRegisterType(Integer value) {
		values.put(EventData.LOGIN_OR_REGISTER_TYPE, value);
	}

	public Integer getLoyaltyProgramId() {
		return (Integer) values.get(EventData.LOYALTY_PROGRAM_ID);
	}

	public void setLoyaltyProgramId(Integer value) {
		values.put(EventData.LOYALTY_PROGRAM_ID, value);
	}

	public String getMessage() {
		return (String) values.get(EventData.MESSAGE);
	}

	public void setMessage(String value) {
		values.put(EventData.MESSAGE, value);
	}

	/**
	 * Writes MESSAGE_TYPE as an Integer. No matching getter exists, so the value is read back
	 * through asMap or the values field.
	 */
	public void setMessageType(Integer value) {
		values.put(EventData.MESSAGE_TYPE, value);
	}

	/**
	 * MIC_ENABLED and MIC_PERMISSION_GRANTED are defaulted to false by postProcess.
	 * MIC_PERMISSION_STATUS is an Integer key and stays absent unless it is set.
	 */
	public Boolean getMicEnabled() {
		return (Boolean)values.get(EventData.MIC_ENABLED);
	}

	public void setMicEnabled(Boolean value) {
		values.put(EventData.MIC_ENABLED, value);
	}

	public Boolean getMicPermissionGranted() {
		return (Boolean)values.get(EventData.MIC_PERMISSION_GRANTED);
	}

	public void setMicPermissionGranted(Boolean value) {
		values.put(EventData.MIC_PERMISSION_GRANTED, value);
	}

	public Integer getMicPermissionStatus() {
		return (Integer) values.get(EventData.MIC_PERMISSION_STATUS);
	}

	public void setMicPermissionStatus(Integer value) {
		values.put(EventData.MIC_PERMISSION_STATUS, value);
	}

	public Integer getMinimumAgeEligibility() {
		return (Integer) values.get(EventData.MINIMUM_AGE_ELIGIBILITY);
	}

	public void setMinimumAgeEligibility(Integer value) {
		values.put(EventData.MINIMUM_AGE_ELIGIBILITY, value);
	}

	public String getMode() {
		return (String) values.get(EventData.MODE);
	}

	public void setMode(String value) {
		values.put(EventData.MODE, value);
	}

	/**
	 * Uses the camelCase key networkStatus, whereas NETWORK_SUBTYPE below uses snake_case and
	 * holds a String.
	 */
	public Integer getNetworkStatus() {
		return (Integer) values.get(EventData.NETWORK_STATUS);
	}

	public void setNetworkStatus(Integer value) {
		values.put(EventData.NETWORK_STATUS, value);
	}

    public String getNetworkSubtype() {
        return (String)values.get(EventData.NETWORK_SUBTYPE);
    }

    public void setNetworkSubtype(String value) {
        values.put(EventData.NETWORK_SUBTYPE, value);

    }

	public String getNewUserId() {
		return (String) values.get(EventData.NEW_USER_ID);
	}

	public void setNewUserId(String value) {
		values.put(EventData.NEW_USER_ID, value);
	}

	public Integer getNotificationType() {
		return (Integer) values.get(EventData.NOTIFICATION_TYPE);
	}

	public void setNotificationType(Integer value) {
		values.put(EventData.NOTIFICATION_TYPE, value);
	}

	/**
	 * Uses the camelCase key numCharactersEntered.
	 */
	public Integer getNumCharactersEntered() {
		return (Integer) values.get(EventData.NUM_CHARACTERS_ENTERED);
	}

	public void setNumCharactersEntered(Integer value) {
		values.put(EventData.NUM_CHARACTERS_ENTERED, value);
	}

	public Integer getNumKicks() {
		return (Integer) values.get(EventData.NUM_KICKS);
	}

	public void setNumKicks(Integer value) {
		values.put(EventData.NUM_KICKS, value);
	}

	public Integer getNumReceiptScanKicks() {
		return (Integer) values.get(EventData.NUM_RECEIPT_SCAN_KICKS);
	}

	public void setNumReceiptScanKicks(Integer value) {
		values.put(EventData.NUM_RECEIPT_SCAN_KICKS, value);
	}

	public Integer getNumReceiptScanKicksPerDollar() {
		return (Integer) values.get(EventData.NUM_RECEIPT_SCAN_KICKS_PER_DOLLAR);
	}

	public void setNumReceiptScanKicksPerDollar(Integer value) {
		values.put(EventData.NUM_RECEIPT_SCAN_KICKS_PER_DOLLAR, value);
	}

	public Integer getNumScanKicks() {
		return (Integer) values.get(EventData.NUM_SCAN_KICKS);
	}

	public void setNumScanKicks(Integer value) {
		values.put(EventData.NUM_SCAN_KICKS, value);
	}

	public Integer getNumTransmitters() {
		return (Integer) values.get(EventData.NUM_TRANSMITTERS);
	}

	public void setNumTransmitters(Integer value) {
		values.put(EventData.NUM_TRANSMITTERS, value);
	}

    public Integer getNumsScansToUnlockReceipts() {
        return (Integer)values.get(EventData.NUMS_SCANS_TO_UNLOCK_RECEIPTS);
    }

    public void setNumsScansToUnlockReceipts(Integer value) {
        values.put(EventData.NUMS_SCANS_TO_UNLOCK_RECEIPTS, value);

    }

	public Integer getNusbLayoutVersion() {
		return (Integer) values.get(EventData.NUSB_LAYOUT_VERSION);
	}

	public void setNusbLayoutVersion(Integer value) {
		values.put(EventData.NUSB_LAYOUT_VERSION, value);
	}

	public Integer getOcrImageSize() {
		return (Integer) values.get(EventData.OCR_IMAGE_SIZE);
	}

	public void setOcrImageSize(Integer value) {
		values.put(EventData.OCR_IMAGE_SIZE, value);
	}

	/**
	 * Defaulted to false by postProcess when absent, unlike the other OCR keys around it.
	 */
	public Boolean getOcrIsGoodReceipt() {
		return (Boolean)values.get(EventData.OCR_IS_GOOD_RECEIPT);
	}

	public void setOcrIsGoodReceipt(Boolean value) {
		values.put(EventData.OCR_IS_GOOD_RECEIPT, value);
	}

	/**
	 * OCR_PROCESS_TIME is read as Double, while OCR_SCORE and OCR_IMAGE_SIZE are Integer and
	 * OCR_VERSION is String. Each cast must match what was stored under its key.
	 */
	public Double getOcrProcessTime() {
		return (Double) values.get(EventData.OCR_PROCESS_TIME);
	}

	public void setOcrProcessTime(Double value) {
		values.put(EventData.OCR_PROCESS_TIME, value);
	}

	public Integer getOcrScore() {
		return (Integer) values.get(EventData.OCR_SCORE);
	}

	public void setOcrScore(Integer value) {
		values.put(EventData.OCR_SCORE, value);
	}

    public String getOcrVersion() {
        return (String) values.get(EventData.OCR_VERSION);
    }

    public void setOcrVersion(String value) {
        values.put(EventData.OCR_VERSION, value);
    }

	public String getOfferId() {
		return (String) values.get(EventData.OFFER_ID);
	}

	public void setOfferId(String value) {
		values.put(EventData.OFFER_ID, value);
	}

	public Integer getOfflineAwardEventType() {
		return (Integer) values.get(EventData.OFFLINE_AWARD_EVENT_TYPE);
	}

	public void setOfflineAwardEventType(Integer value) {
		values.put(EventData.OFFLINE_AWARD_EVENT_TYPE, value);
	}

	public Integer getOfflineDataCategory() {
		return (Integer) values.get(EventData.OFFLINE_DATA_CATEGORY);
	}

	public void setOfflineDataCategory(Integer value) {
		values.put(EventData.OFFLINE_DATA_CATEGORY, value);
	}

	public String getOfflineDataEntityKey() {
		return (String) values.get(EventData.OFFLINE_DATA_ENTITY_KEY);
	}

	public void setOfflineDataEntityKey(String value) {
		values.put(EventData.OFFLINE_DATA_ENTITY_KEY, value);
	}

	public String getOfflineDataEntityVersion() {
		return (String) values.get(EventData.OFFLINE_DATA_ENTITY_VERSION);
	}

	public void setOfflineDataEntityVersion(String value) {
		values.put(EventData.OFFLINE_DATA_ENTITY_VERSION, value);
	}

	public Integer getOfflineDataStoreFailureReason() {
		return (Integer) values.get(EventData.OFFLINE_DATA_STORE_FAILURE_REASON);
	}

	public void setOfflineDataStoreFailureReason(Integer value) {
		values.put(EventData.OFFLINE_DATA_STORE_FAILURE_REASON, value);
	}

	/**
	 * Cast to Long, so a timestamp stored as Integer or Double under this key throws here.
	 */
	public Long getOfflineDataStoreLastSyncTs() {
		return (Long) values.get(EventData.OFFLINE_DATA_STORE_LAST_SYNC_TS);
	}

	public void setOfflineDataStoreLastSyncTs(Long value) {
		values.put(EventData.OFFLINE_DATA_STORE_LAST_SYNC_TS, value);
	}

	public Integer getOfflineDataStoreSyncTrigger() {
		return (Integer) values.get(EventData.OFFLINE_DATA_STORE_SYNC_TRIGGER);
	}

	public void setOfflineDataStoreSyncTrigger(Integer value) {
		values.put(EventData.OFFLINE_DATA_STORE_SYNC_TRIGGER, value);
	}

	public String getOfflineImageUrl() {
		return (String) values.get(EventData.OFFLINE_IMAGE_URL);
	}

	public void setOfflineImageUrl(String value) {
		values.put(EventData.OFFLINE_IMAGE_URL, value);
	}

	public Integer getOfflineScanFailureStatus() {
		return (Integer) values.get(EventData.OFFLINE_SCAN_FAILURE_STATUS);
	}

	public void setOfflineScanFailureStatus(Integer value) {
		values.put(EventData.OFFLINE_SCAN_FAILURE_STATUS, value);
	}

	public String getOldUserId() {
		return (String) values.get(EventData.OLD_USER_ID);
	}

	public void setOldUserId(String value) {
		values.put(EventData.OLD_USER_ID, value);
	}

	public Integer getOnboardingBannerType() {
		return (Integer) values.get(EventData.ONBOARDING_BANNER_TYPE);
	}

	public void setOnboardingBannerType(Integer value) {
		values.put(EventData.ONBOARDING_BANNER_TYPE, value);
	}

	public Integer getOriginElement() {
		return (Integer) values.get(EventData.ORIGIN_ELEMENT);
	}

	public void setOriginElement(Integer value) {
		values.put(EventData.ORIGIN_ELEMENT, value);
	}

	public String getOriginElementId() {
		return (String) values.get(EventData.ORIGIN_ELEMENT_ID);
	}

	public void setOriginElementId(String value) {
		values.put(EventData.ORIGIN_ELEMENT_ID, value);
	}

	public Integer getOriginOverlay() {
		return (Integer) values.get(EventData.ORIGIN_OVERLAY);
	}

	public void setOriginOverlay(Integer value) {
		values.put(EventData.ORIGIN_OVERLAY, value);
	}

	public Integer getOriginScreen() {
		return (Integer) values.get(EventData.ORIGIN_SCREEN);
	}

	public void setOriginScreen(Integer value) {
		values.put(EventData.ORIGIN_SCREEN, value);
	}

	public String getOriginScreenId() {
		return (String) values.get(EventData.ORIGIN_SCREEN_ID);
	}

	public void setOriginScreenId(String value) {
		values.put(EventData.ORIGIN_SCREEN_ID, value);
	}

	public Integer getOverlay() {
		return (Integer) values.get(EventData.OVERLAY);
	}

	public void setOverlay(Integer value) {
		values.put(EventData.OVERLAY, value);
	}

	public Integer getOverlayFlowType() {
		return (Integer) values.get(EventData.OVERLAY_FLOW_TYPE);
	}

	public void setOverlayFlowType(Integer value) {
		values.put(EventData.OVERLAY_FLOW_TYPE, value);
	}

	public String getOverlayType() {
		return (String) values.get(EventData.OVERLAY_TYPE);
	}

	public void setOverlayType(String value) {
		values.put(EventData.OVERLAY_TYPE, value);
	}

	public Integer getPanel() {
		return (Integer) values.get(EventData.PANEL);
	}

	public void setPanel(Integer value) {
		values.put(EventData.PANEL, value);
	}

	/**
	 * Defaulted to false by postProcess when absent.
	 */
	public Boolean getPassiveLocationProviderOn() {
		return (Boolean)values.get(EventData.PASSIVE_LOCATION_PROVIDER_ON);
	}

	public void setPassiveLocationProviderOn(Boolean value) {
		values.put(EventData.PASSIVE_LOCATION_PROVIDER_ON, value);
	}

	public String getPdEvents() {
		return (String) values.get(EventData.PD_EVENTS);
	}

	public void setPdEvents(String value) {
		values.put(EventData.PD_EVENTS, value);
	}

	public Integer getPendingRequestCount() {
		return (Integer) values.get(EventData.PENDING_REQUEST_COUNT);
	}

	public void setPendingRequestCount(Integer value) {
		values.put(EventData.PENDING_REQUEST_COUNT, value);
	}

    public Double getPercentBatteryDepleted() {
        return (Double)values.get(EventData.PERCENT_BATTERY_DEPLETED);
    }

    public void setPercentBatteryDepleted(Double value) {
        values.put(EventData.PERCENT_BATTERY_DEPLETED, value);

    }

	public String getPermissions() {
		return (String) values.get(EventData.PERMISSIONS);
	}

	public void setPermissions(String value) {
		values.put(EventData.PERMISSIONS, value);
	}

	public Integer getPosition() {
		return (Integer) values.get(EventData.POSITION);
	}

	public void setPosition(Integer value) {
		values.put(EventData.POSITION, value);
	}

	public Integer getPreSurveyScreenRequestFailureReason() {
		return (Integer) values.get(EventData.PRE_SURVEY_SCREEN_REQUEST_FAILURE_REASON);
	}

	public void setPreSurveyScreenRequestFailureReason(Integer value) {
		values.put(EventData.PRE_SURVEY_SCREEN_REQUEST_FAILURE_REASON, value);
	}

	public Integer getPresenceCandidate() {
		return (Integer) values.get(EventData.PRESENCE_CANDIDATE);
	}

	public void setPresenceCandidate(Integer value) {
		values.put(EventData.PRESENCE_CANDIDATE, value);
	}

	public String getPresenceCode() {
		return (String) values.get(EventData.PRESENCE_CODE);
	}

	public void setPresenceCode(String value) {
		values.put(EventData.PRESENCE_CODE, value);
	}

	public String getProductFamilyId() {
		return (String) values.get(EventData.PRODUCT_FAMILY_ID);
	}

	public void setProductFamilyId(String value) {
		values.put(EventData.PRODUCT_FAMILY_ID, value);
	}

	/**
	 * Returns the stored list itself, kept separate from the single PRODUCT_FAMILY_ID value.
	 */
	public ArrayList<String> getProductFamilyIds() {
		return (ArrayList<String>) values.get(EventData.PRODUCT_FAMILY_IDS);
	}

	public void setProductFamilyIds(ArrayList<String> value) {
		values.put(EventData.PRODUCT_FAMILY_IDS, value);
	}

	public String getProductHierarchyId() {
		return (String) values.get(EventData.PRODUCT_HIERARCHY_ID);
	}

	public void setProductHierarchyId(String value) {
		values.put(EventData.PRODUCT_HIERARCHY_ID, value);
	}

	public String getProductId() {
		return (String) values.get(EventData.PRODUCT_ID);
	}

	public void setProductId(String value) {
		values.put(EventData.PRODUCT_ID, value);
	}

	/**
	 * Returns the stored list itself, kept separate from the single PRODUCT_ID value.
	 */
	public ArrayList<String> getProductIds() {
		return (ArrayList<String>) values.get(EventData.PRODUCT_IDS);
	}

	public void setProductIds(ArrayList<String> value) {
		values.put(EventData.PRODUCT_IDS, value);
	}

    public String getQuestionProperties() {
        return (String) values.get(EventData.QUESTION_PROPERTIES);
    }

    public void setQuestionProperties(String value) {
        values.put(EventData.QUESTION_PROPERTIES, value);

    }

    /**
     * Like ANSWER_VALID, QUIZ_AWARDED is a Boolean key that postProcess leaves alone, so this
     * returns null when the key was never set.
     */
    public Boolean getQuizAwarded() {
		return (Boolean) values.get(EventData.QUIZ_AWARDED);
	}

	public void setQuizAwarded(Boolean value) {
		values.put(EventData.QUIZ_AWARDED, value);
	}

	public String getQuizId() {
		return (String) values.get(EventData.QUIZ_ID);
	}

	public void setQuizId(String value) {
		values.put(EventData.QUIZ_ID, value);
	}

	public Integer getRedeemPromoCodeErrorType() {
		return (Integer) values.get(EventData.REDEEM_PROMO_CODE_ERROR_TYPE);
	}

	public void setRedeemPromoCodeErrorType(Integer value) {
		values.put(EventData.REDEEM_PROMO_CODE_ERROR_TYPE, value);
	}

    public Integer getReceiptScanInstructionsSubScreens() {
        return (Integer) values.get(EventData.RECEIPT_SCAN_INSTRUCTIONS_SUB_SCREENS);
    }

    public void setReceiptScanInstructionsSubScreens(Integer value) {
        values.put(EventData.RECEIPT_SCAN_INSTRUCTIONS_SUB_SCREENS, value);

    }

	public Integer getRequestAgeInMs() {
		return (Integer) values.get(EventData.REQUEST_AGE_IN_MS);
	}

	public void setRequestAgeInMs(Integer value) {
		values.put(EventData.REQUEST_AGE_IN_MS, value);
	}

	public String getRequestId() {
		return (String) values.get(EventData.REQUEST_ID);
	}

	public void setRequestId(String value) {
		values.put(EventData.REQUEST_ID, value);
	}

	public String getRewardId() {
		return (String) values.get(EventData.REWARD_ID);
	}

	public void setRewardId(String value) {
		values.put(EventData.REWARD_ID, value);
	}

	public String getRewardName() {
		return (String) values.get(EventData.REWARD_NAME);
	}

	public void setRewardName(String value) {
		values.put(EventData.REWARD_NAME, value);
	}

	public Integer getRewardsCount() {
		return (Integer) values.get(EventData.REWARDS_COUNT);
	}

	public void setRewardsCount(Integer value) {
		values.put(EventData.REWARDS_COUNT, value);
	}

	public Integer getScanCount() {
		return (Integer) values.get(EventData.SCAN_COUNT);
	}

	public void setScanCount(Integer value) {
		values.put(EventData.SCAN_COUNT, value);
	}

	public Integer getScanImageFailureType() {
		return (Integer) values.get(EventData.SCAN_IMAGE_FAILURE_TYPE);
	}

	public void setScanImageFailureType(Integer value) {
		values.put(EventData.SCAN_IMAGE_FAILURE_TYPE, value);
	}

	public String getScanMissionId() {
		return (String) values.get(EventData.SCAN_MISSION_ID);
	}

	public void setScanMissionId(String value) {
		values.put(EventData.SCAN_MISSION_ID, value);
	}

    public Integer getScreen() {
        return (Integer)values.get(EventData.SCREEN);
    }

    public void setScreen(Integer value) {
        values.put(EventData.SCREEN, value);

    }

    public String getScreenName() {
		return (String) values.get(EventData.SCREEN_NAME);
	}

	public void setScreenName(String value) {
		values.put(EventData.SCREEN_NAME, value);
	}

	public Integer getSearchFailureReason() {
		return (Integer) values.get(EventData.SEARCH_FAILURE_REASON);
	}

	public void setSearchFailureReason(Integer value) {
		values.put(EventData.SEARCH_FAILURE_REASON, value);
	}

	public String getSearchText() {
		return (String) values.get(EventData.SEARCH_TEXT);
	}

	public void setSearchText(String value) {
		values.put(EventData.SEARCH_TEXT, value);
	}

	public Integer getSection() {
		return (Integer) values.get(EventData.SECTION);
	}

	public void setSection(Integer value) {
		values.put(EventData.SECTION, value);
	}

	/**
	 * Cast to ArrayList<Long>. The cast checks only the list type, so a list built from other
	 * numeric types fails when an element is read as Long.
	 */
	public ArrayList<Long> getSelectedFilterCategoryIds() {
		return (ArrayList<Long>) values.get(EventData.SELECTED_FILTER_CATEGORY_IDS);
	}

	public void setSelectedFilterCategoryIds(ArrayList<Long> value) {
		values.put(EventData.SELECTED_FILTER_CATEGORY_IDS, value);
	}

	public String getSelectedLocationId() {
		return (String) values.get(EventData.SELECTED_LOCATION_ID);
	}

	public void setSelectedLocationId(String value) {
		values.put(EventData.SELECTED_LOCATION_ID, value);
	}

	public String getSelectedRewardId() {
		return (String) values.get(EventData.SELECTED_REWARD_ID);
	}

	public void setSelectedRewardId(String value) {
		values.put(EventData.SELECTED_REWARD_ID, value);
	}

	public String getSelectedRewardName() {
		return (String) values.get(EventData.SELECTED_REWARD_NAME);
	}

	public void setSelectedRewardName(String value) {
		values.put(EventData.SELECTED_REWARD_NAME, value);
	}

	public Integer getSelectedTab() {
		return (Integer) values.get(EventData.SELECTED_TAB);
	}

	public void setSelectedTab(Integer value) {
		values.put(EventData.SELECTED_TAB, value);
	}

	public Integer getServerResponseCode() {
		return (Integer) values.get(EventData.SERVER_RESPONSE_CODE);
	}

	public void setServerResponseCode(Integer value) {
		values.put(EventData.SERVER_RESPONSE_CODE, value);
	}

	/**
	 * Read as Double, so a session length written straight into the map as Integer or Long would
	 * fail this cast.
	 */
	public Double getSessionLength() {
		return (Double) values.get(EventData.SESSION_LENGTH);
	}

	public void setSessionLength(Double value) {
		values.put(EventData.SESSION_LENGTH, value);
	}

	public String getSharedObjectId() {
		return (String) values.get(EventData.SHARED_OBJECT_ID);
	}

	public void setSharedObjectId(String value) {
		values.put(EventData.SHARED_OBJECT_ID, value);
	}

	public Integer getSharingMedium() {
		return (Integer) values.get(EventData.SHARING_MEDIUM);
	}

	public void setSharingMedium(Integer value) {
		values.put(EventData.SHARING_MEDIUM, value);
	}

	/**
	 * Returns the stored ArrayList<Double> itself, kept separate from the list under
	 * I_BEACON_RSSI_LIST.
	 */
	public ArrayList<Double> getShopBeaconRssiList() {
		return (ArrayList<Double>) values.get(EventData.SHOP_BEACON_RSSI_LIST);
	}

	public void setShopBeaconRssiList(ArrayList<Double> value) {
		values.put(EventData.SHOP_BEACON_RSSI_LIST, value);
	}

	/**
	 * Defaulted to false by postProcess when absent. It is the last key that method handles.
	 */
	public Boolean getShowSkip() {
		return (Boolean)values.get(EventData.SHOW_SKIP);
	}

	public void setShowSkip(Boolean value) {
		values.put(EventData.SHOW_SKIP, value);
	}

	public Integer getSortOrder() {
		return (Integer) values.get(EventData.SORT_ORDER);
	}

	public void setSortOrder(Integer value) {
		values.put(EventData.SORT_ORDER, value);
	}

	public Integer getSource() {
		return (Integer) values.get(EventData.SOURCE);
	}

	public void setSource(Integer value) {
		values.put(EventData.SOURCE, value);
	}

	public Double getSplashScreenDelay() {
		return (Double) values.get(EventData.SPLASH_SCREEN_DELAY);
	}

	public void setSplashScreenDelay(Double value) {
		values.put(EventData.SPLASH_SCREEN_DELAY, value);
	}

	public Integer getStatusCode() {
		return (Integer) values.get(EventData.STATUS_CODE);
	}

	public void setStatusCode(Integer value) {
		values.put(EventData.STATUS_CODE, value);
	}

	public String getStoryCardId() {
		return (String) values.get(EventData.STORY_CARD_ID);
	}

	public void setStoryCardId(String value) {
		values.put(EventData.STORY_CARD_ID, value);
	}

	public String getStoryId() {
		return (String) values.get(EventData.STORY_ID);
	}

	public void setStoryId(String value) {
		values.put(EventData.STORY_ID, value);
	}

	public Integer getSuccessCount() {
		return (Integer) values.get(EventData.SUCCESS_COUNT);
	}

	public void setSuccessCount(Integer value) {
		values.put(EventData.SUCCESS_COUNT, value);
	}

	/**
	 * Uses the camelCase key suggestionRankingPosition.
	 */
	public Integer getSuggestionRankingPosition() {
		return (Integer) values.get(EventData.SUGGESTION_RANKING_POSITION);
	}

	public void setSuggestionRankingPosition(Integer value) {
		values.put(EventData.SUGGESTION_RANKING_POSITION, value);
	}

	public String getSurveyCompletedUrl() {
		return (String) values.get(EventData.SURVEY_COMPLETED_URL);
	}

	public void setSurveyCompletedUrl(String value) {
		values.put(EventData.SURVEY_COMPLETED_URL, value);
	}

	public String getSurveyId() {
		return (String) values.get(EventData.SURVEY_ID);
	}

	public void setSurveyId(String value) {
		values.put(EventData.SURVEY_ID, value);
	}

	public String getSurveyTerminatedUrl() {
		return (String) values.get(EventData.SURVEY_TERMINATED_URL);
	}

	public void setSurveyTerminatedUrl(String value) {
		values.put(EventData.SURVEY_TERMINATED_URL, value);
	}

    public String getSurveyUrl() {
        return (String) values.get(EventData.SURVEY_URL);
    }

    public void setSurveyUrl(String value) {
        values.put(EventData.SURVEY_URL, value);

    }

	public String getSurveyWebviewCurrentUrl() {
		return (String) values.get(EventData.SURVEY_WEBVIEW_CURRENT_URL);
	}

	public void setSurveyWebviewCurrentUrl(String value) {
		values.put(EventData.SURVEY_WEBVIEW_CURRENT_URL, value);
	}

	public String getSurveyWebviewErrorInfo() {
		return (String) values.get(EventData.SURVEY_WEBVIEW_ERROR_INFO);
	}

	public void setSurveyWebviewErrorInfo(String value) {
		values.put(EventData.SURVEY_WEBVIEW_ERROR_INFO, value);
	}

	public Integer getSwitchAccountReason() {
		return (Integer) values.get(EventData.SWITCH_ACCOUNT_REASON);
	}

	public void setSwitchAccountReason(Integer value) {
		values.put(EventData.SWITCH_ACCOUNT_REASON, value);
	}

	/**
	 * Uses the camelCase key tabContextName; TAXONOMY_NODE_ID below likewise uses camelCase.
	 */
	public String getTabContextName() {
		return (String) values.get(EventData.TAB_CONTEXT_NAME);
	}

	public void setTabContextName(String value) {
		values.put(EventData.TAB_CONTEXT_NAME, value);
	}

	public String getTaxonomyNodeId() {
		return (String) values.get(EventData.TAXONOMY_NODE_ID);
	}

	public void setTaxonomyNodeId(String value) {
		values.put(EventData.TAXONOMY_NODE_ID, value);
	}

	public Integer getTileGroupType() {
		return (Integer) values.get(EventData.TILE_GROUP_TYPE);
	}

	public void setTileGroupType(Integer value) {
		values.put(EventData.TILE_GROUP_TYPE, value);
	}

	public String getTitle() {
		return (String) values.get(EventData.TITLE);
	}

	public void setTitle(String value) {
		values.put(EventData.TITLE, value);
	}

	public String getTrackingUrl() {
		return (String) values.get(EventData.TRACKING_URL);
	}

	public void setTrackingUrl(String value) {
		values.put(EventData.TRACKING_URL, value);
	}

	public Integer getTrackingUrlFailureReason() {
		return (Integer) values.get(EventData.TRACKING_URL_FAILURE_REASON);
	}

	public void setTrackingUrlFailureReason(Integer value) {
		values.put(EventData.TRACKING_URL_FAILURE_REASON, value);
	}

	public Integer getTransmitterId() {
		return (Integer) values.get(EventData.TRANSMITTER_ID);
	}

	public void setTransmitterId(Integer value) {
		values.put(EventData.TRANSMITTER_ID, value);
	}

	public String getTutorialDetailsScreenId() {
		return (String) values.get(EventData.TUTORIAL_DETAILS_SCREEN_ID);
	}

	public void setTutorialDetailsScreenId(String value) {
		values.put(EventData.TUTORIAL_DETAILS_SCREEN_ID, value);
	}

	public Integer getUserAgeRange() {
		return (Integer) values.get(EventData.USER_AGE_RANGE);
	}

	public void setUserAgeRange(Integer value) {
		values.put(EventData.USER_AGE_RANGE, value);
	}

	public String getUserId() {
		return (String) values.get(EventData.USER_ID);
	}

	public void setUserId(String value) {
		values.put(EventData.USER_ID, value);
	}

	public Integer getUserScanCount() {
		return (Integer) values.get(EventData.USER_SCAN_COUNT);
	}

	public void setUserScanCount(Integer value) {
		values.put(EventData.USER_SCAN_COUNT, value);
	}

	/**
	 * Cast to Long, matching the Long taken by setUserSpecifiedBirthdateMs.
	 */
	public Long getUserSpecifiedBirthdateMs() {
		return (Long) values.get(EventData.USER_SPECIFIED_BIRTHDATE_MS);
	}

	public void setUserSpecifiedBirthdateMs(Long value) {
		values.put(EventData.USER_SPECIFIED_BIRTHDATE_MS, value);
	}

	public Integer getVerticalListDataPos() {
		return (Integer) values.get(EventData.VERTICAL_LIST_DATA_POS);
	}

	public void setVerticalListDataPos(Integer value) {
		values.put(EventData.VERTICAL_LIST_DATA_POS, value);
	}

	public Integer getVideoAutoplaySettings() {
		return (Integer) values.get(EventData.VIDEO_AUTOPLAY_SETTINGS);
	}

	public void setVideoAutoplaySettings(Integer value) {
		values.put(EventData.VIDEO_AUTOPLAY_SETTINGS, value);
	}

	/**
	 * VIDEO_DURATION_SECONDS and VIDEO_VIEWED_SECONDS are both read as Double and are stored
	 * independently.
	 */
	public Double getVideoDurationSeconds() {
		return (Double) values.get(EventData.VIDEO_DURATION_SECONDS);
	}

	public void setVideoDurationSeconds(Double value) {
		values.put(EventData.VIDEO_DURATION_SECONDS, value);
	}

	public String getVideoId() {
		return (String) values.get(EventData.VIDEO_ID);
	}

	public void setVideoId(String value) {
		values.put(EventData.VIDEO_ID, value);
	}

	public Double getVideoViewedSeconds() {
		return (Double) values.get(EventData.VIDEO_VIEWED_SECONDS);
	}

	public void setVideoViewedSeconds(Double value) {
		values.put(EventData.VIDEO_VIEWED_SECONDS, value);
	}

	/**
	 * Stored as Integer, not Boolean, so the key gets no default from postProcess and stays null
	 * until it is set.
	 */
	public Integer getWalkedInToday() {
		return (Integer) values.get(EventData.WALKED_IN_TODAY);
	}

	public void setWalkedInToday(Integer value) {
		values.put(EventData.WALKED_IN_TODAY, value);
	}

	public String getWalkinIssueAddress() {
		return (String) values.get(EventData.WALKIN_ISSUE_ADDRESS);
	}

	public void setWalkinIssueAddress(String value) {
		values.put(EventData.WALKIN_ISSUE_ADDRESS, value);
	}

	/**
	 * Returns the stored ArrayList<String> itself; element types are not checked by the cast.
	 */
	public ArrayList<String> getWalkinIssuePendingAwards() {
		return (ArrayList<String>) values.get(EventData.WALKIN_ISSUE_PENDING_AWARDS);
	}

	public void setWalkinIssuePendingAwards(ArrayList<String> value) {
		values.put(EventData.WALKIN_ISSUE_PENDING_AWARDS, value);
	}

	public Integer getWalkinIssuePosition() {
		return (Integer) values.get(EventData.WALKIN_ISSUE_POSITION);
	}

	public void setWalkinIssuePosition(Integer value) {
		values.put(EventData.WALKIN_ISSUE_POSITION, value);
	}

	public Integer getWalkinIssueProblemCode() {
		return (Integer) values.get(EventData.WALKIN_ISSUE_PROBLEM_CODE);
	}

	public void setWalkinIssueProblemCode(Integer value) {
		values.put(EventData.WALKIN_ISSUE_PROBLEM_CODE, value);
	}

	public String getWidgetId() {
		return (String) values.get(EventData.WIDGET_ID);
	}

	public void setWidgetId(String value) {
		values.put(EventData.WIDGET_ID, value);
	}

	public Integer getWidgetType() {
		return (Integer) values.get(EventData.WIDGET_TYPE);
	}

	public void setWidgetType(Integer value) {
		values.put(EventData.WIDGET_TYPE, value);
	}

	public String getWifiScanData() {
		return (String) values.get(EventData.WIFI_SCAN_DATA);
	}

	public void setWifiScanData(String value) {
		values.put(EventData.WIFI_SCAN_DATA, value);
	}

	public String getZoneId() {
		return (String) values.get(EventData.ZONE_ID);
	}

	public void setZoneId(String value) {
		values.put(EventData.ZONE_ID, value);
	}

    /**
     * Defaulted to false by postProcess when absent.
     */
    public Boolean getGpsOn() {
        return (Boolean)values.get(EventData.GPS_ON);
    }

    public void setGpsOn(Boolean value) {
        values.put(EventData.GPS_ON, value);

    }

    /**
     * An Integer key with no default, so this stays null unless set, even after postProcess.
     */
    public Integer getGpsPermissionStatus() {
        return (Integer)values.get(EventData.GPS_PERMISSION_STATUS);
    }

    public void setGpsPermissionStatus(Integer value) {
        values.put(EventData.GPS_PERMISSION_STATUS, value);

    }

    /**
     * Defaulted to false by postProcess when absent.
     */
    public Boolean getGpsPermissionGranted() {
        return (Boolean)values.get(EventData.GPS_PERMISSION_GRANTED);
    }

    public void setGpsPermissionGranted(Boolean value) {
        values.put(EventData.GPS_PERMISSION_GRANTED, value);

    }

    /**
     * Read as Double, like INITIAL_BATTERY_LEVEL, under its own key.
     */
    public Double getFinalBatteryLevel() {
        return (Double)values.get(EventData.FINAL_BATTERY_LEVEL);
    }

    public void setFinalBatteryLevel(Double value) {
        values.put(EventData.FINAL_BATTERY_LEVEL, value);

    }

    // returns the map backing this data structure
	public Map<String, Object> asMap() {
		// This is the same HashMap object as the public field, only typed as Map. Writes through
		// it bypass the typed setters, so any value type can be stored, and only the matching
		// getter's cast reveals a mismatch.
		return values;
	}

	@Override
	public String toString() {
		// Serializes the whole map with GsonUtils.gson through GsonInstrumentation.toJson,
		// including keys that no accessor covers. Field order follows HashMap iteration, not the
		// order in which setters were called. The output has the JSON object shape that the String
		// constructor parses.
		return GsonInstrumentation.toJson(GsonUtils.gson, values);
	}

    /**
     * Fills 22 flag keys with false when a key is absent and leaves present keys alone, whatever
     * their value. containsKey tests presence, not non-null, so a key explicitly mapped to null
     * stays null. Example: {is_bundle=true, show_skip=null} keeps both entries and gains false
     * under the other 20 keys, such as gps_on. ANSWER_VALID and QUIZ_AWARDED are not in the list.
     * A second call changes nothing, because every key is already present.
     */
    @Override
    public void postProcess() {
        // Each check depends only on its own key, so the order of these blocks does not change the
        // result.
        if (!values.containsKey(BADGES_ARE_OFF)) {
            values.put(BADGES_ARE_OFF, false);
        }
        if (!values.containsKey(BADGES_TURNED_OFF)) {
            values.put(BADGES_TURNED_OFF, false);
        }
        if (!values.containsKey(BLE_PERMISSION_GRANTED)) {
            values.put(BLE_PERMISSION_GRANTED, false);
        }
        if (!values.containsKey(BT_ENABLED)) {
            values.put(BT_ENABLED, false);
        }
        if (!values.containsKey(DEFAULT_EARN_TOGGLE)) {
            values.put(DEFAULT_EARN_TOGGLE, false);
        }
        // Only the two Boolean GPS keys get defaults here; GPS_PERMISSION_STATUS is left absent.
        if (!values.containsKey(GPS_ON)) {
            values.put(GPS_ON, false);
        }
        if (!values.containsKey(GPS_PERMISSION_GRANTED)) {
            values.put(GPS_PERMISSION_GRANTED, false);
        }
        if (!values.containsKey(HAS_PELMEDOR_KICKS)) {
            values.put(HAS_PELMEDOR_KICKS, false);
        }
        if (!values.containsKey(INSTANT_BONUS_AWARDED)) {
            values.put(INSTANT_BONUS_AWARDED, false);
        }
        // The key checked here is the camelCase string isSelected, so a snake_case field in parsed
        // JSON would not count as present.
        if (!values.containsKey(IS_SELECTED)) {
            values.put(IS_SELECTED, false);
        }
        if (!values.containsKey(IS_APP_BACKGROUNDED)) {
            values.put(IS_APP_BACKGROUNDED, false);
        }
        if (!values.containsKey(IS_AUTOPLAY)) {
            values.put(IS_AUTOPLAY, false);
        }
        if (!values.containsKey(IS_BUNDLE)) {
            values.put(IS_BUNDLE, false);
        }
        if (!values.containsKey(IS_ONLINE_OFFER)) {
            values.put(IS_ONLINE_OFFER, false);
        }
        if (!values.containsKey(IS_ONLINE_STORE)) {
            values.put(IS_ONLINE_STORE, false);
        }
        if (!values.containsKey(IS_VIDEO_MUTED)) {
            values.put(IS_VIDEO_MUTED, false);
        }
        if (!values.containsKey(LINKED_CARD_PRICE_HIGHLIGHT)) {
            values.put(LINKED_CARD_PRICE_HIGHLIGHT, false);
        }
        if (!values.containsKey(MIC_ENABLED)) {
            values.put(MIC_ENABLED, false);
        }
        if (!values.containsKey(MIC_PERMISSION_GRANTED)) {
            values.put(MIC_PERMISSION_GRANTED, false);
        }
        // Only OCR_IS_GOOD_RECEIPT among the OCR keys receives a default; the numeric and String
        // OCR keys stay absent unless set.
        if (!values.containsKey(OCR_IS_GOOD_RECEIPT)) {
            values.put(OCR_IS_GOOD_RECEIPT, false);
        }
        if (!values.containsKey(PASSIVE_LOCATION_PROVIDER_ON)) {
            values.put(PASSIVE_LOCATION_PROVIDER_ON, false);
        }
        // The last default. After this line all 22 keys exist in the map, so later toString output
        // includes each of them.
        if (!values.containsKey(SHOW_SKIP)) {
            values.put(SHOW_SKIP, false);
        }
    }
}
