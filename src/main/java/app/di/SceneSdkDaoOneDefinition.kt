/*
 * Koin definition that exposes the image DAO of the SceneSdkDB found in scope, with the declared
 * result type Any.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

object SceneSdkDaoOneDefinition: Function2<Scope, ParametersHolder, Any>{
    override fun invoke(scope: Scope, params: ParametersHolder): Any =
        scope.get<SceneSdkDB>().imageDao()
}
