/*
 * Shows the confirmation after a reward is redeemed. init copies the URL dispatcher, the image
 * manager and four string parameters. createScreen then uses them to inflate the layout, start an
 * image fetch and wire two buttons that dispatch URLs. The fetched image comes back through
 * receivedResponse, because the screen passes itself as the image callback. Back navigation opens
 * the reward details screen instead of returning.
 */
package com.melmetro.app.rewards;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RedeemedRewardConfirmationScreen extends AppScreen implements IImageCallback {
	
	private String rewardId;
	private String rewardImageUrl;
	private String shareUrl;
	private String rewardDetailsUrl;
	
	private URLDispatcher urlDispatcher;
	private ImageManager imageManager;
	private ImageView giftCardImage;

	/**
	 * Must run before createScreen, which reads imageManager and the URL fields. A missing key
	 * leaves its field null.
	 */
	@Override
	public void init(ScreenGlobals globals, Map<String, String> params) {
		urlDispatcher = globals.urlDispatcherFactory.dispatcher();
		imageManager = globals.imageManager;
		
		rewardId = params.get("reward_id");
		rewardImageUrl = params.get("reward_image_url");
		shareUrl = params.get("share_url");
		rewardDetailsUrl = params.get("reward_details_url");
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setAppScreenTitle(R.string.redeemed_reward_confirmation_screen_title);
		
		RelativeLayout mainView = (RelativeLayout)inflater.inflate(R.layout.reward_confirmation_screen, container, false);		
		// The view is looked up before the fetch starts, because receivedResponse writes into
		// giftCardImage.
		giftCardImage = (ImageView)mainView.findViewById(R.id.gift_card_image);
		imageManager.fetch(rewardImageUrl, this);
		
		mainView.findViewById(R.id.share_button).setOnClickListener(new UserActionButtonClick(this, shareUrl));
		mainView.findViewById(R.id.see_reward_button).setOnClickListener(new UserActionButtonClick(this, rewardDetailsUrl));
		
		return mainView;
	}

	@Override
	public BackPressedState onBackPressed() {
		BackPressedState state = super.onBackPressed();
		
		// Going back leads to the reward's details instead of the previous screen
		if (state == BackPressedState.PERFORM_SCREEN_BACK) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("reward_id", rewardId);
			goToScreenInCurrentActivity(RewardDetailsV2Screen.class, params);
			// After navigating to the details screen, returning DONT_GO_BACK suppresses the
			// default back step. Any other state from super is returned unchanged.
			state = BackPressedState.DONT_GO_BACK;
		} 
		
		return state;
	}
	
	private static class UserActionButtonClick implements View.OnClickListener {

		/**
		 * Held weakly, so the listener does not keep the screen reachable. A click after the
		 * screen is collected does nothing.
		 */
		private WeakReference<RedeemedRewardConfirmationScreen> confirmationScreenRef;
		private String url;
		
		public UserActionButtonClick(RedeemedRewardConfirmationScreen confirmationScreen, String url) {
			confirmationScreenRef = new WeakReference<RedeemedRewardConfirmationScreen>(confirmationScreen);
			this.url = url;
		}
		
		@Override
		public void onClick(View v) {
			if (confirmationScreenRef.get() != null) {
				confirmationScreenRef.get().handleButtonClick(url);
			}
		}
	}
	
	private void handleButtonClick(String url) {
		urlDispatcher.dispatchURL(url);
	}

	@Override
	public void receivedResponse(String resourceId, DataResponse dataResponse) {
		// Applies only a successful, non-null response for this screen's own image URL; the cast
		// expects a Bitmap. Other responses are ignored.
		if (resourceId.equals(rewardImageUrl) && dataResponse.success && dataResponse.responseData != null) {
			Bitmap giftCardImageBitmap = (Bitmap)dataResponse.responseData;
			giftCardImage.setImageBitmap(giftCardImageBitmap);
		}
	}

}
