/*
 * Converts CreateGuestDto to and from JSON with nested adapters obtained from Moshi once at
 * construction and reused on every call. fromJson stores each recognised key's value in a nullable
 * local and skips unknown keys. After endObject it builds the DTO only when all five locals are
 * set. toJson writes the five keys in a fixed order.
 */
package com.melmetro.network.dto.splashscreen

import com.melmetro.network.dto.ClientAppUiFlagsDto
import com.melmetro.network.jwt.CommonAuthTokenResponseDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * Adapter de Moshi generado para CreateGuestDto
 */
class CreateGuestDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CreateGuestDto>() {

    /**
     * selectName returns a key's position in this list, so index 0 is user_id and index 4 is
     * common; reordering here means renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "user_id", "session_key_base64_enc", "country", "client_app_ui_flags", "common"
    )

    /**
     * This one String adapter serves both user_id and session_key_base64_enc.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "country")
    private val clientAppUiFlagsDtoAdapter: JsonAdapter<ClientAppUiFlagsDto> =
        moshi.adapter(ClientAppUiFlagsDto::class.java, emptySet(), "clientAppUiFlags")
    private val commonAuthTokenResponseDtoAdapter: JsonAdapter<CommonAuthTokenResponseDto> =
        moshi.adapter(CommonAuthTokenResponseDto::class.java, emptySet(), "common")

    override fun fromJson(reader: JsonReader): CreateGuestDto {
        reader.beginObject()

        // Variables nullable para los campos no opcionales
        var userId: String? = null
        var sessionKeyBase64Enc: String? = null
        var country: Int? = null
        var clientAppUiFlags: ClientAppUiFlagsDto? = null
        var common: CommonAuthTokenResponseDto? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once rather than counting as missing; a key repeated in
                // the object just overwrites the earlier value.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("userId", "user_id", reader)
                1 -> sessionKeyBase64Enc = stringAdapter.fromJson(reader) ?: throw unexpectedNull("sessionKeyBase64Enc", "session_key_base64_enc", reader)
                2 -> country = intAdapter.fromJson(reader) ?: throw unexpectedNull("country", "country", reader)
                3 -> clientAppUiFlags = clientAppUiFlagsDtoAdapter.fromJson(reader) ?: throw unexpectedNull("clientAppUiFlags", "client_app_ui_flags", reader)
                4 -> common = commonAuthTokenResponseDtoAdapter.fromJson(reader) ?: throw unexpectedNull("common", "common", reader)
                -1 -> {
                    // selectName leaves an unrecognised name unconsumed, so the name is skipped
                    // first and then its value, which keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Validación final antes de construir el DTO
        return CreateGuestDto(
            userId = userId ?: throw missingProperty("userId", "user_id", reader),
            sessionKeyBase64Enc = sessionKeyBase64Enc ?: throw missingProperty("sessionKeyBase64Enc", "session_key_base64_enc", reader),
            country = country ?: throw missingProperty("country", "country", reader),
            clientAppUiFlags = clientAppUiFlags ?: throw missingProperty("clientAppUiFlags", "client_app_ui_flags", reader),
            common = common ?: throw missingProperty("common", "common", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateGuestDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("session_key_base64_enc")
        stringAdapter.toJson(writer, value_.sessionKeyBase64Enc)
        writer.name("country")
        intAdapter.toJson(writer, value_.country)
        writer.name("client_app_ui_flags")
        clientAppUiFlagsDtoAdapter.toJson(writer, value_.clientAppUiFlags)
        writer.name("common")
        commonAuthTokenResponseDtoAdapter.toJson(writer, value_.common)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity 36 is the exact result length: 21 characters for the prefix, 14 for the
        // class name and 1 for the closing parenthesis.
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("CreateGuestDto").append(')')
        }
    }
}
