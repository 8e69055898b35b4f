package com.melrario.camera

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.b0_2
import app.di.CameraModule
import context.startKoin
import app.gcm.SceneKoin
import dsl.koinApplication
import dsl.module
import g0.i_2
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.e
import org.koin.core.error.KoinAppAlreadyStartedException

@Keep
object SceneSDK : b0_2 {
  internal lateinit var appContext: Context

  @Throws(KoinAppAlreadyStartedException::class)
  private fun initKoin(applicationContext: Context, shouldStartKoin: Boolean) {
    // The app is assigned before any start attempt, so SceneKoin.koinApp is set even when starting
    // throws.
    SceneKoin.koinApp = koinApplication {
      e()
      androidContext(applicationContext)
      modules(module {
        includes(CameraModule)
      })
    }

    // Pass false when the host already runs its own global Koin; starting twice throws
    // KoinAppAlreadyStartedException.
    if (shouldStartKoin) {
      startKoin(SceneKoin.koinApp)
    }
  }

  @i_2
  @Throws(KoinAppAlreadyStartedException::class)
  fun initSceneSdk(applicationContext: Context, shouldStartKoin: Boolean = true) {
    appContext = applicationContext
    initKoin(applicationContext, shouldStartKoin)

    // Registers this object as a process lifecycle observer; calling init again registers it
    // again.
    ProcessLifecycleOwner.get().lifecycle.c(this)
  }
}
