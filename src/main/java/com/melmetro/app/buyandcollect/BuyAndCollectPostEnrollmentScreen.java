/*
 * Shows a post-enrollment page that reports the enrollment to the server, reloads the program
 * list, and keeps a spinner up until both calls have answered. createScreen starts both requests
 * and posts ENROLL_COMPLETE_EVENT so that observers such as GenericCardLinkingScreen drop their
 * cached list. onResponse clears whichever request field matches by identity, and
 * showContentIfReady reveals the content once both fields are null. The loaded list later decides
 * which options the link-another prompt offers, and the prompt's button choice routes to one of
 * two enrollment screens.
 */
package com.melmetro.app.buyandcollect;

import com.melmetro.app.bnc.VisaCardEnrollmentScreen;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListRequestV4;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectSuccessCallbackRequest;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.FilteredStoresScreen;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

import analytics.EventData;
import app.api.FetchResultListener;
import app.dialog.LoyaltyProgramPrompt;
import app.dialog.LoyaltyPromptCallback;
import network.ApiResponse2;

public class BuyAndCollectPostEnrollmentScreen extends AppScreen implements FetchResultListener, LoyaltyPromptCallback {
    /**
     * Broadcast from createScreen; GenericCardLinkingScreen observes it and clears its cached
     * program list.
     */
    public static final String ENROLL_COMPLETE_EVENT = "BUY_AND_COLLECT_ENROLL_COMPLETE";
    /**
     * Both this and numPreviouslyEnrolledCards are filled in init and copied into
     * successCallbackRequest in createScreen.
     */
    public int loyaltyProgramId;
    public int numPreviouslyEnrolledCards;
    /**
     * Non-null only while its call is pending; onResponse sets it to null and onDestroy cancels it
     * if it is still set. The same holds for programsListRequest.
     */
    public BuyAndCollectSuccessCallbackRequest successCallbackRequest;
    /**
     * Stays null unless the list call succeeds with data; showEnrollOptions reads it to decide
     * which options to offer.
     */
    public BuyAndCollectProgramsListV4Response programsListResponse;
    public BuyAndCollectProgramsListRequestV4 programsListRequest;
    public LoyaltyProgramPrompt loyaltyProgramPrompt;
    public NotificationCenter notificationCenter;
    public ProgressBar progressBar;
    public View contentView;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        notificationCenter = screenGlobals.notificationCenter;
        // Both values arrive in the navigation params as strings and are converted with
        // TypeUtils.toInt.
        loyaltyProgramId = TypeUtils.toInt(params.get("loyalty_program_id"));
        numPreviouslyEnrolledCards = TypeUtils.toInt(params.get("num_previous_cards"));
        // Lifted in showContentIfReady once both calls have answered.
        addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
    }

    public Object retainOnBack() {
        return Boolean.TRUE;
    }

    public boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request objects must exist before the calls start because onResponse identifies them
        // by reference.
        successCallbackRequest = new BuyAndCollectSuccessCallbackRequest();
        successCallbackRequest.loyaltyProgramId = loyaltyProgramId;
        successCallbackRequest.numCardsPreviouslyEnrolled = numPreviouslyEnrolledCards;
        View rootView = createContentView(inflater, container);
        programsListRequest = new BuyAndCollectProgramsListRequestV4();
        SKAPIRetrofit.buyAndCollectProgramsListV4(programsListRequest, this);
        SKAPIRetrofit.buyAndCollectSuccessCallback(successCallbackRequest, this);
        // Posted as soon as the calls are sent, not after they answer.
        this.notificationCenter.postNotification(ENROLL_COMPLETE_EVENT);
        return rootView;
    }

    public final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.bc_post_enrollment_screen_v2, container, false);
        setAppScreenTitle(R.string.bc_post_enrollment_screen_title);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        this.contentView = rootView.findViewById(R.id.screen_content);
        // The content stays hidden behind the spinner until showContentIfReady swaps them.
        this.progressBar.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
        SKButton linkAnotherButton = (SKButton) rootView.findViewById(R.id.link_another_button);
        Integer screenId = Integer.valueOf(4);
        ViewLoggable.LogElementParams linkAnotherParams = new ViewLoggable.LogElementParams();
        linkAnotherParams.repeatable = true;
        linkAnotherButton.bindElement(new EventData(Integer.valueOf(21), screenId), getEventLogger(), linkAnotherParams);
        // Link another opens the program prompt through showEnrollOptions; find stores opens
        // FilteredStoresScreen in DetailsActivity.
        linkAnotherButton.setOnClickListener(view -> onLinkAnotherClicked(view));
        SKButton findStoresButton = (SKButton) rootView.findViewById(R.id.find_stores_button);
        ViewLoggable.LogElementParams findStoresParams = new ViewLoggable.LogElementParams();
        findStoresParams.repeatable = true;
        findStoresButton.bindElement(new EventData(Integer.valueOf(20), screenId), getEventLogger(), findStoresParams);
        findStoresButton.setOnClickListener(view -> onFindStoresClicked(view));
        return rootView;
    }

    private void onLinkAnotherClicked(View view) {
        showEnrollOptions();
    }

    private void onFindStoresClicked(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("stores_filter_type", Integer.toString(0));
        goToActivityWithScreen(DetailsActivity.class, FilteredStoresScreen.class, params);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Requests are matched with ==, so only the exact objects created in createScreen are
        // recognised; a response for any other request is ignored.
        if (request == successCallbackRequest) {
            successCallbackRequest = null;
            showContentIfReady();
        } else if (request == programsListRequest) {
            programsListRequest = null;
            // A failed or empty list response still counts as answered, so the content shows, but
            // programsListResponse keeps its previous value.
            if (response.success && response.data != null) {
                programsListResponse = (BuyAndCollectProgramsListV4Response) response.data;
            }
            showContentIfReady();
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
    }

    /**
     * Closes the prompt first, then routes on the tapped button. A value of 1 opens
     * VisaCardEnrollmentScreen and 2 opens BuyAndCollectEnrollScreen, each tagged with its own
     * origin_element value; any other value only closes the prompt.
     */
    @Override
    public void onButtonClicked(int buttonTapped) {
        if (this.loyaltyProgramPrompt != null) {
            this.loyaltyProgramPrompt.hideIfShowing();
            this.loyaltyProgramPrompt = null;
        }
        HashMap<String, String> params = new HashMap<>();
        if (buttonTapped == 1) {
            params.put("origin_element", String.valueOf(25));
            goToScreen(VisaCardEnrollmentScreen.class, params);
        } else if (buttonTapped == 2) {
            params.put("origin_element", String.valueOf(26));
            goToScreen(BuyAndCollectEnrollScreen.class, params);
        }
    }

    @Override
    public void onPromptCancelled() {
        this.loyaltyProgramPrompt = null;
    }

    public final void showEnrollOptions() {
        // Without a loaded program list both options are offered
        boolean showSecondaryOption;
        boolean showPrimaryOption;
        if (this.programsListResponse == null) {
            showSecondaryOption = true;
        } else {
            // With a list loaded, an option is shown only while its program's enrolled-card count
            // is below its maxCards.
            showSecondaryOption = BuyAndCollectHelper.canEnrollSecondary(this.programsListResponse);
        }
        if (this.programsListResponse == null) {
            showPrimaryOption = true;
        } else {
            showPrimaryOption = BuyAndCollectHelper.canEnrollPrimary(this.programsListResponse);
        }
        // Kept in a field so that onButtonClicked can hide it and onPromptCancelled can drop it.
        this.loyaltyProgramPrompt = new LoyaltyProgramPrompt(getActivity(), showSecondaryOption, showPrimaryOption, this, getEventLogger());
        this.loyaltyProgramPrompt.show();
    }

    public final void showContentIfReady() {
        // Both request fields being null means both calls have answered, in whichever order they
        // arrived.
        if (this.successCallbackRequest == null && this.programsListRequest == null) {
            this.progressBar.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
            removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }
    }

    @Override
    public void onDestroy() {
        // Only calls still pending are cancelled; requests that have answered were already set to
        // null.
        if (this.successCallbackRequest != null) {
            RetrofitUtils.cancelCallsFor(this.successCallbackRequest);
        }
        if (this.programsListRequest != null) {
            RetrofitUtils.cancelCallsFor(this.programsListRequest);
        }
        super.onDestroy();
    }
}
