/*
 * Drives the cover area of the book-editing header, choosing among three image sources: a URL
 * given at construction, photo bytes supplied later, or the image of an offer. adaptView binds the
 * overlay views and then picks the source. If the offer is not yet displayable in the offers
 * cache, it fetches the offer and waits for offersUpdatedEvent. Any source that gets shown hides
 * the placeholder overlay. hasCoverImage and getCoverImageEncodedString let the owning screen
 * validate and upload the chosen cover.
 */
package com.melmetro.app.books;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

public class ModifyBookCoverAdapter extends UserBookCoverAdapter implements INotificationObserver {
    private RelativeLayout coverLayout;
    private View coverImageOverlay;
    private TextView coverTitleText; 
    private ImageView coverIllustration;
    private TextView coverFooterText; 
    private ImageView coverAddButton;
    private ImageView coverSettingsButton;
    
    /**
     * Photo bytes chosen by the user; they are kept so adaptView can redraw them when the header
     * is re-adapted.
     */
    private byte[] coverImageBytes;
    private String coverImageUrl;
    
    private String offerCacheVersion;
    private String offerCacheKey;
    private OffersDataSource offersDataSource;
    
    private View.OnClickListener coverImageClickListener;
    private OfferProxy offerProxy;
    
    private String tagsTitle;
    
    protected NotificationCenter notificationCenter;
    
    public ModifyBookCoverAdapter(
    		ImageManager imageManager, 
    		OffersDataSource offersDataSource, 
    		NotificationCenter notificationCenter, 
    		UserAccount userAccount, 
    		View.OnClickListener coverImageClickListener, 
    		String tagsTitle, 
    		String imageUrl, 
    		ProfileInfo profileInfo, 
    		BitmapHelpers bitmapHelpers, 
    		int userPhotoSizePixels, 
    		String offerCacheKey,
    		String offerCacheVersion, 
    		UserEventLogger userEventLogger) {
        // The superclass gets the user's id, thumbnail and display name taken from the account and
        // profile objects.
        super(imageManager, bitmapHelpers, imageUrl, userPhotoSizePixels, userAccount.getUserId(), profileInfo.getThumbnailPhotoUrl(), profileInfo.getDisplayName(), userEventLogger);

        this.coverImageUrl = imageUrl;
    	this.offersDataSource = offersDataSource;
    	this.notificationCenter = notificationCenter;
    	this.tagsTitle = tagsTitle;
    	this.coverImageClickListener = coverImageClickListener;
    	this.offerCacheKey = offerCacheKey;
    	this.offerCacheVersion = offerCacheVersion;
    }

    @Override
    public void destroy() {
    	super.destroy();
		
    	if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
			notificationCenter = null;
		}
    	coverImageBytes = null;
	}
    
    public void adaptView(View verticalListRowView, Integer verticalListDisplayPos, View headerView, Integer horizontalListDisplayPos) {
		// These lookups must run before hideOverlay, setCoverImageBytes or showBookImage, because
		// those methods use the views bound here.
		coverLayout = (RelativeLayout) headerView.findViewById(R.id.book_cover_layout);
		coverImageOverlay = headerView.findViewById(R.id.cover_image_overlay);
		coverTitleText = (TextView) headerView.findViewById(R.id.cover_image_title);
		coverIllustration = (ImageView) headerView.findViewById(R.id.cover_image_illustration);
		coverFooterText = (TextView) headerView.findViewById(R.id.cover_image_footer);
		coverAddButton = (ImageView) headerView.findViewById(R.id.cover_image_add);
		coverSettingsButton = (ImageView) headerView.findViewById(R.id.cover_image_settings);
    	
    	// The list-position arguments are passed as null to the superclass.
    	super.adaptView(verticalListRowView, null, null, headerView, horizontalListDisplayPos);
    	
    	// A cover URL given at construction already counts as a cover, so the placeholder is
    	// hidden at once.
    	if (coverImageUrl != null) {
    		hideOverlay();
    	}
    	
    	// Precedence: stored bytes win, then the offer. The offer is shown from cache if
    	// displayable; otherwise it is fetched and onNotification finishes the job.
    	if (coverImageBytes != null) {
    		setCoverImageBytes(coverImageBytes);
    	} else if (offerCacheKey != null) {
    		offerProxy = offersDataSource.getOfferProxyFromCache(offerCacheKey);
    		if (offerProxy != null && offerProxy.canBeDisplayed()) {
    			showOfferImage();
    		} else {
    			// Fetch and display the offer.
    			notificationCenter.addObserver(this, "offersUpdatedEvent");
    			// The token carries both cache key and version so the data source can fetch that
    			// exact offer.
    			EntityToken offerEntityToken = new EntityToken();
    			offerEntityToken.cacheKey = offerCacheKey;
    			offerEntityToken.cacheVersion = offerCacheVersion;
    			offersDataSource.fetchOffer(offerEntityToken);
    		}
    	}
		coverLayout.setOnClickListener(coverImageClickListener);
        
    	TextView tagsTitleText = (TextView) headerView.findViewById(R.id.tags_title);
		if (tagsTitle != null) {
			tagsTitleText.setText(tagsTitle);
		}
    }
	
    /**
     * Leaves a cover URL that is already set untouched, so the offer image never replaces it.
     */
    private void showOfferImage() {
    	// Check again if coverImageUrl has already been set.
    	if (coverImageUrl == null && offerProxy.imageUrl() != null) {
			setCoverImageUrl(offerProxy.imageUrl());
			hideOverlay();
		}
    }
    
    public void showBookImage(String imageUrl) {
    	// Check to see if offer image or user chosen image has already been set.
    	if (coverImageUrl == null && offerCacheKey == null && imageUrl != null) {
    		this.imageUrl = imageUrl;
    		setCoverImageUrl(imageUrl);
    		hideOverlay();
		}
    }
    
	public void setCoverImageBytes(byte[] imageBytes) {
		// Null or empty input is ignored, so the existing cover stays.
		if (imageBytes == null || imageBytes.length == 0) {
			return;
		}
		
		this.coverImageBytes = imageBytes;
		// The bytes are decoded straight into the superclass's coverImage view.
		coverImage.setImageBitmap(BitmapFactory.decodeByteArray(coverImageBytes, 0, imageBytes.length));
		hideOverlay();
	}
	
	/**
	 * Hides every placeholder element and shows only the settings button once a real image is
	 * present.
	 */
	private void hideOverlay() {
		coverImageOverlay.setVisibility(View.GONE);
		coverTitleText.setVisibility(View.GONE);
		coverFooterText.setVisibility(View.GONE);
		coverAddButton.setVisibility(View.GONE);
		coverIllustration.setVisibility(View.GONE);
		coverSettingsButton.setVisibility(View.VISIBLE);
	}
	
	public boolean hasCoverImage() {
		// True for any of the four sources. A pending offer counts even before its image has
		// loaded.
		return coverImageBytes != null || offerCacheKey != null || imageUrl != null || coverImageUrl != null;
	}
	
	/**
	 * Base64 text of the user-picked bytes, or null when the cover comes from a URL or an offer.
	 * Base64 output is pure ASCII, so the ASCII charset holds every character.
	 */
	public String getCoverImageEncodedString() throws UnsupportedEncodingException {
		String coverImageEncodedString = null;
		if (coverImageBytes != null) {
			coverImageEncodedString = new String(Base64.encode(coverImageBytes), "ASCII");
		}
		return coverImageEncodedString;
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event.equals("offersUpdatedEvent")) {
			// The event names the changed offers by cache key, and only a change to this adapter's
			// offer triggers a redraw.
			HashSet<String> updatedOfferKey = (HashSet<String>) args.get("updatedOfferKey");
			if (updatedOfferKey.contains(offerCacheKey)) {
				offerProxy = offersDataSource.getOfferProxyFromCache(offerCacheKey);
				if (offerProxy != null && offerProxy.canBeDisplayed()) {
					showOfferImage();
				}
			}
		}
	}
}
