package app.di

import ax.a_2
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

/**
 * Typed as Any, so consumers cannot request this by its DAO type.
 */
object SceneSdkDaoOneDefinition: Function2<Scope, a_2, Any>{
    override fun invoke(scope: Scope, params: a_2): Any =
        scope.get<SceneSdkDB>().imageDao()
}
