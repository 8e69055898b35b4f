/*
 * Serializes a buffer's height, width and converted data into a JSONObject, exposed as a static
 * method for Java callers.
 */
package imagebuffer

import com.belritra.datacapture.core.common.graphic.a_2
import com.belritra.datacapture.core.internal.sdk.extensions.b_2
import org.json.JSONException
import org.json.JSONObject

object ImageBufferJson {
    @JvmStatic
    @Throws(JSONException::class)
    fun toJson(buffer: a_2): JSONObject {
        // put returns the same object, so the three fields chain onto one new JSONObject.
        return JSONObject()
            .put("height", buffer.height)
            .put("width", buffer.width)
            .put("data", b_2.c(buffer.c()))
    }
}
