package viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.hilt.navigation.HiltViewModelFactory

@Composable
fun createViewModelFactory(
    viewModelStoreOwner: ViewModelStoreOwner
): ViewModelProvider.Factory? {
    // Only navigation back-stack entries get NavViewModelFactory; other owners get null, so
    // viewModel falls back to the owner's default factory.
    return when (viewModelStoreOwner) {
        is NavBackStackEntry -> {
            HiltViewModelFactory(
                LocalContext.current,
                viewModelStoreOwner
            )
        }
        else -> null
    }
}

/**
 * Returns an existing [ViewModel] or creates a new one in the scope of this composable usage. If an
 * activity, a fragment or a navigation graph route is currently the [LocalViewModelStoreOwner],
 * then the scope will be limited to this activity or fragment or to the corresponding navigation
 * graph respectively, meaning that the [ViewModel] will be cleared once this activity or fragment is
 * finished or the corresponding navigation graph has been popped off the backstack, other use cases
 * will result in more granular scopes.
 *
 * @param VM The ViewModel type
 * @param viewModelStoreOwner The owner of the ViewModel that controls the scope and lifetime of
 * the returned [ViewModel]
 */
@Composable
inline fun <reified VM : ViewModel> viewModel(
    viewModelStoreOwner: ViewModelStoreOwner =
        checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
): VM {
    // The default owner argument throws IllegalStateException when no LocalViewModelStoreOwner is
    // provided.
    val factory = createViewModelFactory(viewModelStoreOwner = viewModelStoreOwner)
    // A null key gives one instance per ViewModel class in each owner.
    return viewModel(
        VM::class.java,
        viewModelStoreOwner,
        key = null,
        factory = factory
    )
}
