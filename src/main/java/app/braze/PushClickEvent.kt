/*
 * Creates push-click events whose JSON payload carries a campaign id under "cid", and reads that
 * id back from an event.
 */
package app.braze

import org.json.JSONObject

class PushClickEvent private constructor(
    eventType: EventType,
    data: JSONObject,
) : BaseEvent(eventType, data) {
    companion object {
        fun forCampaign(campaignId: String): PushClickEvent {
            return PushClickEvent(EventType.PUSH_CLICKED, JSONObject().apply { put("cid", campaignId) })
        }

        fun getCampaignId(event: BrazeEvent): String {
            // getString throws JSONException if the event has no cid key.
            return event.data.getString("cid")
        }
    }
}
