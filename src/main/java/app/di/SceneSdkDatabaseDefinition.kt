/*
 * Koin definition that creates SceneSdkDB through its create factory, passing in one dependency
 * resolved from the scope by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

object SceneSdkDatabaseDefinition: Function2<Scope, ParametersHolder, SceneSdkDB>{
    override fun invoke(scope: Scope, params: ParametersHolder): SceneSdkDB =
        SceneSdkDB.create(scope.get())
}
