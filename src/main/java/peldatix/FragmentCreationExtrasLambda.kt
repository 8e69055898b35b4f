/*
 * Returns the host activity's default view-model creation extras, read at each call, so the
 * fragment must be attached by then.
 */
package peldatix

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentCreationExtrasLambda(private val fragment: Fragment): ()->CreationExtras {
    override operator fun invoke(): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }
}
