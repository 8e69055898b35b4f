/*
 * Renders a Braze ShortNewsCard, carried in a tile's clientData under paramNewsFeedCardObject, as
 * a full-span row with an image, a description and an optional expiry date. bindImage loads the
 * card image through Glide. bindViewHolder sets the alpha, typeface and background from the card's
 * expiry and highlight state, and wires a click that logs the click on the card and routes the
 * converted URL through the DeepLinkRouter. onViewRecycled clears the image so a reused row does
 * not briefly show the previous card's picture.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braze.models.cards.ShortNewsCard;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.SKTextView;
import app.feed.decoration.TileViewHolder;

public class NewsFeedCardConfigurator extends TileViewHolderConfigurator {

    /**
     * The clientData key under which the card object is stored; both bind methods read the card
     * through it.
     */
    public static final String paramNewsFeedCardObject = "paramNewsFeedCardObject";
    /**
     * Given in dips and converted to pixels against the image view before Glide uses it.
     */
    public final int IMAGE_SIZE = 72;
    public final int IMAGE_CORNER_RADIUS = 8;
    public final float EXPIRED_ALPHA = 0.6f;
    public final float ACTIVE_ALPHA = 1.0f;

    public DeepLinkRouter urlDispatcher;

    public NewsFeedCardConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.appboy_news_feed_tile;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tile) {
        // Without the key, nothing is loaded. The cast needs the stored value to be a
        // ShortNewsCard, or it throws ClassCastException.
        if (tile != null && tile.clientData().containsKey(paramNewsFeedCardObject)) {
            ShortNewsCard shortNewsCard = (ShortNewsCard)tile.clientData().get(paramNewsFeedCardObject);
            final String imageUrl = shortNewsCard.getImageUrl();
            // A card with no image URL returns early and leaves the ImageView as it is.
            if (imageUrl == null) {
                return;
            }
            ImageView mainImageView = viewHolder.findImageView(R.id.main_image);
            int fixedSize = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE, mainImageView);
            int fixedCorner = FrameConfigurator.viewDipsToPixels(IMAGE_CORNER_RADIUS, mainImageView);
            // The load is tied to the item view's lifecycle. It requests a square of fixedSize and
            // then applies FitCenter before RoundedCorners, so the corners are cut on the
            // already-scaled bitmap.
            GlideApp.withView(viewHolder.itemView)
                    .load(imageUrl)
                    .override(fixedSize)
                    .transform(new FitCenter(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(fixedCorner))
                    .into(mainImageView);
        }
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        setFullSpan(viewHolder);
        // If the key is missing, get returns null and the row keeps only its full-span setting.
        ShortNewsCard shortNewsCard = (ShortNewsCard)tile.clientData().get(paramNewsFeedCardObject);
        if (shortNewsCard == null) {
            return;
        }

        final String description = shortNewsCard.getDescription();
        final long expiresAt = shortNewsCard.getExpiresAt();
        // A card counts as expired only if it reports expiry and also has a positive expiresAt, so
        // a card with expiresAt of 0 is never dimmed.
        final boolean expired = shortNewsCard.isExpired() && expiresAt > 0;
        // Expired cards are treated as unread even when their indicator is not highlighted.
        final boolean unread = shortNewsCard.isIndicatorHighlighted() || expired;
        View mainImageView = viewHolder.findImageView(R.id.main_image);
        SKTextView descriptionTextView = (SKTextView)viewHolder.findTextView(R.id.description);
        descriptionTextView.setText(description);
        TextView dateTextView = viewHolder.findTextView(R.id.date);
        if (expiresAt > 0) {
            // expiresAt is multiplied by 1000 before being formatted as M/d/yy into the expires-on
            // string.
            dateTextView.setText(viewHolder.itemView.getContext().getString(
                            R.string.appboy_news_feed_screen_expires_on, DateUtils.formatTimestamp("M/d/yy", expiresAt * 1000)));
            dateTextView.setVisibility(View.VISIBLE);
        } else {
            dateTextView.setVisibility(View.GONE);
        }
        // Both branches set all three alphas, so a recycled row returns to full opacity.
        if (expired) {
            mainImageView.setAlpha(EXPIRED_ALPHA);
            descriptionTextView.setAlpha(EXPIRED_ALPHA);
            dateTextView.setAlpha(EXPIRED_ALPHA);
        } else {
            mainImageView.setAlpha(ACTIVE_ALPHA);
            descriptionTextView.setAlpha(ACTIVE_ALPHA);
            dateTextView.setAlpha(ACTIVE_ALPHA);
        }
        // Unread rows get typeface 6 on a white background. All other rows get typeface 8 on the
        // news-feed-new background colour.
        if(unread){
            descriptionTextView.applyTypeface(6);
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.white));
        }else{
            descriptionTextView.applyTypeface(8);
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.appboy_news_feed_new_background));
        }
        String url = shortNewsCard.getUrl();
        // The assignment inside the condition runs only when the card is not expired, because of
        // short-circuit evaluation. A null result from toSkUrlString leaves the row non-clickable.
        boolean clickable = !expired && (url = DeepLinkRouter.toSkUrlString(url)) != null;

        if (clickable) {
            viewHolder.itemView.setEnabled(true);
            // Copied into an effectively final local so the lambda can capture the converted URL.
            String skUrl = url;
            viewHolder.itemView.setOnClickListener(view -> openNewsLink(shortNewsCard, skUrl, view));
        } else {
            // Disabling the row and clearing the listener stops a recycled row from firing the
            // previous card's link.
            viewHolder.itemView.setEnabled(false);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    private void openNewsLink(ShortNewsCard newsCard, String url, View view){
        // The click is logged on the card before the URL is dispatched.
        newsCard.logClick();
        urlDispatcher.handleUrl(url);
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        clearImage(viewHolder, R.id.main_image);
    }
}
