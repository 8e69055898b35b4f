package com.melmetro.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.feed.decoration.AutoplayTarget
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.view.recyclerView.SKRecyclerView

abstract class EmbeddedViewPagerAdapter(
    val eventLogger: ScreenLogger,
    embeddedInRecyclerView: SKRecyclerView,
    private val viewPager2: ViewPager2
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>(), AutoplayTarget {
    private var selected = false
    private var pendingSelection = false
    /**
     * -1 matches no child index, so nothing is selected until setEmbeddedIndex is called.
     */
    private var embeddedIndex = -1

    init {
        embeddedInRecyclerView.addModule(this)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page changes are forwarded only while the pager's row is attached in the
                // recycler view.
                if (selected) {
                    onPageChanged(position)
                }
            }
        })
    }

    /** Sets the position of the embedded pager within the recycler view  */
    fun setEmbeddedIndex(position: Int) {
        embeddedIndex = position
    }

    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
    } // Don't care

    override fun onChildViewAttachedToRecycler(
        recyclerView: SKRecyclerView?,
        childView: View?,
        index: Int
    ) {
        if (index == embeddedIndex) {
            // An embedded pager only exists as a single child of the recyclerview
            selected = true
            // Reports the current page on attach, since onPageSelected will not fire again for it.
            onPageChanged(viewPager2.getCurrentItem())
        }
    }

    override fun onChildViewRemoved(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
        if (index == embeddedIndex) {
            selected = false
        }
    }

    override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {
    } // Don't care

    override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
    } // Don't care

    /** Called only when this adapter is currently selected for autoplay  */
    abstract fun onPageChanged(index: Int)
}
