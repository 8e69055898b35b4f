/*
 * A registry that ignores every add and remove call and always reports no sources. It can be
 * passed wherever a FrameSourceRegistry is required but listener tracking is unwanted.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.source.FrameSourceListener2
import java.lang.ref.WeakReference

/**
 * A [FrameSourceRegistry] implementation that does nothing.
 */
class NoOpFrameSourceListenerRegistry : FrameSourceRegistry {
    override fun addSource(listener: FrameSourceListener2) {
    }

    override fun removeSource(listener: FrameSourceListener2) {
    }

    override fun addWeakSource(listener: FrameSourceListener2) {
    }

    override fun removeWeakSource(listener: FrameSourceListener2) {
    }

    /**
     * Calls to addSource have no effect, so this list stays empty.
     */
    override fun getSources(): Collection<FrameSourceListener2> = emptyList()

    override fun getWeakSources(): Collection<WeakReference<FrameSourceListener2>> = emptyList()
}
