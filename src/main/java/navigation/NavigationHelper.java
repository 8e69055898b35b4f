package navigation;

import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the links that a tile's click opens: the given screen, shown in the details activity,
 * with the tile's parameters.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * A link to {@code screenClass} in the details activity with a copy of {@code params}, which
     * the caller has filled from the clicked tile.
     */
    public static ScreenLink buildScreenLink(TileInfoV2 tileInfo, Map<String, String> params,
                                             Class<? extends AppScreen> screenClass) {
        Map<String, String> linkParams = params != null ? new HashMap<>(params) : new HashMap<>();
        return new ScreenLink(DetailsActivity.class, screenClass, linkParams);
    }
}
