/*
 * Shows one redeemed reward, looked up by the entity key passed in the screen parameters. The user
 * can share it, resend it by email, mark it used or unused, or open its external link. init copies
 * shared services from ScreenGlobals and subscribes to four NotificationCenter events, so it must
 * run before createScreen, which either fills the view from the datasource's cached reward or
 * shows a spinner and asks the datasource to fetch it. Fetch results and used-status changes come
 * back through onNotification, share and resend results through completedResponse, and card and
 * barcode images through the image receivedResponse. onDestroy cancels pending requests,
 * unsubscribes and restores window brightness.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.WindowBrightnessController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkRequest;
import com.melmetro.app.fetchers.api.skapi.GetRedeemedRewardShareLinkResponse;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;

/**
 * The screen itself is the callback target for image loads, notifications and API requests, so
 * each handler must tell its sources apart by image URL, event name or request identity.
 */
public class RedeemedRewardDetailsScreen extends AppScreen  implements IImageCallback, INotificationObserver, IAPICallback {

    private RedeemedRewardsDatasource redeemedRewardsDatasource;
    private ImageManager imageManager;
    private AlertViewFactory alertViewFactory;
    private UserAccount userAccount;
    private SKButton markAsUsedButton;
    private SKButton resendButton;
    private APIManager apiManager;
    /**
     * Null until the datasource has the reward; the populate helpers all dereference it, so they
     * run only from populateReward after it is set.
     */
    private RedeemedRewardInfo redeemedReward;
    private ScrollView mainView;
    /**
     * Compared against notification payloads so that events about other rewards are ignored.
     */
    private String rewardEntityKey;
    /**
     * Non-null only while a share-link request is in flight; completedResponse matches the
     * response to it by reference and then clears it.
     */
    private GetRedeemedRewardShareLinkRequest shareLinkRequest;
    /**
     * Also serves as an in-flight guard: resendReward starts no new request while this is set.
     */
    private SKAPI.ResendRewardEmailRequest resendRewardEmailRequest;
    private URLDispatcher urlDispatcher;
    private NotificationCenter notificationCenter;
    /**
     * Set when the barcode image arrives while no activity is attached; onResume then applies
     * maximum brightness and clears it.
     */
    private boolean shouldIncreaseBrightness = false;
    
    
    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        this.redeemedRewardsDatasource = globals.redeemedRewardsDatasource;
        this.apiManager = globals.apiManager;
        this.imageManager = globals.imageManager;
        this.userAccount = globals.userAccount;
        this.alertViewFactory = globals.alertFactory;
        this.notificationCenter = globals.notificationCenter;
        // If the parameter is missing the key is null, and the equals checks in onNotification
        // then never match.
        this.rewardEntityKey = params.get("redeemed_reward_entity_key");
        this.urlDispatcher = globals.urlDispatcherFactory.dispatcher();
        
        // Registration happens here, before createScreen can call fetchReward, so the screen is
        // already listening when fetch and status events are posted.
        notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT");
        notificationCenter.addObserver(this, "REWARD_USED_STATUS_UPDATE_FAIL_EVENT");
        notificationCenter.addObserver(this, "REWARD_FETCH_SUCCEEDED_EVENT");
        notificationCenter.addObserver(this, "REWARD_FETCH_FAILED_EVENT");
    }
    
    /**
     * Applies the brightness change deferred by receivedResponse once the screen resumes; clearing
     * the flag makes it happen once per deferral.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if (shouldIncreaseBrightness) {
            WindowBrightnessController.setScreenBrightnessToMaximum(getBaseActivity().getWindow());
            shouldIncreaseBrightness = false;
        }
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the caller attaches the returned view to the
        // container.
        mainView = (ScrollView) inflater.inflate(R.layout.redeemed_reward_details_screen, container, false);
        // Required for onCreateOptionsMenu to be called, which adds the share action.
        setHasOptionsMenu(true);
        
        markAsUsedButton = (SKButton) mainView.findViewById(R.id.mark_as_used_button);
        resendButton = (SKButton) mainView.findViewById(R.id.resend_button);
        
        // A cache hit fills the screen at once; a miss leaves the generic title and spinner up
        // until a fetch event for this key arrives.
        redeemedReward = redeemedRewardsDatasource.getRedeemedRewardInfo(rewardEntityKey);
        if (redeemedReward == null) {
            setAppScreenTitle(R.string.redeemed_reward_details_screen_title);
            
            mainView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.redeemed_reward_details).setVisibility(View.GONE);
            mainView.findViewById(R.id.fine_print).setVisibility(View.GONE);
            
            // The result comes back through onNotification, which calls populateReward or
            // populateNotFoundReward.
            redeemedRewardsDatasource.fetchReward(rewardEntityKey);
        }
        else {
            populateReward();
        }
        
        return mainView;
    }
    
    /**
     * Cancels both API requests with this as the callback, removes this screen from every
     * notification it registered for, and asks WindowBrightnessController to restore the window's
     * brightness. Either request field may be null if that request was never started or has
     * already completed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        apiManager.cancel(shareLinkRequest, this);
        apiManager.cancel(resendRewardEmailRequest, this);
        
        notificationCenter.removeObserver(this);
        
        WindowBrightnessController.restoreScreenBrightness(getBaseActivity().getWindow());
    }
    
    /**
     * Share menu action; it does nothing until the reward has loaded. With a network connection it
     * requests a share link whose URL completedResponse dispatches. Offline, it shows the
     * no-network alert and sends nothing.
     */
    private void handleShareClick() {
        if (redeemedReward == null) {
            return;
        }
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        SKConnectivityManager connectivityManager = new SKConnectivityManager(connMgr);
        
        if (connectivityManager.isNetworkConnected()) {
            shareLinkRequest = new GetRedeemedRewardShareLinkRequest();
            shareLinkRequest.entityKey = redeemedReward.entityKey;
            apiManager.fetch(shareLinkRequest, this);
        }
        else {
            alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_details_screen_share_reward_no_network));
        }

    }
    
    /**
     * Sections hidden while fetching, such as the details and fine print, are made visible first,
     * and each populate step then hides what this reward lacks, so the show-all step has to come
     * before them. Called from createScreen on a cache hit and from onNotification after a
     * successful fetch.
     */
    private void populateReward() {
        mainView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.GONE);
        mainView.findViewById(R.id.reward_not_found).setVisibility(View.GONE);
        
        mainView.findViewById(R.id.redeemed_reward_details).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.barcode_container).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.special_instructions).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.card_details).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.resend_container).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.mark_as_used_container).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.open_link_button).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.fine_print).setVisibility(View.VISIBLE);
        
        // Replaces the generic title set during fetching with the reward's own title.
        setAppScreenTitle(redeemedReward.title);
        populateCardSummary();
        populateBarcode();
        populateSpecialInstructions();
        populateCardDetails();
        maybeSetResendButton();
        maybeSetMarkAsUsedButton();
        maybeSetOpenLinkButton();
        populateFinePrint();
    }
    
    /**
     * Leaves the details hidden, as createScreen set them, and swaps the spinner for the not-found
     * message.
     */
    private void populateNotFoundReward() {
        mainView.findViewById(R.id.fetching_reward_spinner).setVisibility(View.GONE);
        mainView.findViewById(R.id.reward_not_found).setVisibility(View.VISIBLE);
    }
   
    private void populateCardSummary() {
        
        // The bitmap arrives in receivedResponse, which matches it by URL to the gift card image
        // view.
        imageManager.fetch(redeemedReward.giftCardImageUrl, this);
        
        if (redeemedReward.balanceInCents == null) {
            // No balance to show: hide the summary and center a fixed-size card image
            mainView.findViewById(R.id.card_summary).setVisibility(View.GONE);
            // The card image is resized to a fixed 103 by 65 box, converted by
            // FrameConfigurator.pixelDimension for this view. It gets a 20-unit bottom margin and
            // horizontal centering, replacing the layout params it had beside the summary.
            int width = FrameConfigurator.pixelDimension(103, mainView);
            int height = FrameConfigurator.pixelDimension(65, mainView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.bottomMargin = FrameConfigurator.pixelDimension(20, mainView);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mainView.findViewById(R.id.gift_card_image).setLayoutParams(layoutParams);
        }
        else {
            TextView amountLabel = (TextView) mainView.findViewById(R.id.amount_label);
            // The label includes the balance date when one is given; a null or empty date uses the
            // no-balance wording.
            if (redeemedReward.balanceDate != null && !redeemedReward.balanceDate.isEmpty()) {
                amountLabel.setText(getString(R.string.redeemed_reward_details_screen_amount_balance, redeemedReward.balanceDate));
            }
            else {
                amountLabel.setText(R.string.redeemed_reward_details_screen_amount_no_balance);
            }
            if (redeemedReward.balanceInCents != null) {
                TextView balanceRemaining = (TextView) mainView.findViewById(R.id.balance_remaining);
                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                // Cents are turned into currency for the default locale: 1234 cents becomes 12.34,
                // shown as $12.34 in a US locale.
                balanceRemaining.setText(formatter.format(redeemedReward.balanceInCents.intValue() / 100.0));
            }
            
            TextView expirationDate = ((TextView) mainView.findViewById(R.id.expiration_date));
            // The expiration date is shown only with a non-empty balance date. Otherwise the row
            // is relabeled to show the redemption date, or N/A when there is none. For example, an
            // expiration date with an empty balance date falls through to the redemption date.
            if (redeemedReward.expirationDate != null && redeemedReward.balanceDate != null && !redeemedReward.balanceDate.isEmpty()) {
                expirationDate.setText(redeemedReward.expirationDate);
            }  
            else if (redeemedReward.redemptionDate != null) {
                ((TextView)mainView.findViewById(R.id.expiration_label)).setText(getString(R.string.redeemed_reward_details_screen_redemption_date_label));
                expirationDate.setText(redeemedReward.redemptionDate);
            }
            else {
                expirationDate.setText(R.string.common_alert_na);
            }
        }
    }
    
    /**
     * Without a barcode URL the whole barcode container is hidden; otherwise the image loads
     * asynchronously and, on arrival, receivedResponse also raises brightness.
     */
    private void populateBarcode() {
        if (redeemedReward.barcodeImageUrl != null) {
            imageManager.fetch(redeemedReward.barcodeImageUrl, this);
        }
        else {
            mainView.findViewById(R.id.barcode_container).setVisibility(View.GONE);
        }
    }
    
    private void populateSpecialInstructions() {
        TextView specialInstructions = (TextView) mainView.findViewById(R.id.special_instructions);
        if (redeemedReward.specialInstructions != null) {
            specialInstructions.setText(redeemedReward.specialInstructions);
        }
        else {
            specialInstructions.setVisibility(View.GONE);
        }
    }
    
    /**
     * The single number row shows the first present value of card number, order number,
     * transaction id and code, in that order. For example, no card number but both an order number
     * and a code shows the order number with its label.
     */
    private void populateCardDetails() {
        // 0 marks that no field was chosen; generated resource ids are nonzero, so the numberLabel
        // > 0 test below separates the two cases.
        int numberLabel = 0;
        String number = null;
        if (redeemedReward.cardNumber != null) {
            numberLabel = R.string.redeemed_reward_details_screen_card_number_label;
            number = redeemedReward.cardNumber;
        }
        else if (redeemedReward.orderNumber != null) {
            numberLabel = R.string.redeemed_reward_details_screen_order_number_label;
            number = redeemedReward.orderNumber;
        }
        else if (redeemedReward.transactionId != null) {
            numberLabel = R.string.redeemed_reward_details_screen_transaction_id_label;
            number = redeemedReward.transactionId;
        }
        else if (redeemedReward.code != null) {
            numberLabel = R.string.redeemed_reward_details_screen_code_label;
            number = redeemedReward.code;
        }
        
        TextView numberLabelView = (TextView) mainView.findViewById(R.id.number_label);
        TextView numberView = (TextView)mainView.findViewById(R.id.number);
        if (numberLabel > 0 && number != null) {
            numberLabelView.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);
            numberLabelView.setText(numberLabel);
            numberView.setText(number);
        }
        else {
            numberLabelView.setVisibility(View.GONE);
            numberView.setVisibility(View.GONE);
        }
        
        TextView verificationCodeLabel = (TextView) mainView.findViewById(R.id.verification_code_label);
        TextView verificationCode = (TextView) mainView.findViewById(R.id.verification_code);
        // The verification row carries the pin number; only its value is set here, and the label
        // keeps its layout text.
        if (redeemedReward.pinNumber != null) {
            verificationCodeLabel.setVisibility(View.VISIBLE);
            verificationCode.setVisibility(View.VISIBLE);
            verificationCode.setText(redeemedReward.pinNumber);
        }
        else {
            verificationCodeLabel.setVisibility(View.GONE);
            verificationCode.setVisibility(View.GONE);
        }
        
        // These rows are only ever made visible here, never hidden, so when the event number is
        // absent they keep whatever visibility they already have.
        if (redeemedReward.eventNumber != null) {
            TextView eventNumberLabel = (TextView) mainView.findViewById(R.id.event_number_label);
            TextView eventNumber = (TextView) mainView.findViewById(R.id.event_number);
            eventNumber.setText(redeemedReward.eventNumber);
            eventNumberLabel.setVisibility(View.VISIBLE);
            eventNumber.setVisibility(View.VISIBLE);
        }
        
        TextView email = (TextView) mainView.findViewById(R.id.email);
        TextView emailLabel = (TextView)mainView.findViewById(R.id.email_label);
        if (redeemedReward.emailAddress != null) {
            emailLabel.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
            email.setText(redeemedReward.emailAddress);
        }
        else {
            emailLabel.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
        }
    }
    
    /**
     * Resend is offered only when the account's country equals 58; any other or unknown country
     * removes the whole resend container. The spinner is hidden here and shown again by
     * resendReward while a request runs.
     */
    private void maybeSetResendButton() {
        Integer country = userAccount.getCountry();
        if (country != null && country.intValue() == 58) {
            mainView.findViewById(R.id.resend_spinner).setVisibility(View.GONE);
            resendButton.setButtonText(R.string.redeemed_reward_details_screen_resend_button);
            resendButton.setOnClickListener(new ResendClick(this, alertViewFactory));
        }
        else {
            mainView.findViewById(R.id.resend_container).setVisibility(View.GONE);
        }
    }
    
    /**
     * The click handlers hold the screen through a WeakReference, so a listener left on a button
     * does not keep the screen reachable, and a click after the screen is collected does nothing.
     * Each checks connectivity at click time before acting.
     */
    private static class ResendClick implements View.OnClickListener {
        private WeakReference<RedeemedRewardDetailsScreen> redeemedRewardDetailsScreenRef;
        private AlertViewFactory alertViewFactory;
        
        public ResendClick(RedeemedRewardDetailsScreen redeemedRewardDetailsScreen, AlertViewFactory alertViewFactory) {
            this.redeemedRewardDetailsScreenRef = new WeakReference<RedeemedRewardDetailsScreen>(redeemedRewardDetailsScreen);
            this.alertViewFactory = alertViewFactory;
        }
        
        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen redeemedRewardDetailsScreen =  redeemedRewardDetailsScreenRef.get();
            if (redeemedRewardDetailsScreen != null) {
                ConnectivityManager connMgr = (ConnectivityManager) redeemedRewardDetailsScreen.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                SKConnectivityManager connectivityManager = new SKConnectivityManager(connMgr);
                
                // An offline click shows the resend no-network alert and sends nothing.
                if (connectivityManager.isNetworkConnected()) {
                    redeemedRewardDetailsScreen.resendReward();
                }
                else {
                    alertViewFactory.showCustomAlert(
                            redeemedRewardDetailsScreen.getString(R.string.redeemed_reward_details_screen_resend_no_network));
                }
            }
        }
    }
    
    /**
     * Chooses the button from the current used flag: a used reward gets the mark-as-unused label
     * and handler, and an unused one gets the mark-as-used pair. It runs again from onNotification
     * after a successful update, which flips the button. For any non-zero status it also hides the
     * update spinner.
     */
    private void maybeSetMarkAsUsedButton() {
        // Status 0: marking as used is not offered
        if (redeemedReward.status.intValue() == 0) {
            mainView.findViewById(R.id.mark_as_used_container).setVisibility(View.GONE);
        }
        else {
            mainView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.GONE);
            if (redeemedReward.used) {
                markAsUsedButton.setButtonText(R.string.redeemed_reward_details_screen_mark_as_unused_button);
                markAsUsedButton.setOnClickListener(new MarkAsUnusedClick(this, alertViewFactory));
            }
            else {
                markAsUsedButton.setButtonText(R.string.redeemed_reward_details_screen_mark_as_used_button);
                markAsUsedButton.setOnClickListener(new MarkAsUsedClick(this, alertViewFactory));
            }
        }
    }
    
    /**
     * Same weak-reference and connectivity pattern as ResendClick; when online, it asks the screen
     * to mark the reward used through the datasource.
     */
    private static class MarkAsUsedClick implements View.OnClickListener {
        private WeakReference<RedeemedRewardDetailsScreen> redeemedRewardDetailsScreenRef;
        private AlertViewFactory alertViewFactory;
        
        public MarkAsUsedClick(RedeemedRewardDetailsScreen redeemedRewardDetailsScreen, AlertViewFactory alertViewFactory) {
            this.redeemedRewardDetailsScreenRef = new WeakReference<RedeemedRewardDetailsScreen>(redeemedRewardDetailsScreen);
            this.alertViewFactory = alertViewFactory;
        }
        
        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen redeemedRewardDetailsScreen =  redeemedRewardDetailsScreenRef.get();
            if (redeemedRewardDetailsScreen != null) {
                ConnectivityManager connMgr = (ConnectivityManager) redeemedRewardDetailsScreen.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                SKConnectivityManager connectivityManager = new SKConnectivityManager(connMgr);
                
                if (connectivityManager.isNetworkConnected()) {
                    redeemedRewardDetailsScreen.markRewardAsUsed();   
                }
                else {
                    alertViewFactory.showCustomAlert(
                            redeemedRewardDetailsScreen.getString(R.string.redeemed_reward_details_screen_mark_used_no_network));
                }
            }
        }
    }
    
    /**
     * Mirror of MarkAsUsedClick that reverts the reward to unused.
     */
    private static class MarkAsUnusedClick implements View.OnClickListener {
        private WeakReference<RedeemedRewardDetailsScreen> redeemedRewardDetailsScreenRef;
        private AlertViewFactory alertViewFactory;
        
        public MarkAsUnusedClick(RedeemedRewardDetailsScreen redeemedRewardDetailsScreen, AlertViewFactory alertViewFactory) {
            this.redeemedRewardDetailsScreenRef = new WeakReference<RedeemedRewardDetailsScreen>(redeemedRewardDetailsScreen);
            this.alertViewFactory = alertViewFactory;
        }
        
        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen redeemedRewardDetailsScreen =  redeemedRewardDetailsScreenRef.get();
            if (redeemedRewardDetailsScreen != null) {
                ConnectivityManager connMgr = (ConnectivityManager) redeemedRewardDetailsScreen.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                SKConnectivityManager connectivityManager = new SKConnectivityManager(connMgr);
                
                if (connectivityManager.isNetworkConnected()) {
                    redeemedRewardDetailsScreen.markRewardAsUnused();
                }
                else {
                    alertViewFactory.showCustomAlert(
                            redeemedRewardDetailsScreen.getString(R.string.redeemed_reward_details_screen_mark_unused_no_network));
                }
            } 
        }
    }
    
    /**
     * The button, made visible by populateReward, keeps it only when the reward has an external
     * link, and then gets a handler for that link.
     */
    private void maybeSetOpenLinkButton() {
        SKButton openExternalLinkButton = (SKButton) mainView.findViewById(R.id.open_link_button);
        if (redeemedReward.externalLink != null) {
            openExternalLinkButton.setOnClickListener(new LaunchExternalLinkClick(this, redeemedReward.externalLink));
        }
        else {
            openExternalLinkButton.setVisibility(View.GONE);
        }
    }
    

    /**
     * Keeps the URL captured when the button was set up, so a later change to redeemedReward does
     * not change where the click goes.
     */
    private static class LaunchExternalLinkClick implements View.OnClickListener {
        private WeakReference<RedeemedRewardDetailsScreen> screenRef;
        private String url;
        
        public LaunchExternalLinkClick(RedeemedRewardDetailsScreen screen, String url) {
            this.screenRef = new WeakReference<RedeemedRewardDetailsScreen>(screen);
            this.url = url;
        }
        
        @Override
        public void onClick(View v) {
            RedeemedRewardDetailsScreen screen = screenRef.get();
            if (screen != null) {
                // URL handling is delegated to the screen's URLDispatcher, the same one used for
                // share links.
                screen.urlDispatcher.dispatchURL(url);
            }
        }
    }
    
    /**
     * Redemption instructions and their divider appear or disappear together; terms and conditions
     * are shown or hidden on their own.
     */
    private void populateFinePrint() {
        View grayDivider = mainView.findViewById(R.id.gray_divider);
        TextView redemptionInstructions = (TextView) mainView.findViewById(R.id.redemption_instructions);
        if (redeemedReward.redemptionInstructions != null) {
            grayDivider.setVisibility(View.VISIBLE);
            redemptionInstructions.setVisibility(View.VISIBLE);
            redemptionInstructions.setText(redeemedReward.redemptionInstructions);
        }
        else {
            grayDivider.setVisibility(View.GONE);
            redemptionInstructions.setVisibility(View.GONE);
        }
        
        TextView termsAndConditions = (TextView) mainView.findViewById(R.id.terms_and_conditions);
        if (redeemedReward.termsAndConditions != null) {
            termsAndConditions.setVisibility(View.VISIBLE);
            termsAndConditions.setText(redeemedReward.termsAndConditions);
        }
        else {
            termsAndConditions.setVisibility(View.GONE);
        }
    }
    
    /**
     * Image callback for both fetches, from populateCardSummary and populateBarcode; failed or
     * empty responses leave the image views unchanged. The URL decides the target view, and the
     * gift card URL is checked first, so if both URLs were equal only the card image would be set.
     */
    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        if (response.success && response.responseData != null) {
            if (imageUrl.equals(redeemedReward.giftCardImageUrl)) {
                ImageView giftCardImage = (ImageView) mainView.findViewById(R.id.gift_card_image);
                giftCardImage.setImageBitmap((Bitmap) response.responseData);
            }
            else if (imageUrl.equals(redeemedReward.barcodeImageUrl)) {
                ImageView barcodeImage = (ImageView) mainView.findViewById(R.id.barcode_image);
                barcodeImage.setImageBitmap((Bitmap) response.responseData);
                
                // Brighten the screen so the barcode can be scanned; defer until resumed if not attached
                if (getBaseActivity() != null) {
                    WindowBrightnessController.setScreenBrightnessToMaximum(getBaseActivity().getWindow());
                }
                else {
                    // Without an activity there is no window to change yet, so onResume applies
                    // the brightness later.
                    shouldIncreaseBrightness = true;
                }
            }
        }
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> info) {
        // Payload keys differ by event: status updates carry the reward object under
        // "updated_reward", and fetch events carry the key string under "REWARD_ENTITY_KEY".
        if (eventName.equals("REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT")) {
            RedeemedRewardInfo updatedReward = (RedeemedRewardInfo) info.get("updated_reward");
            if (updatedReward.entityKey.equals(rewardEntityKey)) {
                redeemedReward = updatedReward;
                // The old listener is dropped before maybeSetMarkAsUsedButton installs the one
                // that matches the new used flag. For example, a reward that was unused now has
                // used set to true and gets the mark-as-unused handler.
                markAsUsedButton.setOnClickListener(null);
                maybeSetMarkAsUsedButton();
            }
        }
        else if (eventName.equals("REWARD_USED_STATUS_UPDATE_FAIL_EVENT")) {
            RedeemedRewardInfo updatedReward = (RedeemedRewardInfo) info.get("updated_reward");
            if (updatedReward.entityKey.equals(rewardEntityKey)) {
                alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_details_screen_update_error));
            }
            // The spinner is hidden on any failure event, whatever its key; the alert appears only
            // for this screen's reward.
            mainView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.GONE);
        }
        else if (eventName.equals("REWARD_FETCH_SUCCEEDED_EVENT")) {
            String entityKey = (String) info.get("REWARD_ENTITY_KEY");
            if (entityKey.equals(rewardEntityKey)) {
                // The freshly fetched reward is read back from the datasource, not taken from the
                // event payload.
                redeemedReward = redeemedRewardsDatasource.getRedeemedRewardInfo(rewardEntityKey);
                populateReward();
            }
        }
        else if (eventName.equals("REWARD_FETCH_FAILED_EVENT")) {
            String entityKey = (String) info.get("REWARD_ENTITY_KEY");
            if (entityKey.equals(rewardEntityKey)) {
                populateNotFoundReward();
            }
        }
    }
    
    /**
     * Shows the spinner and starts one resend-email request; further clicks while it is pending do
     * nothing because the field is still set. completedResponse clears the field and hides the
     * spinner.
     */
    private void resendReward() {
        if (resendRewardEmailRequest == null) {
            mainView.findViewById(R.id.resend_spinner).setVisibility(View.VISIBLE);
            resendRewardEmailRequest = new SKAPI.ResendRewardEmailRequest();
            resendRewardEmailRequest.entityKey = redeemedReward.entityKey;
            apiManager.fetch(resendRewardEmailRequest, this);
        }
    }
    
    /**
     * The spinner stays up until a status update event arrives: the success path hides it through
     * maybeSetMarkAsUsedButton, and the fail path hides it directly.
     */
    private void markRewardAsUsed() {
        mainView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.VISIBLE);
        redeemedRewardsDatasource.markRewardAsUsed(redeemedReward.entityKey);
    }
    
    private void markRewardAsUnused() {
        mainView.findViewById(R.id.mark_as_used_spinner).setVisibility(View.VISIBLE);
        redeemedRewardsDatasource.markRewardAsUnused(redeemedReward.entityKey);
    }

    /**
     * Does nothing here; request outcomes are handled in completedResponse.
     */
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
    }

    /**
     * Requests are told apart by reference to the stored request objects. Each field is nulled
     * first, so a new request can start. A response for a request that has since been replaced in
     * its field matches neither branch.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request == shareLinkRequest) {
            shareLinkRequest = null;
            if (response.success && response.responseData != null) {
                GetRedeemedRewardShareLinkResponse result = (GetRedeemedRewardShareLinkResponse) response.responseData;
                // A successful share response without a URL gets the same share error alert as a
                // failed one.
                if (result.skUrl != null) {
                    urlDispatcher.dispatchURL(result.skUrl);
                }
                else {
                    alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_details_screen_share_error));
                }
            }
            else {
                alertViewFactory.showCustomAlert(getString(R.string.redeemed_reward_details_screen_share_error));
            }
        }
        else if (request == resendRewardEmailRequest) {
            resendRewardEmailRequest = null;
            mainView.findViewById(R.id.resend_spinner).setVisibility(View.GONE);
            
            // Only failures are reported; a successful resend just ends with the spinner hidden
            // above.
            if (!response.success || response.responseData == null) {
                alertViewFactory.showResponseErrorAlert(response);
            }
        }
    }
    
    /**
     * Adds the share action; it runs because createScreen called setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.redeemed_reward_details_screen_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the share branch reports the item as consumed; other items take the
        // superclass result.
        boolean handled = true;

        if (item.getItemId() == R.id.action_share) {
            handleShareClick();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
