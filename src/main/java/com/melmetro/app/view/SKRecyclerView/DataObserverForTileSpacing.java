/*
 * Keeps a DividerItemDecoration's per-position spacing rules in step with a feed adapter's
 * contents. Each range notification calls updateDecorator from the first affected position to the
 * end of the list. That pass drops each position's old rule and adds new ones based on the item's
 * view type: listed tile types get TILE_SPACING on themselves and on the item above, and
 * extra-spacing types get the configured extra spacing.
 */
package com.melmetro.app.view.SKRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.feed.FeedRecyclerViewAdapter;

import java.util.Collection;

/*
 * adapter data observers for updating tile spacings
 */
public class DataObserverForTileSpacing extends RecyclerView.AdapterDataObserver {
    /**
     * Units are density-independent, because the decorations multiply a rule's spacing by screen
     * density.
     */
    public static final int TILE_SPACING = 5;
    private FeedRecyclerViewAdapter recyclerViewAdapter;
    private DividerItemDecoration dividerItemDecoration;
    private Collection<Integer> tileTypes;
    private Collection<Integer> extraSpacingTileTypes;
    private int extraSpacing;

    public DataObserverForTileSpacing(FeedRecyclerViewAdapter recyclerViewAdapter, Collection<Integer> tileTypes, DividerItemDecoration dividerItemDecoration, Collection<Integer> extraSpacingTileTypes, int extraSpacing) {
        this.recyclerViewAdapter = recyclerViewAdapter;
        this.dividerItemDecoration = dividerItemDecoration;
        this.tileTypes = tileTypes;
        this.extraSpacingTileTypes = extraSpacingTileTypes;
        this.extraSpacing = extraSpacing;
    }

    /**
     * Rules are keyed by position, so a later addRule for the same position replaces an earlier
     * one. The extra-spacing rule therefore wins over the tile rule, and a rule written for
     * position - 1 replaces the one that position got on the previous pass. Example: if only item
     * 2 has a listed tile type, the loop ends with 5-unit rules at positions 1 and 2.
     */
    private void updateDecorator(int positionStart) {
        int position = Math.max(0, positionStart);
        for (; position < recyclerViewAdapter.getItemCount(); ++position) {

            dividerItemDecoration.removeRule(position);

            if (tileTypes.contains(recyclerViewAdapter.getItemViewType(position))) {
                dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position, DataObserverForTileSpacing.TILE_SPACING));
                if (position > 0) {
                    dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position - 1, DataObserverForTileSpacing.TILE_SPACING));
                }
            }

            if(extraSpacingTileTypes != null && extraSpacingTileTypes.contains(recyclerViewAdapter.getItemViewType(position))){

                // view type 53 at one of the first two positions gets top spacing
                if(recyclerViewAdapter.getItemViewType(position) == 53
                        && (position == 0 || position == 1)){
                    dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position, extraSpacing, true));
                } else {
                    dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position, extraSpacing, false));

                    if (position > 0) {
                        // the tile above gets the extra spacing as well
                        dividerItemDecoration.addRule(new DividerItemDecoration.DividerRule(position-1, extraSpacing));
                    }
                }
            }
        }
    }

    /**
     * A whole-data change leaves the existing rules as they are; only range notifications rebuild
     * them.
     */
    @Override
    public void onChanged() {
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        updateDecorator(positionStart);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        updateDecorator(positionStart);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        updateDecorator(positionStart);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        updateDecorator(positionStart);
    }

    /**
     * A move shifts every position from the lower index up, so the rebuild starts there.
     */
    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        updateDecorator(Math.min(fromPosition, toPosition));
    }
}
