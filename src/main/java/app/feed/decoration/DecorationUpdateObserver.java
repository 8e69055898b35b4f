/*
 * Keeps a SpacingItemDecoration's per-position spacing rules in step with the adapter. Each range
 * notification recomputes rules from the first affected position to the end of the list. For each
 * position, the old rule is dropped and new rules are derived from the item's view type. Tile
 * types get a fixed divider on the item and on the item before it. Extra-spacing types get an
 * extra-spacing rule on the previous item or on the item itself. Rules are keyed by position and
 * each add replaces the last, so the order of the adds decides which spacing a position ends up
 * with.
 */
package app.feed.decoration;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.feed.FeedRecyclerViewAdapter;

import java.util.Collection;

public class DecorationUpdateObserver extends RecyclerView.AdapterDataObserver {
    public FeedRecyclerViewAdapter adapter;

    public SpacingItemDecoration decoration;

    /**
     * View types that get DIVIDER_SPACING on themselves and on their predecessor.
     */
    public Collection<Integer> tileTypes;
    /**
     * May be null, which turns off all extra-spacing handling.
     */
    public Collection<Integer> extraSpacingTileTypes;
    public int extraSpacing;

    public DecorationUpdateObserver(FeedRecyclerViewAdapter adapter, Collection<Integer> tileTypes, SpacingItemDecoration decoration, Collection<Integer> extraSpacingTileTypes, int extraSpacing) {
        this.adapter = adapter;
        this.decoration = decoration;
        this.tileTypes = tileTypes;
        this.extraSpacingTileTypes = extraSpacingTileTypes;
        this.extraSpacing = extraSpacing;
    }


    /**
     * Spacing units are scaled by screen density when offsets are computed, so 5 here becomes 10
     * px at density 2.0.
     */
    public final static int DIVIDER_SPACING = 5;

    /**
     * A whole-dataset change notification leaves the existing rules as they are.
     */
    @Override
    public void onChanged() {
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        updateDecorations(positionStart);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        updateDecorations(positionStart);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Items between the two ends shift too, so recomputation starts at the lower one: a move
        // from 7 to 3 rebuilds rules from 3 onward.
        updateDecorations(Math.min(fromPosition, toPosition));
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        updateDecorations(positionStart);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        updateDecorations(positionStart);
    }

    /**
     * Walks from the clamped start (a negative start becomes 0) to the current item count, so
     * every position whose neighbours may have changed is rebuilt.
     */
    public final void updateDecorations(int startingPosition) {
        for (int i = Math.max(0, startingPosition); i < adapter.getItemCount(); i++) {
            // Clearing first lets a position that no longer matches any type fall back to the
            // default divider size.
            decoration.removeRule(i);

            int itemViewType = adapter.getItemViewType(i);
            if (tileTypes.contains(itemViewType)) {
                decoration.addRule(new SpacingItemDecoration.DividerRule(i, DIVIDER_SPACING));

                // The previous item gets the same spacing, so both sides of the tile are spaced.
                if (i > 0) {
                    // This replaces whatever rule the previous iteration left at i - 1, including
                    // an extra-spacing rule set there.
                    decoration.addRule(new SpacingItemDecoration.DividerRule(i - 1, DIVIDER_SPACING));
                }
            }

            // These checks run after the tile rules, so for the same position an extra-spacing
            // rule added here replaces the tile rule added above.
            if (extraSpacingTileTypes != null && extraSpacingTileTypes.contains(itemViewType)) {
                if (itemViewType == 16 || itemViewType == 22 || itemViewType == 47) {
                    if (i > 0) {
                        int previousViewType = adapter.getItemViewType(i - 1);

                        // Extra spacing goes below the previous item, except after view types 43 and 53.
                        if (! (previousViewType == 43 || previousViewType == 53)) {
                            // With extraSpacing 12 and a type-16 item at position 4 whose
                            // predecessor is type 10, position 3 ends with spacing 12.
                            decoration.addRule(new SpacingItemDecoration.DividerRule(i - 1, extraSpacing));
                        }
                    }
                } else if (itemViewType == 53) {
                    // Top spacing only when the item two positions back is not of the same type.
                    if (i > 1 && adapter.getItemViewType(i - 2) == 53) {
                        // The plain rule leaves hasTopSpacing false, so only the bottom gap grows.
                        decoration.addRule(new SpacingItemDecoration.DividerRule(i, extraSpacing));
                    } else {
                        // Only TileSpacingDecoration reads the top-spacing flag;
                        // SpacingItemDecoration and DividerDecoration ignore it.
                        decoration.addRule(new SpacingItemDecoration.DividerRule(i, extraSpacing, true));
                    }
                }
            }
        }
    }
}
