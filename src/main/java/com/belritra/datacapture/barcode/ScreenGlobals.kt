/*
 * Keeps a weak reference to a host view group and adds, removes and creates views against it.
 * Every operation silently does nothing once the group is unset or collected. postToGroup defers
 * its action to the main looper, while the other methods act at once on the calling thread.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

internal class ScreenGlobals {
    private var groupReference: WeakReference<ViewGroup?>? = null
    private val handler = Handler(Looper.getMainLooper())

    fun currentGroup() = groupReference?.get()

    /**
     * The destructor runs for any non-null view, even when no group is held to remove it from.
     */
    fun destroyView(view: View?, destructor: () -> Unit) {
        view?.let {
            groupReference?.get()?.removeView(view)
            destructor()
        }
    }

    fun setGroup(group: ViewGroup?) {
        this.groupReference = WeakReference(group)
    }

    fun postToGroup(action: ViewGroup.() -> Unit) {
        groupReference?.get()?.also {
            // The posted lambda captures the group strongly, so the group stays alive until the
            // action runs.
            handler.post {
                action(it)
            }
        }
    }

    /**
     * Returns null without calling action when no group is held.
     */
    fun <T : View> createView(action: (Context) -> T): T? = groupReference?.get()?.let { action(it.context) }

    fun <T : View> addViewIfNeeded(view: View?, creator: () -> T?) {
        when (view) {
            // A non-null view is treated as already shown. The creator's result is added only if a
            // group is held.
            null -> creator()?.also {
                groupReference?.get()?.addView(it)
            }

            else -> Unit
        }
    }
}
