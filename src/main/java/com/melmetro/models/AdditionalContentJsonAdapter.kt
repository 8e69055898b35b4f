/*
 * Converts AdditionalContent to and from JSON with Moshi, handing each nested object to an adapter
 * obtained from Moshi. Reading records in a bit mask which of the two keys appeared. If both did,
 * the data class is built directly; otherwise a cached reflective constructor takes the mask and
 * fills absent properties with their defaults. Writing emits both keys every time.
 */
package com.melmetro.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdditionalContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdditionalContent>() {
    /**
     * Index order sets the selectName results 0 and 1 handled in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "webViewAdditionalContent", "htmlAdditionalContent")

    private val webViewAdditionalContentAdapter: JsonAdapter<WebViewAdditionalContent?> =
            moshi.adapter<WebViewAdditionalContent?>(WebViewAdditionalContent::class.java, emptySet(),
            "webViewAdditionalContent")

    private val htmlAdditionalContentAdapter: JsonAdapter<HtmlAdditionalContent?> =
            moshi.adapter<HtmlAdditionalContent?>(HtmlAdditionalContent::class.java, emptySet(),
            "htmlAdditionalContent")

    /**
     * Looked up on the first read that is missing a key, then reused by later reads.
     */
    @Volatile
    private var constructorRef: Constructor<AdditionalContent>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AdditionalContent").append(')') }

    override fun fromJson(reader: JsonReader): AdditionalContent {
        var webViewAdditionalContent: WebViewAdditionalContent? = null
        var htmlAdditionalContent: HtmlAdditionalContent? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for keys not in options; those are skipped along with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    webViewAdditionalContent = webViewAdditionalContentAdapter.fromJson(reader)
                    // Clears bit 0; a key counts as present even when its value is JSON null.
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    htmlAdditionalContent = htmlAdditionalContentAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // -1 with bits 0 and 1 cleared is 0xfffffffc, so both properties came from the JSON.
        if (mask == 0xfffffffc.toInt()) {
            return AdditionalContent(
                webViewAdditionalContent = webViewAdditionalContent,
                htmlAdditionalContent = htmlAdditionalContent
            )
        } else {
            val localConstructorRef = constructorRef
            val constructor: Constructor<AdditionalContent>
            if (localConstructorRef == null) {
                // Synthetic defaults constructor: both properties, then the int mask and a marker;
                // each set bit makes that property take its default value.
                constructor = AdditionalContent::class.java.getDeclaredConstructor(
                        WebViewAdditionalContent::class.java, HtmlAdditionalContent::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
            } else {
                constructor = localConstructorRef
            }
            // Example: only htmlAdditionalContent present gives mask 0xfffffffd, so bit 0 stays
            // set and webViewAdditionalContent takes its null default.
            return constructor.newInstance(
                webViewAdditionalContent,
                htmlAdditionalContent,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: AdditionalContent?) {
        if (value == null) {
            // Null is rejected; callers needing null output wrap this adapter with nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("webViewAdditionalContent")
        webViewAdditionalContentAdapter.toJson(writer, value.webViewAdditionalContent)
        writer.name("htmlAdditionalContent")
        htmlAdditionalContentAdapter.toJson(writer, value.htmlAdditionalContent)
        writer.endObject()
    }
}
