package qw

import android.content.ComponentCallbacks
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.scope.Scope
import vw.b_2
import ww.DependencyInjection

/**
 * Obtain the Koin [Scope] for this component, falling back to the root scope.
 */
@b_2
fun ComponentCallbacks.componentScope(): Scope =
    when (this) {
        is AndroidScopeComponent -> scope
        is KoinScopeComponent -> scope
        is KoinComponent -> getKoin().I().h()
        else -> DependencyInjection.get().I().h()
    }
