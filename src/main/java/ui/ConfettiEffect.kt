/*
 * Plays a one-shot burst of circular particles from a point inside a container, using the confetti
 * library's emitter. The running animation is kept in a field. start ends any earlier burst before
 * making a new one, and reset ends it and drops the reference. All sizes are defined in dp and
 * converted to pixels against the container's context when start runs.
 */
package ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.ViewGroup
import app.dialog.TintFadeDrawable
import com.melmetro.app.R
import com.melmetro.app.util.FrameConfigurator
import java.util.Random
import com.github.jinatonic.confetti.ConfettiManager as ParticleEmitter
import com.github.jinatonic.confetti.ConfettiSource as EmitterSource
import com.github.jinatonic.confetti.Utils as ParticleUtils
import com.github.jinatonic.confetti.confetto.Confetto as Particle

internal class ConfettiEffect {
    /**
     * Holds the active animation; it is null before the first start and after reset.
     */
    private var animation: ParticleEmitter? = null
    private val particleCount = 40
    private val durationMillis = 2000L
    private val launchHeight = 500
    private val spread = 600

    private fun stopAnimation() {
        animation?.terminate()
    }

    fun reset() {
        stopAnimation()
        animation = null
    }

    fun start(particleContainer: ViewGroup, centerX: Int, centerY: Int) {
        // Ending the earlier burst first keeps repeated taps from stacking several emitters in one
        // container.
        stopAnimation()

        val context = particleContainer.context
        val particleColor = context.getColor(R.color.white)
        // A single white circle bitmap, sized from 24dp, is shared by every particle in this
        // burst.
        val particleBitmap = ParticleUtils.createCircleBitmap(particleColor, FrameConfigurator.dipsToPixels(24, context))

        val launchHeightPixels = FrameConfigurator.dipsToPixels(launchHeight, context)
        val spreadPixels = FrameConfigurator.dipsToPixels(spread, context)

        // All 40 particles are created at once (emission duration 0) with a velocity of 0 plus a
        // random deviation up to the launch height in pixels, so they scatter in all directions.
        // They are held to a square of twice the spread around the centre, fade out, and expire
        // after 2000 ms.
        val emitterConfig = ParticleEmitter(
            context,
            { createParticle(context, particleBitmap, it) },
            EmitterSource(centerX, centerY),
            particleContainer
        )
            .setVelocityX(0f, launchHeightPixels.toFloat())
            .setVelocityY(0f, launchHeightPixels.toFloat())
            .setBound(Rect(centerX - spreadPixels, centerY - spreadPixels, centerX + spreadPixels, centerY + spreadPixels))
            .enableFadeOut(ParticleUtils.getDefaultAlphaInterpolator())
            .setNumInitialCount(particleCount)
            .setEmissionDuration(0)
            .setEmissionRate(particleCount.toFloat())
            .setTTL(durationMillis)

        animation = emitterConfig.animate()
    }

    /**
     * The emitter calls this once per particle. Each particle is a TintFadeDrawable that draws the
     * shared bitmap with white and melmetroBlue tints.
     */
    private fun createParticle(context: android.content.Context, bitmap: Bitmap, rnd: Random): Particle {
        return TintFadeDrawable(
            context,
            bitmap,
            R.color.white,
            R.color.melmetroBlue,
            1f,
            0.2f
        )
    }
}
