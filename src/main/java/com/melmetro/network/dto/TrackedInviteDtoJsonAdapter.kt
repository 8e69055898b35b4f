/*
 * Converts TrackedInviteDto to and from a JSON object whose six snake_case keys map to its fields,
 * using string, int and long adapters taken from the supplied Moshi for each value. Reading
 * matches each key by index and stores its value in a nullable local. It rejects an explicit JSON
 * null at once and skips unknown keys. Only after the object closes does it throw for any field
 * that never appeared. Writing always emits all six keys in one fixed order, so its output has
 * every key that reading requires.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrackedInviteDtoJsonAdapter(moshi: Moshi) : JsonAdapter<TrackedInviteDto>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson depend on
     * these positions, so reordering the names here would put values in the wrong fields.
     */
    private val options = JsonReader.Options.of("user_id", "name", "kicks_award", "activity_type", "time_left", "timestamp")
    /**
     * This one string adapter reads and writes both user_id and name, just as the int adapter
     * below serves kicks_award, activity_type and time_left.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, setOf(), "userId")
    private val intAdapter = moshi.adapter<Int>(Int::class.java, setOf(), "kicksAward")
    private val longAdapter = moshi.adapter<Long>(Long::class.java, setOf(), "timestamp")
    override fun fromJson(reader: JsonReader): TrackedInviteDto {
        reader.beginObject()
        // Every local starts null, so a null after the loop means the key never appeared, which is
        // reported as a missing property rather than an unexpected null.
        var userId: String? = null
        var name: String? = null
        var kicksAward: Int? = null
        var activityType: Int? = null
        var timeLeft: Int? = null
        var timestamp: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Index -1 means the key matched no option, so both the key and its whole
                    // value, nested objects or arrays included, are skipped without error.
                    reader.skipName();
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last occurrence wins, while
                // a JSON null throws here instead of being stored.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> kicksAward = intAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("kicksAward", "kicks_award", reader)
                3 -> activityType = intAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("activityType", "activity_type", reader)
                4 -> timeLeft = intAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("timeLeft", "time_left", reader)
                5 -> timestamp = longAdapter.fromJson(reader)
                      ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
            }
        }
        reader.endObject()
        // Arguments are checked in the order written, so an object holding only user_id and name
        // fails on kicks_award, the first absent field.
        return TrackedInviteDto(
                userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                kicksAward = kicksAward ?: throw Util.missingProperty("kicksAward", "kicks_award", reader),
                activityType = activityType ?: throw Util.missingProperty("activityType", "activity_type", reader),
                timeLeft = timeLeft ?: throw Util.missingProperty("timeLeft", "time_left", reader),
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: TrackedInviteDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // No null checks are needed while writing because every property of a non-null value is
        // passed straight to its adapter.
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("kicks_award")
        intAdapter.toJson(writer, value_.kicksAward)
        writer.name("activity_type")
        intAdapter.toJson(writer, value_.activityType)
        writer.name("time_left")
        intAdapter.toJson(writer, value_.timeLeft)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(").append("TrackedInviteDto").append(')') }
}
