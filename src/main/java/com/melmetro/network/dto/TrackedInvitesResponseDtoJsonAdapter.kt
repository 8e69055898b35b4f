/*
 * Converts TrackedInvitesResponseDto to and from a JSON object with one friends_activity_list
 * array, passing the array to the adapter Moshi supplies for List<TrackedInviteDto>. Reading skips
 * unknown keys and rejects a null array. It fails if the key never appears. Writing emits only
 * that key.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TrackedInvitesResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TrackedInvitesResponseDto>() {
    private val options = JsonReader.Options.of("friends_activity_list")
    /**
     * The parameterized type keeps TrackedInviteDto as the element type, which List::class.java
     * alone would lose, so Moshi can choose the adapter for each entry.
     */
    private val listOfTrackedInviteDtoAdapter = moshi.adapter<List<TrackedInviteDto>>(Types.newParameterizedType(List::class.java,
            TrackedInviteDto::class.java), setOf(), "trackedInvites")
    override fun fromJson(reader: JsonReader): TrackedInvitesResponseDto {
        reader.beginObject()
        var trackedInvites: List<TrackedInviteDto>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName();
                    reader.skipValue()
                }
                // An empty array passes and gives an empty list; only null or absence fails, and a
                // repeated key keeps the last list.
                0 -> trackedInvites = listOfTrackedInviteDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackedInvites",
                        "friends_activity_list", reader)
            }
        }
        reader.endObject()
        return TrackedInvitesResponseDto(
                trackedInvites = trackedInvites ?: throw Util.missingProperty("trackedInvites", "friends_activity_list", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackedInvitesResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("friends_activity_list")
        listOfTrackedInviteDtoAdapter.toJson(writer, value_.trackedInvites)
        writer.endObject()
    }

    override fun toString(): String = buildString(47) { append("GeneratedJsonAdapter(").append("TrackedInvitesResponseDto").append(')') }
}
