/*
 * Koin definition that builds a PosmViewModel, resolving both of its constructor arguments from
 * the scope by type.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import posm.PosmViewModel

object SceneFacadeViewModelDefinition: Function2<Scope, ParametersHolder, PosmViewModel>{
    override fun invoke(scope: Scope, params: ParametersHolder): PosmViewModel = PosmViewModel(scope.get(), scope.get())
}
