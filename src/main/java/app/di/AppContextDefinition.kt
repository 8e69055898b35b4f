/*
 * Koin definition that supplies the application Context held on SceneSDK, declared nullable, so it
 * may yield null.
 */
package app.di

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.SceneSDK
import org.koin.core.scope.Scope

object AppContextDefinition: Function2<Scope, ParametersHolder, Context?>{
    override fun invoke(scope: Scope, params: ParametersHolder): Context? = SceneSDK.appContext
}
