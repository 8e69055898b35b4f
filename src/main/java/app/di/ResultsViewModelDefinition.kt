package app.di

import ax.a_2
import items.ItemViewModel
import org.koin.core.scope.Scope

/**
 * Builds a new item view model each call, independent of scope.
 */
object ResultsViewModelDefinition: Function2<Scope, a_2, ItemViewModel>{
    override fun invoke(scope: Scope, params: a_2): ItemViewModel = ItemViewModel()
}
