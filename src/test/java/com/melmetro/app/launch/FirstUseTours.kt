package com.melmetro.app.launch

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A new install's first use from the launcher, against the stand-in, whose tour keeps the screens that start with
 * [screens] (the server decides the tour): the first-use activity that the splash screen opens.
 */
fun StandInTest.firstUseOf(vararg screens: String): FirstUseActivityV2 {
    val app = RuntimeEnvironment.getApplication() as SKApp
    startStandIn(app)
    goOnline(app)
    server.firstUseTour.retainAll { s -> screens.any { s.startsWith(it) } }
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    val firstUse = waitFor { shadowOf(app).nextStartedActivity }!!
    assertEquals(FirstUseActivityV2::class.java.name, firstUse.component?.className)
    return Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
}

/** The text view on or under [view] that shows [word] (in any case). */
fun wordOn(view: View, word: String): TextView? {
    if (view is TextView && view.text.toString().equals(word, ignoreCase = true)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) wordOn(view.getChildAt(i), word)?.let { return it }
    return null
}

/** [view] is shown with a size, and (when given) [word] is shown on it with a size too. */
fun assertShown(view: View, word: String? = null) {
    assertTrue("$view is not shown with a size (${view.width}x${view.height})", view.isShown && view.width > 0 && view.height > 0)
    if (word != null) {
        val text = wordOn(view, word)
        assertTrue("'$word' is not shown on $view", text != null && text.isShown && text.width > 0 && text.height > 0)
    }
}

/** [views] stand one under the other, in this order, none on top of the next. */
fun assertInOrder(vararg views: View) {
    val at = IntArray(2)
    var bottom = Int.MIN_VALUE
    for (view in views) {
        view.getLocationInWindow(at)
        assertTrue("$view (at ${at[1]}) is over the view before it (down to $bottom)", at[1] >= bottom)
        bottom = at[1] + view.height
    }
}

/** [activity]'s window laid out at phone size; [control] is shown there with a size and [word], and is tapped. */
fun tapShown(activity: Activity, control: View, word: String? = null) {
    layOutAtPhoneSize(activity.window)
    assertShown(control, word)
    control.performClick()
}
