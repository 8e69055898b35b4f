package com.melrario.camera

import app.camera.localizeByName
import app.gcm.SceneKoin
import com.melrario.camera.facades.SceneFacade
import com.melrario.camera.imageviewer.ImageViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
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
}
