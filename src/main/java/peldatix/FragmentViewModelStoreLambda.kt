/*
 * Returns the host activity's view-model store, so view models kept there are shared at activity
 * level.
 */
package peldatix

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FragmentViewModelStoreLambda(private val fragment: Fragment): ()-> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
