/*
 * Builds an award popup overlay. init copies shared services from ScreenGlobals, and createView
 * inflates the layout, binds its child views, creates a WalkinAnimationController and keeps only
 * the spec's awards with a positive amount. Subclasses call setupAwardCountAndLogo to show the
 * summed amount with either a grantor icon, fetched through ImageManager with this overlay as
 * callback, or a plain plural label. enableFacebookPostWalkinFeatureIfNeeded can show a toggle
 * whose clicks flip a stored preference. init must run before createView, and destroy cancels
 * pending image fetches and detaches the animation controller's callback.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.ThriftHelper;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.Award;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Implements IImageCallback so that icon fetches started in setupAwardCountAndLogo report back
 * through receivedResponse.
 */
public abstract class AwardSKOverlay extends SKOverlay implements IImageCallback {
    protected SoundManager soundManager;
    protected SKBitmapFactory bitmapFactory;
    protected ViewBuilder viewBuilder;
    protected DisplayMetrics displayMetrics;
    protected ClientFlagsManager clientFlagsManager;
    protected AppPreferences appPrefs;
    protected UserAccount userAccount;
    protected ProfilePoints profilePoints;
    protected RewardsDataController rewardsDataController;
    protected ImageManager imageManager;
    protected ProfileInfo profileInfo;
    protected NotificationCenter notificationCenter;

    protected RelativeLayout mainView;
    protected ImageView storeLogo;
    protected TextView nameText;
    protected RelativeLayout ballImage;
    protected TextView kicksCount;
    protected TextView kicksText;
    protected ImageView kicksIcon;
    protected RelativeLayout failureBall;
    protected TextView failureMessage;
    protected ProgressBar progress;
    protected RelativeLayout postToFacebookView;
    protected RelativeLayout totalKicks;
    protected RelativeLayout extraWalkinView;
    protected WalkinAnimationController walkinAnimController;
    protected ArrayList<Award> awards;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * overlay.
     */
    protected final Handler handler = new Handler();

    // Used to load the kick count plural labels
    private Context context;
    /**
     * Set by setupAwardCountAndLogo; receivedResponse ignores any reply whose URL differs from
     * this value.
     */
    private String kicksIconUrl;

    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.init(screenGlobals, spec);

        // These references are copied once here, and createView passes several of them to
        // WalkinAnimationController, so init has to run before createView.
        soundManager = screenGlobals.soundManager;
        bitmapFactory = screenGlobals.bitmapFactory;
        viewBuilder = screenGlobals.viewBuilder;
        displayMetrics = screenGlobals.displayMetrics;
        clientFlagsManager = screenGlobals.clientFlagsManager;
        appPrefs = screenGlobals.appPrefs;
        userAccount = screenGlobals.userAccount;
        profilePoints = screenGlobals.profilePoints;
        imageManager = screenGlobals.imageManager;
        rewardsDataController = screenGlobals.rewardsDataController;
        profileInfo = screenGlobals.profileInfo;
        notificationCenter = screenGlobals.notificationCenter;
    }

    @Override
    public void destroy() {
        mainView = null;
        soundManager = null;
        bitmapFactory = null;
        viewBuilder = null;
        profileInfo = null;
        rewardsDataController = null;
        Logger.getInstance().d(Area.WALKIN.getValue(), "AwardSKOverlay destroyed, and about to set  WalkinAnimController + WalkinAnimController's callback to null. Watch carefully for a subsequent error.");
        // The controller's callback is cleared before the controller is dropped, so it can no
        // longer reach this overlay after destroy.
        if (walkinAnimController != null) {
        	walkinAnimController.setCallback(null);
        	walkinAnimController = null;
        }
        // Cancelling happens before imageManager is nulled, because this field is the only handle
        // to fetches registered with this overlay as callback.
        imageManager.cancel(this);
        imageManager = null;

        super.destroy();
    }

    @Override
    public View createView(Context context) {
        // The root is cast to RelativeLayout and kept in mainView, which getView returns and
        // destroy clears.
        mainView = (RelativeLayout) super.createView(context);

        // The background is replaced only when the spec supplies a colour; otherwise the layout's
        // own background stays.
        if (spec.backgroundColor != null) {
            mainView.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
        }

        // The child views are looked up under main_overlay_view rather than the root.
        RelativeLayout overlayView = (RelativeLayout) mainView.findViewById(R.id.main_overlay_view);
        storeLogo = (ImageView) overlayView.findViewById(R.id.store_logo);
        nameText = (TextView) overlayView.findViewById(R.id.name_text);
        ballImage = (RelativeLayout) overlayView.findViewById(R.id.ball_image);
        kicksCount = (TextView) overlayView.findViewById(R.id.kicks_count);
        kicksText = (TextView) overlayView.findViewById(R.id.kicks_text);
        kicksIcon = (ImageView) overlayView.findViewById(R.id.kicks_icon);
        failureBall = (RelativeLayout) overlayView.findViewById(R.id.failure_ball);
        failureMessage = (TextView) overlayView.findViewById(R.id.failure_message);
        postToFacebookView = (RelativeLayout) overlayView.findViewById(R.id.post_to_facebook);
        totalKicks = (RelativeLayout) overlayView.findViewById(R.id.total_kicks);
        extraWalkinView = (RelativeLayout) overlayView.findViewById(R.id.extra_walkin_container);
        walkinAnimController = new WalkinAnimationController(context, soundManager, overlayView, profilePoints, imageManager, getBaseActivity(), clientFlagsManager);
        // Stored for the plural lookups made later in setupAwardCountAndLogo, receivedResponse and
        // showKicksIcon.
        this.context = context;

        // The awards are filtered after the views are bound, and subclasses read the result from
        // this.awards.
        getRelevantAwards();
        return mainView;
    }

    @Override
    protected int getResId() {
        return R.layout.award_popup;
    }

    @Override
    public boolean isCancelable() {
        // Returning false marks the overlay as not cancelable.
        return false;
    }

    @Override
    public View getView() {
        return mainView;
    }

    @Override
    protected int getOverlayTheme() {
        return R.style.Theme_Overlay;
    }

    // only show awards that are more than 0
    private void getRelevantAwards() {
        // The spec list is copied before filtering. If spec.awards is null, this.awards is left as
        // it was. For example, amounts 3, 0 and 2 keep the two awards worth 3 and 2.
        ArrayList<Award> specAwards = this.spec.awards == null ? null : new ArrayList<>(this.spec.awards);
        if (specAwards != null) {
            this.awards = new ArrayList<Award>();
            for (Award specAward : specAwards) {
                int ammount = ThriftHelper.getInt(specAward.amount, 0);
                if (ammount > 0) {
                    this.awards.add(specAward);
                }
            }
        }
    }

    protected void enableFacebookPostWalkinFeatureIfNeeded() {
        // If any level of the flag chain is missing, the method returns without touching
        // postToFacebookView.
        if (clientFlagsManager == null || clientFlagsManager.clientFlags == null || clientFlagsManager.clientFlags.facebookPostWalkinFeatureEnabled == null)
            return;

        // The toggle is shown only when the flag is true and the account is connected to Facebook.
        // The button image mirrors the stored preference.
        if (clientFlagsManager.clientFlags.facebookPostWalkinFeatureEnabled && userAccount.isFacebookConnected()) {
            postToFacebookView.setVisibility(View.VISIBLE);
            SKButton enablePostButton = (SKButton) postToFacebookView.findViewById(R.id.post_to_facebook_button);
            enablePostButton.setButtonImage(appPrefs.isFacebookPostWalkinFeatureEnabled() ? R.drawable.walkin_fb_on : R.drawable.walkin_fb_off);
            enablePostButton.setOnClickListener(new PostToFacebookClick(this));
            walkinAnimController.setupFacebookButton();
        }
    }

    /**
     * awards must hold at least one element, because element 0 seeds both the total and the icon
     * URL. For example, amounts 3 and 2 with URLs null and u give a total of 5 and the icon URL u.
     */
    protected void setupAwardCountAndLogo(ArrayList<Award> awards) {
        // add each award amount to the total
        int totalKicks = awards.get(0).amount;
        kicksIconUrl = awards.get(0).grantorImageUrl;
        for (int i = 1; i < awards.size(); i++) {
            Award award = awards.get(i);
            totalKicks += award.amount;
            // Use first non-null logo URL found
            if (kicksIconUrl == null && award.grantorImageUrl != null) {
                kicksIconUrl = award.grantorImageUrl;
            }
        }
        // The total is written as plain text, and receivedResponse and showKicksIcon later parse
        // it back into an int.
        kicksCount.setText(String.valueOf(totalKicks));
        
        // Fetch icon to be displayed on walkin animation at the end
        if (kicksIcon != null && kicksIconUrl != null) {
        	// Use the cached bitmap if there is one, otherwise fetch it
        	Bitmap kicksIconBitmap = imageManager.findBitmapInCache(kicksIconUrl);
        	// A cached bitmap is shown at once. Otherwise the label stays unset until
        	// receivedResponse runs for this URL.
        	if (kicksIconBitmap != null) {
        		showKicksIcon(kicksIconBitmap);
        	} else {        	        	
        		imageManager.fetch(kicksIconUrl, this);
        	}
        } else {
        	// Show plain kicks label if logo missing
        	Resources res = context.getResources();
        	// Without an icon URL or icon view, the total is the quantity that selects the plural
        	// form of the kick label.
        	kicksText.setText(res.getQuantityString(R.plurals.common_kick_amount_label, totalKicks));
        }
    }
    
    // Receive image from image fetcher
    @Override
    public void receivedResponse(String url, DataResponse dataResponse) {
    	// Responses are matched on the current kicksIconUrl, so a late reply for a different URL
    	// is ignored. A failed fetch or a null payload falls back to the plain label.
    	if (url.equals(kicksIconUrl) && dataResponse.success
    			&& dataResponse.responseData != null) {
    		showKicksIcon((Bitmap)dataResponse.responseData);
    	} else if (url.equals(kicksIconUrl)) {
    		// For a matching URL whose fetch failed or returned no bitmap, this shows the plain
    		// label, using the count parsed from kicksCount.
    		kicksText.setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_label, Integer.parseInt(kicksCount.getText().toString())));
    	}
    }

    // Bitmap is ready and total number of kicks is shown, so show label and image
    private void showKicksIcon(Bitmap kicksIconBitmap) {
    	// The count is read back from kicksCount, so the text must already have been set by
    	// setupAwardCountAndLogo.
    	Integer numKicks = Integer.parseInt(kicksCount.getText().toString());     	
    	// This uses the walkin_animation_kicks_from plural rather than the plain kick label,
    	// because an icon is shown next to it.
    	kicksText.setText(context.getResources().getQuantityString(R.plurals.walkin_animation_kicks_from, numKicks));
		kicksIcon.setImageBitmap(kicksIconBitmap);
		kicksIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The listener holds only a WeakReference, so a registered click handler does not keep the
     * overlay reachable. A click after the overlay is collected does nothing.
     */
    private static class PostToFacebookClick implements View.OnClickListener {
        private WeakReference<AwardSKOverlay> overlayRef;

        public PostToFacebookClick(AwardSKOverlay overlay) {
            overlayRef = new WeakReference<AwardSKOverlay>(overlay);
        }

        @Override
        public void onClick(View v) {
            if (overlayRef.get() != null) {
                overlayRef.get().handlePostToFacebookClick();
            }
        }
    }

    private void handlePostToFacebookClick() {
        // The preference is toggled first and then read again, so the button image always matches
        // the value that was stored.
        appPrefs.toggleFacebookPostWalkinFeatureEnabled();
        SKButton enablePostButton = (SKButton) postToFacebookView.findViewById(R.id.post_to_facebook_button);
        enablePostButton.setButtonImage(appPrefs.isFacebookPostWalkinFeatureEnabled() ? R.drawable.walkin_fb_on : R.drawable.walkin_fb_off);
    }
}
