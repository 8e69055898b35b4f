package app.di

import ax.a_2
import org.koin.core.scope.Scope
import posm.PosmViewModel

/**
 * Two dependencies are resolved from the scope, matched by constructor parameter type.
 */
object SceneFacadeViewModelDefinition: Function2<Scope, a_2, PosmViewModel>{
    override fun invoke(scope: Scope, params: a_2): PosmViewModel = PosmViewModel(scope.get(), scope.get())
}
