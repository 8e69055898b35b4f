/*
 * On animation end, clears every listener from the animator so this callback can't run again. If
 * the host's weakly held old container still exists, the host removes it.
 */
package com.belritra.datacapture.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.RelativeLayout

internal class AnimatorEndListener(private val animationHost: AnimationHost) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animation.removeAllListeners()
        (animationHost.oldContainerReference.get() as RelativeLayout?)
            ?.also { oldContainer -> animationHost.removeOldContainer(oldContainer) }
    }
}
