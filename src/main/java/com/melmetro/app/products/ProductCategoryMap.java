/*
 * Maps product family ids to category names. assignCategories fills the map by walking a tile list
 * in order: section-type tiles set a current category, and each type-23 tile after one is filed
 * under it. Lookups for unknown ids return null, and a later put or register for the same id
 * replaces the earlier name.
 */
package com.melmetro.app.products;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCategoryMap {
    public Map<String, String> categoryByFamilyId;

    public ProductCategoryMap() {
        this.categoryByFamilyId = new HashMap<>();
    }

    public String getCategoryName(String productFamilyIdOrOfferBundleId) {
        return this.categoryByFamilyId.get(productFamilyIdOrOfferBundleId);
    }

    /**
     * Offer bundle tiles are skipped. Otherwise both the single productFamilyId and each id in
     * productFamilyIds are mapped to the same name.
     */
    public void registerTile(TileInfoV2 tile, String categoryName) {
        if (!tile.isOfferBundle) {
            if (tile.productFamilyId != null) {
                this.categoryByFamilyId.put(tile.productFamilyId, categoryName);
            }
            if (tile.productFamilyIds != null) {
                for (String familyId : tile.productFamilyIds) {
                    this.categoryByFamilyId.put(familyId, categoryName);
                }
            }
        }
    }

    public void put(String productFamilyIdOrOfferBundleId, String categoryName) {
        this.categoryByFamilyId.put(productFamilyIdOrOfferBundleId, categoryName);
    }

    /**
     * Tiles [47 "Dairy", 23 A, 47 "Bundles", 23 B] file both A and B under "Dairy", because a
     * "Bundles" section leaves the current category unchanged. Type-23 tiles before the first
     * section are skipped, and all other types are ignored.
     */
    public void assignCategories(List<TileInfoV2> tiles) {
        if (tiles == null) {
            return;
        }
        String currentCategory = null;

        for (TileInfoV2 tile : tiles) {
            // section tiles set the category of the product tiles that follow them
            switch (tile.type) {
                case 23: {
                    if (currentCategory != null) {
                        registerTile(tile, currentCategory);
                    }
                    break;
                }
                case 47:
                case 65:
                case 74:
                case 84: {
                    if (!"Bundles".equals(tile.title)) {
                        currentCategory = tile.title;
                    }
                    break;
                }
            }
        }
    }
}
