/*
 * Koin definition that constructs an EmptyViewModel with no arguments, using neither the scope nor
 * the parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import viewmodel.EmptyViewModel
import org.koin.core.scope.Scope

object EmptyViewModelDefinition: Function2<Scope, ParametersHolder, EmptyViewModel>{
    override fun invoke(scope: Scope, params: ParametersHolder): EmptyViewModel =
        EmptyViewModel()
}
