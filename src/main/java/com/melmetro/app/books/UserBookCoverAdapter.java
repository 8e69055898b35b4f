/*
 * Binds a book cover header view: the cover image, a round creator photo or a partner photo, the
 * author labels and a logo, and sets up event logging on the cover. Its data comes from the second
 * constructor, setStory or setFromTile, and adaptView must then run to fill the views. adaptView
 * uses cached bitmaps where it can and otherwise starts image fetches with itself as the callback.
 * receivedResponse sends each fetched bitmap to the photo or the cover by comparing its URL with
 * the stored thumbnail URLs.
 */
package com.melmetro.app.books;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.stories.StoryProxy;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class UserBookCoverAdapter implements IImageCallback {

    protected ImageManager imageManager;

    protected BitmapHelpers bitmapHelpers;
    protected UserEventImageView coverImage;
    protected ImageView userPhotoImage;
    /**
     * Diameter for the round creator photo; zero or less falls back to 34. The first constructor
     * never sets it, so it stays 0 and the default applies.
     */
    protected int userPhotoSize;
    protected String imageUrl;
    /**
     * Non-null selects the creator photo and author labels; null selects the partner thumbnail, or
     * the logo when partnerName is also null.
     */
    private String ownerUserId;
    private String creatorThumbnailUrl;
    private String creatorName;
    private UserEventLogger eventLogger;
    private ArrayList<IUserEventCoordinator> coordinators;
    private String storyId;
    private String listId;
    private UserAccount userAccount;
    private String partnerName;
    private String partnerThumbnailUrl;
    private static final int DEFAULT_USER_PHOTO_DIAMETER = 34;
    
    /**
     * Only this constructor sets userAccount, which adaptView needs before it fills friendId in
     * the log record.
     */
    public UserBookCoverAdapter(ImageManager imageManager, 
            BitmapHelpers bitmapHelpers, UserEventLogger eventLogger, UserAccount userAccount) {  
        this.imageManager = imageManager;
        this.bitmapHelpers = bitmapHelpers;
        this.eventLogger = eventLogger;
        this.userAccount = userAccount;
    }

    public UserBookCoverAdapter(ImageManager imageManager, BitmapHelpers bitmapHelpers,             
            String imageUrl, int userPhotoSize, String ownerUserId, String creatorThumbnailUrl, String creatorName,
            UserEventLogger eventLogger) {
        this.imageManager = imageManager;
        this.imageUrl = imageUrl;
        this.bitmapHelpers = bitmapHelpers;
        this.userPhotoSize = userPhotoSize;
        this.ownerUserId = ownerUserId;
        this.creatorThumbnailUrl = creatorThumbnailUrl;
        this.creatorName = creatorName;
        this.eventLogger = eventLogger;
    }
    
    public void setStory(StoryProxy story) {
        imageUrl = story.imageUrl();
        creatorThumbnailUrl = story.storyOwnerThumbnailUrl();
        creatorName = story.storyOwnerName();
        partnerThumbnailUrl = story.storyPartnerThumbnailUrl();
        // Left null when the story has no user data; with a null owner this shows the logo.
        partnerName = story.storyUserData == null ? null : story.storyUserData.storyPartnerChainName;
        ownerUserId = story.ownerUserId();
        storyId = story.storyId();
        listId = story.listId();
    }

    public void setCoordinators(ArrayList<IUserEventCoordinator> coordinators) {
        this.coordinators = coordinators;             
    }
    
    /**
     * Only the cover URL and story id change; owner, thumbnails and names keep their earlier
     * values.
     */
    public void setFromTile(TileInfoV2 tileInfo) {
        this.imageUrl = tileInfo.mainImageUrl;
        this.storyId = tileInfo.token.entityId;
    }

    /**
     * Cancels fetches registered under this callback and drops the view references.
     */
    public void destroy() {
        if (this.imageManager != null) {
            this.imageManager.cancel(this);
            this.imageManager = null;
        }
        coverImage = null;
        userPhotoImage = null;
    }

    public void cancelImageFetches() {
        this.imageManager.cancel(this);
    }

    public void adaptView(View verticalListRowView, Integer verticalListDisplayPos,
            Integer verticalListDataPos, View headerView, Integer horizontalListDisplayPos) {
        // A reused adapter may still have fetches pending for the views it bound before;
        // cancelling first keeps their bitmaps off the views bound here.
        imageManager.cancel(this);
        coverImage = (UserEventImageView) headerView.findViewById(R.id.book_cover_image);
        userPhotoImage = (ImageView) headerView.findViewById(R.id.user_photo);
        TextView userAuthorHeader = (TextView) headerView.findViewById(R.id.user_book_author_header);
        TextView userPhotoName = (TextView) headerView.findViewById(R.id.user_book_author);
        View melmetroLogo = headerView.findViewById(R.id.melmetro_logo);

        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = 8;
        record.horizontalListDataPos = 0;
        record.userListId = listId;
        // friendId is filled only when an account is present and the owner is another user; for
        // the owner's own book it stays unset.
        if (userAccount != null && ownerUserId != null && !ownerUserId.equals(userAccount.getUserId())) {
            record.friendId = ownerUserId; // only set when the owner isn't the current user
        }
        record.storyId = storyId;
        record.verticalListDataPos = verticalListDataPos;
        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        optionalSetupParams.userEventCoordinators = coordinators;        
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
        optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        optionalSetupParams.verticalListViewCell = verticalListRowView;
        optionalSetupParams.verticalListDisplayPos = verticalListDisplayPos;
        optionalSetupParams.horizontalListViewCell = headerView;
        optionalSetupParams.horizontalListDisplayPos = horizontalListDisplayPos;
        coverImage.setupEventLog(record, eventLogger, optionalSetupParams);
        
        setCoverImageUrl(imageUrl);
        userPhotoImage.setVisibility(View.VISIBLE);
        // The creator branch rounds a cached bitmap right away. On a cache miss it clears the
        // photo and fetches the image, and receivedResponse rounds it on arrival; with no
        // thumbnail URL it shows the placeholder.
        if (ownerUserId != null) {
            if (creatorThumbnailUrl != null) {
                Bitmap b = imageManager.findBitmapInCache(creatorThumbnailUrl);
                if (b != null) {
                    Bitmap roundImage = bitmapHelpers.getRoundBitmap(b, userPhotoSize > 0 ? userPhotoSize : DEFAULT_USER_PHOTO_DIAMETER);
                    userPhotoImage.setImageBitmap(roundImage);
                } else {
                    userPhotoImage.setImageDrawable(null);
                    imageManager.fetch(creatorThumbnailUrl, this);
                }
            } else {
                userPhotoImage.setImageResource(R.drawable.profile_photo_no_pic);
            }
        } else { 
            Bitmap b = imageManager.findBitmapInCache(partnerThumbnailUrl);
            if (b != null) {
                userPhotoImage.setImageBitmap(b);
            } else {
                userPhotoImage.setImageDrawable(null);
                imageManager.fetch(partnerThumbnailUrl, this);
            }
        }
        userAuthorHeader.setVisibility(View.INVISIBLE);
        if (ownerUserId != null) {
            // Without a creator name, a fixed fallback text is shown.
            userPhotoName.setText(creatorName != null ? creatorName : "shopkicker");
            userAuthorHeader.setVisibility(View.VISIBLE);
        }
        melmetroLogo.setVisibility(View.INVISIBLE);
        // With neither owner nor partner, the logo replaces the photo.
        if (ownerUserId == null && partnerName == null) {
            melmetroLogo.setVisibility(View.VISIBLE);
            userPhotoImage.setVisibility(View.INVISIBLE);
        }        
    }

    protected void setCoverImageUrl(String imageUrl) {
        // Cleared first so a cover from an earlier binding does not stay up while the new one
        // loads; a null URL leaves it empty.
        coverImage.setImageDrawable(null);
        if (imageUrl != null) {
            Bitmap b = imageManager.findBitmapInCache(imageUrl);
            if (b != null) {
                coverImage.setImageBitmap(b);
            } else {
                coverImage.setImageDrawable(null);
                this.imageManager.fetch(imageUrl, this);
            }
        }
    }

    /**
     * Failed responses are ignored, so the cleared view or placeholder stays. A URL equal to the
     * creator thumbnail goes to the photo before any match with the cover URL.
     */
    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        if (response.success && response.responseData != null) {
            if (imageUrl.equals(creatorThumbnailUrl)) {
                Bitmap roundImage = bitmapHelpers.getRoundBitmap((Bitmap) response.responseData,
                        userPhotoSize > 0 ? userPhotoSize : DEFAULT_USER_PHOTO_DIAMETER);
                userPhotoImage.setImageBitmap(roundImage);
            } else if (imageUrl.equals(partnerThumbnailUrl)) {
                userPhotoImage.setImageBitmap((Bitmap) response.responseData);
            } else {
                coverImage.setImageBitmap((Bitmap) response.responseData);
            }
        }
    }
}
