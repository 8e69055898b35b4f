package com.melrario.camera.posm.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melrario.camera.R
import settings.SceneSettings

/**
 * The POSM (point-of-sale material) onboarding shown over the image viewer: type 0 is the first
 * introduction, any other type the one about tapping a picture to tag. A tap closes it; each is
 * recorded as shown.
 */
class PosmOnboardingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posm_onboarding)
        val settings = SceneSettings()
        if (intent.getIntExtra("onboarding_type", 0) == 0) {
            settings.isPosmOnboardingInitialShown = true
        } else {
            settings.isPosmOnboardingTapShown = true
        }
        settings.isPosmOnboardingShown = true
        findViewById<android.view.View>(android.R.id.content)?.setOnClickListener { finish() }
    }
}
