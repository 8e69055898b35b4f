/*
 * Lets Gson read and write the abstract Boundary by picking a concrete class from the JSON keys:
 * radius plus center means CircularBoundary, and points means PolygonBoundary.
 */
package com.ixtaren.api.types.geofence

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A custom Gson deserializer that's able to deserialize a JSON representation of a Boundary to the correct Boundary
 * implementation
 */
class GeofenceBoundaryDeserializer<T : Boundary> : JsonDeserializer<T>, JsonSerializer<T> {

	@Throws(JsonParseException::class)
	override fun deserialize(
		json: JsonElement,
		typeOfT: Type,
		context: JsonDeserializationContext
	): T {
		val jsonObject = json.asJsonObject

		// The circular check runs first, so an object with radius, center and points becomes a
		// CircularBoundary; an object with neither set of keys throws JsonParseException.
		return when {
			jsonObject.has("radius") && jsonObject.has("center") -> context.deserialize<Any>(
					json,
					CircularBoundary::class.java
			)
			jsonObject.has("points") -> context.deserialize<Any>(
					json,
					PolygonBoundary::class.java
			)
			else -> throw JsonParseException("Could not deserialize object to neither a circular or a polygon surface.")
		} as T
	}

	override fun serialize(src: T, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
		// Serializes with the runtime class only to see which keys come out; the matching branch
		// then serializes again, so each boundary is serialized twice.
		val jsonElement = context.serialize(src, src.javaClass)

		// Output that is not an object, such as JSON null, is returned unchanged.
		if (!jsonElement.isJsonObject) {
			return jsonElement
		}

		val jsonObject = jsonElement.asJsonObject
		// An object with neither radius and center nor points serializes to null.
		return when {
			jsonObject.has("radius") && jsonObject.has("center") -> context.serialize(src, CircularBoundary::class.java)
			jsonObject.has("points") -> context.serialize(src, PolygonBoundary::class.java)
			else -> null
		}
	}
}
