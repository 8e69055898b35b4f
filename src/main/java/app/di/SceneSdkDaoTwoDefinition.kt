/*
 * Koin definition that returns the scene DAO of the SceneSdkDB resolved from the scope, typed as
 * Any.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

object SceneSdkDaoTwoDefinition: Function2<Scope, ParametersHolder, Any>{
    override fun invoke(scope: Scope, params: ParametersHolder): Any = scope.get<SceneSdkDB>().sceneDao()
}
