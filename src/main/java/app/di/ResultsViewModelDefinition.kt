/*
 * Koin definition that returns a newly constructed ItemViewModel, needing nothing from the scope
 * or parameters.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import viewmodel.ItemViewModel
import org.koin.core.scope.Scope

object ResultsViewModelDefinition: Function2<Scope, ParametersHolder, ItemViewModel>{
    override fun invoke(scope: Scope, params: ParametersHolder): ItemViewModel = ItemViewModel()
}
