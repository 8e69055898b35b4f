/*
 * Turns a JSON string into a Brush. It parses the string into a NativeJsonValue, deserializes a
 * native brush struct from it, and passes that struct through c_2.q to get the result.
 */
package app.brush

import com.belritra.datacapture.core.internal.module.serialization.NativeStructDeserializer
import com.belritra.datacapture.core.internal.sdk.c_2
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import androidx.annotation.Keep

public object BrushJsonDecoder {

    @JvmStatic
    @Keep
    public fun fromJson(json: String): Brush {
        return c_2.q(NativeStructDeserializer.brushFromJson(NativeJsonValue.fromString(json)))
    }

}
