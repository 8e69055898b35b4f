package fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope

internal class ScopedFragmentFactory(val scope: Scope? = null) : FragmentFactory(), KoinComponent {

    /**
     * Looks the class up in Koin first and falls back to the default reflective constructor when
     * nothing is bound, so unbound fragments still work.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val clazz = Class.forName(className).kotlin
        // Resolve from the given scope if there is one, otherwise from the global Koin instance
        val fragment: Fragment? = if (scope != null) {
            scope.getOrNull(clazz, null, null)
        } else {
            getKoin().getOrNull(clazz, null, null)
        }
        // getOrNull returns null rather than throwing for an unbound class, which makes this
        // fallback reachable.
        return fragment ?: super.instantiate(classLoader, className)
    }
}
