/*
 * Shows a user's enrolled payment cards as a two-column grid and lets the user switch into an edit
 * mode to select cards and unlink them. bindEnrolledCards builds the grid and resets it to viewing
 * mode. The manage button calls toggleEditMode, which switches card interactivity, descriptor
 * text, layout heights and the action button between viewing and editing. In edit mode the action
 * button opens a confirm dialog; unlinkSelectedCards then gathers the checked cards, deleteCards
 * sends the request with this controller as listener, and onUnlinkResponse turns the per-card
 * statuses into a success, partial or error dialog. One dialog field is shared by the confirm,
 * loading and result states, and the current mode is read back from the manage button's text.
 */
package com.melmetro.app.buyandcollect;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectCardToBeDeleted;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardStatus;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.JsonUtilKt;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import analytics.EventData;
import com.melmetro.app.animation.AnimationEndListener;
import com.melmetro.app.animation.VerticalResizeAnimation;
import app.api.FetchResultListener;
import app.dialog.LoyaltyPromptCallback;
import network.ApiResponse2;

/**
 * Receives the delete-card API result through FetchResultListener, and onResponse only acts on the
 * request this controller sent itself.
 */
public class LinkedCardsViewController implements FetchResultListener {

    /**
     * Heights in dp for the action button row: 85 in viewing mode and 62 in edit mode. The resize
     * animations below pass the same numbers as literals.
     */
    public static final int EXPANDED_BUTTON_HEIGHT_DP = 85;
    public static final int COLLAPSED_BUTTON_HEIGHT_DP = 62;

    /**
     * Design size of one card in dp. The real width is fitted to the screen and the height is
     * scaled by the same ratio. The 15 dp gap is added to each card's width and height and is also
     * used as each row's left margin.
     */
    public static final int CARD_WIDTH_DP = 153;
    public static final int CARD_HEIGHT_DP = 105;
    public static final int CARD_GAP_DP = 15;
    /**
     * Used both as the duration and as the start offset of every fade and resize in this class.
     */
    public static final int ANIMATION_DURATION_MS = 300;
    /**
     * Held weakly, as is callbackRef, so this controller does not keep its callers alive; if the
     * reference has been cleared, the matching click does nothing.
     */
    public WeakReference<LoyaltyPromptCallback> loyaltyCallbackRef;

    // the enroll new card has no real loyaltyProgramId. use an illegal one
    public static final int ENROLL_PLACEHOLDER_PROGRAM_ID = Integer.MIN_VALUE;
    /**
     * When set, Mastercard cards (program id 10) are drawn in gray outside edit mode. If no Visa
     * card (program id 8) is enrolled, a placeholder card for linking a Visa card is added.
     */
    public boolean visaOnly;

    /**
     * Posted through notificationCenter by the partial and full-success branches of
     * onUnlinkResponse.
     */
    public static final String UNENROLL_SUCCESS_EVENT = "BUY_AND_COLLECT_UNENROLL_SUCCESS";

    // views
    public RelativeLayout linkedCardsView;
    /**
     * The action button row and its button are only looked up in bindEnrolledCards, so every
     * method that touches them requires a non-empty list to have been bound first.
     */
    public RelativeLayout actionButtonView;
    public SKButton actionButton;
    public SKTextView manageCardsButton;

    // controllers
    public Context context;
    public ScreenLogger eventLogger;
    public WeakReference<LinkedCardsCallback> callbackRef;
    public UserAccount userAccount;
    public NotificationCenter notificationCenter;

    // external controllers
    public ScrollView scrollView;
    /**
     * lockAndPromptView sits inside the action button row and is faded out in edit mode.
     * enrollNewCardView is the placeholder card set by bindCardView, or null when none was bound.
     */
    public View lockAndPromptView;
    public View enrollNewCardView;

    // state
    public ArrayList<View> cardViews;
    /**
     * Created by showUnlinkConfirmDialog and reused for the loading spinner and for the result or
     * error messages. showDialog does nothing while it is null, and deleteCards requires it to be
     * set.
     */
    public Dialog dialog;
    /**
     * Pixel height of the enrolled-cards descriptors, saved when edit mode starts. It stays 0
     * until then and is used to size the subtext area back on leaving edit mode and after a
     * rebind.
     */
    public int descriptorsHeight;
    /**
     * Non-null only while a delete request is in flight. onResponse compares against it by
     * identity and onUnlinkResponse clears it.
     */
    public BuyAndCollectDeleteCardRequest deleteCardRequest;

    /**
     * Implemented by the host to start enrolling another card when the action button is pressed in
     * viewing mode.
     */
    public interface LinkedCardsCallback {
        void onEnrollNewCard();
    }

    /**
     * Only stores its arguments; the views inside linkedCardsView are looked up later, in
     * bindEnrolledCards.
     */
    public LinkedCardsViewController(LoyaltyPromptCallback loyaltyCallback, LinkedCardsCallback callback, Context context,
            ScreenLogger eventLogger, RelativeLayout linkedCardsView, UserAccount userAccount, NotificationCenter notificationCenter) {
        this.loyaltyCallbackRef = new WeakReference<LoyaltyPromptCallback>(loyaltyCallback);
        this.callbackRef = new WeakReference<LinkedCardsCallback>(callback);
        this.context = context;
        this.eventLogger = eventLogger;
        this.linkedCardsView = linkedCardsView;
        this.userAccount = userAccount;
        this.notificationCenter = notificationCenter;

        cardViews = new ArrayList<>();
    }
    
    /**
     * Forwards the placeholder card's click to the loyalty prompt callback with the fixed argument
     * 1, if that callback is still reachable.
     */
    private void onLinkVisaClicked(View clickedView) {
        LoyaltyPromptCallback callback = loyaltyCallbackRef.get();
        if (callback != null) {
            callback.onButtonClicked(1);
        }
    }

    private void onEnrollNewCardClicked(View clickedView) {
        LinkedCardsCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onEnrollNewCard();
        }
    }

    /**
     * The unlink button only opens the confirm dialog; nothing is sent until the dialog's unlink
     * button is pressed.
     */
    private void onUnlinkClicked(View clickedView) {
        showUnlinkConfirmDialog();
    }

    /**
     * Dismisses the dialog but, unlike closeDialog, leaves the field set and the edit mode
     * unchanged.
     */
    private void dismissDialogClicked(View clickedView) {
        dialog.dismiss();
    }

    /**
     * Retries after an unsuccessful or empty response by rebuilding the list from the check marks.
     * These are still selected because edit mode has not been left.
     */
    private void onRetryUnlinkClicked(View clickedView) {
        unlinkSelectedCards();
    }

    /**
     * Both this path and the partial retry resend only the cards whose status came back as 1. They
     * reuse the still-open dialog to show the spinner again.
     */
    private void onRetryDeleteClicked(final ArrayList<BuyAndCollectCardToBeDeleted> cards, View clickedView) {
        deleteCards(cards);
    }

    private void onPartialRetryClicked(final ArrayList<BuyAndCollectCardToBeDeleted> cards, View clickedView) {
        deleteCards(cards);
    }

    /**
     * Called on each frame of the scroll animation with the current integer scroll offset.
     */
    private void onScrollAnimationUpdate(ValueAnimator animation) {
        scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
    }

    /**
     * Cancel on the error dialog, back-cancel, and cancel on the confirm dialog all go through
     * closeDialog, which also leaves edit mode.
     */
    private void onErrorCancelClicked(View clickedView) {
        closeDialog();
    }

    private void onDialogCancelled(DialogInterface dialog) {
        closeDialog();
    }

    private void onUnlinkCancelClicked(View clickedView) {
        closeDialog();
    }

    private void onUnlinkConfirmClicked(View clickedView) {
        unlinkSelectedCards();
    }
    
    /**
     * Animates the scroll view from its current offset to linkedCardsView's top over 300 ms, and
     * does nothing if no scroll view was set.
     */
    public final void animateScrollToCardsImpl() {
        // by default, it will scroll down to the first card
        if (scrollView != null) {
            ValueAnimator scrollAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), linkedCardsView.getTop());
            scrollAnimator.setDuration(ANIMATION_DURATION_MS);
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    onScrollAnimationUpdate(animation);
                }
            });
            scrollAnimator.start();
        }
    }

    public void setScrollView(ScrollView scrollViewController) {
        scrollView = scrollViewController;
    }

    public void setVisaOnly(boolean visaOnly) {
        this.visaOnly = visaOnly;
    }

    /**
     * Logs a fixed event each time edit mode is entered.
     */
    public final void logEnrollmentEvent() {
        final EventData event = new EventData(122, 4);
        eventLogger.onElementDetected(event);
    }
    
    /**
     * Entry point used by ManageButtonListener.
     */
    public final void toggleEditModeAction() {
        toggleEditMode();
    }

    /**
     * Refills the current dialog with the error texts. Cancel closes the dialog and exits edit
     * mode, while the caller's listener decides what is retried.
     */
    public final void showUnlinkErrorDialog(final View.OnClickListener retryListener) {
        showDialog(R.drawable.unlink_card_error_icon, context.getString(R.string.bnc_unenroll_popup_removal_error_title_text),
                context.getString(R.string.bnc_unenroll_popup_removal_error_subtext), context.getString(R.string.common_button_cancel),
                context.getString(R.string.common_alert_try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        onErrorCancelClicked(clickedView);
                    }
                }, retryListener);
    }

    /**
     * Replaces any earlier dialog with a new one, and the cancel listener makes a back-press
     * behave like the cancel button. The dialog must be assigned before showDialog runs, because
     * showDialog only fills a non-null field.
     */
    public final void showUnlinkConfirmDialog() {
        dialog = new Dialog(context, R.style.Theme_Overlay);
        dialog.setContentView(R.layout.unlink_individual_cards_dialog);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDialogCancelled(dialog);
            }
        });

        showDialog(R.drawable.alert, context.getString(R.string.bnc_unenroll_popup_confirm_removal_title_text),
                context.getString(R.string.bnc_unenroll_popup_confirm_removal_subtext), context.getString(R.string.common_button_cancel),
                context.getString(R.string.bnc_unenroll_popup_unlink_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        onUnlinkCancelClicked(clickedView);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        onUnlinkConfirmClicked(clickedView);
                    }
                });

        // Shown only after showDialog has filled in the icon, texts and buttons.
        dialog.show();
    }

    /**
     * Starts the edit-mode layout changes one duration late, so they run while the descriptor
     * cross-fade is fading the new text in. The action button row shrinks from its current height
     * to 62 dp, and the card subtext area grows to the height of the unlinking descriptor.
     */
    public final void animateUnlinkLayout() {
        // save the original height of the descriptors view
        View subtext = linkedCardsView.findViewById(R.id.enrolled_cards_descriptors);
        // Must be read before the subtext resize runs, because collapseUnlinkRows and
        // bindEnrolledCards restore the subtext area to this height.
        descriptorsHeight = subtext.getHeight();

        View unlinkingDescriptors = linkedCardsView.findViewById(R.id.unlinking_cards_descriptor);
        int expandedHeight = unlinkingDescriptors.getHeight();

        VerticalResizeAnimation buttonAnimation = new VerticalResizeAnimation(actionButtonView, actionButtonView.getHeight(), FrameConfigurator.dpToPxForView(62,
                actionButtonView));
        buttonAnimation.setStartOffset(ANIMATION_DURATION_MS);
        buttonAnimation.setDuration(ANIMATION_DURATION_MS);

        final View subtextView = linkedCardsView.findViewById(R.id.card_subtext);
        VerticalResizeAnimation subtextAnimation = new VerticalResizeAnimation(subtextView, subtextView.getHeight(), expandedHeight);
        subtextAnimation.setStartOffset(ANIMATION_DURATION_MS);
        subtextAnimation.setDuration(ANIMATION_DURATION_MS);
        // Once the subtext area has finished growing, the scroll view is moved up to the cards.
        subtextAnimation.setAnimationListener(new AnimationEndListener(subtextView) {
            @Override
            public void onAnimationEnded(Animation animation) {
                animateScrollToCardsImpl();
            }
        });

        actionButtonView.startAnimation(buttonAnimation);
        subtextView.startAnimation(subtextAnimation);
    }

    /**
     * Flips the check mark of the tapped card, then recounts the selections to refresh the unlink
     * button.
     */
    public final void toggleCardSelection(View clickedView) {
        View checkMark = clickedView.findViewById(R.id.check_mark);
        if (checkMark.isSelected()) {
            checkMark.setSelected(false);
        } else {
            checkMark.setSelected(true);
        }
        updateUnlinkButton();
    }

    /**
     * Works out the current mode by comparing the manage button's text with the uppercased
     * cancel-editing string, so that text is the only record of edit mode. Leaving edit mode
     * clears and hides every check mark, grays Mastercard cards again and re-enables the
     * placeholder. Entering edit mode shows the check marks, colors Mastercard cards and grays out
     * the placeholder. The label only changes after its 300 ms fade-out, and fadeTextChange keeps
     * the button unclickable until the fade-in ends, so a second tap cannot read the old text
     * mid-change.
     */
    public final void toggleEditMode() {
        final View pendingView = linkedCardsView.findViewById(R.id.enrolled_cards_descriptors);
        TextView resultingView = (TextView) linkedCardsView.findViewById(R.id.unlinking_cards_descriptor);
        int whiteColor = context.getResources().getColor(R.color.white);
        int disabledColor = context.getResources().getColor(R.color.gray_3_of_7);

        if (manageCardsButton.getText().equals(context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase(Locale.getDefault()))) {
            // transition state back to viewing enrolled cards
            fadeTextChange(manageCardsButton, context.getString(R.string.bnc_enrollment_edit_cards_button).toUpperCase(Locale.getDefault()));
            // disable card interactivity
            for (View cardView : cardViews) {
                // Cards stay unclickable outside edit mode, so taps cannot change the selections
                // that an unlink would read.
                cardView.setClickable(false);
                cardView.findViewById(R.id.check_mark).setSelected(false);
                cardView.findViewById(R.id.check_mark).setVisibility(View.GONE);
                // if visaOnly, we need to nix the mastercard resources
                if (visaOnly) {
                    BuyAndCollectEnrolledCard enrolledCard = (BuyAndCollectEnrolledCard) cardView.getTag();
                    // The tag is the enrolled card set in bindCardView, and 10 is the Mastercard
                    // id used there.
                    if ((enrolledCard != null) && (enrolledCard.loyaltyProgramId == 10)) {
                        ((TextView) cardView.findViewById(R.id.card_number)).setTextColor(disabledColor);
                        ((TextView) cardView.findViewById(R.id.card_number_subtext)).setTextColor(disabledColor);
                        cardView.findViewById(R.id.card_container).setBackgroundResource(R.drawable.mastercard_card_background_k4p);
                        cardView.findViewById(R.id.loyalty_program_logo).setBackgroundResource(R.drawable.mastercard_gray);
                    }
                }
            }

            // visaOnly -> BNC creates a placeholder view for visa. re-color it
            if (visaOnly && enrollNewCardView != null) {
                enrollNewCardView.setClickable(true);
                ((TextView) enrollNewCardView.findViewById(R.id.card_number_subtext)).setTextColor(whiteColor);
                enrollNewCardView.findViewById(R.id.card_container).setBackgroundResource(R.drawable.visa_card_background);
                enrollNewCardView.findViewById(R.id.enroll_new_card).setBackgroundResource(R.drawable.bc_linked_card_plus);
            }

            // Runs without a start offset, so the rows resize at the same time as the descriptor
            // fade-out.
            collapseUnlinkRows();

            // titles
            crossFadeViews(resultingView, pendingView);

            // action button
            showLinkAnotherCardButton();
        } else {
            // Entering edit mode: the label becomes the uppercased cancel-editing text, which the
            // next toggle and closeDialog look for.
            fadeTextChange(manageCardsButton, context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase(Locale.getDefault()));

            // cards
            for (View cardView : cardViews) {
                cardView.setClickable(true);
                cardView.findViewById(R.id.check_mark).setVisibility(View.VISIBLE);

                // visaOnly -> need to switch from ugly gray mastercard resources to regular ones
                if (visaOnly) {
                    BuyAndCollectEnrolledCard enrolledCard = (BuyAndCollectEnrolledCard) cardView.getTag();
                    if ((enrolledCard != null) && (enrolledCard.loyaltyProgramId == 10)) {
                        ((TextView) cardView.findViewById(R.id.card_number)).setTextColor(whiteColor);
                        ((TextView) cardView.findViewById(R.id.card_number_subtext)).setTextColor(whiteColor);
                        cardView.findViewById(R.id.card_container).setBackgroundResource(R.drawable.mastercard_card_background);
                        cardView.findViewById(R.id.loyalty_program_logo).setBackgroundResource(R.drawable.mastercard);
                    }
                }
            }

            // visaOnly -> BNC creates a placeholder view for visa. disable it
            if (visaOnly && enrollNewCardView != null) {
                // The placeholder is not in cardViews and cannot be selected, so it is made
                // unclickable and grayed while editing.
                enrollNewCardView.setClickable(false);
                ((TextView) enrollNewCardView.findViewById(R.id.card_number_subtext)).setTextColor(disabledColor);
                enrollNewCardView.findViewById(R.id.card_container).setBackgroundResource(R.drawable.mastercard_card_background_k4p);
                enrollNewCardView.findViewById(R.id.enroll_new_card).setBackgroundResource(R.drawable.bc_linked_card_plus_gray);
            }

            // resize animations
            animateUnlinkLayout();

            // crossfades
            crossFadeViews(pendingView, resultingView);

            // action button
            showEditModeButtons();

            // logging
            logEnrollmentEvent();
        }
    }

    /**
     * Switches the dialog to its spinner and makes it non-cancelable until a response refills it
     * through showDialog. An empty list sends nothing and closes the dialog directly, for example
     * when the retry list from a response with no statuses is resent.
     */
    public final void deleteCards(ArrayList<BuyAndCollectCardToBeDeleted> cards) {
        dialog.setCancelable(false);
        dialog.findViewById(R.id.dialog_content).setVisibility(View.GONE);
        dialog.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        if (!cards.isEmpty()) {
            deleteCardRequest = new BuyAndCollectDeleteCardRequest();
            // The cards go into the request as a JSON string.
            deleteCardRequest.cardsToBeDeleted = JsonUtilKt.toJson(cards);
            // The response arrives through onResponse, which matches it by identity to this
            // request object.
            SKAPIRetrofit.buyAndCollectDeleteCard(deleteCardRequest, this);
        } else {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Builds one delete entry for each card whose check mark is selected, copying the program id
     * and member id from the card stored as the view's tag. With no card selected the list is
     * empty, and deleteCards just closes the dialog.
     */
    public final void unlinkSelectedCards() {
        BuyAndCollectEnrolledCard card;
        BuyAndCollectCardToBeDeleted cardToBeDeleted;
        ArrayList<BuyAndCollectCardToBeDeleted> cards = new ArrayList<BuyAndCollectCardToBeDeleted>();
        for (View cardView : cardViews) {
            if (cardView.findViewById(R.id.check_mark).isSelected()) {
                card = (BuyAndCollectEnrolledCard) cardView.getTag();

                cardToBeDeleted = new BuyAndCollectCardToBeDeleted();
                cardToBeDeleted.loyaltyProgramId = card.loyaltyProgramId;
                cardToBeDeleted.loyaltyProgramMemberId = card.loyaltyProgramMemberId;

                cards.add(cardToBeDeleted);
            }
        }

        deleteCards(cards);
    }

    /**
     * Counts the selected check marks across cardViews. With 2 selected, the button is fully
     * opaque, enabled and shows the plural text for 2. With 0 selected, it is dimmed to 0.3 alpha,
     * disabled and shows the singular text.
     */
    public final void updateUnlinkButton() {
        int selectedCount = 0;
        for (View cardView : cardViews) {
            if (cardView.findViewById(R.id.check_mark).isSelected()) {
                selectedCount++;
            }
        }

        if (selectedCount > 0) {
            actionButton.setAlpha(1.0f);
            actionButton.setEnabled(true);
            actionButton.setButtonText(context.getResources().getQuantityString(R.plurals.bnc_enrollment_unlink_individual_cards_button_text,
                    selectedCount));
        } else {
            actionButton.setAlpha(0.3f);
            actionButton.setButtonText(context.getResources().getQuantityString(R.plurals.bnc_enrollment_unlink_individual_cards_button_text, 1));
            actionButton.setEnabled(false);
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 errorResponse) {
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Identity check: responses for any other request, and responses arriving after
        // deleteCardRequest was cleared, are ignored.
        if (request == deleteCardRequest) {
            onUnlinkResponse(response);
        }
    }

    /**
     * Clears the pending request, then chooses a dialog from the per-card statuses. Status 0
     * counts as deleted, status 1 counts as failed and is queued for retry, and any other value
     * counts as neither. With statuses [0, 1, 2] there is 1 deleted and 1 failed out of 3, so the
     * partial branch shows the error dialog with a retry for that one card and still posts the
     * success event. If every status is 1, including an empty list where 0 equals 0, only the
     * error dialog is shown.
     */
    public final void onUnlinkResponse(ApiResponse2 apiResponse) {

        deleteCardRequest = null;

        if (apiResponse.success && apiResponse.data != null) {

            BuyAndCollectDeleteCardResponse response = (BuyAndCollectDeleteCardResponse) apiResponse.data;

            // Inspect the response to see how many were deleted; cards that could not be deleted can be retried.
            ArrayList<BuyAndCollectCardToBeDeleted> cardsToRetry = new ArrayList<BuyAndCollectCardToBeDeleted>();
            int failedCount = 0;
            int deletedCount = 0;
            for (BuyAndCollectDeleteCardStatus status : response.deleteCardStatuses) {
                if (status.status == 0) {
                    deletedCount++;
                } else if (status.status == 1) {
                    cardsToRetry.add(status.cardToBeDeleted);
                    failedCount++;
                }
            }

            // Compared with the list size rather than with deletedCount, so any status other than
            // 0 or 1 keeps this all-failed branch from matching.
            if (failedCount == response.deleteCardStatuses.size()) {
                // everything fell through. put up an unlink error dialog with the retry button
                showUnlinkErrorDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView) {
                        onRetryDeleteClicked(cardsToRetry, clickedView);
                    }
                });
            } else {
                if (failedCount > 0) {
                    // only some cards were deleted. show the error dialog with a retry for the remaining cards
                    showUnlinkErrorDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            onPartialRetryClicked(cardsToRetry, clickedView);
                        }
                    });
                    notificationCenter.postNotification(UNENROLL_SUCCESS_EVENT);
                } else {
                    // No negative button text is passed, so showDialog hides the second button and
                    // its margin, and the single thanks button only dismisses the dialog.
                    showDialog(R.drawable.unlink_card_trash_icon,
                            context.getResources().getQuantityString(R.plurals.bnc_unenroll_popup_removal_success_title_text, deletedCount),
                            context.getResources().getQuantityString(R.plurals.bnc_unenroll_popup_removal_success_subtext, deletedCount),
                            context.getString(R.string.common_button_thanks), null, new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    dismissDialogClicked(clickedView);
                                }
                            }, null);

                    // if all the cards were deleted, manually update the user account object
                    if (cardViews.size() == deletedCount) {
                        // cardViews holds only real cards, not the placeholder or hidden ones, so
                        // this branch runs when every bound card was deleted. The account is then
                        // marked as not enrolled with no barcode value, and the changes are
                        // applied.
                        userAccount.setBuyAndCollectEnrolled(false);
                        userAccount.setBarcodeVal(null);
                        userAccount.applyChanges();
                    }

                    notificationCenter.postNotification(UNENROLL_SUCCESS_EVENT);
                }
            }
        } else {
            // Here the retry resends from the current check marks, not from a stored list.
            showUnlinkErrorDialog(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    onRetryUnlinkClicked(clickedView);
                }
            });
        }
    }

    /**
     * Fades fadeOut to transparent over 300 ms. FadeSwapListener hides fadeIn at the start, then
     * swaps the visibilities and fades fadeIn in, so the whole swap takes 600 ms.
     */
    public final void crossFadeViews(View fadeOut, View fadeIn) {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION_MS);
        fadeOutAnimation.setAnimationListener(new FadeSwapListener(fadeOut, fadeIn));
        fadeOut.startAnimation(fadeOutAnimation);
    }

    /**
     * Blocks taps during the fade-out and fade-in. TextFadeListener sets the new text between them
     * and re-enables clicking at the end.
     */
    public final void fadeTextChange(TextView view, String text) {
        view.setClickable(false);
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION_MS);
        fadeOutAnimation.setAnimationListener(new TextFadeListener(view, text));
        view.startAnimation(fadeOutAnimation);
    }

    /**
     * Requires a non-null dialog. Leaving edit mode here returns the cards, buttons and layout to
     * viewing mode after a cancel or a failure.
     */
    public final void closeDialog() {
        dialog.dismiss();
        dialog = null;

        // make sure we return to a decent state
        if (manageCardsButton.getText().equals(context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase(Locale.getDefault()))) {
            toggleEditMode();
        }
    }

    /**
     * Reverse of animateUnlinkLayout, without the start offset: the action row goes back to 85 dp
     * and the card subtext to the saved descriptorsHeight.
     */
    public final void collapseUnlinkRows() {
        VerticalResizeAnimation unlinkButtonAnimation = new VerticalResizeAnimation(actionButtonView, actionButtonView.getHeight(),
                FrameConfigurator.dpToPxForView(85, actionButtonView));
        unlinkButtonAnimation.setDuration(ANIMATION_DURATION_MS);

        View subtextView = linkedCardsView.findViewById(R.id.card_subtext);
        Animation descriptionsAnimation = new VerticalResizeAnimation(subtextView, subtextView.getHeight(), descriptorsHeight);
        descriptionsAnimation.setDuration(ANIMATION_DURATION_MS);

        actionButtonView.startAnimation(unlinkButtonAnimation);
        subtextView.startAnimation(descriptionsAnimation);
    }

    /**
     * Sizes the card layout and styles it by program id. Id 8 keeps the Visa defaults with a 30 by
     * 10 dp logo. Id 10 uses Mastercard resources, gray ones when visaOnly, with a 25 by 15 dp
     * logo. The placeholder id keeps the Visa background. Any other id hides the card and returns
     * before it is added to cardViews or given a listener.
     */
    public final void bindCardView(BuyAndCollectEnrolledCard enrolledCard, RelativeLayout cardLayout, float width, float height) {
        ViewGroup.LayoutParams params = cardLayout.getLayoutParams();
        // Width and height are rounded to whole pixels, so 517.5 px becomes 518.
        params.width = Math.round(width);
        params.height = Math.round(height);
        cardLayout.setLayoutParams(params);

        View logo;
        int logoResourceId = R.drawable.visa_white_logo;
        int logoWidth = 0;
        int logoHeight = 0;
        int backgroundResourceId = R.drawable.visa_card_background;

        // sets the card color and logo
        if (enrolledCard.loyaltyProgramId == 8) { // Visa
            logoWidth = FrameConfigurator.dpToPx(30, context);
            logoHeight = FrameConfigurator.dpToPx(10, context);
        } else if (enrolledCard.loyaltyProgramId == 10) { // Mastercard
            if (visaOnly) {
                // visaOnly -> remove color
                int disabledColor = context.getResources().getColor(R.color.gray_3_of_7);
                ((TextView) cardLayout.findViewById(R.id.card_number)).setTextColor(disabledColor);
                ((TextView) cardLayout.findViewById(R.id.card_number_subtext)).setTextColor(disabledColor);
                backgroundResourceId = R.drawable.mastercard_card_background_k4p;
                logoResourceId = R.drawable.mastercard_gray;
            } else {
                backgroundResourceId = R.drawable.mastercard_card_background;
                logoResourceId = R.drawable.mastercard;
            }
            logoWidth = FrameConfigurator.dpToPx(25, context);
            logoHeight = FrameConfigurator.dpToPx(15, context);
        } else if (enrolledCard.loyaltyProgramId == ENROLL_PLACEHOLDER_PROGRAM_ID) {
            // the placeholder keeps the Visa background
        } else {
            // invalid card program id. hide the card
            cardLayout.setVisibility(View.GONE);
            return;
        }

        ((RelativeLayout) cardLayout.findViewById(R.id.card_container)).setBackgroundResource(backgroundResourceId);
        logo = cardLayout.findViewById(R.id.loyalty_program_logo);
        // The placeholder is never added to cardViews, so it cannot be selected or counted in
        // unlinks; its click goes to the loyalty prompt instead.
        if (enrolledCard.loyaltyProgramId == ENROLL_PLACEHOLDER_PROGRAM_ID) {
            // show plus logo, switch text. do not bind
            logo.setVisibility(View.GONE);
            cardLayout.findViewById(R.id.enroll_new_card).setVisibility(View.VISIBLE);
            cardLayout.findViewById(R.id.card_number).setVisibility(View.INVISIBLE);
            ((TextView) cardLayout.findViewById(R.id.card_number_subtext)).setText(R.string.bc_rules_screen_card_heading_link_visa_card);

            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    onLinkVisaClicked(clickedView);
                }
            });

            // Recorded so toggleEditMode can gray out and disable it while editing.
            enrollNewCardView = cardLayout;
        } else {
            logo.setBackgroundResource(logoResourceId);
            ViewGroup.LayoutParams logoParams = logo.getLayoutParams();
            logoParams.width = logoWidth;
            logoParams.height = logoHeight;
            logo.setLayoutParams(logoParams);

            ((TextView) cardLayout.findViewById(R.id.card_number)).setText(enrolledCard.panLastFourString);

            // listeners
            cardViews.add(cardLayout);
            // The tag is what unlinkSelectedCards and toggleEditMode read back. Each real card
            // starts unclickable until edit mode is entered.
            cardLayout.setTag(enrolledCard);
            cardLayout.setOnClickListener(new CardClickListener(this));
            cardLayout.setClickable(false);
        }
    }

    /**
     * Rebuilds the grid from scratch and always ends in viewing mode. A null or empty list hides
     * the whole section and skips the view lookups, so the action button fields keep whatever an
     * earlier bind set.
     */
    public void bindEnrolledCards(List<BuyAndCollectEnrolledCard> cards) {
        LinearLayout cardsLayout = (LinearLayout) linkedCardsView.findViewById(R.id.linked_cards);
        cardsLayout.removeAllViews();

        if (cards == null || cards.isEmpty()) {
            linkedCardsView.setVisibility(View.GONE);
            return;
        }

        linkedCardsView.setVisibility(View.VISIBLE);
        actionButtonView = (RelativeLayout) linkedCardsView.findViewById(R.id.action_button_view);
        actionButton = (SKButton) actionButtonView.findViewById(R.id.action_button);
        lockAndPromptView = actionButtonView.findViewById(R.id.lock_and_prompt);
        manageCardsButton = (SKTextView) linkedCardsView.findViewById(R.id.manage_cards_button);

        // Cleared so that views from an earlier bind are not counted in selections or unlink
        // totals.
        cardViews.clear();
        int cardGap = FrameConfigurator.dpToPx(CARD_GAP_DP, context);
        int screenWidth = FrameConfigurator.getScreenWidth(context);

        // Two cards and three gaps fill the screen width. With a 1080 px screen, a 45 px gap and a
        // 459 px design width, baseWidth is (1080 - 135) / 2 = 472.5 and scale is about 1.029. The
        // card height is then 315 px times 1.029, about 324.3.
        float baseWidth = ((float) screenWidth - 3 * cardGap) / 2;
        float designWidth = FrameConfigurator.dpToPx(CARD_WIDTH_DP, context);
        float scale = baseWidth / designWidth;

        float cardWidth = baseWidth;
        float cardHeight = FrameConfigurator.dpToPx(CARD_HEIGHT_DP, context) * scale;
        // The sizes passed to bindCardView include one gap each, for example 472.5 + 45 = 517.5
        // wide and about 369.3 tall.
        float totalWidth = cardWidth + cardGap;
        float totalHeight = cardHeight + cardGap;

        boolean hasValidVisaCard = false;

        // look for an enrolled Visa card
        if (visaOnly) {
            // Only the Visa program id counts. Without one, a placeholder card is inserted at
            // index 0 of the caller's list, so it becomes the first, left-hand card; the list
            // passed in must therefore support add.
            for (BuyAndCollectEnrolledCard card : cards) {
                if (card.loyaltyProgramId == 8) {
                    hasValidVisaCard = true;
                    break;
                }
            }

            // for the visa-only, we create a fake view for the first list element
            // if no Visa card is enrolled
            if (!hasValidVisaCard) {
                BuyAndCollectEnrolledCard enrolledCard = new BuyAndCollectEnrolledCard();
                enrolledCard.loyaltyProgramId = ENROLL_PLACEHOLDER_PROGRAM_ID;
                cards.add(0, enrolledCard);
            }
        }

        // we create a row linearlayout, then bind two cards per row
        for (int i = 0; i < cards.size(); i += 2) {

            // Each row holds two cards. With 3 cards, rows are made for indices 0 and 2, and the
            // second row's right card is hidden.
            View row = LayoutInflater.from(context).inflate(R.layout.enrolled_card_row, null);
            cardsLayout.addView(row);
            ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
            rowParams.setMargins(cardGap, 0, 0, 0);

            RelativeLayout leftCard = (RelativeLayout) row.findViewById(R.id.left_card);
            BuyAndCollectEnrolledCard enrolledCard = cards.get(i);
            bindCardView(enrolledCard, leftCard, totalWidth, totalHeight);

            RelativeLayout rightCard = (RelativeLayout) row.findViewById(R.id.right_card);
            if (i + 1 < cards.size()) {
                enrolledCard = cards.get(i + 1);
                bindCardView(enrolledCard, rightCard, totalWidth, totalHeight);
            } else {
                rightCard.setVisibility(View.GONE);
            }
        }

        // always view-only mode at start
        manageCardsButton.setText(context.getString(R.string.bnc_enrollment_edit_cards_button).toUpperCase(Locale.getDefault()));
        // The text is reset to the edit label, which toggleEditMode reads as viewing mode.
        manageCardsButton.setOnClickListener(new ManageButtonListener(this));
        linkedCardsView.findViewById(R.id.enrolled_cards_descriptors).setVisibility(View.VISIBLE);
        linkedCardsView.findViewById(R.id.unlinking_cards_descriptor).setVisibility(View.INVISIBLE);

        // fixup the subtext height from a previous unlink operation, if needed
        if (descriptorsHeight != 0) {
            // Sets the height directly, undoing any resize left by earlier edit-mode animations
            // without animating.
            View subtext = linkedCardsView.findViewById(R.id.card_subtext);
            subtext.getLayoutParams().height = descriptorsHeight;
        }
        // restore action button height
        actionButtonView.getLayoutParams().height = FrameConfigurator.dpToPxForView(85, actionButtonView);
        // update the button title
        showLinkAnotherCardButton();
    }

    /**
     * Puts the action button into viewing mode: full opacity, enabled, the link-another-card
     * label, a repeatable logging binding, and a click that asks the host to enroll a new card.
     */
    public final void showLinkAnotherCardButton() {
        ((TextView) actionButtonView.findViewById(R.id.button_prompt)).setText(context.getString(R.string.bc_rules_screen_button_lock_text_link_card));
        actionButton.setAlpha(1.0f);
        actionButton.setEnabled(true);
        actionButton.setButtonText(R.string.bnc_enrollment_button_link_another_card);
        EventData event = new EventData(15, 4);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        params.repeatable = true;
        actionButton.bindElement(event, eventLogger, params);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onEnrollNewCardClicked(clickedView);
            }
        });

        // The lock prompt is faded back in only if edit mode hid it. It is made VISIBLE so the
        // fade, which starts one duration late, can run.
        if (lockAndPromptView.getVisibility() == View.GONE) {
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setStartOffset(ANIMATION_DURATION_MS);
            fadeInAnimation.setDuration(ANIMATION_DURATION_MS);
            fadeInAnimation.setAnimationListener(new AnimationEndListener(lockAndPromptView) {
                @Override
                public void onAnimationEnded(Animation animation) {
                    lockAndPromptView.setVisibility(View.VISIBLE);
                }
            });
            lockAndPromptView.setVisibility(View.VISIBLE);
            lockAndPromptView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Puts the action button into edit mode. updateUnlinkButton sets its state from the current
     * selections, a different logging event is bound, and clicks open the confirm dialog. The lock
     * prompt fades out and is then set to GONE, which showLinkAnotherCardButton checks before
     * fading it back in.
     */
    public final void showEditModeButtons() {
        updateUnlinkButton();
        EventData event = new EventData(172, 4);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        params.repeatable = true;
        actionButton.bindElement(event, eventLogger, params);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                onUnlinkClicked(clickedView);
            }
        });

        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(ANIMATION_DURATION_MS);
        fadeOutAnimation.setAnimationListener(new AnimationEndListener(lockAndPromptView) {
            @Override
            public void onAnimationEnded(Animation animation) {
                lockAndPromptView.setVisibility(View.GONE);
            }
        });

        lockAndPromptView.startAnimation(fadeOutAnimation);
    }

    /**
     * Fills the shared dialog with an icon, title, subtext and one or two buttons, and makes it
     * cancelable again; if no dialog exists it does nothing. A null negativeButtonString hides the
     * second button and its spacer and removes that button's listener.
     */
    public final void showDialog(int iconResourceId, String titleString, String subtextString, String positiveButtonString, String negativeButtonString,
            android.view.View.OnClickListener positiveCallback, android.view.View.OnClickListener negativeCallback) {
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.findViewById(R.id.dialog_content).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.loading).setVisibility(View.GONE);
            dialog.findViewById(R.id.icon).setBackgroundResource(iconResourceId);
            ((TextView) dialog.findViewById(R.id.title_text)).setText(titleString);
            ((TextView) dialog.findViewById(R.id.subtext)).setText(subtextString);
            SKButton positiveButton = (SKButton) dialog.findViewById(R.id.positive_button);
            positiveButton.setButtonText(positiveButtonString);
            positiveButton.setOnClickListener(positiveCallback);

            SKButton negativeButton = (SKButton) dialog.findViewById(R.id.negative_button);
            if (negativeButtonString != null) {
                dialog.findViewById(R.id.button_margin).setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setButtonText(negativeButtonString);
                negativeButton.setOnClickListener(negativeCallback);
            } else {
                dialog.findViewById(R.id.button_margin).setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                negativeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Cancels a delete request that is still in flight. After a response the field is null, so
     * this does nothing.
     */
    public void cancelDeleteRequest() {
        if (deleteCardRequest != null) {
            RetrofitUtils.cancelCallsFor(deleteCardRequest);
        }
    }

    /**
     * Second half of fadeTextChange: swaps in the new text at the end of the fade-out, fades back
     * in over 300 ms, and only then makes the view clickable again.
     */
    public static class TextFadeListener extends AnimationEndListener {
        public TextView textView;
        public String resultingText;

        public TextFadeListener(TextView textView, String resultingText) {
            super(textView);
            this.textView = textView;
            this.resultingText = resultingText;
        }

        @Override
        public void onAnimationEnded(Animation animation) {
            textView.setText(resultingText);

            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(ANIMATION_DURATION_MS);
            fadeInAnimation.setAnimationListener(new AnimationEndListener(textView) {
                @Override
                public void onAnimationEnded(Animation animation) {
                    textView.setClickable(true);
                }
            });
            textView.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Holds the controller weakly so the manage button's listener does not keep it alive; if the
     * controller is gone, the tap does nothing.
     */
    public static class ManageButtonListener implements View.OnClickListener {
        public WeakReference<LinkedCardsViewController> cardsViewRef;

        public ManageButtonListener(LinkedCardsViewController cardsView) {
            cardsViewRef = new WeakReference<LinkedCardsViewController>(cardsView);
        }

        @Override
        public void onClick(View clickedView) {
            LinkedCardsViewController cardsView = cardsViewRef.get();
            if (cardsView != null) {
                cardsView.toggleEditModeAction();
            }
        }
    }

    /**
     * Uses the same weak-reference pattern for each card's selection tap.
     */
    public static class CardClickListener implements View.OnClickListener {
        public WeakReference<LinkedCardsViewController> linkedCardsRef;

        public CardClickListener(LinkedCardsViewController cardsView) {
            linkedCardsRef = new WeakReference<LinkedCardsViewController>(cardsView);
        }

        @Override
        public void onClick(View clickedView) {
            LinkedCardsViewController cardsView = linkedCardsRef.get();
            if (cardsView != null) {
                cardsView.toggleCardSelection(clickedView);
            }
        }
    }

    /**
     * Drives crossFadeViews: the incoming view is hidden when the fade-out starts. When the
     * fade-out ends, the outgoing view becomes INVISIBLE, the incoming view becomes VISIBLE, and
     * the incoming view fades in over 300 ms.
     */
    public static class FadeSwapListener implements Animation.AnimationListener {

        public View fadeOutView;
        public View fadeInView;

        public FadeSwapListener(View fadeOutView, View fadeInView) {
            this.fadeOutView = fadeOutView;
            this.fadeInView = fadeInView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // INVISIBLE rather than GONE keeps both descriptor views' space in the layout.
            fadeOutView.setVisibility(View.INVISIBLE);
            fadeInView.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            // always fade in the resulting view
            fadeInAnimation.setDuration(ANIMATION_DURATION_MS);
            fadeInView.startAnimation(fadeInAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            fadeInView.setVisibility(View.INVISIBLE);
        }
    }
}
