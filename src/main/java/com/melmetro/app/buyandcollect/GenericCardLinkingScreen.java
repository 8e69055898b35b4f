/*
 * Shows the card-linking page. It loads the program list, then shows either an introduction with a
 * link-card button when no cards are enrolled, or the LinkedCardsViewController list of enrolled
 * cards. Loading starts in onScreenDidShow whenever no list is cached, and onResponse stores the
 * list and calls populateScreen. Notifications keep the cache current: an enrollment-complete
 * event clears it so the next showing reloads, and an unenroll event clears it and reloads at
 * once. The action button and the linked-cards callback both open a LoyaltyProgramPrompt whose
 * options come from BuyAndCollectHelper.
 */
package com.melmetro.app.buyandcollect;

import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.BncActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import analytics.EventData;
import app.api.FetchResultListener;
import app.dialog.LoyaltyProgramPrompt;
import app.dialog.LoyaltyPromptCallback;
import network.ApiResponse2;

public class GenericCardLinkingScreen extends AppScreen implements FetchResultListener, LoyaltyPromptCallback, INotificationObserver, LinkedCardsViewController.LinkedCardsCallback {
    /**
     * BANNER_WIDTH and BANNER_HEIGHT match the literal 320 and 100 that populateScreen passes to
     * FrameConfigurator.scaleToScreenWidth.
     */
    public static final int BANNER_WIDTH = 320;
    public static final int BANNER_HEIGHT = 100;
    public UserAccount accountManager;
    public NotificationCenter notificationCenter;
    /**
     * Non-null while a list call is pending; loadPrograms checks it so it does not start a second
     * call.
     */
    public BuyAndCollectProgramsListRequestV4 programsListRequest;
    /**
     * Cached list. Null means it is not loaded yet or was cleared by a notification, and
     * onScreenDidShow reloads in that case.
     */
    public BuyAndCollectProgramsListV4Response programsListResponse;
    public DialogsManager errorDialogs;
    public LinkedCardsViewController linkedCardsAdapter;
    public LoyaltyProgramPrompt dialog;
    public ScrollView contentScroll;
    public DeepLinkRouter urlOpener;
    public View rootView;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        this.accountManager = screenGlobals.accountController;
        this.notificationCenter = screenGlobals.notificationCenter;
        this.urlOpener = screenGlobals.urlHandler.createRouter();
        this.errorDialogs = screenGlobals.dialogsManager;
        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.generic_card_linking_screen, container, false);
        setAppScreenTitle(R.string.bnc_enrollment_screen_title);
        this.contentScroll = (ScrollView) this.rootView.findViewById(R.id.content_view);
        // Both observers are removed together in onDestroy through removeObserver(this).
        this.notificationCenter.addObserver(this, BuyAndCollectPostEnrollmentScreen.ENROLL_COMPLETE_EVENT, false);
        this.notificationCenter.addObserver(this, "BUY_AND_COLLECT_UNENROLL_SUCCESS", false);
        // The controller receives this screen as its callback, so its requests to enroll a new
        // card arrive in onEnrollNewCard.
        this.linkedCardsAdapter = new LinkedCardsViewController(this, this, getContext(), getEventLogger(), (RelativeLayout) this.rootView.findViewById(R.id.linked_cards_view), this.accountManager, this.notificationCenter);
        return this.rootView;
    }

    @Override
    public void onFailure(IAPIObject requestObject, ApiResponse2 response) {
    }

    @Override
    public void onScreenDidShow() {
        if (this.programsListResponse == null) {
            loadPrograms();
        }
    }

    @Override
    public void onResponse(IAPIObject requestObject, ApiResponse2 response) {
        // Only the pending list request is handled; any other response is ignored.
        if (requestObject == this.programsListRequest) {
            // The spinner hides and the pending field clears before the data check, so a later
            // loadPrograms can start a new call even after an error.
            this.rootView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
            this.programsListRequest = null;
            // When data is missing, an error dialog is shown, and both the cached list and the
            // responsive constraint are left as they were.
            if (response == null || response.data == null) {
                this.errorDialogs.showError(response);
                return;
            }
            removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
            this.programsListResponse = (BuyAndCollectProgramsListV4Response) response.data;
            populateScreen();
        }
    }

    @Override
    public void onButtonClicked(int buttonTapped) {
        // Same routing as the post-enrollment screen, except both targets open inside BncActivity;
        // a value other than 1 or 2 only closes the prompt.
        if (this.dialog != null) {
            this.dialog.hideIfShowing();
            this.dialog = null;
        }
        HashMap<String, String> params = new HashMap<>();
        if (buttonTapped == 1) {
            params.put("origin_element", String.valueOf(25));
            goToActivityWithScreen(BncActivity.class, VisaCardEnrollmentScreen.class, params);
        } else if (buttonTapped == 2) {
            params.put("origin_element", String.valueOf(26));
            goToActivityWithScreen(BncActivity.class, BuyAndCollectEnrollScreen.class, params);
        }
    }

    @Override
    public void onPromptCancelled() {
        this.dialog = null;
    }

    @Override
    public void onEnrollNewCard() {
        showEnrollDialog();
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> args) {
        // Enrollment only clears the cache, so the reload waits for onScreenDidShow; unenrollment
        // clears it and reloads immediately.
        if (notificationName.equals(BuyAndCollectPostEnrollmentScreen.ENROLL_COMPLETE_EVENT)) {
            this.programsListResponse = null;
        } else if (notificationName.equals("BUY_AND_COLLECT_UNENROLL_SUCCESS")) {
            this.programsListResponse = null;
            loadPrograms();
        }
    }

    /**
     * Holds the screen through a WeakReference, so the button does not keep the screen reachable;
     * a click after the screen is collected does nothing.
     */
    public static class ActionClickListener implements View.OnClickListener {
        public WeakReference<GenericCardLinkingScreen> screenRef;

        public ActionClickListener(GenericCardLinkingScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            GenericCardLinkingScreen genericCardLinkingScreen = this.screenRef.get();
            if (genericCardLinkingScreen != null) {
                GenericCardLinkingScreen.dispatchShowEnrollDialog(genericCardLinkingScreen);
            }
        }
    }

    /**
     * Same weak-reference pattern as ActionClickListener, leading to openAboutWebview.
     */
    public static class LearnMoreClickListener implements View.OnClickListener {
        public WeakReference<GenericCardLinkingScreen> screenRef;

        public LearnMoreClickListener(GenericCardLinkingScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            GenericCardLinkingScreen genericCardLinkingScreen = this.screenRef.get();
            if (genericCardLinkingScreen != null) {
                GenericCardLinkingScreen.dispatchOpenAbout(genericCardLinkingScreen);
            }
        }
    }

    /**
     * Used only on the no-linked-cards layout, where the sticky button is shown; the label comes
     * from buttonResource.
     */
    public final void setupActionButton(View rootView, int buttonResource) {
        SKButton actionButton = (SKButton) rootView.findViewById(R.id.action_button);
        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        logParams.repeatable = true;
        actionButton.bindElement(new EventData(Integer.valueOf(15), Integer.valueOf(4)), getEventLogger(), logParams);
        actionButton.setOnClickListener(new ActionClickListener(this));
        actionButton.setButtonText(buttonResource);
        ((TextView) rootView.findViewById(R.id.button_prompt)).setText(R.string.bnc_enrollment_button_prompt);
    }

    public final void showEnrollDialog() {
        // If no list is cached, both helper calls return false for the null response, so the
        // prompt is built with both options off.
        this.dialog = new LoyaltyProgramPrompt(getBaseActivity(), BuyAndCollectHelper.canEnrollSecondary(this.programsListResponse), BuyAndCollectHelper.canEnrollPrimary(this.programsListResponse), this, getEventLogger());
        this.dialog.show();
    }

    public final void openAboutWebview() {
        getEventLogger().logEvent(new EventData(Integer.valueOf(120), Integer.valueOf(4)));
        // Reads the about URL from the cached list; the Learn more listener that leads here is
        // attached in populateScreen, which runs after a list is stored.
        this.urlOpener.handleUrl(this.programsListResponse.aboutWebviewSkUrl);
    }

    public final void populateScreen() {
        this.rootView.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
        this.contentScroll.setVisibility(View.VISIBLE);
        View contentView = this.rootView.findViewById(R.id.how_it_works);
        // Zeroes all four margins of the how-it-works block before the layout is chosen.
        ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        lparams.setMargins(0, 0, 0, 0);
        contentView.setLayoutParams(lparams);
        View howItWorksFlowHeaderView = this.rootView.findViewById(R.id.how_it_works_flow_header);
        View howItWorksFlowView = this.rootView.findViewById(R.id.how_it_works_flow);
        TextView earnKicksTitleView = (TextView) this.rootView.findViewById(R.id.earn_kicks_title);
        FrameConfigurator.scaleToScreenWidth(this.rootView.findViewById(R.id.banner_layout), 320, 100);
        View linkedCardsView = (RelativeLayout) this.rootView.findViewById(R.id.linked_cards_view);
        View actionButtonView = this.rootView.findViewById(R.id.sticky_button_view);
        View actionBottomPadding = this.rootView.findViewById(R.id.sticky_button_padding);
        this.rootView.findViewById(R.id.learn_more).setOnClickListener(new LearnMoreClickListener(this));
        // A null or empty enrolledCards list selects the introduction layout with the sticky
        // link-card button. Otherwise the how-it-works flow and the button are hidden, and the
        // cards are handed to the controller.
        if (this.programsListResponse.enrolledCards == null || this.programsListResponse.enrolledCards.isEmpty()) {
            howItWorksFlowHeaderView.setVisibility(View.VISIBLE);
            howItWorksFlowView.setVisibility(View.VISIBLE);
            earnKicksTitleView.setText(R.string.bnc_enrollment_header_no_linked_cards);
            linkedCardsView.setVisibility(View.GONE);
            actionButtonView.setVisibility(View.VISIBLE);
            actionBottomPadding.setVisibility(View.VISIBLE);
            setupActionButton(actionButtonView, R.string.bnc_enrollment_button_link_card);
            return;
        }
        howItWorksFlowHeaderView.setVisibility(View.GONE);
        howItWorksFlowView.setVisibility(View.GONE);
        earnKicksTitleView.setText(R.string.bnc_enrollment_header_linked_cards);
        linkedCardsView.setVisibility(View.VISIBLE);
        actionButtonView.setVisibility(View.GONE);
        actionBottomPadding.setVisibility(View.GONE);
        this.linkedCardsAdapter.bindEnrolledCards(this.programsListResponse.enrolledCards);
    }

    public final void loadPrograms() {
        // Content and the sticky button are hidden on every call, but a request starts only if
        // none is pending, so back-to-back triggers do not send duplicate calls.
        this.contentScroll.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.sticky_button_view).setVisibility(View.GONE);
        if (this.programsListRequest == null) {
            this.rootView.findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
            this.programsListRequest = new BuyAndCollectProgramsListRequestV4();
            SKAPIRetrofit.buyAndCollectProgramsListV4(this.programsListRequest, this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from notifications, cancels a pending list call and any delete request held
        // by the controller, and dismisses an open prompt before the base cleanup.
        this.notificationCenter.removeObserver(this);
        if (this.programsListRequest != null) {
            RetrofitUtils.cancelCallsFor(this.programsListRequest);
        }
        if (this.linkedCardsAdapter != null) {
            this.linkedCardsAdapter.cancelDeleteRequest();
        }
        if (this.dialog != null) {
            this.dialog.dismissIfShowing();
        }
        super.onDestroy();
    }

    /**
     * Static bridges that the click listeners use to reach this screen's instance methods.
     */
    public static void dispatchShowEnrollDialog(GenericCardLinkingScreen screen) {
        screen.showEnrollDialog();
    }

    public static void dispatchOpenAbout(GenericCardLinkingScreen screen) {
        screen.openAboutWebview();
    }
}
