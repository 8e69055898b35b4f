/*
 * Binds a collection tile whose recycler height comes from the tile's own height or, when that is
 * missing, from measuring the subtiles and keeping the tallest. Measuring borrows the configurator
 * that the recycler adapter holds for view type 77, which must be a HeightCalculator. A measured
 * height is passed through FrameConfigurator.toDips and written back into tileInfo.height. A later
 * bind of the same tile then takes the stored-height branch and does not measure again.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.feed.decoration.TileViewHolder;

public class AutoHeightTileConfigurator extends CollectionTileConfigurator {

    public AutoHeightTileConfigurator(ScreenGlobals screenGlobals, DeepLinkRouter urlDispatcher, AppScreen screen) {
        super(screenGlobals, urlDispatcher, screen);
    }

    @Override
    public Set<Integer> getAllowedTypes() {
        return new HashSet<>(Arrays.asList(77, 76, 75));
    }

    @Override
    public int getWidgetType() {
        return 4011;
    }

    /**
     * Casts the adapter's configurator for type 77. A configurator of another type throws
     * ClassCastException, and null passes through, so measureMaxHeight skips measuring.
     */
    public HeightCalculator getHeightCalculator(TileViewHolder holder) {
        int itemViewType = 77;
        return (HeightCalculator) getRecyclerAdapter(holder).getViewHolderConfigurator(itemViewType);
    }

    public int measureMaxHeight(TileViewHolder holder, TileInfoV2 tileInfo) {
        // Stays Integer.MIN_VALUE when there is no calculator or no subtiles. The maxHeight > 0
        // check then sets no height. Subtile heights 120, 180 and 150 give 180.
        int maxHeight = Integer.MIN_VALUE;
        HeightCalculator calc = getHeightCalculator(holder);
        if (calc != null) {
            for (TileInfoV2 product : TileUtils.getSubtiles(tileInfo)) {
                int h = calc.measureTileHeight(context, product);
                if (h > maxHeight) {
                    maxHeight = h;
                }
            }
            // Runs once after the whole loop, not once per subtile.
            calc.clearMeasureViewHolder();
        }
        return maxHeight;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        super.bindViewHolder(holder, tileInfo);

        if (!TypeUtils.hasValue(tileInfo.height)) {
            // Without a height, measure the product tiles and keep the tallest
            int maxHeight = measureMaxHeight(holder, tileInfo);
            if (maxHeight > 0) {
                tileInfo.height = FrameConfigurator.toDips(maxHeight, holder.itemView);
                setRecyclerHeight(holder, tileInfo.height);
            }
        } else {
            setRecyclerHeight(holder, tileInfo.height);
        }
    }
}
