/*
 * Binds a reload footer whose button calls back into whoever created the footer. The configurator
 * holds the callback through a `WeakReference`, and each bind attaches a new click listener
 * sharing that same reference. A click calls `onReload` only while the callback is still
 * reachable. Once the callback has been collected, or if it was null to begin with, the button
 * does nothing.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import java.lang.ref.WeakReference
import app.feed.decoration.TileViewHolder

class ReloadFooterTileViewHolderConfigurator(callback: ReloadCallback?) : TileViewHolderConfigurator() {
    override fun getLayoutId(): Int { return R.layout.reload_footer }
    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        // In a staggered grid the footer spans the full width
        if (viewHolder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            (viewHolder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams).setFullSpan(true)
        }

        // the listener only holds a weak reference to the callback
        viewHolder.findButton(R.id.reload_button)
            .setOnClickListener(ReloadClickListener(callbackReference))
    }

    /**
     * Created once in `init` and shared by every listener this configurator attaches.
     */
    private val callbackReference: WeakReference<ReloadCallback?>

    class ReloadClickListener(callbackRef: WeakReference<ReloadCallback?>) : View.OnClickListener {
        private val callbackReference: WeakReference<ReloadCallback?>

        override fun onClick(view: View) {
            // The callback is read at click time, not at bind time, so a callback that has since
            // been collected is skipped.
            val callback: ReloadCallback? = callbackReference.get()
            callback?.onReload()
        }

        init {
            callbackReference = callbackRef
        }
    }

    interface ReloadCallback {
        fun onReload()
    }

    init {
        callbackReference = WeakReference(callback)
    }
}
