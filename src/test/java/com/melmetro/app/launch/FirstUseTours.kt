package com.melmetro.app.launch

import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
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
