package util

import androidx.annotation.StringRes
import com.melrario.camera.SceneSDK

/** The camera SDK's strings, read from the context the SDK was started with. */
object Localizer {
    @JvmStatic
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        SceneSDK.appContext.getString(resId, *formatArgs)
}
