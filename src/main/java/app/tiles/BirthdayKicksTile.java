package app.tiles;

import android.widget.ImageView;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;

/**
 * Birthday kick tiles just need to add profile image
 */
public class BirthdayKicksTile extends KicksTileBinder {

    // Needed for profile image
    public ProfileInfoManager profile;

    public BirthdayKicksTile(ProfileInfoManager profileInfo) {
        profile = profileInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_birthday_kicks_item;
    }

    /**
     * Shows the user's profile thumbnail instead of the tile image.
     */
    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        ImageView image = viewHolder.findImageView(R.id.ka_image);
        GlideApp.with(viewHolder.itemView)
                .load(profile.getThumbnailPhotoUrl())
                .disallowHardwareConfig()
                .into(image);
    }

    /**
     * The tile's image URL is overwritten before base binding, which changes the tile object
     * passed in.
     */
    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        // Force the image url to be the profile image url
        tile.mainImageUrl = profile.getThumbnailPhotoUrl();

        // Now bind as normal
        super.bindViewHolder(viewHolder, tile);
        // Kick amount is bound after the base binding.
        super.bindKickAmount(viewHolder, tile);
    }
}
