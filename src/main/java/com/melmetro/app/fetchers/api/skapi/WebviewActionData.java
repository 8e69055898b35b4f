package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
    @summary
        A generic struct that defines the type and url to be queried on audio/video completion.
    @member type
        A generic integer that describes the type of object to be queried
        Enum Values:
        4 -> Share into the melmetro feed (used only if allowFeed is true and number of loops is > 0)
        5 -> like and share into the melmetro feed (used only if allowFeed is true and number of loops is > 0)
        6 -> like or share into melmetro feed (used only if allowFeed is true)
        7 -> immediate SUCCESS state
        8 -> immediate FAILURE state
        9 -> calls with a duration parameter
    @member url
        the provided URL to be queried.

        The following special values can be used and will be expanded in the provided URL:
        [EVENT_DURATION] - duration of the user's interaction with the view.
        [USER_BIRTHDATE] - user's birthdate (UTC time in epoch time format with millisecond accuracy, -1 if not found or is kids project).
        [AVERAGE_VELOCITY_SINCE_PREVIOUS_LOCATION_UPDATE] - the user's average velocity since the last location update. 
        [IS_NAV_APP_USED_SINCE_PREVIOUS_LOCATION_UPDATE] - 1 if the user used a navigation app (maps or waze) since the previous location update and 0 otherwise.
        [DISTANCE_FROM_STORE_IN_MILES] - distance from the brand.
        [ADVERTISER_ID] - IFA on android (note that for users that have opted out of IFA sharing this will be an 'opted out' flag). GAID on iOS.
        [IS_TRACKING_LIMITED] - flag indicating if tracking is limited.
        [GA_CLIENT_ID] - the Google Analytics client id for the user.
        [HOUR_OF_DAY] - the local time in hours, in 24 hour format, at the user's location that this event is taking place.
        [DAY_OF_WEEK_1_TO_7] - the day of week ranging from 1 for Sunday to 7 for Saturday, at the user's location that this event is taking place.
*/
@Instrumented
public class WebviewActionData extends IAPIObject implements PostProcessable {

    /**
     * Boxed, so an absent type stays null and matches none of the enum values 4 to 9. Types 4 to 6
     * only apply when the feed is allowed, and 4 and 5 also need at least one loop.
     */
    public Integer type;
    /**
     * Bracketed markers such as [EVENT_DURATION] or [HOUR_OF_DAY] are stored unexpanded and
     * replaced before the query is made. [USER_BIRTHDATE] may expand to -1 when the birthdate is
     * unknown.
     */
    public String url;

    public WebviewActionData() {
    }

    /**
     * Any exception during parsing or post-processing is printed and turns into a null result.
     */
    public static WebviewActionData fromJson(String jsonString, boolean postProcess) {
        WebviewActionData result = null;

        try {
            result = GsonInstrumentation.fromJson(GsonUtils.gson, jsonString, WebviewActionData.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Only flat fields, so there is nothing to post-process.
     */
    public void postProcess() {
    }

    /**
     * Copies by reparsing this.toString().
     */
    public WebviewActionData cloneObject(boolean performPostProcessing) {
        return WebviewActionData.fromJson(this.toString(), performPostProcessing);
    }
};
