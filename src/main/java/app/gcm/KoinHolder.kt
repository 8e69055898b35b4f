package app.gcm

import org.koin.core.Koin

/**
 * Hands the scene SDK's KoinComponents the Koin of its own application (SceneKoin), which
 * SceneSDK sets up before any of them is created.
 */
object KoinHolder {
    fun getKoin(): Koin = SceneKoin.koinApp.koin

    fun get(): Koin = getKoin()
}
