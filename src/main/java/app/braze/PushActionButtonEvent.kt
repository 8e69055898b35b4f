/*
 * Builds push action button click events. The JSON payload holds the campaign id under "cid" and
 * the action id under "a". The action type is not stored; it only sets isAbNone, which is true
 * when it equals "ab_none".
 */
package app.braze

import org.json.JSONObject

class PushActionButtonEvent private constructor(
        eventType: EventType,
        json: JSONObject,
        actionType: String) : BaseEvent(eventType, json) {
    val isAbNone = actionType == "ab_none"

    companion object {
        fun create(campaignId: String, actionId: String, actionType: String): BrazeEvent {
            val json = JSONObject()
            json.put("cid", campaignId)
            json.put("a", actionId)
            return PushActionButtonEvent(EventType.PUSH_ACTION_BUTTON_CLICKED, json, actionType)
        }
    }
}
