package app.gcm

import org.koin.core.KoinApplication

/**
 * The scene SDK's own Koin application, set up by SceneSDK.initSceneSdk and kept apart from any
 * Koin the host app runs.
 */
object SceneKoin {
    lateinit var koinApp: KoinApplication
}
