/*
 * Resolves PuzzleHelperViewModel through Koin when invoked, using the store from the supplied
 * owner together with the fragment's own creation extras and Koin scope.
 */
package peldatix

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.android.ext.android.getKoinScope

class FragmentKoinViewModelLambda(private val fragment: Fragment, private val storeOwnerProvider: ()-> ViewModelStoreOwner): ()-> PuzzleHelperViewModel {
    @OptIn(KoinInternalApi::class)
    override operator fun invoke():PuzzleHelperViewModel{
            // The owner decides sharing: the same store returns the same instance on later calls.
            val viewModelStore = storeOwnerProvider().viewModelStore
            val extras = fragment.defaultViewModelCreationExtras
            val scope = fragment.getKoinScope()
            return resolveViewModel(PuzzleHelperViewModel::class,
                viewModelStore,
                extras = extras,
                qualifier = null,
                scope = scope,
                parameters = null)
    }
}
