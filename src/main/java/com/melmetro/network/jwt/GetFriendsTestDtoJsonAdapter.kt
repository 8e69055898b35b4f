package com.melmetro.network.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes the single required "friends_activity_list" key; unknown keys are skipped.
 */
class GetFriendsTestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<GetFriendsTestDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("friends_activity_list")

    private val valueAdapter: JsonAdapter<List<com.melmetro.network.dto.TrackedInviteDto>> = moshi.adapter(Types.newParameterizedType(List::class.java, com.melmetro.network.dto.TrackedInviteDto::class.java), emptySet(), "friendsActivity")

    override fun toString(): String = "GeneratedJsonAdapter(GetFriendsTestDto)"

    override fun fromJson(reader: JsonReader): GetFriendsTestDto {
        var friendsActivity: List<com.melmetro.network.dto.TrackedInviteDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> friendsActivity = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friendsActivity", "friends_activity_list", reader)
            }
        }
        reader.endObject()
        return GetFriendsTestDto(
            friendsActivity = friendsActivity ?: throw Util.missingProperty("friendsActivity", "friends_activity_list", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GetFriendsTestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("friends_activity_list")
        valueAdapter.toJson(writer, value_.friendsActivity)
        writer.endObject()
    }
}
