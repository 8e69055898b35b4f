/*
 * Koin definition that fetches SceneSdkDB from the scope and returns its probe DAO, with the
 * declared result type Any.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

object SceneSdkDaoThreeDefinition: Function2<Scope, ParametersHolder, Any>{
    override fun invoke(scope: Scope, params: ParametersHolder): Any = scope.get<SceneSdkDB>().probeDao()
}
