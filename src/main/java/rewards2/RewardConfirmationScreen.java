/*
 * Confirms a reward redemption with the card image and two buttons that pass the share URL or the
 * reward details URL to the deep link router. init reads the image URL, both link URLs and the
 * reward id from the screen parameters, and must run before createScreen, which uses them. Back is
 * intercepted to open the reward's details screen in place of this one.
 */
package rewards2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activities.MultiScreenActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RewardConfirmationScreen extends AppScreen
{

    /**
     * Used only by onBackPressed to key the details screen.
     */
    private String rewardId;
    private DeepLinkRouter urlOpener;

    private ImageView giftCardImage;
    private String rewardImageUrl;
    private String shareUrl;
    private String rewardDetailsUrl;

    @Override
    public View createScreen(LayoutInflater layoutInflater, ViewGroup contentView, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.redeemed_reward_confirmation_screen_title);

        RelativeLayout rootView = (RelativeLayout) layoutInflater.inflate(R.layout.reward_confirmation_screen, contentView, false);

        giftCardImage = (ImageView) rootView.findViewById(R.id.gift_card_image);
        GlideApp.with(giftCardImage)
                .load(rewardImageUrl)
                .dontAnimate()
                .into(giftCardImage);

        // Each listener captures its URL when the view is built, so later changes to these fields
        // do not reach the buttons.
        rootView.findViewById(R.id.share_button).setOnClickListener(new ActionClickListener(this, shareUrl));
        rootView.findViewById(R.id.see_reward_button).setOnClickListener(new ActionClickListener(this, rewardDetailsUrl));

        return rootView;
    }

    private void openUrl(String url) {
       urlOpener.handleUrl(url);
    }

    /**
     * Holds the screen weakly; a click after the screen has been collected does nothing.
     */
    private static class ActionClickListener implements View.OnClickListener {

        private WeakReference<RewardConfirmationScreen> screenRef;
        private String url;

        public ActionClickListener(RewardConfirmationScreen screen, String url) {
            this.screenRef = new WeakReference<>(screen);
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            RewardConfirmationScreen screen = this.screenRef.get();

            if (screen != null) {
                // Opens the given URL.
                screen.openUrl(this.url);
            }
        }
    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> parameters) {
        this.urlOpener = globals.urlHandler.createRouter();

        // A missing parameter leaves its field null; nothing here checks for it.
        this.rewardId = parameters.get("reward_id");
        this.rewardImageUrl = parameters.get("reward_image_url");
        this.shareUrl = parameters.get("share_url");
        this.rewardDetailsUrl = parameters.get("reward_details_url");
    }

    /**
     * Back replaces this screen with the reward's details screen, keyed by the same reward_id,
     * instead of returning to whatever was shown before; the details' back then leads to what lay
     * under this screen.
     */
    @Override
    public BackPressedState onBackPressed() {
        BackPressedState backPressedState = super.onBackPressed();

        // Only a back the superclass would perform is redirected; any other state passes through
        // unchanged.
        if (backPressedState == BackPressedState.PERFORM_SCREEN_BACK) {
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("reward_id", this.rewardId);
            this.goToScreen(RewardDetailsV2Screen.class, urlParams);
            // The details opened over this screen take its place, so their back does not return here; details already
            // under it were shown again and this screen is gone.
            if (isAdded() && getBaseActivity() instanceof MultiScreenActivity) {
                ((MultiScreenActivity) getBaseActivity()).removeScreen(this);
            }

            // Reports the back press as handled, so the caller does not also go back.
            backPressedState = BackPressedState.DONT_GO_BACK;
        }

        return backPressedState;
    }

}
