package app.di

import ax.a_2
import com.melrario.camera.db.SceneSdkDB
import org.koin.core.scope.Scope

/**
 * Returns the probe DAO from the scope's database, typed as Any.
 */
object SceneSdkDaoThreeDefinition: Function2<Scope, a_2, Any>{
    override fun invoke(scope: Scope, params: a_2): Any = scope.get<SceneSdkDB>().probeDao()
}
