package com.melrario.camera.posm

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import binding.ActivityPosm2Binding
import com.melrario.camera.R
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.posm.onboarding.PosmOnboardingActivity
import kotlinx.coroutines.launch
import posm.PosmViewModel
import settings.SceneSettings
import viewmodel.EmptyViewModel

/**
 * Shows one captured picture with its POSM (point-of-sale material) tags: a tap adds a tag, a long
 * press and drag moves one, dropping it on the delete area removes it. The picture is the probe
 * whose image uid the intent carries.
 */
class PosmActivity : AppCompatActivity() {
    internal lateinit var binding: ActivityPosm2Binding
    internal val viewModel: PosmViewModel by lazy(KoinViewModelProvider(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_posm)
        binding.lifecycleOwner = this
        intent.getParcelableExtra<PosmConfig>("posm_configuration")?.let { viewModel.posmConfig = it }

        viewModel.pointsView.observe(this, Observer { PosmCountUpdater(this).invoke(it) })
        viewModel.moveOnboardingView.observe(this, Observer { MovePosmsHandler(this).invoke(it) })
        val imageUid = intent.getStringExtra("image_uid_key").orEmpty()
        lifecycleScope.launch {
            viewModel.probe = viewModel.snapshotProbeDao.getByImage(imageUid)
            viewModel.load { PosmImageBinder(this@PosmActivity).invoke(it) }
        }
        TagPosmsHandler(this).invoke(!SceneSettings().isPosmOnboardingInitialShown)
    }

    internal fun showDeleteView() {
        binding.posmDelete.visibility = View.VISIBLE
    }

    /** Hides the delete area; true when the dropped tag's bounds fall on it. */
    internal fun hideDeleteView(bounds: Rect?): Boolean {
        val area = Rect()
        binding.posmDelete.getHitRect(area)
        val hit = bounds != null && binding.posmDelete.visibility == View.VISIBLE && Rect.intersects(area, bounds)
        binding.posmDelete.visibility = View.GONE
        return hit
    }

    companion object {
        /** Opens the onboarding for the action: type 0 for tagging, 1 for moving tags. */
        fun launchAction(activity: Activity, action: EmptyViewModel.PosmActionType) {
            Intent(activity, PosmOnboardingActivity::class.java).also {
                it.putExtra("onboarding_type", action.ordinal)
                activity.startActivity(it)
            }
        }
    }
}
