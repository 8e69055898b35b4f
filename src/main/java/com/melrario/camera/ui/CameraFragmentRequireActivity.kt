/*
 * Lets callers fetch the fragment's host activity later; requireActivity throws if the fragment is
 * detached at that moment.
 */
package com.melrario.camera.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class CameraFragmentRequireActivity(
    private val fragment: Fragment
) : () -> FragmentActivity {
    override operator fun invoke(): FragmentActivity = fragment.requireActivity()
}
