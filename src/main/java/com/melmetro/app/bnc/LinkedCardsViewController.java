/*
 * Builds and drives a panel of linked cards. configureEnrolledCards lays the cards out two per
 * row, and the manage button toggles an editing mode in which each card shows a check mark and the
 * action button switches from linking another card to unlinking the selected ones. The mode is
 * tracked only by the manage button's text, and each switch resizes the descriptor and button
 * areas and cross-fades their texts over staggered 300 ms animations. Unlinking runs in one
 * dialog: the controller sends a single delete request through the APIManager, and
 * completedResponse then shows a success, retry or error state in that same dialog and posts
 * BUY_AND_COLLECT_UNENROLL_SUCCESS unless the request failed or every returned status was a
 * failure.
 */
package com.melmetro.app.bnc;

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
import com.melmetro.app.animation.AnimationEndListener;
import com.melmetro.app.animation.VerticalResizeAnimation;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.IBuyAndCollectLoyaltyProgramDialogCallback;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectCardToBeDeleted;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardRequest;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardResponse;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectDeleteCardStatus;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;

public class LinkedCardsViewController implements IAPICallback {
	/**
	 * Receives the tap on the link-another-card action button when the panel is not in editing
	 * mode.
	 */
	public interface ILinkedCardsViewCallback {
		public void onLinkAnotherCardClicked();
	}
	
	/**
	 * Base card size in dip, before pixelDimension. Only the ratio of height to width is kept,
	 * because configureEnrolledCards rescales the width to fit two cards across the screen.
	 */
	private static final int ENROLLED_CARD_1X_WIDTH = 153;
	private static final int ENROLLED_CARD_1X_HEIGHT = 105;
	private static final int GENERIC_PADDING_DIP = 15;
	/**
	 * The two heights of actionButtonView in dip: the full height includes the lock-and-prompt
	 * row, and the button-only height is used while editing, when that row is faded out.
	 */
	private static final int ACTION_BUTTON_VIEW_FULL_HEIGHT = 85;
	private static final int ACTION_BUTTON_VIEW_BUTTON_ONLY_HEIGHT = 62;
	
	/**
	 * Sentinel loyalty program id for the placeholder add-card tile. No enrolled card can carry
	 * it, so configureEnrolledCard can tell the placeholder apart from real cards.
	 */
	private static final int LOYALTY_PROGRAM_ID_ADD = Integer.MIN_VALUE;
	
	/**
	 * Shared by every fade and resize here. Second-stage animations use it as their start offset,
	 * so they begin only once the first stage ends.
	 */
	public static final int DEFAULT_ANIMATION_DURATION = 300;
	
	/**
	 * Event name posted through NotificationCenter after a delete request in which not every
	 * status failed.
	 */
	public static final String BUY_AND_COLLECT_UNENROLL_SUCCESS = "BUY_AND_COLLECT_UNENROLL_SUCCESS";
	
	/**
	 * Both callbacks are held weakly, so every use first calls get() and skips the call when the
	 * referent has been collected.
	 */
	private WeakReference<IBuyAndCollectLoyaltyProgramDialogCallback> loyaltyProgramDialogCallbackRef;
	private WeakReference<ILinkedCardsViewCallback> cardsViewCallbackRef;
	
	/**
	 * Only the views of supported, real cards (program ids 8 and 10), each tagged with its
	 * BuyAndCollectEnrolledCard. The placeholder and hidden unsupported cards are never added, so
	 * selection counting and unlinking see only deletable cards.
	 */
	private ArrayList<View> enrolledCardViews;
	
	private Context context;
	private UserEventLogger eventLogger;
	private RelativeLayout linkedCardsView;
	private RelativeLayout actionButtonView;
	private SKButton actionButton;
	private SKTextView manageCardsButton;
	private ScrollView containingScrollView;
	private APIManager apiManager;
	private UserAccount userAccount;
	private NotificationCenter notificationCenter;
	
	/**
	 * Non-null from showUnlinkIndividualCardsDialog until cancelUnlinkDialog or an empty unlink
	 * clears it. The error and success states reuse this dialog instead of creating a new one.
	 */
	private Dialog unlinkIndividualCardsDialog;
	
	private View lockAndPromptView;
	
	/**
	 * Height of the descriptor area captured by shrinkLinkedCardsWidget. It stays 0 until the
	 * first edit, which is why configureEnrolledCards restores it only when it is non-zero.
	 */
	private int enrolledCardsDescriptorHeight;
	
	/**
	 * The placeholder tile, if one was built. toggleCardEditing greys it out and blocks it while
	 * editing.
	 */
	private View addVisaCardView;
	
	private boolean isVisaOnly;
	
	/**
	 * Non-null only while a delete request is in flight. handleDeleteCardsResponse clears it, and
	 * destroy cancels it if it is still pending.
	 */
	private BuyAndCollectDeleteCardRequest deleteCardsRequest;
	
	/**
	 * Stores the collaborators but touches no views. The child views are looked up on each
	 * configureEnrolledCards call, so that call must come before any of the editing methods run.
	 */
	public LinkedCardsViewController(
			IBuyAndCollectLoyaltyProgramDialogCallback loyaltyProgramDialogCallback,
			ILinkedCardsViewCallback callback,
			Context context,
			UserEventLogger eventLogger,
			RelativeLayout linkedCardsView,
			APIManager apiManager,
			UserAccount userAccount,
			NotificationCenter notificationCenter) {
		this.loyaltyProgramDialogCallbackRef = 
			new WeakReference<IBuyAndCollectLoyaltyProgramDialogCallback>(
					loyaltyProgramDialogCallback);
		this.cardsViewCallbackRef =
				new WeakReference<ILinkedCardsViewCallback>(callback);
		this.context = context;
		this.eventLogger = eventLogger;
		this.linkedCardsView = linkedCardsView;
		this.apiManager = apiManager;
		this.userAccount = userAccount;
		this.notificationCenter = notificationCenter;
		
		enrolledCardViews = new ArrayList<View>();
	}
	
	public void destroy() {
		// Cancels only an unfinished delete request, so this controller receives no callback after
		// teardown. No other state is released.
		if (null != deleteCardsRequest) {
			apiManager.cancel(deleteCardsRequest, this);
		}
	}
	
	/**
	 * Optional. When it is left null, scrollUpScrollView does nothing after the panel shrinks.
	 */
	public void setContainingScrollView(ScrollView containingScrollView) {
		this.containingScrollView = containingScrollView;
	}
	
	/**
	 * Must be set before configureEnrolledCards. It controls whether the add-card placeholder is
	 * inserted and how cards with program id 10 are coloured.
	 */
	public void setIsVisaOnly(boolean isVisaOnly) {
		this.isVisaOnly = isVisaOnly;
	}
	
	public void configureEnrolledCards(ArrayList<BuyAndCollectEnrolledCard> enrolledCards) {
		LinearLayout linkedCardsList = (LinearLayout) linkedCardsView.findViewById(
				R.id.linked_cards);
		// Old rows are removed first so that repeated calls rebuild the list rather than append to
		// it. A null or empty list hides the whole panel and leaves the child view fields as they
		// were.
		linkedCardsList.removeAllViews();
		if (null == enrolledCards || enrolledCards.isEmpty()) {
			linkedCardsView.setVisibility(View.GONE);
			return;
		}
		linkedCardsView.setVisibility(View.VISIBLE);
		actionButtonView = (RelativeLayout) linkedCardsView.findViewById(R.id.action_button_view);
		actionButton = (SKButton) actionButtonView.findViewById(
				R.id.action_button);
		lockAndPromptView = actionButtonView.findViewById(R.id.lock_and_prompt);
		manageCardsButton = (SKTextView) linkedCardsView.findViewById(R.id.manage_cards_button);
		// enrolledCardViews is refilled by configureEnrolledCard, so it must be cleared here,
		// together with the rows, to match the views now on screen.
		enrolledCardViews.clear();
		int genericPaddingPx = FrameConfigurator.pixelDimension(
				GENERIC_PADDING_DIP, context);
		float screenWidthPx = (float) FrameConfigurator.maxScreenWidth(context);
		// Two cards share the width, with three paddings around them. Example: if the screen is
		// 1080 px and the padding converts to 45 px, each card is (1080 - 135) / 2 = 472.5 px
		// wide. If 153 dip converts to 459 px, the factor is about 1.029, and a 315 px base height
		// becomes about 324.3 px.
		float cardWidthPx =
			(screenWidthPx - ((float) genericPaddingPx * 3.f)) / 2.f;
		float widthScalingFactor = cardWidthPx / 
			(float) FrameConfigurator.pixelDimension(ENROLLED_CARD_1X_WIDTH,
					context);
		float cardHeightPx = (float) FrameConfigurator.pixelDimension(
				ENROLLED_CARD_1X_HEIGHT, context) * widthScalingFactor;
		// One padding is added to each size after scaling, so the example card lays out at 517.5
		// by 369.3 px, which configureEnrolledCard rounds to 518 by 369.
		cardWidthPx += (float) genericPaddingPx;
		cardHeightPx += (float) genericPaddingPx;
		boolean visaCardAlreadyEnrolled = false;
		int i = 0;
		// The loop stops at the first card with program id 8. The flag decides whether the
		// add-card placeholder is needed in isVisaOnly mode.
		for (i = 0; i < enrolledCards.size(); i++) {
			// 8 is the Visa loyalty program
			if (enrolledCards.get(i).loyaltyProgramId.intValue() == 8) {
				visaCardAlreadyEnrolled = true;
				break;
			}
		}
		if (isVisaOnly && !visaCardAlreadyEnrolled) {
			BuyAndCollectEnrolledCard addButton =
				new BuyAndCollectEnrolledCard();
			addButton.loyaltyProgramId = LOYALTY_PROGRAM_ID_ADD;
			// The placeholder is inserted at index 0 of the list that was passed in, so it takes
			// the first slot and the caller's list keeps it afterwards.
			enrolledCards.add(0, addButton);
		}
		// Cards are placed in pairs: index i fills the left slot and i + 1 the right one. Example:
		// three cards give rows for indexes 0 and 1, and for 2, with the right slot of the last
		// row hidden.
		for (i = 0; i < enrolledCards.size(); i+= 2) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View enrolledCardRow = inflater.inflate(
					R.layout.enrolled_card_row, null);
			linkedCardsList.addView(enrolledCardRow);
			
			// The inflated row is attached to linkedCardsList first, so it has layout params from
			// that parent that can be cast to MarginLayoutParams and given a left margin.
			ViewGroup.MarginLayoutParams marginLayoutParams = 
				(ViewGroup.MarginLayoutParams) enrolledCardRow.getLayoutParams();
			marginLayoutParams.setMargins(
					genericPaddingPx, 0, 0, 0);
			
			RelativeLayout leftCard =
				(RelativeLayout) enrolledCardRow.findViewById(R.id.left_card);
			configureEnrolledCard(enrolledCards.get(i),
					leftCard, cardWidthPx, cardHeightPx);
			
			RelativeLayout rightCard =
				(RelativeLayout) enrolledCardRow.findViewById(R.id.right_card);
			if (i + 1 < enrolledCards.size()) {
				configureEnrolledCard(
						enrolledCards.get(i + 1),
						rightCard, cardWidthPx, cardHeightPx);
			} else {
				rightCard.setVisibility(View.GONE);
			}
		}
		
		// The label is upper-cased because toggleCardEditing and cancelUnlinkDialog compare the
		// button text with the upper-cased cancel string to find out which mode is active.
		manageCardsButton.setText(
				context.getString(R.string.bnc_enrollment_edit_cards_button).toUpperCase());
		manageCardsButton.setOnClickListener(
				new EditLinkedCardsButtonClick(this));
		
		// Resets the panel to the non-editing look: enrolled descriptors shown, unlinking
		// descriptor hidden, and the descriptor area and action button restored to the sizes they
		// had before any earlier edit.
		linkedCardsView.findViewById(R.id.enrolled_cards_descriptors)
			.setVisibility(View.VISIBLE);
		linkedCardsView.findViewById(R.id.unlinking_cards_descriptor).
			setVisibility(View.INVISIBLE);
		if (enrolledCardsDescriptorHeight != 0) {
			linkedCardsView.findViewById(R.id.card_subtext)
				.getLayoutParams().height = enrolledCardsDescriptorHeight;
		}
		actionButtonView.getLayoutParams().height = FrameConfigurator.pixelDimension(
				ACTION_BUTTON_VIEW_FULL_HEIGHT, actionButtonView);
		configureLinkAnotherCardButton();
	}
	
	/**
	 * Sizes one card slot and styles it by loyalty program id. Program ids 8 and 10 become
	 * selectable real cards, the sentinel becomes the add-card tile, and any other id hides the
	 * slot and returns early, so that card is never added to enrolledCardViews.
	 */
	private void configureEnrolledCard(
			BuyAndCollectEnrolledCard card,
			RelativeLayout cardLayout,
			float widthPx,
			float heightPx) {
		ViewGroup.LayoutParams cardLayoutParams = cardLayout.getLayoutParams();
		cardLayoutParams.width = Math.round(widthPx);
		cardLayoutParams.height = Math.round(heightPx);
		cardLayout.setLayoutParams(cardLayoutParams);
		
		// Defaults to the id-8 background and logo. Only the logo size is set in the id-8 branch,
		// and only the id-10 branch replaces the resources.
		int backgroundRes = R.drawable.visa_card_background;
		int loyaltyProgramLogoRes = R.drawable.visa_white_logo;
		int loyaltyProgramLogoWidth = 0;
		int loyaltyProgramLogoHeight = 0;
		if (card.loyaltyProgramId.intValue() == 8) {
			// Visa
			loyaltyProgramLogoWidth =
				FrameConfigurator.pixelDimension(30, context);
			loyaltyProgramLogoHeight =
				FrameConfigurator.pixelDimension(10, context);
		} else if (card.loyaltyProgramId.intValue() == 10) {
			// Mastercard
			if (isVisaOnly) {
				// In isVisaOnly mode, id-10 cards start in their greyed style. toggleCardEditing
				// switches them to full colour while editing and back to grey afterwards.
				backgroundRes = R.drawable.mastercard_card_background_k4p;
				loyaltyProgramLogoRes = R.drawable.mastercard_gray;
				int fontColor =
					context.getResources().getColor(R.color.gray_181_186_195);
				((TextView) cardLayout.findViewById(R.id.card_number))
					.setTextColor(fontColor);
				((TextView) cardLayout.findViewById(R.id.card_number_subtext))
					.setTextColor(fontColor);
			} else {
				backgroundRes = R.drawable.mastercard_card_background;
				loyaltyProgramLogoRes = R.drawable.mastercard;
			}
			loyaltyProgramLogoWidth =
				FrameConfigurator.pixelDimension(25, context);
			loyaltyProgramLogoHeight =
				FrameConfigurator.pixelDimension(15, context);
		} else if (card.loyaltyProgramId.intValue() == LOYALTY_PROGRAM_ID_ADD) {
			// will configure below
		} else {
			cardLayout.setVisibility(View.GONE); // unsupported loyalty program id
			return;
		}
		
		RelativeLayout cardBackground = (RelativeLayout) cardLayout.findViewById(
				R.id.card_container);
		cardBackground.setBackgroundResource(backgroundRes);
		
		View logoView = cardLayout.findViewById(R.id.loyalty_program_logo);
		// The placeholder keeps the default background but hides its logo and number. A tap passes
		// 1 to the dialog callback, and the view is kept in addVisaCardView so editing mode can
		// disable it.
		if (card.loyaltyProgramId.intValue() == LOYALTY_PROGRAM_ID_ADD) {
			logoView.setVisibility(View.GONE); // no logo for the add card view
			cardLayout.findViewById(R.id.enroll_new_card).setVisibility(View.VISIBLE);
			cardLayout.findViewById(R.id.card_number).setVisibility(View.INVISIBLE);
			((TextView) cardLayout.findViewById(R.id.card_number_subtext)).setText(
					R.string.bc_rules_screen_card_heading_link_visa_card);
			cardLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IBuyAndCollectLoyaltyProgramDialogCallback loyaltyProgramButtonTappedCallback =
						loyaltyProgramDialogCallbackRef.get();
					if (null != loyaltyProgramButtonTappedCallback) {
						loyaltyProgramButtonTappedCallback.buttonTapped(1);
					}
				}
			});
			addVisaCardView = cardLayout;
		} else{
			logoView.setBackgroundResource(loyaltyProgramLogoRes);
			ViewGroup.LayoutParams loyaltyProgramLogoLayoutParams = logoView.getLayoutParams();
			loyaltyProgramLogoLayoutParams.width = loyaltyProgramLogoWidth;
			loyaltyProgramLogoLayoutParams.height = loyaltyProgramLogoHeight;
			logoView.setLayoutParams(loyaltyProgramLogoLayoutParams);
			
			((TextView) cardLayout.findViewById(R.id.card_number)).setText(
					card.panLastFourString);
			
			// Each real card is tagged with its data so later steps can read its ids. It stays
			// non-clickable until editing mode, so its check-mark listener fires only while
			// editing.
			enrolledCardViews.add(cardLayout);
			cardLayout.setTag(card);
			cardLayout.setOnClickListener(new UnEnrollCardClickListener(this));
			cardLayout.setClickable(false);
		}
	}
	
	/**
	 * Puts the action button into its link-another-card state: a new label, click logging and a
	 * listener that forwards to the weakly held callback. It also brings the lock-and-prompt row
	 * back if editing had hidden it.
	 */
	private void configureLinkAnotherCardButton() {
		TextView buttonPrompt = 
			(TextView) actionButtonView.findViewById(R.id.button_prompt);
		buttonPrompt.setText(
				context.getString(R.string.bc_rules_screen_button_lock_text_link_card));
		actionButton.setEnabled(true);
		actionButton.setButtonText(R.string.bnc_enrollment_button_link_another_card);
		
		SKAPI.ClientLogRecord clickRecord =
			new SKAPI.ClientLogRecord();
		clickRecord.action = 4;
		clickRecord.element = 15;
		IUserEventView.OptionalSetupParams clickParams = 
			new IUserEventView.OptionalSetupParams();
		clickParams.suppressImpressions = true;
		actionButton.setupEventLog(clickRecord, eventLogger, clickParams);
		actionButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != cardsViewCallbackRef.get()) {
							cardsViewCallbackRef.get().onLinkAnotherCardClicked();
						}
					}
				});
		
		// The row is GONE only after configureUnlinkCardsButton's fade-out has finished. The
		// fade-in waits one duration, so it starts after the button has grown back to full height.
		// The view is made VISIBLE first so the alpha animation has something to draw.
		if (lockAndPromptView.getVisibility() == View.GONE) {
			Animation fadeIn = new AlphaAnimation(0.f, 1.f);
			fadeIn.setStartOffset(DEFAULT_ANIMATION_DURATION);
			fadeIn.setDuration(DEFAULT_ANIMATION_DURATION);
			fadeIn.setAnimationListener(new AnimationEndListener(lockAndPromptView) {
				@Override
				public void onAnimationEnded(Animation animation) {
					lockAndPromptView.setVisibility(View.VISIBLE);
				}
			});
			lockAndPromptView.setVisibility(View.VISIBLE);
			lockAndPromptView.startAnimation(fadeIn);
		}
	}
	
	/**
	 * Holds the controller weakly, like the other listeners here, so a card view does not keep the
	 * controller alive. The tap is dropped once the controller has been collected.
	 */
	private static class UnEnrollCardClickListener implements View.OnClickListener {
		private WeakReference<LinkedCardsViewController> linkedCardsViewControllerRef;
		public UnEnrollCardClickListener(LinkedCardsViewController linkedCardsViewController) {
			linkedCardsViewControllerRef =
				new WeakReference<LinkedCardsViewController>(linkedCardsViewController);
		}
		@Override
		public void onClick(View v) {
			LinkedCardsViewController linkedCardsViewController =
				linkedCardsViewControllerRef.get();
			if (null != linkedCardsViewController) {
				linkedCardsViewController.toggleCard(v);
			}
		}
	}
	
	private static class EditLinkedCardsButtonClick implements View.OnClickListener {
		private WeakReference<LinkedCardsViewController> cardsViewControllerRef;
		public EditLinkedCardsButtonClick(LinkedCardsViewController cardsViewController) {
			cardsViewControllerRef = new WeakReference<LinkedCardsViewController>(cardsViewController);
		}
		
		@Override
		public void onClick(View v) {
			if (null != cardsViewControllerRef.get()) {
				cardsViewControllerRef.get().handleEditCardsClick();
			}
		}
	}
	
	private void handleEditCardsClick() {
		toggleCardEditing();
	}

	/**
	 * Switches between normal and editing mode. The current mode is read from the manage button's
	 * label. The label itself changes only when its fade-out ends, but
	 * animateManageCardsButtonTextChange makes the button unclickable until the fade-in completes,
	 * so a second tap cannot arrive while the old label is still showing.
	 */
	private void toggleCardEditing() {
		View enrolledCardsDescriptors = linkedCardsView.findViewById(
				R.id.enrolled_cards_descriptors);
		TextView unlinkingCardsDescriptor = (TextView) linkedCardsView.findViewById(
				R.id.unlinking_cards_descriptor);
		int fontColorWhite = context.getResources().getColor(R.color.white);
		int fontColorGray = context.getResources().getColor(R.color.gray_181_186_195);
		if (manageCardsButton.getText().equals(
				context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase())) {
			// currently editing; switch back to the non-editing state
			animateManageCardsButtonTextChange(
					manageCardsButton, 
					context.getString(R.string.bnc_enrollment_edit_cards_button).toUpperCase());
			// Leaving edit mode clears every selection and hides the check marks. In isVisaOnly
			// mode it puts id-10 cards back in grey and makes the placeholder clickable and full
			// colour again.
			for (View cardLayout : enrolledCardViews) {
				cardLayout.setClickable(false);
				cardLayout.findViewById(R.id.check_mark).setSelected(false);
				cardLayout.findViewById(R.id.check_mark).setVisibility(View.GONE);
				
				if (isVisaOnly) {
					BuyAndCollectEnrolledCard card =
						(BuyAndCollectEnrolledCard) cardLayout.getTag();
					if (null != card) {
						if (card.loyaltyProgramId.intValue() == 10) {
							((TextView) cardLayout.findViewById(R.id.card_number))
								.setTextColor(fontColorGray);
							((TextView) cardLayout.findViewById(R.id.card_number_subtext))
								.setTextColor(fontColorGray);
							cardLayout.findViewById(R.id.card_container)
								.setBackgroundResource(R.drawable.mastercard_card_background_k4p);
							cardLayout.findViewById(R.id.loyalty_program_logo)
								.setBackgroundResource(R.drawable.mastercard_gray);
						}
					}
				}
			}
			if (isVisaOnly && null != addVisaCardView) {
				addVisaCardView.setClickable(true);
				((TextView) addVisaCardView.findViewById(R.id.card_number_subtext))
					.setTextColor(fontColorWhite);
				addVisaCardView.findViewById(R.id.card_container)
					.setBackgroundResource(R.drawable.visa_card_background);
				addVisaCardView.findViewById(R.id.enroll_new_card)
					.setBackgroundResource(R.drawable.bc_linked_card_plus);
			}
			// The panel grows straight away, while the descriptor cross-fade and the prompt
			// fade-in wait their offsets. The link-another-card button state replaces the unlink
			// listener.
			expandLinkedCardsWidget();
			animateCardsDescriptionTextChange(unlinkingCardsDescriptor, enrolledCardsDescriptors);
			configureLinkAnotherCardButton();
		} else {
			// set up cards for deletion
			animateManageCardsButtonTextChange(
					manageCardsButton,
					context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase());
			// Entering edit mode makes each real card clickable with a check mark. In isVisaOnly
			// mode it shows id-10 cards in full colour and greys out and disables the placeholder.
			for (View cardLayout : enrolledCardViews) {
				cardLayout.setClickable(true);
				cardLayout.findViewById(R.id.check_mark).setVisibility(View.VISIBLE); 
				
				if (isVisaOnly) {
					BuyAndCollectEnrolledCard card =
						(BuyAndCollectEnrolledCard) cardLayout.getTag();
					if (null != card) {
						if (card.loyaltyProgramId.intValue() == 10) {
							((TextView) cardLayout.findViewById(R.id.card_number))
								.setTextColor(fontColorWhite);
							((TextView) cardLayout.findViewById(R.id.card_number_subtext))
								.setTextColor(fontColorWhite);
							cardLayout.findViewById(R.id.card_container)
								.setBackgroundResource(R.drawable.mastercard_card_background);
							cardLayout.findViewById(R.id.loyalty_program_logo)
								.setBackgroundResource(R.drawable.mastercard);
						}
					}
				}
			}
			if (isVisaOnly && null != addVisaCardView) {
				addVisaCardView.setClickable(false);
				((TextView) addVisaCardView.findViewById(R.id.card_number_subtext))
					.setTextColor(fontColorGray);
				addVisaCardView.findViewById(R.id.card_container)
					.setBackgroundResource(R.drawable.mastercard_card_background_k4p);
				addVisaCardView.findViewById(R.id.enroll_new_card)
					.setBackgroundResource(R.drawable.bc_linked_card_plus_gray);
			}
			// shrinkLinkedCardsWidget must run before the descriptors cross-fade. It reads the
			// descriptors' heights while both still have their current visibility, and it saves
			// the height that expandLinkedCardsWidget later restores.
			shrinkLinkedCardsWidget();
			animateCardsDescriptionTextChange(enrolledCardsDescriptors, unlinkingCardsDescriptor);
			configureUnlinkCardsButton();
			logEditButtonTapped();
		}
	}
	
	private void shrinkLinkedCardsWidget() {
		// need to be able to reconstruct height and restore descriptors
		enrolledCardsDescriptorHeight = linkedCardsView.findViewById(
				R.id.enrolled_cards_descriptors).getHeight();
		int unlinkingCardsDescriptorHeight = linkedCardsView.findViewById(
				R.id.unlinking_cards_descriptor).getHeight();
		// The button area shrinks to the button-only height, and the descriptor area shrinks to
		// the unlinking descriptor's height. Both wait one duration, so they start after the
		// lock-and-prompt row and the old text have faded out.
		VerticalResizeAnimation buttonAnimation =
			new VerticalResizeAnimation(
					actionButtonView, actionButtonView.getHeight(),
					FrameConfigurator.pixelDimension(
							ACTION_BUTTON_VIEW_BUTTON_ONLY_HEIGHT, actionButtonView));
		buttonAnimation.setStartOffset(DEFAULT_ANIMATION_DURATION);
		buttonAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		// shrink cards layout to given dimensions
		View enrolledCardsDescriptors = 
			linkedCardsView.findViewById(
					R.id.card_subtext);
		VerticalResizeAnimation widgetAnimation =
			new VerticalResizeAnimation(
					enrolledCardsDescriptors, enrolledCardsDescriptors.getHeight(), unlinkingCardsDescriptorHeight);
		widgetAnimation.setStartOffset(DEFAULT_ANIMATION_DURATION);
		widgetAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		// After the shrink, the enclosing scroll view is scrolled so the panel's top edge comes
		// into view, since the content above it may have moved.
		widgetAnimation.setAnimationListener(new AnimationEndListener(enrolledCardsDescriptors) {
			@Override
			public void onAnimationEnded(Animation animation) {
				scrollUpScrollView();
			}
			
		});
		actionButtonView.startAnimation(buttonAnimation);
		enrolledCardsDescriptors.startAnimation(widgetAnimation);
	}
	
	/**
	 * Reverses shrinkLinkedCardsWidget with no start offset, using the saved
	 * enrolledCardsDescriptorHeight. That value is 0 only if no shrink has happened yet, and
	 * toggleCardEditing calls this only when leaving edit mode, after a shrink.
	 */
	private void expandLinkedCardsWidget() {
		VerticalResizeAnimation buttonAnimation =
			new VerticalResizeAnimation(
					actionButtonView, actionButtonView.getHeight(),
					FrameConfigurator.pixelDimension(
							ACTION_BUTTON_VIEW_FULL_HEIGHT, actionButtonView));
		buttonAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		View enrolledCardsDescriptors = 
			linkedCardsView.findViewById(
					R.id.card_subtext);
		VerticalResizeAnimation widgetAnimation =
			new VerticalResizeAnimation(
					enrolledCardsDescriptors, enrolledCardsDescriptors.getHeight(), enrolledCardsDescriptorHeight);
		widgetAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
		actionButtonView.startAnimation(buttonAnimation);
		enrolledCardsDescriptors.startAnimation(widgetAnimation);
	}
	
	/**
	 * Fades the text view out, swaps its text in TextOutListener, then fades it back in. Clicks
	 * stay disabled for the whole 600 ms, which keeps the label-based mode check consistent.
	 */
	private void animateManageCardsButtonTextChange(
			TextView textView, String resultingText) {
		textView.setClickable(false);
		Animation fadeOut = new AlphaAnimation(1.f, 0.f);
		fadeOut.setDuration(DEFAULT_ANIMATION_DURATION);
		fadeOut.setAnimationListener(new TextOutListener(textView, resultingText));
		textView.startAnimation(fadeOut);
	}
	
	private static class TextOutListener extends AnimationEndListener {
		private TextView textView;
		private String resultingText;
		
		public TextOutListener(TextView textView, String resultingText) {
			super(textView);
			this.textView = textView;
			this.resultingText = resultingText;
		}
		
		@Override
		public void onAnimationEnded(Animation animation) {
			textView.setText(resultingText);
			Animation fadeIn = new AlphaAnimation(0.f, 1.f);
			fadeIn.setDuration(DEFAULT_ANIMATION_DURATION);
			fadeIn.setAnimationListener(new AnimationEndListener(textView) {
				@Override
				public void onAnimationEnded(Animation animation) {
					TextOutListener.this.textView.setClickable(true);
				}
			});
			textView.startAnimation(fadeIn);
		}
	};
	
	/**
	 * Cross-fades two views that overlap in the layout. FadeInOutListener hides the incoming view
	 * while the outgoing one fades, then swaps their visibility and fades the incoming view in.
	 */
	private void animateCardsDescriptionTextChange(View fadeOutView, View fadeInView) {
		Animation fadeOut = new AlphaAnimation(1.f, 0.f);
		fadeOut.setDuration(DEFAULT_ANIMATION_DURATION);
		fadeOut.setAnimationListener(new FadeInOutListener(fadeOutView, fadeInView));
		fadeOutView.startAnimation(fadeOut);
	}
	
	private static class FadeInOutListener implements Animation.AnimationListener {
		private View fadeOutView;
		private View fadeInView;
		
		public FadeInOutListener(View fadeOutView, View fadeInView) {
			this.fadeOutView = fadeOutView;
			this.fadeInView = fadeInView;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			fadeOutView.setVisibility(View.INVISIBLE);
			fadeInView.setVisibility(View.VISIBLE);
			Animation fadeIn = new AlphaAnimation(0.f, 1.f);
			fadeIn.setDuration(DEFAULT_ANIMATION_DURATION);
			fadeInView.startAnimation(fadeIn);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {
			fadeInView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Animates scrollY from its current value to the panel's top over one duration, calling
	 * scrollTo on each frame rather than jumping there.
	 */
	private void scrollUpScrollView() {
		if (null != this.containingScrollView) {
			ValueAnimator scrollUpAnimation = ValueAnimator.ofInt(
					this.containingScrollView.getScrollY(), linkedCardsView.getTop());
			scrollUpAnimation.setDuration(DEFAULT_ANIMATION_DURATION);
			scrollUpAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					containingScrollView.scrollTo(
							0, (Integer) animation.getAnimatedValue());
				}
			});
			scrollUpAnimation.start();
		}
	}
	
	private void logEditButtonTapped() {
		SKAPI.ClientLogRecord clickRecord =
			new SKAPI.ClientLogRecord();
		clickRecord.action = 4;
		clickRecord.element = 122;
		eventLogger.detectedEvent(clickRecord);
	}
	
	/**
	 * Puts the action button into its unlink state. The label and enabled state come from the
	 * current selection count, which is 0 on entry because leaving edit mode clears every check
	 * mark. The lock-and-prompt row fades out and ends as GONE, which
	 * configureLinkAnotherCardButton checks later.
	 */
	private void configureUnlinkCardsButton() {
		updateUnlinkCardsButtonState();
		SKAPI.ClientLogRecord clickRecord =
			new SKAPI.ClientLogRecord();
		clickRecord.element = 172;
		clickRecord.action = 4;
		IUserEventView.OptionalSetupParams clickParams =
			new IUserEventView.OptionalSetupParams();
		clickParams.suppressImpressions = true;
		actionButton.setupEventLog(
				clickRecord,
				eventLogger,
				clickParams);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUnlinkIndividualCardsDialog();
			}	
		});
		
		Animation fadeOut = new AlphaAnimation(1.f, 0.f);
		fadeOut.setDuration(DEFAULT_ANIMATION_DURATION);
		fadeOut.setAnimationListener(
				new AnimationEndListener(lockAndPromptView) {
					@Override
					public void onAnimationEnded(Animation animation) {
						lockAndPromptView.setVisibility(View.GONE);
					}
				});
		this.lockAndPromptView.startAnimation(fadeOut);
	}
	
	private void updateUnlinkCardsButtonState() {
		// Counts the selected check marks across enrolledCardViews. With none selected, the label
		// uses quantity 1 and the button is disabled, so the unlink dialog cannot open with an
		// empty selection.
		int numSelected = 0;
		for (View view : enrolledCardViews) {
			View checkMark = view.findViewById(R.id.check_mark);
			if (checkMark.isSelected()) {
				numSelected++;
			}
		}
		if (numSelected > 0) {
			actionButton.setEnabled(true);
			actionButton.setButtonText(
					context.getResources().getQuantityString(
							R.plurals.bnc_enrollment_unlink_individual_cards_button_text,
							numSelected));
		} else {
			actionButton.setButtonText(
					context.getResources().getQuantityString(
							R.plurals.bnc_enrollment_unlink_individual_cards_button_text,
							1));
			actionButton.setEnabled(false);
		}
	}
	
	/**
	 * Flips one card's selection and then updates the button label and enabled state to match the
	 * new count.
	 */
	private void toggleCard(View v) {
		View checkMark = v.findViewById(R.id.check_mark);
		if (checkMark.isSelected()) {
			checkMark.setSelected(false);
		} else {
			checkMark.setSelected(true);
		}
		updateUnlinkCardsButtonState();
	}
	
	private void showUnlinkIndividualCardsDialog() {
		// Creates a new dialog on each unlink tap. Cancelling it with back or an outside touch
		// goes through cancelUnlinkDialog, just like the Cancel button, which also leaves edit
		// mode.
		unlinkIndividualCardsDialog = new Dialog(context, R.style.Theme_Overlay);
		unlinkIndividualCardsDialog.setContentView(R.layout.unlink_individual_cards_dialog);
		unlinkIndividualCardsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUnlinkDialog();
			}
		});
		configureUnlinkIndividualCardsDialog(
				R.drawable.alert,
				context.getString(R.string.bnc_unenroll_popup_confirm_removal_title_text),
				context.getString(R.string.bnc_unenroll_popup_confirm_removal_subtext),
				context.getString(R.string.common_button_cancel),
				context.getString(R.string.bnc_unenroll_popup_unlink_button),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelUnlinkDialog();
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlinkSelectedCards();
					}
				});
		unlinkIndividualCardsDialog.show();
	}
	
	/**
	 * Reuses the open dialog for the error state. The positive slot is Cancel, and the negative
	 * slot is try-again with the retry listener the caller supplied.
	 */
	private void showUnlinkErrorOccurredDialog(View.OnClickListener negativeButtonClickListener) {
		configureUnlinkIndividualCardsDialog(
				R.drawable.unlink_card_error_icon,
				context.getString(R.string.bnc_unenroll_popup_removal_error_title_text),
				context.getString(R.string.bnc_unenroll_popup_removal_error_subtext),
				context.getString(R.string.common_button_cancel),
				context.getString(R.string.common_alert_try_again),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelUnlinkDialog();
					}
				},
				negativeButtonClickListener);
	}
	
	/**
	 * Does nothing if no dialog is open. Otherwise it makes the dialog cancelable again, swaps the
	 * loading view back to the content, and fills it in. A null negativeButtonText hides the
	 * second button and its margin and clears that button's listener.
	 */
	private void configureUnlinkIndividualCardsDialog(
			int iconImage,
			String titleText,
			String subtext,
			String positiveButtonText,
			String negativeButtonText,
			View.OnClickListener positiveButtonClickListener,
			View.OnClickListener negativeButtonClickListener) {
		if (null != unlinkIndividualCardsDialog) {
			unlinkIndividualCardsDialog.setCancelable(true);
			unlinkIndividualCardsDialog.findViewById(R.id.dialog_content).setVisibility(View.VISIBLE);
			unlinkIndividualCardsDialog.findViewById(R.id.loading).setVisibility(View.GONE);
			unlinkIndividualCardsDialog.findViewById(R.id.icon).setBackgroundResource(iconImage);
			((TextView) unlinkIndividualCardsDialog.findViewById(R.id.title_text)).setText(titleText);
			((TextView) unlinkIndividualCardsDialog.findViewById(R.id.subtext)).setText(subtext);
			SKButton positiveButton = (SKButton) unlinkIndividualCardsDialog.findViewById(R.id.positive_button);
			positiveButton.setButtonText(positiveButtonText);
			positiveButton.setOnClickListener(positiveButtonClickListener);
			SKButton negativeButton = (SKButton) unlinkIndividualCardsDialog.findViewById(R.id.negative_button);
			if (null != negativeButtonText) {
				unlinkIndividualCardsDialog.findViewById(R.id.button_margin).setVisibility(View.VISIBLE);
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setButtonText(negativeButtonText);
				negativeButton.setOnClickListener(negativeButtonClickListener);
			} else {
				unlinkIndividualCardsDialog.findViewById(R.id.button_margin).setVisibility(View.GONE);
				negativeButton.setVisibility(View.GONE);
				negativeButton.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Assumes the dialog is open. It dismisses the dialog, drops the field, and leaves editing
	 * mode if the manage button still shows the cancel label.
	 */
	private void cancelUnlinkDialog() {
		unlinkIndividualCardsDialog.dismiss();
		unlinkIndividualCardsDialog = null;
		// cancel card editing on the main widget
		if (manageCardsButton.getText().equals(
				context.getString(R.string.bnc_enrollment_cancel_editing_cards_button).toUpperCase())) {
			toggleCardEditing();
		}
	}
	
	/**
	 * Builds the request payload from the currently selected cards, using the program id and
	 * member id stored in each card's tag. A retry after a failed request goes through here again
	 * and re-reads the selection.
	 */
	private void unlinkSelectedCards() {
		ArrayList<BuyAndCollectCardToBeDeleted> cardsToBeDeleted = 
			new ArrayList<BuyAndCollectCardToBeDeleted>();
		for (View cardLayout : enrolledCardViews) {
			View checkMark = cardLayout.findViewById(R.id.check_mark);
			if (checkMark.isSelected()) {
				BuyAndCollectEnrolledCard cardInfo =
					(BuyAndCollectEnrolledCard) cardLayout.getTag();
				BuyAndCollectCardToBeDeleted cardToBeDeleted =
					new BuyAndCollectCardToBeDeleted();
				cardToBeDeleted.loyaltyProgramId = cardInfo.loyaltyProgramId;
				cardToBeDeleted.loyaltyProgramMemberId = cardInfo.loyaltyProgramMemberId;
				cardsToBeDeleted.add(cardToBeDeleted);
			}
		}
		unlinkCards(cardsToBeDeleted);
	}
	
	private void unlinkCards(final ArrayList<BuyAndCollectCardToBeDeleted> cardsToBeDeleted) {
		// While the request is in flight, the dialog cannot be cancelled and shows only the
		// loading view. configureUnlinkIndividualCardsDialog reverses both when the result
		// arrives.
		unlinkIndividualCardsDialog.setCancelable(false);
		unlinkIndividualCardsDialog.findViewById(R.id.dialog_content).setVisibility(View.GONE);
		unlinkIndividualCardsDialog.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		if (!cardsToBeDeleted.isEmpty()) {
			deleteCardsRequest = new BuyAndCollectDeleteCardRequest();
			// The list is sent as a JSON string in a single request. deleteCardsRequest is kept so
			// completedResponse can match the reply by identity and destroy can cancel it.
			deleteCardsRequest.cardsToBeDeleted = com.melmetro.app.util.JsonUtilKt.toJson(cardsToBeDeleted);
			
			apiManager.fetch(deleteCardsRequest, this);
		} else {
			unlinkIndividualCardsDialog.dismiss();
			unlinkIndividualCardsDialog = null;
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// do nothing
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Only the reply that matches the stored request by reference is handled, so callbacks for
		// other requests are ignored.
		if (request == deleteCardsRequest) {
			handleDeleteCardsResponse(response);
		}
		
	}

	private void handleDeleteCardsResponse(DataResponse response) {
		// Clearing the field first means destroy will not try to cancel a request that has already
		// finished.
		deleteCardsRequest = null;
		if (response.success && null != response.responseData) {
			final BuyAndCollectDeleteCardResponse deleteCardResponse =
				(BuyAndCollectDeleteCardResponse) response.responseData;
			int numSucceeded = 0;
			int numFailed = 0;
			final ArrayList<BuyAndCollectCardToBeDeleted> cardsToBeDeleted =
				new ArrayList<BuyAndCollectCardToBeDeleted>();
			// Statuses other than 0 and 1 count as neither success nor failure. Each failed status
			// carries the card it refers to, and those cards become the retry set.
			for (BuyAndCollectDeleteCardStatus cardStatus : deleteCardResponse.deleteCardStatuses) {
				// status 0 is success, 1 is failure
				if (cardStatus.status.intValue() == 0) {
					numSucceeded++;
				} else if (cardStatus.status.intValue() == 1) {
					cardsToBeDeleted.add(cardStatus.cardToBeDeleted);
					numFailed++;
				}
			}
			// Example: with 3 statuses of which 3 failed, the error dialog retries all three. With
			// 1 of 3 failed, it retries only that one and still posts the notification. An empty
			// status list makes both counts 0, so this first branch is taken.
			if (numFailed == deleteCardResponse.deleteCardStatuses.size()) {
				// everything failed
				showUnlinkErrorOccurredDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlinkCards(cardsToBeDeleted);
					}
				});
			} else if (numFailed > 0) {
				// some stuff is left unlinked
				showUnlinkErrorOccurredDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						unlinkCards(cardsToBeDeleted);
					}
				});
				notificationCenter.notifyEvent(BUY_AND_COLLECT_UNENROLL_SUCCESS);
			} else {
				// all removed!!
				configureUnlinkIndividualCardsDialog(
						R.drawable.unlink_card_trash_icon,
						context.getResources().getQuantityString(R.plurals.bnc_unenroll_popup_removal_success_title_text, numSucceeded),
						context.getResources().getQuantityString(R.plurals.bnc_unenroll_popup_removal_success_subtext, numSucceeded),
						context.getString(R.string.common_button_thanks),
						null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								unlinkIndividualCardsDialog.dismiss();	
							}
						},
						null);
				// Enrollment is cleared on the account only when the number of removed cards
				// equals the number of real card views, that is, when no linked card remains.
				if (enrolledCardViews.size() == numSucceeded) {
					userAccount.setBuyAndCollectEnrolled(false);
					userAccount.setEnrolledLoyaltyProgramIds(null);
					userAccount.applyChanges();
				}
				notificationCenter.notifyEvent(BUY_AND_COLLECT_UNENROLL_SUCCESS);
			}
			
		} else {
			// A failed request or missing data gives no per-card result, so try-again rebuilds the
			// whole request from the cards still selected.
			showUnlinkErrorOccurredDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unlinkSelectedCards();
				}
			});
		}
	}
}
