package app.di

import ax.a_2
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

/**
 * Requires a database definition in the scope; returns its scene DAO.
 */
object SceneSdkDaoTwoDefinition: Function2<Scope, a_2, Any>{
    override fun invoke(scope: Scope, params: a_2): Any = scope.get<SceneSdkDB>().sceneDao()
}
