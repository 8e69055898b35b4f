@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.melrario.camera.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import app.imagestatus.db.SnapshotProbeDao

// Looks up the SnapshotProbeDao in the Koin scope on each call.
internal class SceneActivityServiceLazy(
    private val callbacks: ComponentCallbacks
) : () -> SnapshotProbeDao {
    /**
     * Each call repeats the scope lookup, so callers should cache the result if needed.
     */
    override fun invoke(): SnapshotProbeDao = callbacks.getKoinScope().get()
}
