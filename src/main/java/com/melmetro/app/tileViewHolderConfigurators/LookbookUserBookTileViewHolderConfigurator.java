/*
 * Binds a full-width cover tile for one story, which is set through setStoryProxy rather than read
 * from the bound tile, so that call must come before onBindViewHolder. Each bind clears recycled
 * images, sets up impression logging on the cover and a fave heart, fills in the owner's name and
 * points the see-more button at the saves screen on its books tab. The cover and owner-photo URLs
 * are handed out by urlsForViewHolder. The loaded bitmaps come back through responseReceived,
 * where only the owner photo is rounded. The screen is held through one weak reference that the
 * see-more click listener shares.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.saves.SavesScreen;
import com.melmetro.app.screens.AppScreen;
import app.stories.StoryManager;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class LookbookUserBookTileViewHolderConfigurator extends ViewHolderConfigurator {
    /**
     * Size passed to getRoundBitmap when the owner's photo arrives in responseReceived.
     */
    private static final int USER_PHOTO_DIAMETER = 40;

    /**
     * Story shown on the tile; every bind and fave setup reads it, so it must be non-null by then.
     */
    private StoryProxy storyProxy;
    private BitmapHelpers bitmapHelpers;
    /**
     * A weak reference does not stop the screen from being garbage collected, so the configurator
     * and its click listener may outlive it.
     */
    private WeakReference<AppScreen> appScreenRef;
    private UserAccount userAccount;
    private StoryManager storiesDataSource;

    /**
     * A null owner id returns false here and in isFriendsBook, so a story without an owner counts
     * as neither the user's book nor a friend's book.
     */
    public static boolean isUsersBook(StoryProxy storyProxy, UserAccount userAccount) {
        return storyProxy.ownerUserId() != null && storyProxy.ownerUserId().equals(userAccount.getUserId());
    }

    public static boolean isFriendsBook(StoryProxy storyProxy, UserAccount userAccount) {
        return storyProxy.ownerUserId() != null && !storyProxy.ownerUserId().equals(userAccount.getUserId());
    }

    public LookbookUserBookTileViewHolderConfigurator(BitmapHelpers bitmapHelpers,
                                                      AppScreen appScreen,
                                                      UserAccount userAccount,
                                                      StoryManager storiesDataSource) {
        this.bitmapHelpers = bitmapHelpers;
        this.appScreenRef = new WeakReference<>(appScreen);
        this.userAccount = userAccount;
        this.storiesDataSource = storiesDataSource;
    }

    public void setStoryProxy(StoryProxy storyProxy) {
        this.storyProxy = storyProxy;
    }

    /**
     * Cover impressions use fixed data and display positions of 0 rather than the holder's
     * position, and add "ImageConstraintKey" to the impression constraint keys.
     */
    private void setupLoggingForLookbookCoverImpression(RecyclerViewHolder holder) {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 41;
        logRecord.verticalListDataPos = 0;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalSetupParams.verticalListViewCell = holder.itemView;
        optionalSetupParams.verticalListDisplayPos = 0;

        UserEventImageView lookbookCoverImage = holder.getUserEventImageView(R.id.cover_image);
        lookbookCoverImage.setupEventLog(logRecord, eventLogger, optionalSetupParams);
    }

    private void setupFavedInfo(RecyclerViewHolder holder, StoryProxy storyProxy) {
        UserEventImageView faveHeart = holder.getUserEventImageView(R.id.fave_icon);

        // The data source is queried with the story's cache key and the proxy's own isSaved flag.
        // A book the user owns always counts as faved, so it always shows the blue heart.
        boolean isFaved = storiesDataSource.getSaveState(storyProxy.token().cacheKey, storyProxy.isSaved()) ||
                isUsersBook(storyProxy, userAccount);

        faveHeart.setImageResource(isFaved ? R.drawable.tile_heart_blue : R.drawable.tile_heart_white);

        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        // The element code and, further down, the action code are both picked by the same isFaved
        // flag, so the log matches the heart that is drawn.
        logRecord.element = isFaved ? 14 : 13;
        logRecord.verticalListDataPos = 0;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.verticalListViewCell = holder.itemView;
        optionalSetupParams.verticalListDisplayPos = 0;

        // Only other people's stories get a toggle: a type 3 tile built from the story token and
        // current fave state is handed to StoryFaveClickListener. The user's own book gets no
        // listener from here and no log action.
        if (!isUsersBook(storyProxy, userAccount)){
            TileInfoV2 storyTile = new TileInfoV2();
            storyTile.type = 3;
            storyTile.token = storyProxy.token();
            storyTile.isSaved = isFaved;

            faveHeart.setOnClickListener(new CommonClickUtils.StoryFaveClickListener(storyTile, storiesDataSource));

            logRecord.action = isFaved ? 12 : 11;
        }

        faveHeart.setupEventLog(logRecord, eventLogger, optionalSetupParams);
    }

    @Override
    public int getLayout() {
        return R.layout.user_lookbook_cover;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        // Makes the cover span every column of a staggered grid; under any other layout manager
        // the params are left alone.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        }

        //For recycling views
        holder.getUserEventImageView(R.id.cover_image).setImageDrawable(null);
        holder.getImageView(R.id.user_photo).setImageDrawable(null);

        // Both setup helpers read the storyProxy field; the fave helper is passed it explicitly
        // but gets the same object.
        setupLoggingForLookbookCoverImpression(holder);
        setupFavedInfo(holder, storyProxy);

        TextView userName = holder.getTextView(R.id.user_name);
        // Falls back to the default user-name string when the story has no owner name.
        userName.setText(storyProxy.storyOwnerName()!=null? storyProxy.storyOwnerName() :
                appScreenRef.get().getString(R.string.default_user_name));

        TextView seeMoreButton = holder.getTextView(R.id.see_more_button);
        // A new listener replaces the old one on each bind, sharing the same weak screen
        // reference.
        seeMoreButton.setOnClickListener(new SeeMoreClick(appScreenRef, storyProxy.ownerUserId()));
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        // Returns null when tileInfo is null. Otherwise the map holds exactly two entries, cover
        // image and user photo, and either URL may be null if the tile lacks it.
        HashMap<ViewId, String> viewIdStringMap = null;
        if (tileInfo != null) {
            viewIdStringMap = new HashMap<>();

            viewIdStringMap.put(new ViewId(R.id.cover_image), tileInfo.mainImageUrl);
            viewIdStringMap.put(new ViewId(R.id.user_photo), tileInfo.profileImageUrl);
        }
        return viewIdStringMap;
    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder holder, ViewId viewId, Bitmap bitmap) {
        // viewId is one of the ids from urlsForViewHolder. The user photo is rounded to
        // USER_PHOTO_DIAMETER, and any other id, in practice the cover, gets the bitmap unchanged.
        ImageView imageView = holder.getImageView(viewId.intValue());

        if (viewId.intValue() == R.id.user_photo) {
            imageView.setImageBitmap(bitmapHelpers.getRoundBitmap(bitmap, USER_PHOTO_DIAMETER));
        }
        else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Static, so the listener keeps no hidden reference to the configurator, only the weak screen
     * reference.
     */
    private static class SeeMoreClick implements View.OnClickListener {
        private WeakReference<AppScreen> appScreenRef;
        private String ownerUserId;

        public SeeMoreClick(WeakReference<AppScreen> appScreenRef, String ownerUserId) {
            this.appScreenRef = appScreenRef;
            this.ownerUserId = ownerUserId;
        }

        @Override
        public void onClick(View v) {
            AppScreen appScreen = appScreenRef.get();

            // If the screen has already been collected the click does nothing. Otherwise it opens
            // SavesScreen with default_tab set to "books".
            if (appScreen != null) {

                HashMap<String, String> params = new HashMap<>();
                params.put("default_tab", "books");
                appScreen.goToScreen(SavesScreen.class, params);
            }
        }
    }
}
