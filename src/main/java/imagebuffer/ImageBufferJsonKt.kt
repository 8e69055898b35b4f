/*
 * An extension so Kotlin callers can write buffer.toJson() and reach the same serializer.
 */
package imagebuffer

import com.belritra.datacapture.core.common.graphic.a_2
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun a_2.toJson(): JSONObject = ImageBufferJson.toJson(this)
