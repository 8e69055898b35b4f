/*
 * Converts HtmlAdditionalContent to and from JSON with Moshi, using a bit mask to record whether
 * its single key appeared. The data class constructor is used when overlayHtml is present.
 * Otherwise a cached reflective defaults constructor receives the mask, so the property keeps its
 * default.
 */
package com.melmetro.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class HtmlAdditionalContentJsonAdapter(
	moshi: Moshi
) : JsonAdapter<HtmlAdditionalContent>() {
	private val options: JsonReader.Options = JsonReader.Options.of(
			"overlayHtml")

	private val overlayHtmlAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
			emptySet(), "overlayHtml")

	/**
	 * Stored after the first lookup and reused by later reads.
	 */
	@Volatile
	private var constructorRef: Constructor<HtmlAdditionalContent>? = null

	override fun toString(): String = buildString(43) {
		append("GeneratedJsonAdapter(").append("HtmlAdditionalContent").append(')') }

	override fun fromJson(reader: JsonReader): HtmlAdditionalContent {
		var overlayHtml: String? = null
		// A cleared bit marks a property that was present in the JSON
		var mask = -1
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}
				0 -> {
					// A JSON null still counts as present, leaving overlayHtml null but bit 0
					// cleared.
					overlayHtml = overlayHtmlAdapter.fromJson(reader)
					mask = mask and 0xfffffffe.toInt()
				}
			}
		}
		reader.endObject()
		// With one property, clearing bit 0 from -1 gives 0xfffffffe, meaning overlayHtml was
		// present.
		if (mask == 0xfffffffe.toInt()) {
			return HtmlAdditionalContent(
				overlayHtml = overlayHtml
			)
		} else {
			val localConstructorRef = constructorRef
			val constructor: Constructor<HtmlAdditionalContent>
			if (localConstructorRef == null) {
				constructor =
						HtmlAdditionalContent::class.java.getDeclaredConstructor(String::class.java,
						Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
				this.constructorRef = constructor
			} else {
				constructor = localConstructorRef
			}
			// Here mask stays -1, so bit 0 is set and the constructor applies overlayHtml's
			// default.
			return constructor.newInstance(
				overlayHtml,
				mask,
				null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value: HtmlAdditionalContent?) {
		if (value == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("overlayHtml")
		overlayHtmlAdapter.toJson(writer, value.overlayHtml)
		writer.endObject()
	}
}
