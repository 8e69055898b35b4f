package app.di

import ax.a_2
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

/**
 * The database factory receives its argument resolved from the scope.
 */
object SceneSdkDatabaseDefinition: Function2<Scope, a_2, SceneSdkDB>{
    override fun invoke(scope: Scope, params: a_2): SceneSdkDB =
        SceneSdkDB.factory(scope.get())
}
