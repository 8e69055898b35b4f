/*
 * Binds a full-width lookbook tile from a TileInfoV2: it fills the title and the subtitle, shows
 * the save count or hides it, loads the main image, and wires an age-gated click plus impression
 * logging on the image. bindImage loads the picture into the same image view that bindViewHolder
 * clears and binds for logging, and onViewRecycled clears it again. After the content is set, the
 * item is scaled to the screen width, and the gradient is sized from the item's height.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.R.id;
import com.melmetro.app.account.AgeVerificationController;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import analytics.EventData;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import app.util.TypeMapper;

import java.util.ArrayList;
import java.util.List;

public class BrandedLookbookConfigurator extends TileViewHolderConfigurator {
    /**
     * Used twice per bind: it reports the tile's minimum-age eligibility for the logged event, and
     * it wraps the image click so the lookbook click passes through its age check.
     */
    public AgeVerificationController ageVerificationController;
    public DeepLinkRouter urlDispatcher;
    public BrandedLookbookConfigurator(DeepLinkRouter urlDispatcher, AgeVerificationController ageVerificationController){
        this.urlDispatcher = urlDispatcher;
        this.ageVerificationController = ageVerificationController;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder) {
        // Clears the same image view id that bindImage loads into, so a recycled holder does not
        // keep the previous tile's picture.
        clearImage(holder, id.branded_lookbook_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.branded_lookbook_v2_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tile) {
        ImageView imageView = holder.findImageView(id.branded_lookbook_image);
        GlideApp.with(holder.itemView)
                .load(tile.mainImageUrl)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        setFullSpan(holder); // Make this a full-width tile
        // The event code comes from the tile type through TypeMapper, with style 4. The story id,
        // the vertical list position and the age eligibility are then added.
        EventData eventData = new EventData(TypeMapper.mapTypeToCode(tile.type), 4);
        eventData.setStoryId(tile.token.entityId);
        eventData.setVerticalListDataPos(tile.dataPos);
        eventData.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tile));

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        // Holds a single constraint key for the image element.
        ArrayList<String> constraintKeys = new ArrayList<>();
        constraintKeys.add("ImageConstraintKey");
        params.constraintKeys = constraintKeys;
        params.headerView = holder.itemView;
        // The action id here is the holder's layout position, not the tile's data position.
        params.actionId = holder.getLayoutPosition();
        params.trackingKey = tile.trackingUrl;

        String formattedCount;
        // Both the count and the heart are shown only when formatIfAtLeast returns non-null text
        // and the remove-saves flag is off. In every other case, both views are hidden so a
        // recycled holder shows no stale count.
        if ((formattedCount = NumberFormatter.formatIfAtLeast(tile.globalSaveCount, 1)) != null
                && !FeatureFlagHelper.isRemoveLookbookSavesEnabled()) {
            TextView countText = holder.findTextView(id.fave_count);
            countText.setText(formattedCount);
            countText.setVisibility(View.VISIBLE);
            holder.findView(id.fave_heart).setVisibility(View.VISIBLE);
       } else {
            holder.findView(id.fave_heart).setVisibility(View.GONE);
            holder.findView(id.fave_count).setVisibility(View.GONE);
        }

        holder.findTextView(id.lookbook_title).setText(tile.title);
        holder.findTextView(id.lookbook_subtitle).setText(tile.subtitle);

        // A null subtitle, an empty one or one made only of whitespace hides the view. For
        // example, "  " trims to length 0 and is hidden.
        if(tile.subtitle == null || tile.subtitle.trim().length() == 0) {
            holder.findTextView(id.lookbook_subtitle).setVisibility(View.GONE);
        } else {
            holder.findTextView(id.lookbook_subtitle).setVisibility(View.VISIBLE);
        }


        UserEventImageView lookbookImage = holder.findUserEventImageView(id.branded_lookbook_image);
        // Drops any drawable before the element is bound, so no stale image shows until a new one
        // is loaded.
        lookbookImage.setImageDrawable(null);
        lookbookImage.bindElement(eventData, eventLogger, params);

        lookbookImage.setOnClickListener((new AgeVerificationController.TileClickWrapper(ageVerificationController,tile,
                new CommonClickUtils.BrandedLookbookClick(urlDispatcher, tile))));

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();

        // Scales the item using the width and height currently in its layout params.
        FrameConfigurator.scaleToScreenWidth(holder.itemView, layoutParams.width, layoutParams.height);

        // The layout params are read again here so that the gradient follows whatever height the
        // scaling step left on the item.
        TileUtils.setGradientBackground(holder.findView(id.gradient), holder.itemView.getLayoutParams().height);
    }

}
