package app.di

import android.content.Context
import ax.a_2
import com.melrario.camera.SceneSDK
import org.koin.core.scope.Scope

/**
 * Return type is nullable, so this yields null whenever the app context is unset.
 */
object AppContextDefinition: Function2<Scope, a_2, Context?>{
    override fun invoke(scope: Scope, params: a_2): Context? = SceneSDK.appContext
}
