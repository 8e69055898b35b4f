/*
 * Reads and writes InvitePromoCodeRequest as a JSON object with one boolean field,
 * userDeclaredNoInvitePromocode. While reading, a bit mask records whether that field was seen: if
 * it was, the primary constructor is called directly; if not, the Kotlin default-arguments
 * constructor is looked up by reflection, cached, and invoked so the declared default applies.
 * Writing always emits the field.
 */
package com.melmetro.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

internal class InvitePromoCodeRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InvitePromoCodeRequest>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("userDeclaredNoInvitePromocode")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType, emptySet(),
        "userDeclaredNoInvitePromocode"
    )

    /**
     * Cache for the reflective default-arguments constructor; Volatile makes a value stored by one
     * thread visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<InvitePromoCodeRequest>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("InvitePromoCodeRequest")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): InvitePromoCodeRequest {
        var userDeclaredNoInvitePromocode: Boolean? = false
        // Bit 0 stays set while the property is absent, so the default-arguments constructor is used
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    userDeclaredNoInvitePromocode = booleanAdapter.fromJson(reader)
                    if (userDeclaredNoInvitePromocode == null) {
                        throw Util.unexpectedNull(
                            "userDeclaredNoInvitePromocode",
                            "userDeclaredNoInvitePromocode", reader
                        )
                    }
                    // Clearing bit 0 marks the field present: -1 (all bits set) becomes
                    // 0xfffffffe, which selects the direct constructor below.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        return when (mask0) {
            0xfffffffe.toInt() -> InvitePromoCodeRequest(
                userDeclaredNoInvitePromocode = userDeclaredNoInvitePromocode as Boolean
            )
            else -> {
                // Synthetic constructor signature: the property, an int mask telling which
                // parameters take defaults, and a marker passed as null.
                val localConstructor = this.constructorRef
                ?: InvitePromoCodeRequest::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also {
                        this.constructorRef = it
                    }
                // With mask -1, bit 0 is set, so the constructor ignores the passed false and uses
                // the declared default instead.
                localConstructor.newInstance(
                    userDeclaredNoInvitePromocode,
                    mask0,
                    null
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: InvitePromoCodeRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userDeclaredNoInvitePromocode")
        booleanAdapter.toJson(writer, value_.userDeclaredNoInvitePromocode)
        writer.endObject()
    }
}
