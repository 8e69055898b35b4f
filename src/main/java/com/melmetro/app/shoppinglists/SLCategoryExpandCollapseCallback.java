/*
 * COLLAPSES OR EXPANDS THE ROWS UNDER A SHOPPING LIST CATEGORY TILE IN A FEED ADAPTER. BOTH
 * INTERFACE METHODS PASS THE TILE, ITS POSITION AND A DIRECTION TO TOGGLECATEGORY. IT WALKS
 * FORWARD FROM THE TILE, SETS THE COLLAPSED FLAG ON EACH FOLLOWING TILE OF A MATCHING TYPE, THEN
 * HANDS THAT SPAN OF POSITIONS TO THE ANIMATION CONTROLLER.
 */
package com.melmetro.app.shoppinglists;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.feed.ExpandCollapseAnimationController;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.ShoppingListCategoryTileViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SLCategoryExpandCollapseCallback implements ShoppingListCategoryTileViewHolderConfigurator.ICollapseCategory {

    private FeedRecyclerViewAdapter adapter;
    private ExpandCollapseAnimationController animationController;
    /**
     * EVERY EXPAND OR COLLAPSE ANIMATION STARTED HERE USES THIS DURATION.
     */
    public static final int ANIMATION_DURATION_MS = 300;

    public SLCategoryExpandCollapseCallback(SKRecyclerView recyclerView, FeedRecyclerViewAdapter adapter) {
        super();
        this.animationController = new ExpandCollapseAnimationController(recyclerView, adapter);
        this.adapter = adapter;
    }

    private void toggleCategory(ClientExtendedTileInfoV2 actualTileInfo,
                                        int adapterPosition,
                                        boolean expand) {
        // A NULL TILE OR A POSITION OUTSIDE THE ADAPTER RETURNS WITH NOTHING CHANGED OR ANIMATED.
        if (actualTileInfo == null || adapterPosition < 0 || adapterPosition >= adapter.getItemCount()) {
            return;
        }

        // THE SPAN STARTS ON THE ROW AFTER THE HEADER. THE END STAYS AT MIN_VALUE UNTIL A MATCHING
        // TILE IS FOUND. EXAMPLE: HEADER AT 5, MATCHING TILES AT 6 AND 7, ANOTHER TYPE AT 8, GIVES
        // THE SPAN 6 TO 7.
        int animationStart = adapterPosition + 1;
        int animationEnd = Integer.MIN_VALUE;
        // WALK THE TILES BELONGING TO THIS CATEGORY (TYPES -41 AND -43) UNTIL ANOTHER TILE TYPE IS HIT
        for (int i = adapterPosition + 1; i < adapter.getItemCount(); i++) {
            TileInfoV2 innerTileInfo = adapter.getTileAt(i);
            if (innerTileInfo.type.intValue() == -41
                    || innerTileInfo.type.intValue() == -43) {
                animationEnd = i;
                // THE CAST RELIES ON TILES OF THESE TWO TYPES BEING CLIENTEXTENDEDTILEINFOV2.
                ClientExtendedTileInfoV2 categoryTileInfo =
                        (ClientExtendedTileInfoV2) innerTileInfo;
                categoryTileInfo.isCollapsed = !expand;
            } else {
                break;
            }
        }

        // THE HEADER'S OWN FLAG CHANGES AND THE ANIMATION STARTS ONLY IF AT LEAST ONE MATCHING
        // TILE FOLLOWED IT.
        if (animationEnd >= 0) {
            actualTileInfo.isCollapsed = !expand;
            animationController.startAnimation(animationStart, animationEnd, ANIMATION_DURATION_MS, expand);
        }
    }

    @Override
    public void collapseCategory(ClientExtendedTileInfoV2 actualTileInfo, int adapterPosition) {
        toggleCategory(actualTileInfo, adapterPosition, false);
    }

    @Override
    public void expandCategory(ClientExtendedTileInfoV2 actualTileInfo, int adapterPosition) {
        toggleCategory(actualTileInfo, adapterPosition, true);
    }
}
