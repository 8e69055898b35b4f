/*
 * Callback taking a flag: when true it opens the onboarding activity from the image viewer with
 * onboarding type 0, otherwise it does nothing.
 */
package com.melrario.camera.imageviewer

import android.content.Intent
import com.melrario.camera.posm.onboarding.PosmOnboardingActivity

class OnboardingLaunchHandler(
    private val activity: ImageViewerActivity
) : (Boolean) -> Unit {
    override fun invoke(startOnboarding: Boolean) {
        if (startOnboarding) {
            Intent(activity, PosmOnboardingActivity::class.java).also { it ->
                it.putExtra("onboarding_type", 0)
                activity.startActivity(it)
            }
        }
    }
}
