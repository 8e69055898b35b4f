/*
 * Builds a Koin application holding the camera module, keeps it in SceneKoin.koinApp, and
 * registers this object with the process lifecycle. Reading appContext before initSceneSdk sets it
 * throws UninitializedPropertyAccessException, since the field is lateinit. Koin is started
 * globally only when the caller asks for it.
 */
package com.melrario.camera

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.LifecycleObserver
import app.di.CameraModule
import org.koin.core.context.startKoin
import app.gcm.SceneKoin
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import androidx.annotation.CallSuper
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.error.KoinAppAlreadyStartedException

@Keep
object SceneSDK : LifecycleObserver {
  internal lateinit var appContext: Context

  @Throws(KoinAppAlreadyStartedException::class)
  private fun initKoin(applicationContext: Context, shouldStartKoin: Boolean) {
    SceneKoin.koinApp = koinApplication {
      androidLogger()
      androidContext(applicationContext)
      modules(module {
        CameraModule(this)
      })
    }

    // Passing false skips startKoin, which throws KoinAppAlreadyStartedException when Koin is
    // already running. The app is still built and stored either way.
    if (shouldStartKoin) {
      startKoin(SceneKoin.koinApp)
    }
  }

  @CallSuper
  @Throws(KoinAppAlreadyStartedException::class)
  fun initSceneSdk(applicationContext: Context, shouldStartKoin: Boolean = true) {
    appContext = applicationContext
    initKoin(applicationContext, shouldStartKoin)

    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
  }
}
