/*
 * Shows one redeemed reward and lets the user mark it used or unused, open its external link, or
 * share it. init must run before createScreen, because it stores the datasource, dialogs, router
 * and reward key that createScreen reads, and subscribes to four notification keys. createScreen
 * either binds the reward info the datasource already holds through showRewardDetails, or shows a
 * spinner and asks the datasource to fetch it; onNotification then binds the result or shows a
 * not-found view. Marking goes through the datasource and comes back as a success or fail
 * notification. Sharing sends a request whose reply reaches onResponse, and onDestroy cancels that
 * request and unsubscribes.
 */
package rewards2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.controllers.ScreenBrightnessHelper;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkRequest;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkResponse;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.network.NetworkUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import androidx.annotation.Nullable;
import app.api.FetchResultListener;
import app.dialog.FontCache;
import network.ApiResponse2;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.bumptech.glide.request.target.Target;

public class RedeemedRewardDetailsScreen extends AppScreen implements INotificationObserver, FetchResultListener {
    /**
     * Compared against the lowercased title in bindCardNumbers, so it must stay all lowercase to
     * match the title in any casing.
     */
    private static final String TARGET_GIFT_CARD_TITLE = "target giftcard";
    private String rewardEntityKey;
    /**
     * Null until the datasource has the reward. createScreen, the fetch-success notification and
     * the used-status success notification assign it, and onCreateOptionsMenu shows share only
     * when it is set.
     */
    private RedeemedRewardInfo rewardInfo;
    private RedeemedRewardsDatasource rewardsManager;
    private ScrollView scrollView;
    private DialogsManager alertViewFactory;
    private NotificationCenter notificationCenter;
    private DeepLinkRouter urlOpener;

    /**
     * Title text size read from the activity in createScreen and written back in onPause for
     * rewards whose title contains paypal, undoing the size that onResume sets.
     */
    private float savedBrightness;
    private SKButton markAsUsedButton;
    private ImageView giftCardImage;
    private ImageView barcodeImage;
    /**
     * The share request in flight, or null. onResponse matches replies to it by identity and
     * clears it, and onDestroy cancels it.
     */
    private GetRedeemedRewardShareLinkRequest shareLinkRequest;
    /**
     * Set when the barcode finishes loading while the screen has no activity, so onResume can
     * raise the brightness later and clear the flag.
     */
    private boolean pendingWindowFlagReset = false;

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // The identity check ignores replies to any other request, including an older share
        // request that a newer tap replaced in shareRewardLink.
        if (request == shareLinkRequest) {
            shareLinkRequest = null;

            if (response.success && response.data != null) {
                GetRedeemedRewardShareLinkResponse body = (GetRedeemedRewardShareLinkResponse) response.data;
                // Only a reply carrying a link is routed. A failed reply, null data or a null link
                // all fall through to the error dialog below.
                if (body.skUrl != null) {
                    urlOpener.handleUrl(body.skUrl);
                    return;
                }
            }

            alertViewFactory.createSorryDialog(getString(R.string.redeemed_reward_details_screen_share_error));
        }
    }

    @Override
    public View createScreen(LayoutInflater layoutInflater, ViewGroup contentView, Bundle savedInstanceState) {
        scrollView = (ScrollView) layoutInflater.inflate(R.layout.redeemed_reward_details_screen, contentView, false);
        setHasOptionsMenu(true);
        savedBrightness = getBaseActivity().getTitleTextSize();
        markAsUsedButton = (SKButton) scrollView.findViewById(R.id.mark_as_used_button);
        giftCardImage = (ImageView) scrollView.findViewById(R.id.gift_card_image);
        barcodeImage = (ImageView) scrollView.findViewById(R.id.barcode_image);
        // Needs init to have run first. A null result means the datasource has no info for this
        // key yet, and the branch below fetches it.
        this.rewardInfo = rewardsManager.getRedeemedRewardInfo(rewardEntityKey);


        // Loading state: generic title, spinner on, details and fine print hidden until a fetch
        // notification arrives for this key.
        if (rewardInfo == null) {
            setAppScreenTitle(R.string.redeemed_reward_details_screen_title);
            scrollView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.VISIBLE);
            scrollView.findViewById(R.id.redeemed_reward_details).setVisibility(View.GONE);
            scrollView.findViewById(R.id.fine_print).setVisibility(View.GONE);

            this.rewardsManager.fetchReward(this.rewardEntityKey);
        } else {
            showRewardDetails();
        }

        // Makes the activity rebuild the menu, so the share item matches whether rewardInfo is
        // set.
        refreshOptionsMenu();

        return scrollView;
    }

    @Override
    public void onNotification(String notificationKey, HashMap<String, Object> args) {
        switch (notificationKey) {
            case "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT":
                RedeemedRewardInfo updatedRewardInfo = (RedeemedRewardInfo)args.get("updated_reward");
                // Events for other rewards are ignored; only this screen's key updates rewardInfo
                // and the button.
                if (!updatedRewardInfo.entityKey.equals(rewardEntityKey)) {
                    return;
                }

                this.rewardInfo = updatedRewardInfo;
                // Drops the old listener first. If the new status is 0, updateMarkAsUsedButton
                // returns early, hides the container and leaves no listener attached.
                markAsUsedButton.setOnClickListener(null);
                updateMarkAsUsedButton();
                refreshOptionsMenu();
                break;

            case "REWARD_USED_STATUS_UPDATE_FAIL_EVENT":
                String rewardKey = (String)args.get("REWARD_ENTITY_KEY");

                // The dialog appears only for this reward's key, but the spinner below is hidden
                // for every failure event, whatever its key.
                if (rewardKey != null && rewardKey.equals(rewardEntityKey)) {
                    alertViewFactory.createSorryDialog(getString(R.string.redeemed_reward_details_screen_update_error));
                }

                scrollView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.GONE);
                break;

            case "REWARD_FETCH_FAILED_EVENT":
                String failedRewardKey = (String)args.get("REWARD_ENTITY_KEY");

                if (!failedRewardKey.equals(rewardEntityKey)) {
                    return;
                }

                showRewardNotFound();
                break;

            case "REWARD_FETCH_SUCCEEDED_EVENT":
                String completedRewardKey = (String)args.get("REWARD_ENTITY_KEY");

                if (!completedRewardKey.equals(rewardEntityKey)) {
                    return;
                }

                // Re-reads the reward from the datasource, since these event args carry only the
                // key.
                this.rewardInfo = rewardsManager.getRedeemedRewardInfo(rewardEntityKey);
                showRewardDetails();
                refreshOptionsMenu();
                break;

            default:
                break;
        }
    }

    /**
     * Has no effect; share errors are reported only from onResponse.
     */
    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> parameters) {
        this.rewardsManager = globals.redeemedRewardsDatasource;
        this.alertViewFactory = globals.dialogController;
        this.notificationCenter = globals.notificationCenter;
        // The key that every notification is matched against and that createScreen looks up or
        // fetches.
        this.rewardEntityKey = parameters.get("redeemed_reward_entity_key");
        this.urlOpener = globals.urlHandler.createRouter();

        // All four subscriptions stay in place until onDestroy calls removeObserver.
        this.notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT", false);
        this.notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_FAIL_EVENT", false);
        this.notificationCenter.addObserver(this, "REWARD_FETCH_SUCCEEDED_EVENT", false);
        this.notificationCenter.addObserver(this, "REWARD_FETCH_FAILED_EVENT", false);
    }

    /**
     * Hides only the spinner and shows the not-found view; the details and fine print stay hidden
     * as createScreen left them.
     */
    private void showRewardNotFound() {
        scrollView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.GONE);
        scrollView.findViewById(R.id.reward_not_found).setVisibility(View.VISIBLE);
    }

    /**
     * Every section is made visible first, and the binders that follow hide the ones the reward
     * lacks. A binder run before these lines would have its hiding undone.
     */
    private void showRewardDetails() {
        scrollView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.GONE);
        scrollView.findViewById(R.id.reward_not_found).setVisibility(View.GONE);
        scrollView.findViewById(R.id.redeemed_reward_details).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.barcode_container).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.special_instructions).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.card_details).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.mark_as_used_container).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.open_link_button).setVisibility(View.VISIBLE);
        scrollView.findViewById(R.id.fine_print).setVisibility(View.VISIBLE);

        // Reached only with rewardInfo set, and title must be non-null because several binders
        // lowercase it.
        setAppScreenTitle(rewardInfo.title);
        bindPaypalBanner();
        bindCardSummary();
        loadBarcodeImage();
        bindSpecialInstructions();
        bindCardNumbers();
        updateMarkAsUsedButton();
        setupOpenLinkButton();
        bindRedemptionInstructions();
    }

    private void bindPaypalBanner() {

        // Runs only for titles containing paypal in any casing; other rewards leave the claim date
        // and banner as the layout defines them.
        if (rewardInfo.title.toLowerCase().contains("paypal")) {
            if (rewardInfo.balanceDate != null && rewardInfo.balanceDate.length() > 0) {
                TextView claimDateLabel = ((TextView) scrollView.findViewById(R.id.claim_date_label));
                TextView claimDate = ((TextView) scrollView.findViewById(R.id.claim_date));

                claimDate.setText(rewardInfo.balanceDate);

                claimDateLabel.setVisibility(View.VISIBLE);
                claimDate.setVisibility(View.VISIBLE);
            }

            // Status 0 shows the banner_email icon on orange, and status 4 shows the logo on
            // blue_hint; any other status shows no banner. The same status 0 also hides the
            // mark-as-used container in updateMarkAsUsedButton.
            if (rewardInfo.status == 0 || rewardInfo.status == 4) {
                boolean error = rewardInfo.status == 0;
                Drawable bannerIcon;

                if (error) {
                    bannerIcon = getResources().getDrawable(R.drawable.banner_email);
                }  else {
                    bannerIcon = getResources().getDrawable(R.drawable.melmetro_banner_logo);
                }

                ((ImageView)scrollView.findViewById(R.id.banner_icon)).setImageDrawable(bannerIcon);

                TextView statusBannerMessage = ((TextView) scrollView.findViewById(R.id.banner_message));

                statusBannerMessage.setTypeface(FontCache.getTypeface(getContext(), 6));
                statusBannerMessage.setText(rewardInfo.statusBannerText);

                LinearLayout statusBanner = (LinearLayout)scrollView.findViewById(R.id.banner);

                statusBanner.setBackgroundColor(getResources().getColor(error ? R.color.orange :R.color.blue_hint));
                statusBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindCardSummary() {
        GlideApp.with(getContext())
                .load(rewardInfo.giftCardImageUrl)
                .dontAnimate()
                .into(giftCardImage);

        // Without a balance, the whole summary block is hidden and the amount and expiration
        // fields are never set.
        if (rewardInfo.balanceInCents == null) {
            scrollView.findViewById(R.id.card_summary).setVisibility(View.GONE);
            return;
        }

        ((TextView)scrollView.findViewById(R.id.amount_label))
                .setText(R.string.redeemed_reward_details_screen_amount_no_balance);

        // Formats cents as US dollars: 1234 cents becomes 12.34, shown as $12.34.
        if (rewardInfo.balanceInCents != null) {
            ((TextView)scrollView.findViewById(R.id.balance_remaining))
                    .setText(NumberFormat.getCurrencyInstance(Locale.US)
                            .format((double)rewardInfo.balanceInCents / 100.0));
        }

        TextView expirationDateView = ((TextView)scrollView.findViewById(R.id.expiration_date));

        // Expiration shows only when a non-empty balanceDate also exists. Otherwise the label
        // switches to redemption date if one exists, else the field reads N/A. For example, an
        // expirationDate with an empty balanceDate shows the redemption date instead.
        if (rewardInfo.expirationDate != null && rewardInfo.balanceDate != null && !rewardInfo.balanceDate.isEmpty()) {
            expirationDateView.setText(rewardInfo.expirationDate);
        } else if(rewardInfo.redemptionDate != null) {
            ((TextView)scrollView.findViewById(R.id.expiration_label)).setText(getString(R.string.redeemed_reward_details_screen_redemption_date_label));
            expirationDateView.setText(rewardInfo.redemptionDate);
        } else {
            expirationDateView.setText(R.string.common_alert_na);
        }
    }

    private void bindSpecialInstructions() {
        TextView specialInstructionsView = ((TextView)scrollView.findViewById(R.id.special_instructions));

        // A non-null but empty string keeps the view visible with no text.
        if (rewardInfo.specialInstructions != null) {
            specialInstructionsView.setText(rewardInfo.specialInstructions);
        } else {
            specialInstructionsView.setVisibility(View.GONE);
        }
    }

    private void bindRedemptionInstructions() {
        View hr = scrollView.findViewById(R.id.gray_divider);
        TextView redemptionInstructionsView = ((TextView)scrollView.findViewById(R.id.redemption_instructions));

        // The divider goes with the instructions, and both appear only for a non-empty string. The
        // terms below need only be non-null.
        if (rewardInfo.redemptionInstructions != null && rewardInfo.redemptionInstructions.length() > 0) {
            hr.setVisibility(View.VISIBLE);
            redemptionInstructionsView.setVisibility(View.VISIBLE);
            redemptionInstructionsView.setText(rewardInfo.redemptionInstructions);

        } else {
            hr.setVisibility(View.GONE);
            redemptionInstructionsView.setVisibility(View.GONE);
        }

        TextView termsAndConditionsView = ((TextView)scrollView.findViewById(R.id.terms_and_conditions));

        if (rewardInfo.termsAndConditions != null) {
            termsAndConditionsView.setVisibility(View.VISIBLE);
            termsAndConditionsView.setText(rewardInfo.termsAndConditions);
        } else {
            termsAndConditionsView.setVisibility(View.GONE);
        }
    }

    private void setupOpenLinkButton() {
        SKButton openLinkButton = ((SKButton) scrollView.findViewById(R.id.open_link_button));

        // A missing or invalid link hides the button that showRewardDetails has just made visible.
        if (rewardInfo.externalLink != null && NetworkUtils.Companion.isValidUrl(rewardInfo.externalLink)) {
            openLinkButton.setOnClickListener(new OpenLinkClickListener(this, rewardInfo.externalLink));
        } else {
            openLinkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the screen weakly, so the button's listener does not keep the screen reachable after
     * it is gone.
     */
    private static class OpenLinkClickListener implements View.OnClickListener {
        WeakReference<RedeemedRewardDetailsScreen> screenRef;
        String url;

        OpenLinkClickListener(RedeemedRewardDetailsScreen screen, String url) {
            this.screenRef = new WeakReference<>(screen);
            this.url = url;
        }

        @Override
        public void onClick(View v) {

            RedeemedRewardDetailsScreen screen = this.screenRef.get();
            if (screen == null) {
                return;
            }

            // The click is dropped when the screen has no activity.
            if (screen.getActivity() == null) {
                return;
            }

            screen.urlOpener.handleUrl(this.url);
        }
    }

    private void loadBarcodeImage() {
        // With no barcode URL the container is hidden and brightness is never raised.
        if (rewardInfo.barcodeImageUrl != null) {
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    if (getBaseActivity() != null) {
                        ScreenBrightnessHelper.setMaxScreenBrightness(getBaseActivity().getWindow());
                    } else {
                        // Applied in onResume once the activity is available
                        pendingWindowFlagReset = true;
                    }

                    // Returning false lets Glide still set the drawable into barcodeImage.
                    // Brightness is raised only once the barcode is ready to display.
                    return false;
                }
            };

            GlideApp.with(getContext())
                    .load(rewardInfo.barcodeImageUrl)
                    .centerCrop()
                    .listener(requestListener)
                    .into(barcodeImage);
        } else {
            scrollView.findViewById(R.id.barcode_container).setVisibility(View.GONE);
        }
    }

    private void bindCardNumbers() {
        // Zero marks that no number was found; the fields are checked in a fixed priority order
        // below.
        int labelResId = 0;
        String number = null;

        // The first non-null of card number, order number, transaction id and code wins. For
        // example, a null cardNumber with orderNumber set shows the order number label, even if
        // code is also set.
        if (rewardInfo.cardNumber != null) {
            labelResId = R.string.redeemed_reward_details_screen_card_number_label;
            number = rewardInfo.cardNumber;
        } else if (rewardInfo.orderNumber != null) {
            labelResId = R.string.redeemed_reward_details_screen_order_number_label;
            number = rewardInfo.orderNumber;
        } else if (rewardInfo.transactionId != null) {
            labelResId = R.string.redeemed_reward_details_screen_transaction_id_label;
            number = rewardInfo.transactionId;
        } else if (rewardInfo.code != null) {
            labelResId = R.string.redeemed_reward_details_screen_code_label;
            number = rewardInfo.code;
        }

        TextView label = ((TextView)scrollView.findViewById(R.id.number_label));
        TextView numberView = ((TextView)scrollView.findViewById(R.id.number));

        if (labelResId > 0 && number != null) {
            label.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);
            label.setText(labelResId);
            numberView.setText(number);
        } else {
            label.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
        }


        TextView verificationCodeLabel = ((TextView)scrollView.findViewById(R.id.verification_code_label));
        TextView verificationCodeView = ((TextView)scrollView.findViewById(R.id.verification_code));

        // The label depends on the title, but the pair is shown only when pinNumber is set.
        if (rewardInfo.title.toLowerCase().contains(TARGET_GIFT_CARD_TITLE)) {
            verificationCodeLabel.setText(getString(R.string.redeemed_reward_details_screen_access_number_label));
        } else {
            verificationCodeLabel.setText(getString(R.string.redeemed_reward_details_screen_pin_label));
        }

        if (rewardInfo.pinNumber != null) {
            verificationCodeLabel.setVisibility(View.VISIBLE);
            verificationCodeView.setVisibility(View.VISIBLE);
            verificationCodeView.setText(rewardInfo.pinNumber);
        } else {
            verificationCodeLabel.setVisibility(View.GONE);
            verificationCodeView.setVisibility(View.GONE);
        }

        // Unlike the other fields, nothing hides the event number when it is null, so its
        // visibility stays as the layout sets it.
        if (rewardInfo.eventNumber != null) {
            // Event Number
            TextView eventNumberLabel = ((TextView)scrollView.findViewById(R.id.event_number_label));
            TextView eventNumberView = ((TextView)scrollView.findViewById(R.id.event_number));

            eventNumberView.setText(rewardInfo.eventNumber);
            eventNumberLabel.setVisibility(View.VISIBLE);
            eventNumberView.setVisibility(View.VISIBLE);
        }

        // E-mail address
        TextView emailView = ((TextView)scrollView.findViewById(R.id.email));
        TextView emailLabelView = ((TextView)scrollView.findViewById(R.id.email_label));

        if (rewardInfo.emailAddress != null) {
            emailLabelView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
            emailView.setText(rewardInfo.emailAddress);
        } else {
            emailLabelView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.redeemed_reward_details_screen_menu, menu);

        // Share stays hidden until rewardInfo is loaded; refreshOptionsMenu makes this run again
        // after a fetch.
        menu.findItem(R.id.action_share).setVisible(rewardInfo != null);

    }

    @Override
    public void onDestroy() {
        // Teardown undoes what the screen started: both image loads, the share call, the
        // subscriptions made in init and the brightness raised by loadBarcodeImage.
        MyAppGlideModule.clearImage(getContext(), giftCardImage);
        MyAppGlideModule.clearImage(getContext(), barcodeImage);

        RetrofitUtils.cancelCallsFor(shareLinkRequest);
        notificationCenter.removeObserver(this);

        ScreenBrightnessHelper.resetScreenBrightness(getBaseActivity().getWindow());

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Share is the only item handled here; every other item goes to the superclass.
        if(menuItem.getItemId() == R.id.action_share) {
            this.shareRewardLink();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void shareRewardLink() {
        Context context = this.getContext();
        // Covers a tap before the reward is loaded or after the screen has lost its context; both
        // cases get the generic share error.
        if (rewardInfo == null || context == null) {
            alertViewFactory.createSorryDialog(getString(R.string.redeemed_reward_details_screen_share_error));
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        SKConnectivityManager skCM = new SKConnectivityManager(cm);
        // Checked before the request is built, so nothing is sent and no request is left pending
        // while offline.
        if (!skCM.isNetworkConnected()) {
            alertViewFactory.createSorryDialog(getString(R.string.redeemed_reward_details_screen_share_reward_no_network));
            return;
        }

        // A new request replaces any earlier one, so onResponse acts only on the reply to the
        // latest tap.
        this.shareLinkRequest = new GetRedeemedRewardShareLinkRequest();
        this.shareLinkRequest.entityKey = this.rewardInfo.entityKey;

        SKAPIRetrofit.getRedeemedRewardShareLink(this.shareLinkRequest, this);
    }

    private void refreshOptionsMenu() {
        AppCompatActivity activity = getBaseActivity();

        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Only shows the spinner and asks the datasource; the screen changes when a used-status
     * notification arrives.
     */
    private void markAsUnused() {
        scrollView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.VISIBLE);
        this.rewardsManager.markRewardAsUnused(this.rewardInfo.entityKey);
    }

    private void markAsUsed() {
        scrollView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.VISIBLE);
        this.rewardsManager.markRewardAsUsed(this.rewardInfo.entityKey);
    }

    private void updateMarkAsUsedButton() {
        // Status 0 hides the whole container, so such rewards cannot be marked either way.
        if (rewardInfo.status == 0) {
            scrollView.findViewById(R.id.mark_as_used_container).setVisibility(View.GONE);
            return;
        }

        scrollView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.GONE);

        // The button offers the opposite of the current used flag: a used reward shows
        // mark-as-unused, any other shows mark-as-used.
        if (rewardInfo.used == true) {
            markAsUsedButton.setButtonText(R.string.redeemed_reward_details_screen_mark_as_unused_button);
            markAsUsedButton.setOnClickListener(new MarkUnusedClickListener(this, this.alertViewFactory));
        } else {
            markAsUsedButton.setButtonText(R.string.redeemed_reward_details_screen_mark_as_used_button);
            markAsUsedButton.setOnClickListener(new MarkUsedClickListener(this, this.alertViewFactory));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restore the brightness saved when the view was created
        if (this.rewardInfo != null && this.rewardInfo.title.toLowerCase().contains("paypal")) {
            // Puts back the size captured in createScreen, undoing the size that onResume applied
            // for these rewards.
            this.getBaseActivity().setTitleTextSize(0, savedBrightness);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Finishes a brightness raise that loadBarcodeImage could not apply because there was no
        // activity at the time.
        if (pendingWindowFlagReset) {
            ScreenBrightnessHelper.setMaxScreenBrightness(getBaseActivity().getWindow());
            pendingWindowFlagReset = false;
        }

        // Nothing more to apply before the reward has loaded.
        if (this.rewardInfo == null) {
            return;
        }

        if (this.rewardInfo.title.toLowerCase().contains("paypal")) {
            // Applied on every resume and undone in onPause, so the change lasts only while the
            // screen is in the foreground.
            this.getBaseActivity().setTitleTextSize(2, 18.0F);
        }
    }

    /**
     * Same flow as MarkUsedClickListener, but asks to mark the reward unused. A tap while offline
     * only shows a dialog and sends nothing.
     */
    private static class MarkUnusedClickListener implements View.OnClickListener {

        WeakReference<RedeemedRewardDetailsScreen> screenRef;
        DialogsManager alertViewFactory;

        MarkUnusedClickListener(RedeemedRewardDetailsScreen screen, DialogsManager alertViewFactory) {
            this.screenRef = new WeakReference<>(screen);
            this.alertViewFactory = alertViewFactory;
        }

        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen screen = this.screenRef.get();
            if (screen == null) {
                return;
            }

            Context context = screen.getContext();

            if (context == null) {
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            SKConnectivityManager skCM = new SKConnectivityManager(cm);
            if (!skCM.isNetworkConnected()) {
                this.alertViewFactory.createSorryDialog(screen.getString(R.string.redeemed_reward_details_screen_mark_unused_no_network));
            } else {
                // The spinner is shown and the request sent before refreshScreen; the final button
                // state comes from the used-status notification.
                screen.markAsUnused();
                screen.refreshScreen();
            }
        }
    }

    /**
     * Holds the screen weakly and drops the click if the screen is gone or has no context.
     */
    private static class MarkUsedClickListener implements View.OnClickListener {

        WeakReference<RedeemedRewardDetailsScreen> screenRef;
        DialogsManager alertViewFactory;

        MarkUsedClickListener(RedeemedRewardDetailsScreen screen, DialogsManager alertViewFactory) {
            this.screenRef = new WeakReference<>(screen);
            this.alertViewFactory = alertViewFactory;
        }

        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen screen = this.screenRef.get();
            if (screen == null) {
                return;
            }

            Context context = screen.getContext();

            if (context == null) {
                return;
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            SKConnectivityManager skCM = new SKConnectivityManager(cm);
            if (!skCM.isNetworkConnected()) {
                this.alertViewFactory.createSorryDialog(screen.getString(R.string.redeemed_reward_details_screen_mark_used_no_network));
            } else {
                // refreshScreen follows the datasource call; the success or fail notification
                // later replaces the button or hides the spinner.
                screen.markAsUsed();
                screen.refreshScreen();
            }
        }
    }
}
