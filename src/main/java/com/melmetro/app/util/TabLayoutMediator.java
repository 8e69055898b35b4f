package com.melmetro.app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;


import java.lang.ref.WeakReference;

/**
 * A mediator to link a {@link TabLayout} with a {@link ViewPager2}. The strategy used to
 * construct the TabLayout tabs is delegated via a tab configuration strategy.
 * <p>
 * The ViewPager2 position is mapped onto the tabs modulo the real item count, so updates via
 * {@link ViewPager2#setCurrentItem(int)} will be reflected in the TabLayout.
 *
 */
public final class TabLayoutMediator {

    /**
     * A callback interface that must be implemented to set the text and styling of newly created
     * tabs.
     */
    public interface TabConfigurationStrategy {
        /**
         * Called to configure the tab for the page at the specified position. Typically calls
         * {@link TabLayout.Tab#setText(CharSequence)}, but any form of styling can be applied.
         *
         * @param tab      The Tab which should be configured to represent the title of the item
         *                 at the given position in the data set.
         * @param position The position of the item within the adapter's data set.
         */
        void onConfigureTab(@NonNull TabLayout.Tab tab, int position);
    }

    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;
    public final boolean autoRefresh;
    public final boolean smoothScroll;
    /**
     * Typed as the Material library's own strategy interface, not the nested
     * TabConfigurationStrategy declared above, so callers pass the Material type.
     */
    public final com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy;
    /**
     * Real item count, the modulus for every pager position; with zero there are no tabs and no
     * position to map.
     */
    public int itemCount;
    @androidx.annotation.Nullable
    public RecyclerView.Adapter<?> adapter;
    public boolean attached;
    @androidx.annotation.Nullable
    public TabLayoutOnPageChangeCallback pageChangeCallback;
    @androidx.annotation.Nullable
    public TabLayout.OnTabSelectedListener tabSelectedListener;
    @androidx.annotation.Nullable
    public RecyclerView.AdapterDataObserver adapterObserver;

    /**
     * Create a Multiplied TabLayoutMediator.
     *
     * @param realItemCount           It is the number of actual items in your ViewPager
     * @param tabLayout               The TabLayout which will be populated
     * @param viewPager               The ViewPager for which the TabLayout is indicating.
     * @param tabConfigurationStrategy The strategy used to construct and configure the TabLayout
     */
    public TabLayoutMediator(int realItemCount, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                             @NonNull com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy) {
        this(realItemCount, tabLayout, viewPager, true, tabConfigurationStrategy);
    }

    /**
     * Create a Multiplied TabLayoutMediator.
     *
     * @param realItemCount           It is the number of actual items in your ViewPager
     * @param tabLayout               The TabLayout which will be populated
     * @param viewPager               The ViewPager for which the TabLayout is indicating.
     * @param autoRefresh            Whether to update the TabLayout when PagerAdapter's content
     *                                changes. Default is {@code true}.
     * @param tabConfigurationStrategy The strategy used to construct and configure the TabLayout
     */
    public TabLayoutMediator(int realItemCount, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                             boolean autoRefresh,
                             @NonNull com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy) {
        this(realItemCount, tabLayout, viewPager, autoRefresh, true, tabConfigurationStrategy);
    }

    /**
     * Create a Multiplied TabLayoutMediator.
     *
     * @param realItemCount              It is the number of actual items in your ViewPager
     * @param tabLayout                  The TabLayout which will be populated
     * @param viewPager                  The ViewPager for which the TabLayout is indicating.
     * @param autoRefresh                Whether to update the TabLayout when PagerAdapter's content
     *                                   changes. Default is {@code true}.
     * @param smoothScroll               Whether to enable smooth scrolling while selecting a tab. Default is {@code true}.
     * @param tabConfigurationStrategy    The strategy used to construct and configure the TabLayout
     */
    public TabLayoutMediator(int realItemCount, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                             boolean autoRefresh, boolean smoothScroll,
                             @NonNull com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy tabConfigurationStrategy) {
        // The adapter's getItemCount() is never consulted; tabs and modulo arithmetic rely only on
        // this value.
        this.itemCount = realItemCount;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.autoRefresh = autoRefresh;
        this.smoothScroll = smoothScroll;
        this.tabConfigurationStrategy = tabConfigurationStrategy;
    }

    /**
     * Link the TabLayout and the ViewPager2 together. Must be called after ViewPager2 has an adapter set.
     * To be called after construction.
     *
     * @throws IllegalStateException If the mediator is already attached, or the ViewPager2 has no
     *                               adapter.
     */
    public void attach() {
        // Attaching twice would register a second page callback and tab listener on the same
        // views.
        if (attached) {
            throw new IllegalStateException("TabLayoutMediator is already attached");
        }

        adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException(
                    "TabLayoutMediator attached before ViewPager2 has an " + "adapter");
        }

        // Set before registering callbacks; detach() resets it so the mediator can be attached
        // again.
        attached = true;

        // Add our custom OnPageChangeCallback to the ViewPager
        pageChangeCallback = new TabLayoutOnPageChangeCallback(itemCount, tabLayout);
        // The page callback drives tab selection from pager scrolls and page changes.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // Now we'll add a tab selected listener
        tabSelectedListener = new ViewPagerOnTabSelectedListener(viewPager, smoothScroll);
        // Every callback of this listener is empty, so selecting a tab does not move the pager.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Now we'll populate ourselves from the pager adapter, adding an observer if
        // autoRefresh is enabled
        if (autoRefresh) {
            // Register our PagerAdapter Observer
            adapterObserver = new PagerAdapterObserver();
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        // Tabs are built after the observer is registered, so adapter changes from here on rebuild
        // them.
        populateTabs();

        // Now update the scroll position to match (as far as we can) along with the item count
        if (itemCount > 0) {
            tabLayout.setScrollPosition(viewPager.getCurrentItem() % itemCount, 0f, true);
        }
    }

    /**
     * Unlink the ViewPager2 from the TabLayout. To be called if the ViewPager2
     * needs to be swapped or is no longer valid.
     */
    public void detach() {
        //noinspection ConstantConditions
        if (autoRefresh && adapter != null) {
            // Only needed when autoRefresh registered an observer; the adapter check keeps a
            // second detach() from failing.
            adapter.unregisterAdapterDataObserver(adapterObserver);
            adapterObserver = null;
        }
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        tabSelectedListener = null;
        pageChangeCallback = null;
        adapter = null;
        // detach() does not remove the tabs; they stay until populateTabs() runs again.
        attached = false;
    }

    /**
     * Rebuilds every tab from scratch, itemCount tabs with positions 0 to itemCount - 1, whatever
     * the adapter holds; nothing is added when no adapter is attached.
     */
    public void populateTabs() {
        tabLayout.removeAllTabs();
        if (adapter != null) {
            int adapterCount = itemCount;
            for (int i = 0; i < adapterCount; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tabConfigurationStrategy.onConfigureTab(tab, i);
                // Added unselected so that selection is decided once below, not by each addTab
                // call.
                tabLayout.addTab(tab, false);
            }

            // Make sure we reflect the currently set ViewPager item
            if (adapterCount > 0) {
                int lastItem = tabLayout.getTabCount() - 1;
                // Takes the modulo, so pager item 7 with 3 tabs selects tab 1.
                int currItem = Math.min(viewPager.getCurrentItem() % adapterCount, lastItem);
                // Skips reselecting the tab that is already selected.
                if (currItem != tabLayout.getSelectedTabPosition()) {
                    tabLayout.selectTab(tabLayout.getTabAt(currItem));
                }
            }
        }
    }

    /**
     * Any adapter change, whatever its range, rebuilds all tabs; the range arguments are ignored.
     */
    public class PagerAdapterObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            TabLayoutMediator.this.populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            TabLayoutMediator.this.populateTabs();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            TabLayoutMediator.this.populateTabs();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            TabLayoutMediator.this.populateTabs();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            TabLayoutMediator.this.populateTabs();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @androidx.annotation.Nullable Object payload) {
            TabLayoutMediator.this.populateTabs();
        }

    }

    /**
     * Mirrors pager scrolling and page selection onto the tabs, mapping positions modulo the real
     * item count.
     */
    public static class TabLayoutOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
        public int itemCount;

        @NonNull
        public final WeakReference<TabLayout> layoutReference;
        public int previousScrollState;
        public int scrollState;

        public TabLayoutOnPageChangeCallback(int realItemCount, TabLayout tabLayout) {
            layoutReference = new WeakReference<>(tabLayout);
            itemCount = realItemCount;
            reset();
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            // Keeps the last two states so a settle can be told apart: after a drag, or after idle
            // (a setCurrentItem() call).
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With 3 items, pager position 5 scrolls the strip to tab 2; with no items there is
            // no tab to scroll to.
            if (itemCount == 0) {
                return;
            }
            position = position % itemCount;

            TabLayout tabLayout = layoutReference.get();
            if (tabLayout != null) {
                // Only update the text selection if we're not settling, or we are settling after
                // being dragged
                tabLayout.setScrollPosition(
                        position,
                        positionOffset,
                        scrollState != ViewPager2.SCROLL_STATE_SETTLING
                                || previousScrollState == ViewPager2.SCROLL_STATE_DRAGGING,
                        // Update the indicator if we're not settling after being idle. This is caused
                        // from a setCurrentItem() call and will be handled by an animation from
                        // onPageSelected() instead.
                        scrollState != ViewPager2.SCROLL_STATE_SETTLING
                                || previousScrollState != ViewPager2.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // The bound check below skips selection when tabs have not yet been built for this
            // index; with no items there is no tab to select.
            if (itemCount == 0) {
                return;
            }
            int itemIndex = position % itemCount;

            TabLayout tabLayout = layoutReference.get();
            if (tabLayout != null
                    && tabLayout.getSelectedTabPosition() != itemIndex
                    && itemIndex < tabLayout.getTabCount()) {
                // The indicator jumps straight to the tab only when idle or settling from idle;
                // during a drag onPageScrolled already moves it.
                boolean updateIndicator =
                        scrollState == ViewPager2.SCROLL_STATE_IDLE
                                || (scrollState == ViewPager2.SCROLL_STATE_SETTLING
                                && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
                tabLayout.selectTab(tabLayout.getTabAt(itemIndex), updateIndicator);
            }
        }

        /**
         * Both states start idle, so the first settle counts as a programmatic change.
         */
        public void reset() {
            scrollState = ViewPager2.SCROLL_STATE_IDLE;
            previousScrollState = ViewPager2.SCROLL_STATE_IDLE;
        }
    }

    /**
     * Holds the pager and scroll flag, but every callback is empty, so tab taps never change the
     * page.
     */
    public static class ViewPagerOnTabSelectedListener implements TabLayout.OnTabSelectedListener {
        public final ViewPager2 viewPager;
        public final boolean smoothScroll;

        public ViewPagerOnTabSelectedListener(ViewPager2 viewPager, boolean smoothScroll) {
            this.viewPager = viewPager;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void onTabSelected(@NonNull TabLayout.Tab tab) {
            // No-op
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // No-op
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // No-op
        }
    }

}
