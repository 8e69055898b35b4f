/*
 * Reads JSON text stored by Room back into a ScreenRotation or a list of PointF, parsing with a
 * new Gson instance on each call through the instrumentation wrapper.
 */
package app.imagestatus.db

import android.graphics.PointF
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.melrario.camera.sensorManager.ScreenRotation

@Instrumented
class Converters {
    @TypeConverter
    fun toScreenRotation(orientation: String?): ScreenRotation {
        return GsonInstrumentation.fromJson(Gson(), orientation, ScreenRotation::class.java)
    }

    @TypeConverter
    fun toPointFList(pointFListString: String?): List<PointF> {
        // The anonymous TypeToken subclass keeps the List<PointF> element type at runtime, which a
        // class literal would lose to erasure.
        val pointFListType = object : TypeToken<List<PointF>>() {}.type
        return GsonInstrumentation.fromJson(Gson(),pointFListString, pointFListType)
    }
}
