/*
 * Helpers that add fragments by class, letting the fragment manager's factory build them, and that
 * install that factory from global Koin or from a given Koin scope.
 */
package fragments

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import org.koin.android.ext.android.get
import org.koin.core.scope.Scope

inline fun <reified F : Fragment> FragmentTransaction.replaceFragment(
    @IdRes containerViewId: Int,
    args: Bundle? = null,
    tag: String? = null
) = replace(containerViewId, F::class.java, args, tag)

fun FragmentActivity.setFragmentFactory(scope: Scope? = null) {
    if (scope == null) {
        // Resolves the FragmentFactory itself from global Koin.
        this.supportFragmentManager.fragmentFactory = this.get()
    } else {
        this.supportFragmentManager.fragmentFactory = ScopedFragmentFactory(scope)
    }
}
