package receipttiles;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;

import com.melmetro.app.util.GlideApp;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import app.feed.decoration.TileViewHolder;

/**
 * Promotion in the receipt flow: image, title and subtitle; opens the tile's link.
 */
public class ReceiptPromoConfigurator extends TileViewHolderConfigurator {
    public DeepLinkRouter urlDispatcher;

    public ReceiptPromoConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        clearImage(holder, R.id.tile_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_card_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView titleView = holder.findTextView(R.id.tile_title);
        titleView.setText(tileInfo.title);
        titleView.setVisibility(TextUtils.isEmpty(tileInfo.title) ? View.GONE : View.VISIBLE);
        TextView subtitleView = holder.findTextView(R.id.tile_subtitle);
        subtitleView.setText(tileInfo.subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(tileInfo.subtitle) ? View.GONE : View.VISIBLE);
        ImageView imageView = holder.findImageView(R.id.tile_image);
        if (TextUtils.isEmpty(tileInfo.mainImageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(imageView).load(tileInfo.mainImageUrl).into(imageView);
        }
        // The card opens the tile's link; without a link or a dispatcher it is not clickable.
        if (urlDispatcher != null && !TextUtils.isEmpty(tileInfo.skLink)) {
            holder.itemView.setOnClickListener(v -> urlDispatcher.handleUrl(tileInfo.skLink));
        } else {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }
}
