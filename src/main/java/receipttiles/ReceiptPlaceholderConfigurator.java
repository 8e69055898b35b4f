package receipttiles;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import app.feed.decoration.TileViewHolder;

/**
 * Grey block shown in place of a receipt tile while the receipts load.
 */
public class ReceiptPlaceholderConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_placeholder_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
    }
}
