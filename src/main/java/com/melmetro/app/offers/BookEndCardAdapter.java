/*
 * Fills the end cell of a horizontal story list. It first hides the creator label, the go-to
 * button and the like button. When a story has been set, it also attaches event logging to the end
 * logo, shows the owner name, loads either a round owner photo or the story image, and wires both
 * buttons to a CardClicks listener. Images not in the cache are fetched through the ImageManager,
 * which calls receivedResponse back on this adapter; the waiting view is held weakly until that
 * answer arrives. setStory must come before adaptEndCardView for anything beyond hiding, and after
 * destroy the image manager is null, so methods that use it must not be called.
 */
package com.melmetro.app.offers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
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
import com.melmetro.app.profile.ProfileScreen;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BookEndCardAdapter implements IImageCallback {
    
    private ImageManager imageManager;
    /**
     * The logo waiting for an in-flight fetch; set only on a cache miss and cleared by
     * receivedResponse once an answer arrives for a still-living view.
     */
    private WeakReference<ImageView> endLogoRef;
    private BitmapHelpers bitmapHelpers;
    private UserAccount userAccount;
    private OfferCardToastController offerCardToastController;
    /**
     * Held weakly so the adapter does not keep the activity alive; the same reference is handed to
     * each CardClicks.
     */
    private WeakReference<Activity> activityRef;
    private UserEventLogger userEventLogger;
    
    private StoryProxy storyProxy;
    
    private ArrayList<IUserEventCoordinator> coordinators;
    
    /**
     * Diameter passed to getRoundBitmap for owner photos, both from the cache and from a completed
     * fetch.
     */
    private static final int DEFAULT_USER_PHOTO_DIAMETER = 50;
    
    public BookEndCardAdapter(ImageManager imageManager, BitmapHelpers bitmapHelpers, UserAccount userAccount, 
            OfferCardToastController offerCardToastController, Activity activity, UserEventLogger userEventLogger) {
        this.imageManager = imageManager;
        this.bitmapHelpers = bitmapHelpers;
        this.userAccount = userAccount;
        this.offerCardToastController = offerCardToastController;
        this.activityRef = new WeakReference<Activity>(activity);
        this.userEventLogger = userEventLogger;
    }
    
    /**
     * Cancels callbacks registered for this adapter before dropping the manager, so no fetch can
     * answer into a destroyed adapter.
     */
    public void destroy() {
        imageManager.cancel(this);
        this.imageManager = null;
    }
    
    /**
     * The list is stored as given and read on every adaptEndCardView call, when it goes into the
     * logo's setup params.
     */
    public void setCoordinators(ArrayList<IUserEventCoordinator> coordinators) {
        this.coordinators = coordinators;
    }
    
    public void cancelImageFetching() {
        imageManager.cancel(this);
    }
    
    public void setStory(StoryProxy story) {
        this.storyProxy = story;
    }
        
    /**
     * All three controls start invisible so a reused cell never keeps an earlier story's state;
     * with no story set, they stay hidden and nothing else runs. Data positions go into the log
     * record, and display positions go into the event-view setup.
     */
    public void adaptEndCardView(View verticalListRowView, 
            Integer verticalListDisplayPos, Integer verticalListDataPos,
            View horizontalListViewCell, 
            Integer horizontalListDisplayPos, Integer horizontalListDataPos) {
                
        final View createdBy = horizontalListViewCell.findViewById(R.id.created_by);
        createdBy.setVisibility(View.INVISIBLE);
        
        final SKButton goToButton = (SKButton) horizontalListViewCell.findViewById(R.id.go_to_button);
        goToButton.setVisibility(View.INVISIBLE);
        
        final SKButton storyLikeButton = (SKButton) horizontalListViewCell.findViewById(R.id.like_story_button);
        storyLikeButton.setVisibility(View.INVISIBLE);
        
        final UserEventImageView endLogo = (UserEventImageView) horizontalListViewCell.findViewById(R.id.end_logo);
        if (storyProxy != null) {
            SKAPI.ClientLogRecord clRecord = new SKAPI.ClientLogRecord();
            clRecord.element = 24;
            clRecord.userListId = storyProxy.listId();
            // friendId is filled only when the story belongs to someone other than the current
            // user, so events on one's own story carry no friend.
            if (!userAccount.getUserId().equals(storyProxy.ownerUserId())) {
                clRecord.friendId = storyProxy.ownerUserId();
            }
            clRecord.storyId = storyProxy.storyId();
            clRecord.verticalListDataPos = verticalListDataPos;
            clRecord.horizontalListDataPos = horizontalListDataPos;
            
            IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
            optionalParams.userEventCoordinators = coordinators;
            optionalParams.verticalListViewCell = verticalListRowView;
            optionalParams.verticalListDisplayPos = verticalListDisplayPos;
            optionalParams.horizontalListViewCell = horizontalListViewCell;
            optionalParams.horizontalListDisplayPos = horizontalListDisplayPos;
            
            // Binds the log record and its list context to the logo view so that view can report
            // events through the given logger and coordinators.
            endLogo.setupEventLog(clRecord, userEventLogger, optionalParams);
            
            if (storyProxy.storyOwnerName() != null) {
                createdBy.setVisibility(View.VISIBLE);
            }

            // The owner name drives both the creator label and this text; without a name, both
            // stay hidden.
            final TextView name = (TextView) horizontalListViewCell.findViewById(R.id.end_main_text);
            name.setVisibility(View.VISIBLE);
            if (storyProxy.storyOwnerName() != null) {
                name.setText(storyProxy.storyOwnerName());
            } else {
                name.setVisibility(View.INVISIBLE);
            }
            
            // Clears the old image first so a reused cell does not show another story's picture
            // while a fetch is pending.
            endLogo.setImageDrawable(null);
            if (storyProxy.storyOwnerName() != null) {
                // Story has a named owner: show the owner's photo
                if (storyProxy.storyOwnerThumbnailUrl() != null) {
                    // A cached owner photo is rounded at once; on a miss, the rounding happens in
                    // receivedResponse, which recognises this request because its id equals the
                    // thumbnail URL.
                    Bitmap b = imageManager.findBitmapInCache(storyProxy.storyOwnerThumbnailUrl());
                    if (b != null) {
                        endLogo.setImageBitmap(bitmapHelpers.getRoundBitmap(b, DEFAULT_USER_PHOTO_DIAMETER));
                    } else {
                        endLogoRef = new WeakReference<ImageView>(endLogo);
                        imageManager.fetch(storyProxy.storyOwnerThumbnailUrl(), this);
                    }
                } else {
                    // A named owner without a thumbnail URL gets the placeholder profile picture
                    // and no fetch.
                    endLogo.setImageResource(R.drawable.profile_photo_no_pic);
                }
            } else {
                // Stories without an owner name show their own image, unrounded.
                Bitmap b = imageManager.findBitmapInCache(storyProxy.imageUrl());
                if (b != null) {
                    endLogo.setImageBitmap(b);
                } else {
                    endLogoRef = new WeakReference<ImageView>(endLogo);
                    imageManager.fetch(storyProxy.imageUrl(), this);
                }
            }
            
            goToButton.setOnClickListener(null);
            goToButton.setVisibility(View.INVISIBLE);

            // One listener serves both buttons; it tells them apart by view id when clicked.
            CardClicks clicksListener = new CardClicks(
                    storyProxy, userAccount, offerCardToastController, activityRef);
            if (storyProxy.storyOwnerName() != null) {
                // The label is the string resource formatted with the owner name; the button
                // appears only when that name exists.
                goToButton.setButtonText(
                        activityRef.get().getString(R.string.book_end_card_more_from_button, storyProxy.storyOwnerName()));
                goToButton.setOnClickListener(clicksListener);
                goToButton.setVisibility(View.VISIBLE);
            }
            
            // A null owner id falls to the else branch, so a story without an owner id shows the
            // like button.
            if (storyProxy.ownerUserId() != null && storyProxy.ownerUserId().equals(userAccount.getUserId())) {
                // User's own story
                
                storyLikeButton.setVisibility(View.INVISIBLE);
                storyLikeButton.setOnClickListener(null);
            } else {
                // Someone else's story
                
                storyLikeButton.setVisibility(View.VISIBLE);
                storyLikeButton.setOnClickListener(clicksListener);
                // isSaved picks icon, label and colour together, e.g. a saved story gets the pink
                // heart, the liked label and pink text.
                storyLikeButton.setButtonIcon(storyProxy.isSaved() ? R.drawable.heart_pink : R.drawable.icon_heart_brown);
                storyLikeButton.setButtonText(storyProxy.isSaved() ? 
                        activityRef.get().getString(R.string.book_end_card_story_like_button_liked) :
                        activityRef.get().getString(R.string.book_end_card_story_like_button_not_liked));
                if (storyProxy.isSaved()) {
                    storyLikeButton.setButtonTextColor(storyLikeButton.getResources().getColor(R.color.pink));
                } else {
                    storyLikeButton.setButtonTextColor(storyLikeButton.getResources().getColor(R.color.brown_120_100_100));
                }
            }
        }
    }
        
    /**
     * Click handler for the go-to and like buttons of one end card; it does nothing once the
     * activity has been collected.
     */
    public static class CardClicks implements View.OnClickListener {
        
        private StoryProxy storyProxy;
        private UserAccount userAccount;
        private OfferCardToastController offerCardToastController;
        private WeakReference<Activity> activityRef;
        
        public CardClicks(StoryProxy storyProxy, UserAccount userAccount, 
                OfferCardToastController offerCardToastController,
                WeakReference<Activity> activityRef) {
            this.storyProxy = storyProxy;
            this.userAccount = userAccount;
            this.offerCardToastController = offerCardToastController;
            this.activityRef = activityRef;
        }
        
        public void onClick(View v) {
            if (activityRef.get() != null) {
                // The activity is cast to AppScreenActivity, so the activity given to the adapter
                // must be one. user_id is added only for another user's story, so one's own story
                // opens the profile screen with empty arguments.
                if (v.getId() == R.id.go_to_button) {
                    HashMap<String, String> optionalArgs = new HashMap<String, String>();
                    if (!userAccount.getUserId().equals(storyProxy.ownerUserId())) {
                        optionalArgs.put("user_id", storyProxy.ownerUserId());
                    }
                    // Navigate to the profile screen
                    ((AppScreenActivity) activityRef.get()).goToScreen(ProfileScreen.class, optionalArgs);
                } else if (v.getId() == R.id.like_story_button) {
                    // Saving goes through the toast controller; the button itself is not restyled
                    // here, and its look follows isSaved the next time the cell is adapted.
                    offerCardToastController.saveStory(storyProxy);
                }
            }
        }
    }

    /**
     * Ignores answers when no fetch is pending or the logo view is gone. On failure or null data,
     * the logo stays cleared, but the pending reference is still dropped. The owner photo is told
     * apart from the story image by comparing requestId to the current story's thumbnail URL; a
     * match is rounded to the photo diameter, and anything else is shown as is.
     */
    public void receivedResponse(String requestId, DataResponse dataResponse) {
        if (endLogoRef != null && endLogoRef.get() != null) {
            if (dataResponse.success && dataResponse.responseData != null) {
                ImageView endLogo = endLogoRef.get();
                if (requestId.equals(storyProxy.storyOwnerThumbnailUrl())) {
                    endLogo.setImageBitmap(bitmapHelpers.getRoundBitmap((Bitmap) dataResponse.responseData, DEFAULT_USER_PHOTO_DIAMETER));
                } else {
                    endLogo.setImageBitmap((Bitmap) dataResponse.responseData);
                }
            }
            endLogoRef = null;
        }
    }
}
