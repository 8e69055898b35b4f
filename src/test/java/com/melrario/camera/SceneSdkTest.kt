package com.melrario.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.camera.localizeByName
import app.gcm.SceneKoin
import com.melrario.camera.configuration.PosmConfig
import com.melrario.camera.facades.SceneFacade
import com.melrario.camera.imageviewer.ImageViewerActivity
import com.melrario.camera.posm.TappableImageView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The shelf scene camera SDK: its start sets up its own DI, and the facade opens the scene's image viewer. */
@RunWith(RobolectricTestRunner::class)
class SceneSdkTest {
    @Test
    fun theSdkStartsItsDiAndOpensTheScenesImageViewer() {
        val app = RuntimeEnvironment.getApplication()
        SceneSDK.initSceneSdk(app, shouldStartKoin = false)
        val facade = SceneKoin.koinApp.koin.get<SceneFacade>()
        assertSame(facade, SceneKoin.koinApp.koin.get<SceneFacade>())

        SceneFacade.openCustomImageViewer(arrayListOf(), canDeleteImages = true, showImageRoller = false, sceneUid = "scene-1")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, started.component?.className)
        assertEquals("scene-1", started.getStringExtra("scene_id_key"))
        assertEquals(true, started.getBooleanExtra("can_edit_key", false))
    }

    @Test
    fun aStringIsLocalizedByItsName() {
        val app = RuntimeEnvironment.getApplication()
        SceneSDK.initSceneSdk(app, shouldStartKoin = false)
        assertEquals("2/5", app.localizeByName("image_viewer_activity_images_count", 2, 5))
    }

    @Test
    fun aQuickTapOnAPosmTagLeavesTheNextTouchNoDrag() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val added = mutableListOf<PointF>()
        val view = TappableImageView(activity).apply {
            setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))
            configure(PosmConfig(), listOf(PointF(0.5f, 0.5f)), { added += it }, {}, {}, {}, { false })
        }
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        val x = view.width / 2f
        fun touch(action: Int, atX: Float) =
            view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, atX, view.height / 2f, 0))

        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_UP, x)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_DOWN, x)
        touch(MotionEvent.ACTION_MOVE, x + 40)
        touch(MotionEvent.ACTION_UP, x + 40)

        assertEquals(0.5f, view.tagLocations.single().x)
        assertEquals(emptyList<PointF>(), added)
    }
}
