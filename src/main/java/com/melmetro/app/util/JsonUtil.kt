/*
 * Serializes a list of cards to JSON through a shared Moshi adapter built for
 * List<BuyAndCollectCardToBeDeleted>.
 */
package com.melmetro.app.util

import com.melmetro.app.fetchers.api.skapi.BuyAndCollectCardToBeDeleted
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

val moshi = Moshi.Builder().build()
var type: Type = Types.newParameterizedType(
    List::class.java,
    BuyAndCollectCardToBeDeleted::class.java
)
var jsonAdapter = moshi.adapter<List<BuyAndCollectCardToBeDeleted>>(type)

fun List<BuyAndCollectCardToBeDeleted>.toJson(): String {
    return jsonAdapter.toJson(this)
}
