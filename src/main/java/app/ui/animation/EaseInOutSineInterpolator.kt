package app.ui.animation

import android.view.animation.Interpolator
import kotlin.math.cos

/**
 * Interpolator for sine easing in and out.
 */
class EaseInOutSineInterpolator : Interpolator {
  /**
   * Maps 0..1 to 0..1 along a sine curve: 0→0, 0.5→0.5, 1→1, with zero slope at both ends.
   */
  override fun getInterpolation(input: Float): Float {
    return (-(cos(Math.PI * input) - 1) / 2).toFloat()
  }
}
