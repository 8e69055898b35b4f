package com.belritra.datacapture.core.internal.module.serialization

/** Engine JSON names of enum constants (part of the serializer stand-ins). */
internal object EnumNames {

    fun toJsonName(value: Enum<*>): String {
        val parts = value.name.lowercase().split('_')
        return parts.first() + parts.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercase) }
    }

    fun <E : Enum<E>> fromJsonName(json: String, values: Array<E>): E {
        val name = json.trim().removeSurrounding("\"")
        return values.firstOrNull { toJsonName(it) == name }
            ?: throw IllegalArgumentException("Unknown value: $json")
    }
}
