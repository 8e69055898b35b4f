/*
 * Supplies the fragment's host activity on demand, and throws if the fragment is not attached at
 * the time of the call.
 */
package peldatix

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class FragmentActivityLambda(private val fragment: Fragment): ()-> FragmentActivity {
    override operator fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }

}
