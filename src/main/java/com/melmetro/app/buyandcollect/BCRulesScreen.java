/*
 * Fetches the buy-and-collect rules for one store location and builds the screen from the
 * response. Call order matters: init stores the globals and the location id, onCreateView inflates
 * views and registers notification observers, and onScreenDidShow calls fetchRules whenever no
 * response is cached. The request reports back through onResponse, which stores the response and
 * runs showRules. showRules then takes either the Best Buy barcode path or the linked-cards path.
 * The sticky button and the linked-cards controller lead to handleButtonAction, which opens the
 * link-card prompt or starts phone verification. Enrollment, verification and unenrollment
 * notifications clear the cached response so the rules are loaded again.
 */
package com.melmetro.app.buyandcollect;

import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.controllers.ScreenBrightnessHelper;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;
import com.melmetro.app.fetchers.api.skapi.GetBuyAndCollectRulesForLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetBuyAndCollectRulesForLocationResponse;
import com.melmetro.app.fetchers.api.skapi.SendBestBuyQRCodeEmailRequest;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

import app.api.FetchResultListener;

import analytics.EventData;

import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.dialog.LoyaltyProgramPrompt;
import app.dialog.LoyaltyPromptCallback;

import network.ApiResponse2;

import app.webview.WalkInScreen;

/**
 * Shows the buy-and-collect earning rules of a store location, together with either the card
 * linking options or, at barcode locations, the phone verification and shopper barcode.
 */
public class BCRulesScreen extends AppScreen implements FetchResultListener, //
                                                        LoyaltyPromptCallback, //
                                                        INotificationObserver, //
                                                        LinkedCardsViewController.LinkedCardsCallback {
    public View rootView;
    public ScrollView scrollView;
    public UserAccount userAccount;
    public UserAccountDataSource accountDataSource;
    /**
     * Holds the request while it is in flight, so fetchRules can skip duplicate calls; onResponse
     * resets it to null.
     */
    public GetBuyAndCollectRulesForLocationRequest rulesRequest;
    /**
     * The cached response. When it is null, the next onScreenDidShow (or a notification) loads the
     * rules again.
     */
    public GetBuyAndCollectRulesForLocationResponse rulesResponse;
    public ProgressBar loadingSpinner;
    public DialogsManager dialogManager;
    public String locationId;
    public NotificationCenter notificationCenter;
    /**
     * Created the first time a non Best Buy response is shown, then reused on later fetches of the
     * same screen.
     */
    public LinkedCardsViewController linkedCardsAdapter;
    /**
     * Refers to the link-card prompt while it is up. It is cleared when the prompt is cancelled,
     * when a choice is made, or in onDestroy.
     */
    public LoyaltyProgramPrompt linkCardDialog;
    public PhoneVerificationRouter phoneRegistrar;
    /**
     * Both QR code lines from the last successful response, joined by a newline. The barcode
     * digits view shows this text.
     */
    public String qrCodeText;

    // Layout settings
    public static final int RULE_LINK_ELEMENT = 15;
    public static final int CONTENT_PADDING_DP = 20;
    /**
     * Matches the three threshold text views in the rules layout; any threshold rule beyond the
     * third is not shown.
     */
    public static final int THRESHOLD_ROW_COUNT = 3;
    public static final int CHAIN_LOGO_SIZE_DP = 48;
    public static final int BEST_BUY_LOGO_SIZE_DP = 38;
    public static final int LOGO_PADDING_DP = 5;
    public static final int BANNER_WIDTH_DP = 320;
    public static final int BANNER_HEIGHT_DP = 100;

    /**
     * Chooses what the sticky button's ButtonClickListener does in handleButtonAction.
     */
    public enum ButtonType {
        LinkCard, RegisterPhone
    }

    /**
     * This method uses notificationCenter, which is only set in init, so init must run first. Each
     * observer added here is removed again in onDestroy.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.bc_rules_screen, container, false);
        scrollView = rootView.findViewById(R.id.bc_rules_content_view);
        loadingSpinner = rootView.findViewById(R.id.loading_spinner);
        notificationCenter.addSyncObserver(this, "BUY_AND_COLLECT_ENROLL_COMPLETE");
        notificationCenter.addSyncObserver(this, "VerifyPhoneCompleteEvent");
        notificationCenter.addSyncObserver(this, "BUY_AND_COLLECT_UNENROLL_SUCCESS");

        return rootView;
    }

    @Override
    public void onResponse(
            IAPIObject apiObject,
            ApiResponse2 apiResponse) {
        // The barcode email request reports to this same listener. Returning here keeps its result
        // from touching the spinner, the request guard or the cached rules.
        if (apiObject instanceof SendBestBuyQRCodeEmailRequest) {
            return;
        }
        loadingSpinner.setVisibility(View.GONE);
        // Force generating a new request next time user views this screen
        rulesRequest = null;
        // On failure, rulesResponse stays as it was, so a later onScreenDidShow with no cached
        // response tries again.
        if (!apiResponse.success || apiResponse.data == null) {
            dialogManager.showError(apiResponse);
        }
        else {
            rulesResponse = (GetBuyAndCollectRulesForLocationResponse) apiResponse.data;
            // For example, lines "A" and "B" give "A\nB", which setupBestBuyLayout places in the
            // barcode digits view.
            qrCodeText = String.format("%s\n%s", rulesResponse.qrCodeLine_1, rulesResponse.qrCodeLine_2);
            showRules();
            addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }
    }

    @Override
    public void onFailure(
            IAPIObject apiObject,
            ApiResponse2 apiResponse) {
        // not handled
    }

    /**
     * The "location_id" param becomes the location of every rules request and the location id of
     * logged element events.
     */
    @Override
    public void init(
            ScreenGlobals screenGlobals,
            Map<String, String> params) {
        dialogManager = screenGlobals.dialogsManager;
        userAccount = screenGlobals.accountController;
        accountDataSource = screenGlobals.userAccountDataSource;
        notificationCenter = screenGlobals.notificationCenter;
        locationId = params.get("location_id");
        phoneRegistrar = screenGlobals.phoneVerificationRouter;
        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }

    /**
     * Callers must have a non-null rulesResponse. A non-null but empty threshold list still counts
     * as content and does not trigger the empty message.
     */
    public final void showRules() {
        if (rulesResponse.inStoreRateRule == null &&
                rulesResponse.inStoreThresholdRules == null &&
                rulesResponse.inStorePerTransactionRule == null) {
            // The scroll view stays hidden in this case, as fetchRules left it, so only the
            // message is visible.
            TextView noContentTextView = rootView.findViewById(R.id.no_content_text_view);
            noContentTextView.setVisibility(View.VISIBLE);
            return;
        }
        scrollView.setVisibility(View.VISIBLE);
        loadChainLogo(rulesResponse.chainLogoImageUrl, rulesResponse.isBestBuyLocation);
        // The Best Buy path never creates the linked-cards controller. bindLinkedCards is only
        // reached on the other path, after the controller exists.
        if(rulesResponse.isBestBuyLocation) {
            populateRules();
            setupBestBuyLayout();
            updateStickyButton();
        } else {
            if (linkedCardsAdapter == null) {
                linkedCardsAdapter = new LinkedCardsViewController(this, this, getContext(), getEventLogger(), (RelativeLayout) scrollView.findViewById(R.id.linked_cards_view), userAccount, notificationCenter);
            }
            // Must be set before the how-it-works section and the linked cards are bound, so they
            // match this location's visa-only state.
            linkedCardsAdapter.setVisaOnly(isVisaOnlyLocation());
            setupHowItWorks();
            populateRules();
            bindLinkedCards();
            updateStickyButton();
            View learnMoreButton = scrollView.findViewById(R.id.learn_more);
            // Set again on every showRules call, which replaces the earlier listener on the same
            // view.
            learnMoreButton.setOnClickListener(new BCRulesScreen.LearnMoreClickListener(this));
        }
    }

    @Override
    public void onPromptCancelled() {
        linkCardDialog = null;
    }

    /**
     * The prompt is always hidden and dropped first, so it does not stay on screen after
     * navigation. Any index other than 1 or 2 only dismisses it.
     */
    @Override
    public void onButtonClicked(int index) {
        if (linkCardDialog != null) {
            linkCardDialog.hideIfShowing();
            linkCardDialog = null;
        }
        final int BYO_CARDS_EXIST = 1;
        final int NO_CARDS_EXIST = 2;

        Map<String, String> params = new HashMap<>();
        if (index == BYO_CARDS_EXIST) {
            params.put("origin_element", String.valueOf(25));
            goToActivityWithScreen(BncActivity.class, VisaCardEnrollmentScreen.class, params);
        }
        else if (index == NO_CARDS_EXIST) {
            params.put("origin_element", String.valueOf(26));
            goToActivityWithScreen(BncActivity.class, BuyAndCollectEnrollScreen.class, params);
        }
    }

    @Override
    public void onScreenDidShow() {
        // A notification may have cleared the cached response while the screen was hidden. In that
        // case the fetch happens here, when the screen shows again.
        if (rulesResponse == null) {
            fetchRules();
        }
    }

    @Override
    public void onScreenDidHide() {
        // The prompt stays up and its reference is kept, so it is still there on return and
        // onDestroy can hide it.
    }

    @Override
    public void onDestroy() {
        // Stops any rules call still in flight, so onResponse does not run against views of a
        // destroyed screen.
        RetrofitUtils.cancelCallsFor(rulesRequest);
        notificationCenter.removeObserver(this);
        if (linkCardDialog != null) {
            linkCardDialog.hideIfShowing();
            linkCardDialog = null;
        }
        if (linkedCardsAdapter != null) {
            linkedCardsAdapter.cancelDeleteRequest();
        }
        // Undoes the maximum brightness that setupBestBuyLayout may have set on the shared
        // activity window.
        ScreenBrightnessHelper.resetScreenBrightness(requireActivity().getWindow());
        super.onDestroy();
    }

    /**
     * The view holds this listener only through a weak reference to the screen, so a collected
     * screen turns the click into a no-op.
     */
    public static class LearnMoreClickListener implements View.OnClickListener {
        public WeakReference<BCRulesScreen> screenRef;

        public LearnMoreClickListener(BCRulesScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            BCRulesScreen screen = this.screenRef.get();
            if (screen != null) {
                screen.openLearnMoreWebview();
            }
        }
    }

    /**
     * Carries the button type and element id from setupStickyButton to handleButtonAction. The
     * screen is held weakly, as in LearnMoreClickListener.
     */
    public static class ButtonClickListener implements View.OnClickListener {
        public WeakReference<BCRulesScreen> screenRef;
        public BCRulesScreen.ButtonType buttonType;
        public int elementEnum;

        public ButtonClickListener(BCRulesScreen screen, BCRulesScreen.ButtonType buttonType, int elementEnum) {
            this.screenRef = new WeakReference<>(screen);
            this.buttonType = buttonType;
            this.elementEnum = elementEnum;
        }

        @Override
        public void onClick(View v) {
            BCRulesScreen screen = this.screenRef.get();
            if (screen != null) {
                screen.handleButtonAction(this.buttonType, this.elementEnum);
            }
        }
    }

    @Override
    public void onNotification(String name, HashMap<String, Object> args) {
        switch (name) {
            // Only clears the cache. The refetch then happens in onScreenDidShow when the user
            // returns to this screen.
            case "BUY_AND_COLLECT_ENROLL_COMPLETE":
                rulesResponse = null;
                break;
            case "VerifyPhoneCompleteEvent":
            case "BUY_AND_COLLECT_UNENROLL_SUCCESS":
                // These two events clear the cache and reload right away, even while the screen is
                // showing.
                rulesResponse = null;
                fetchRules();
            default:
                break;
        }
    }

    /**
     * Called by the linked-cards controller. It opens the same link-card prompt the sticky button
     * would open.
     */
    @Override
    public void onEnrollNewCard() {
        handleButtonAction(ButtonType.LinkCard, RULE_LINK_ELEMENT);
    }

/*
   =========================================================================================
   VIEWS
   =========================================================================================
*/

    public final void updateStickyButton() {
        // At Best Buy locations the button appears only while the account has no session key. It
        // then asks for phone verification, and its lock icon is INVISIBLE, so the icon keeps its
        // space.
        if(rulesResponse.isBestBuyLocation) {
            if(!accountDataSource.hasSessionKey()) {
                showStickyButton();
                setupStickyButton(
                        rootView.findViewById(R.id.sticky_button_view),
                        R.string.bc_rules_screen_button_header_register_phone,
                        R.string.bc_rules_screen_button_title_verify_phone,
                        View.INVISIBLE,
                        3,
                        ButtonType.RegisterPhone
                );
            }
            else {
                hideStickyButton();
            }
        }
        else {
            // Cards are already linked, so the link card button is not needed
            if ((rulesResponse.enrolledCards != null) && (rulesResponse.enrolledCards.size() > 0)) {
                hideStickyButton();
            }
            else {
                showStickyButton();
                setupStickyButton(
                        rootView.findViewById(R.id.sticky_button_view),
                        R.string.bc_rules_screen_button_lock_text_link_card,
                        R.string.bc_rules_screen_button_title_link_card,
                        View.VISIBLE,
                        RULE_LINK_ELEMENT,
                        ButtonType.LinkCard
                );
            }
        }
    }

    /**
     * Requires linkedCardsAdapter to be set, which showRules does just before this call on the non
     * Best Buy path.
     */
    public final void bindLinkedCards() {
        linkedCardsAdapter.setScrollView(scrollView);
        linkedCardsAdapter.bindEnrolledCards(rulesResponse.enrolledCards);
    }

    public final void setupHowItWorks() {
        //"How It Works" section is shown only for the shopper who hasn't enrolled cards.
        View howItWorksElement = scrollView.findViewById(R.id.how_it_works);
        // The section is hidden as soon as the response lists one or more enrolled cards.
        if (rulesResponse.enrolledCards != null && !rulesResponse.enrolledCards.isEmpty()) {
            howItWorksElement.setVisibility(View.GONE);
        } else {
            howItWorksElement.setVisibility(View.VISIBLE);
            View howItWorksMainView = howItWorksElement.findViewById(R.id.banner_layout);
            // Passes the banner's 320 by 100 dp design size to
            // FrameConfigurator.scaleToScreenWidth.
            FrameConfigurator.scaleToScreenWidth(howItWorksMainView, BANNER_WIDTH_DP, BANNER_HEIGHT_DP);
            TextView title = howItWorksElement.findViewById(R.id.earn_kicks_title);
            String titleTxt = getString(R.string.how_it_works_earn_kicks, rulesResponse.chainName);
            title.setText(titleTxt);
            // At visa-only locations the flow header is hidden and the step 2 subtext is shown
            // instead.
            if (isVisaOnlyLocation()) {
                View howItWorksFlowHeader = scrollView.findViewById(R.id.how_it_works_flow_header);
                howItWorksFlowHeader.setVisibility(View.GONE);
                View howItWorksStep2Details = scrollView.findViewById(R.id.step_2_text_subtext);
                howItWorksStep2Details.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void populateRules() {
        // Both rule layouts are hidden first, and getRulesContainer then makes only the one for
        // this location visible again.
        View standardLayout = scrollView.findViewById(R.id.bc_rules_view);
        standardLayout.setVisibility(View.GONE);
        View bbyLayout = scrollView.findViewById(R.id.bc_rules_view_bby);
        bbyLayout.setVisibility(View.GONE);
        // the triangle stays visible only at visa-only locations
        if (rulesResponse.isBestBuyLocation || !isVisaOnlyLocation())
        {
            View bucTriangle = scrollView.findViewById(R.id.bc_rules_triangle);
            bucTriangle.setVisibility(View.GONE);
        }

        View bcRulesView = getRulesContainer();
        TextView kicksRate = bcRulesView.findViewById(R.id.kicks_rate);
        bcRulesView.setVisibility(View.VISIBLE);

        if (rulesResponse.inStoreRateRule != null) {
            // The kick amount is both the plural quantity and the format argument. For example, 5
            // picks the plural form for 5 and inserts 5.
            String helpString = getQuantityString(R.plurals.bc_rules_screen_kick_rate,
                    rulesResponse.inStoreRateRule.kickAmount,
                    rulesResponse.inStoreRateRule.kickAmount);
            kicksRate.setText(helpString);
            boolean isHighlighted = TypeUtils.toBoolean(rulesResponse.inStoreRateRule.linkedCardStrikePriceHighlight);
            int strikePriceValue = TypeUtils.toInt(rulesResponse.inStoreRateRule.linkedCardStrikePrice);
            // log the impression of the pricing on first load the BC Rules Screen
            EventData event = new EventData(114, 4);
            event.setLinkedCardCurrentPrice(helpString);
            // With the flag off, neither the highlight color nor the strikethrough view is
            // touched, so the strikethrough view keeps whatever visibility it already has.
            if (FeatureFlagHelper.isHighlightElevatedK4pKicksEnabled()) {
                // this flag defines whether to show strike through pricing on this screen or not
                TextView strikeKicksRate = bcRulesView.findViewById(R.id.strikethrough_kicks_rate);
                if (isHighlighted) {
                    // set the event value
                    event.setLinkedCardPriceHighlight(Boolean.TRUE);
                    // change the highlight color of the pricing
                    int highlightColor = getResources().getColor(R.color.strikethrough_pricing_default_highlight_color, getContext().getTheme());
                    kicksRate.setTextColor(highlightColor);
                }
                // else keep the pricing default font color and make strikethrough invisible
                if (strikePriceValue > 0) {
                    // there is value in this group of strike pricing, make it visible
                    strikeKicksRate.setVisibility(View.VISIBLE);
                    String strikePriceText = getQuantityString(R.plurals.bc_rules_screen_kick_rate,
                            strikePriceValue,
                            strikePriceValue);
                    // log the value of the strike pricing
                    event.setLinkedCardStrikePrice(strikePriceText);
                    strikeKicksRate.setText(strikePriceText);
                    // apply strike through flag
                    strikeKicksRate.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    strikeKicksRate.setVisibility(View.GONE);
                }
            }
            getEventLogger().logEvent(event);
        }
        else if (rulesResponse.inStorePerTransactionRule != null) {
            kicksRate.setText(rulesResponse.inStorePerTransactionRule.ruleText);
        }
        else {
            // No rules present, hide features
            bcRulesView.findViewById(R.id.threshold_header).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.threshold_header_line).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.kicks_rate).setVisibility(View.GONE);
        }

        if (rulesResponse.inStoreThresholdRules != null && rulesResponse.inStoreThresholdRules.size() > 0) {
            // Row i gets the text of rule i. For example, with two rules, rows 1 and 2 get text
            // and row 3 is hidden.
            for (int i = 0; i < THRESHOLD_ROW_COUNT; ++i) {
                TextView thresholdView = null;
                switch (i) {
                    case 0:
                        thresholdView = bcRulesView.findViewById(R.id.threshold_1);
                        break;
                    case 1:
                        thresholdView = bcRulesView.findViewById(R.id.threshold_2);
                        break;
                    case 2:
                        thresholdView = bcRulesView.findViewById(R.id.threshold_3);
                        break;
                }
                // View loop does not contain enough views
                if (thresholdView == null) {
                    // findViewById returns null when the layout lacks that row, and the loop stops
                    // at the first missing row.
                    break;
                }
                if (i >= rulesResponse.inStoreThresholdRules.size()) {
                    thresholdView.setVisibility(View.GONE);
                }
                else {
                    thresholdView.setText(rulesResponse.inStoreThresholdRules.get(i).ruleText);
                }
            }
        }
        else {
            // No threshold rules, hide them
            bcRulesView.findViewById(R.id.threshold_header).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.threshold_header_line).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.threshold_1).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.threshold_2).setVisibility(View.GONE);
            bcRulesView.findViewById(R.id.threshold_3).setVisibility(View.GONE);
        }

        TextView escrowRule = bcRulesView.findViewById(R.id.escrow_rule);

        // Precedence: the restrictions text first, then the Best Buy instruction, then the escrow
        // period, and otherwise the line is hidden.
        if (rulesResponse.restrictionsText != null) {
            escrowRule.setText(rulesResponse.restrictionsText);
        }
        else if(rulesResponse.isBestBuyLocation) {
            escrowRule.setText(R.string.bc_rules_screen_instruction_text_best_buy);

            // At Best Buy locations the instruction line is hidden again when the email barcode
            // flag is on.
            if (FeatureFlagHelper.isEmailBarcodeVisible()) {
                escrowRule.setVisibility(View.GONE);
            }
        }
        else if (rulesResponse.escrowPeriodDays != null &&
                rulesResponse.escrowPeriodDays > 0) {
            escrowRule.setText(getQuantityString(
                    R.plurals.bc_rules_screen_escrow_period_rule,
                    rulesResponse.escrowPeriodDays,
                    rulesResponse.escrowPeriodDays));
        }
        else {
            // No escrow rule, hide it
            escrowRule.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while a request is outstanding. Otherwise it hides the content, shows the
     * spinner and sends the request, whose result arrives in onResponse.
     */
    public final void fetchRules() {
        if (rulesRequest != null) {
            return;
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);

            // Scroll back to the top.
            scrollView.post(() -> scrollToTop());
        }
        // The sticky button is hidden while loading, and updateStickyButton decides again after
        // the response arrives.
        rootView.findViewById(R.id.sticky_button_view).setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
        rulesRequest = new GetBuyAndCollectRulesForLocationRequest();
        rulesRequest.locationId = locationId;
        SKAPIRetrofit.getBuyAndCollectRulesForLocation(rulesRequest, this);
    }

    /**
     * The padding view in the scroll content and the sticky bar are toggled together.
     */
    public final void showStickyButton() {
        scrollView.findViewById(R.id.sticky_button_padding).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.sticky_button_view).setVisibility(View.VISIBLE);
    }

    public final void hideStickyButton() {
        scrollView.findViewById(R.id.sticky_button_padding).setVisibility(View.GONE);
        rootView.findViewById(R.id.sticky_button_view).setVisibility(View.GONE);
    }

    /**
     * Each call sets the prompt text, the button text, the lock icon visibility and the impression
     * tracking, then replaces the click listener with one bound to buttonType and element.
     */
    public final void setupStickyButton(
            View stickyButtonView,
            int promptResId,
            int buttonTextResId,
            int lockVisibility,
            int element,
            ButtonType buttonType) {
        TextView buttonPrompt = stickyButtonView.findViewById(R.id.button_prompt);
        SKButton actionButton = stickyButtonView.findViewById(R.id.action_button);
        buttonPrompt.setText(getString(promptResId));
        actionButton.setButtonText(buttonTextResId);
        stickyButtonView.findViewById(R.id.lock_icon).setVisibility(lockVisibility);
        trackElementImpression(actionButton, element);
        actionButton.setOnClickListener(new ButtonClickListener(this, buttonType, element));
    }

    public final void trackElementImpression(ViewLoggable view, int element) {
        EventData event = new EventData(element, 4);
        event.setLocationId(locationId);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        // Setting repeatable to true asks the logger to report the impression each time it occurs,
        // not just once.
        params.repeatable = true;
        view.bindElement(event, getEventLogger(), params);
    }

    public final void setupBestBuyLayout() {
        // Raised brightness is reset in onDestroy.
        if(FeatureFlagHelper.isBrightnessBoostForBestBuyEnabled()) {
            ScreenBrightnessHelper.setMaxScreenBrightness(requireActivity().getWindow());
        }
        // Hide all barcode layouts; the matching one is shown below
        scrollView.findViewById(R.id.bby_cashier_instructions_barcode_v3).setVisibility(View.GONE);
        scrollView.findViewById(R.id.bby_cashier_instructions_barcode_v4).setVisibility(View.GONE);
        scrollView.findViewById(R.id.bby_register_phone_number).setVisibility(View.GONE);
        if(!rulesResponse.isBestBuyLocation) {
            return;
        }

        //Barcode Layout
        RelativeLayout barcodeLayout = getBarcodeLayout();
        barcodeLayout.setVisibility(View.VISIBLE);
        TextView termsAndConditions = scrollView.findViewById(R.id.terms_and_conditions);
        termsAndConditions.setText(R.string.bc_rules_screen_terms_and_conditions_best_buy);
        //QR View manipulation
        scrollView.findViewById(R.id.learn_more).setVisibility(View.GONE);
        // Without a session key, only the phone registration layout is shown. Nothing else in this
        // method applies.
        if(!accountDataSource.hasSessionKey()) {
            return;
        }

        if(!FeatureFlagHelper.isBarcodeDigitsVisible()) {
            barcodeLayout.findViewById(R.id.shopper_barcode).setVisibility(View.GONE);
        }
        else {
            SKTextView qrCodeTextView = barcodeLayout.findViewById(R.id.shopper_barcode);
            qrCodeTextView.setText(qrCodeText);
        }

        // The email button opens showEmailDialog. Without the email flag, the whole email
        // container is hidden.
        if (FeatureFlagHelper.isEmailBarcodeVisible()){
            scrollView.findViewById(R.id.email)
                    .setOnClickListener(this::onEmailButtonClicked);
        } else{
            scrollView.findViewById(R.id.user_email_container).setVisibility(View.GONE);
        }

        // The terms text gets 15 dp of padding on the left and right and CONTENT_PADDING_DP (20
        // dp) on the top and bottom, converted to pixels for this view.
        int tcLeftMarginPx = FrameConfigurator.viewDipsToPixels(15, termsAndConditions);
        int tcMarginDefaultPx = FrameConfigurator.viewDipsToPixels(CONTENT_PADDING_DP, termsAndConditions);
        termsAndConditions.setPadding(tcLeftMarginPx, tcMarginDefaultPx, tcLeftMarginPx, tcMarginDefaultPx);

        barcodeLayout.findViewById(R.id.shopper_barcode_image).setVisibility(View.VISIBLE);
        // Nothing has changed since barcodeLayout was chosen, so this returns the same layout
        // again.
        ImageView barcodeImage = getBarcodeLayout().findViewById(R.id.shopper_barcode_image);

        //Set Image
        GlideApp.with(getContext())
                .load(rulesResponse.userBarcodeImageUrl)
                .dontAnimate()
                .into(barcodeImage);

        // Only the v3 layout, which getBarcodeLayout picks when the email flag is off, has
        // numbered labels to fill.
        if (!FeatureFlagHelper.isEmailBarcodeVisible()){
            setNumberedListLabels(barcodeLayout);
        }
    }

    /**
     * Fills the two list labels from the shared numbered-list format with the numbers 1 and 2.
     */
    public final void setNumberedListLabels(RelativeLayout bbyInstructionsBarcode) {
        TextView list_label_1 = bbyInstructionsBarcode.findViewById(R.id.list_label_1);
        list_label_1.setText(getString(R.string.common_numbered_list_label_format, 1));
        TextView list_label_2 = bbyInstructionsBarcode.findViewById(R.id.list_label_2);
        list_label_2.setText(getString(R.string.common_numbered_list_label_format, 2));
    }

    private void onEmailButtonClicked(View view) {
        showEmailDialog();
    }

    /**
     * Chooses the Best Buy rules layout or the standard one. populateRules, loadChainLogo and its
     * load listener all use this to find the same container.
     */
    public final View getRulesContainer() {
        return rulesResponse.isBestBuyLocation
                ? scrollView.findViewById(R.id.bc_rules_view_bby)
                : scrollView.findViewById(R.id.bc_rules_view);
    }

    public final RelativeLayout getBarcodeLayout() {
        if(!accountDataSource.hasSessionKey()) {
            return scrollView
                    .findViewById(R.id.bby_register_phone_number);
        }
        else if (FeatureFlagHelper.isEmailBarcodeVisible()){
            return scrollView
                    .findViewById(R.id.bby_cashier_instructions_barcode_v4);
        }else{
            return scrollView
                    .findViewById(R.id.bby_cashier_instructions_barcode_v3);
        }
    }

    /**
     * Requires a loaded response with a learn-more entry. It logs the click with the location id,
     * then opens WalkInScreen on that URL.
     */
    public final void openLearnMoreWebview() {
        EventData event = new EventData(120, 4);
        event.setLocationId(locationId);
        getEventLogger().logRecord(event);
        HashMap<String, String> params = new HashMap<>();
        params.put("url", rulesResponse.learnMoreWebview.url);
        goToScreen(WalkInScreen.class, params, "anon");
    }

    public final void loadChainLogo(String logoUrl, boolean isBestBuy) {
        ImageView chainLogoImage = getRulesContainer()
                .findViewById(R.id.chain_logo);
        // The 5 dp logo padding, converted to pixels, is used as the corner radius of the
        // RoundedCorners transform.
        int padding = FrameConfigurator.viewDipsToPixels(LOGO_PADDING_DP, chainLogoImage);
        // The logo is requested at 38 dp square at Best Buy locations and 48 dp square elsewhere,
        // converted to pixels for this view.
        int chainLogoSize = FrameConfigurator.viewDipsToPixels(isBestBuy
                ? BEST_BUY_LOGO_SIZE_DP
                : CHAIN_LOGO_SIZE_DP, chainLogoImage);
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(
                    @Nullable GlideException e,
                    Object model,
                    Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its default failure handling. The logo
                // frame is not made visible.
                return false;
            }

            @Override
            public boolean onResourceReady(
                    Drawable resource,
                    Object model,
                    Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                //Make chain logo visible
                getRulesContainer().findViewById(R.id.chain_logo_frame).setVisibility(View.VISIBLE);
                return false;
            }
        };

        GlideApp.with(getContext())
                .load(logoUrl)
                .override(chainLogoSize, chainLogoSize)
                .transform(new RoundedCorners(padding))
                .listener(listener)
                .into(chainLogoImage);
    }

    public final void showEmailDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        // set title
        dialogBuilder.setTitle(getString(R.string.bby_barcode_email_title));

        // set message
        dialogBuilder.setMessage(getString(R.string.bby_barcode_email_text));

        final EditText emailInput = new EditText(getContext());
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(R.string.common_email_address);
        // The input starts with the account's email, so the user can send without typing.
        emailInput.setText(userAccount.getEmail());

        dialogBuilder.setView(emailInput);
        // set positive button: Ok message, null listener
        dialogBuilder.setPositiveButton(getString(R.string.bby_barcode_email_send), null);
        // set negative button: Cancel message, null listener
        dialogBuilder.setNegativeButton(getString(R.string.common_alert_cancel), null);

        // create Alert dialog
        AlertDialog dialog = dialogBuilder.create();

        //keep the dialog open even if the send button is tapped
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setupPositiveButton(dialog, emailInput, dialogInterface);
            }
        });

        // show alert
        dialog.show();
    }

    /**
     * Replacing the button's click listener skips AlertDialog's automatic dismiss. The dialog
     * stays open, and sendBarcodeEmail decides whether to close it.
     */
    private void setupPositiveButton(AlertDialog dialog, EditText inputView, DialogInterface dialogInterface) {
        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBarcodeEmail(inputView, dialog, v);
            }
        });
    }

    private void sendBarcodeEmail(EditText inputView, AlertDialog dialog, View view) {
        String email = inputView.getText().toString();

        // Sends only when the text is non-empty and matches the platform email pattern. Otherwise
        // it shows a toast and leaves the dialog open for correction.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            SendBestBuyQRCodeEmailRequest request = new SendBestBuyQRCodeEmailRequest();
            request.emailAddress = email;
            // The result comes back through onResponse, which returns right away for this request
            // type. The dialog closes without waiting for it.
            SKAPIRetrofit.sendBestBuyQRCodeEmail(request, this);
            dialog.dismiss();
        }
        else {
            Toast.makeText(requireActivity(), getString(R.string.common_alert_bad_email_address), Toast.LENGTH_SHORT).show();
        }
    }

    private void scrollToTop() {
        // FOCUS_UP scrolls the view all the way to the top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

/*
   =========================================================================================
   ACTIONS
   =========================================================================================
*/
    public final void handleButtonAction(BCRulesScreen.ButtonType buttonType, int elementEnum) {
        switch (buttonType) {
            case LinkCard:
                showLinkCardDialog();
                break;
            case RegisterPhone:
                // Verification starts only for registered accounts. The screen observes
                // VerifyPhoneCompleteEvent, which clears the cached rules and loads them again.
                if(userAccount.isRegistered()) {
                    phoneRegistrar.startVerificationIfNeeded(null);
                }
                else {
                    dialogManager.createSorryDialog(getResources().getString(R.string.bc_rules_screen_verify_phone_error_text));
                }
                break;
        }
    }

    public final void showLinkCardDialog() {
        // Counts linked cards by loyalty program id: 8 goes to the Visa count and 10 to the
        // Mastercard count, and other ids are ignored.
        int visaLinked = 0;
        int masterCardLinked = 0;
        if (rulesResponse.enrolledCards != null) {
            for (BuyAndCollectEnrolledCard enrolledCard : rulesResponse.enrolledCards) {
                if (enrolledCard.loyaltyProgramId == 8) {
                    visaLinked++;
                }
                else if (enrolledCard.loyaltyProgramId == 10) {
                    masterCardLinked++;
                }
            }
        }

        // Each flag is true while the count is below the configured maximum. For example, with a
        // Visa maximum of 2 and two Visa cards linked, the Visa option gets false.
        linkCardDialog = new LoyaltyProgramPrompt(requireActivity(),
                visaLinked < AppConfig.getInstance().maxLinkedCardsVisa,
                masterCardLinked < AppConfig.getInstance().maxLinkedCardsMastercard,
                this,
                getEventLogger());

        // The choice returns through onButtonClicked, and a cancel through onPromptCancelled. Both
        // drop this reference.
        linkCardDialog.show();
    }

    /**
     * Returns false before any response has arrived, and whenever FeatureFlagHelper.I() is false.
     */
    public final boolean isVisaOnlyLocation() {
        return FeatureFlagHelper.I() && rulesResponse != null && rulesResponse.isVisaOnlyLocation;
    }

}
