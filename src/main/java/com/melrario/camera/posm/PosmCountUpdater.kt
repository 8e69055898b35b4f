/*
 * Reacts to a new location list: in edit mode it shows the list size in the count label, otherwise
 * it hides the label, and in both cases it passes the size to the view model.
 */
package com.melrario.camera.posm

import android.view.View
import com.melrario.camera.R

class PosmCountUpdater(
    private val activity: PosmActivity
) : (List<Any>) -> Unit {

    override fun invoke(locations: List<Any>) {
        val count = locations.size

        if (activity.viewModel.posmConfig.isEditModeEnabled) {
            activity.binding.posmCount.text = activity.getString(R.string.posm_count, count.toString())
        } else {
            activity.binding.posmCount.visibility = View.INVISIBLE
        }

        activity.viewModel.onFirstPosm(locations.size)
    }
}
