/*
 * Describes a reward redemption for analytics: the title is always put, and the denomination's id
 * and kick cost are put only when a denomination is set.
 */
package com.melmetro.app.util.analytics.extensions

import com.melmetro.app.ui.rewards.rewarddetailsv2.RewardDetailsV2Screen
import java.util.HashMap

fun RewardDetailsV2Screen.rewardProperties(): HashMap<String, Any?> =
    hashMapOf<String, Any?>().apply {
        put("reward_name", rewardTitle)
        denomination?.let {
            put("dollar_amount_redeemed", it.denominationId)
            put("kick_amount_redeemed", it.costInKicks)
        }
    }
