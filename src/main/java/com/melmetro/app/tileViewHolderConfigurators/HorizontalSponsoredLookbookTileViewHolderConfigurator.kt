/*
 * Defines a widget tile that accepts tile types 78, 79 and 80 and is sized by
 * `AutoHeightTileConfigurator`. The height calculator is the configurator the recycler adapter
 * holds for type 80, so that configurator decides the widget's height.
 */
package com.melmetro.app.tileViewHolderConfigurators

import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import app.feed.decoration.TileViewHolder

class HorizontalSponsoredLookbookTileViewHolderConfigurator(screenGlobals: ScreenGlobals?, urlDispatcher: DeepLinkRouter?, appScreen: AppScreen?) : AutoHeightTileConfigurator(screenGlobals, urlDispatcher, appScreen) {

    override fun getWidgetType(): Int { return 4012 }
    override fun getAllowedTypes(): Set<Int> {
        val allowedTypesSet = HashSet<Int>()
        allowedTypesSet.add(80)
        allowedTypesSet.add(79)
        allowedTypesSet.add(78)
        return allowedTypesSet
    }

    override fun getHeightCalculator(viewHolder: TileViewHolder): HeightCalculator
    {
        val recyclerViewAdapter = getRecyclerAdapter(viewHolder)
        // The type-80 configurator must be a `HeightCalculator`; any other class, or none, makes
        // this cast throw.
        val configurator = recyclerViewAdapter.getViewHolderConfigurator(80) as HeightCalculator
        return configurator
    }
}
