/*
 * Maps GetTrackedFriendInvitesRequest, which has no properties, to and from an empty JSON object.
 * Reading accepts any object and discards every key-value pair; writing always produces {}.
 */
package com.melmetro.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class GetTrackedFriendInvitesRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetTrackedFriendInvitesRequest>() {
    /**
     * No names are registered, so selectName returns -1 for every key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("GetTrackedFriendInvitesRequest")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): GetTrackedFriendInvitesRequest {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both name and value are skipped so the reader sits at the next key, e.g.
                    // {"a":[1,2]} is consumed entirely.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetTrackedFriendInvitesRequest(
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetTrackedFriendInvitesRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
