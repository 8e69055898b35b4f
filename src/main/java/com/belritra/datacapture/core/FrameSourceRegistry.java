/*
 * Registry of frame source listeners kept in two separate groups: strongly held ones and ones held
 * through weak references. Each group has its own add and remove methods.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.source.FrameSourceListener2;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface FrameSourceRegistry {

    @NotNull
    Collection<FrameSourceListener2> getSources();

    void addSource(@NotNull FrameSourceListener2 frameSourceListener);

    void removeSource(@NotNull FrameSourceListener2 frameSourceListener);

    /**
     * Entries whose listener has been garbage collected return null from get.
     */
    @NotNull
    Collection<WeakReference<FrameSourceListener2>> getWeakSources();

    void addWeakSource(@NotNull FrameSourceListener2 frameSourceListener);

    void removeWeakSource(@NotNull FrameSourceListener2 frameSourceListener);
}
