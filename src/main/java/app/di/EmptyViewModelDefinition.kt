package app.di

import ax.a_2
import empty.EmptyViewModel
import org.koin.core.scope.Scope

/**
 * Has no dependencies, so the scope and parameters go unused.
 */
object EmptyViewModelDefinition: Function2<Scope, a_2, EmptyViewModel>{
    override fun invoke(scope: Scope, params: a_2): EmptyViewModel =
        EmptyViewModel()
}
