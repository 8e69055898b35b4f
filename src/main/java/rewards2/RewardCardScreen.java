/*
 * Lets the user confirm or type an email address and tick a terms box, then asks the rewards
 * datasource to redeem the reward named in the arguments and waits for a success or failure
 * notification. init must run before createScreen, which uses the account store and notification
 * center that init sets. createScreen registers for both redemption events, and onDestroy
 * unregisters. submitRedemption validates input, sets redeemInProgress and shows a progress
 * dialog; onNotification routes the answer to onRedemptionSucceeded, which opens the confirmation
 * screen, or to onRedemptionFailed, which shows the error. Small listener classes forward view
 * events to the screen through weak references.
 */
package rewards2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.registration.TosLinkClickListener;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.validators.EmailValidator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen on which a user enters an email address to which a reward is redeemed.
 */
public class RewardCardScreen extends AppScreen implements INotificationObserver {

	public View closeButton;
	public TextView redeemButton;
	public EditText emailField;
	public View tosCheckbox;
	public String rewardId;
	public String denominationId;
	public ProgressDialog progressDialog;
	/**
	 * Set when a redemption request is sent and cleared when its answer came, so taps during a
	 * request are ignored.
	 */
	public boolean redeemInProgress;

	public RedeemedRewardsDatasource rewardsService;
	public DialogsManager dialogManager;
	public UserAccount accountStore;
	public NotificationCenter notificationCenter;

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.reward_email_confirmation_screen, container, false);
		setAppScreenTitle(R.string.redeemed_reward_email_confirmation_screen_title);

		// Sync observers for both outcomes of redeemEmailedReward; both are removed in onDestroy.
		notificationCenter.addSyncObserver(this, "EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT");
		notificationCenter.addSyncObserver(this, "EMAILED_REWARD_REDEMPTION_FAILURE_EVENT");

		closeButton = rootView.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new CloseClickListener(this));

		emailField = (EditText)rootView.findViewById(R.id.email_field);
		// The watcher is attached before the prefill below, so a prefilled email also triggers it
		// and shows the close button.
		emailField.addTextChangedListener(new EmailTextWatcher(this));
		emailField.setHint(getString(R.string.common_email_address));
		// Prefills only a non-null, non-empty stored email; otherwise the field stays empty and
		// shows only the hint.
		if (accountStore.getEmail()!=null && !accountStore.getEmail().isEmpty()) {
			emailField.setText(accountStore.getEmail());
		}

		tosCheckbox = rootView.findViewById(R.id.tos_checkbox);
		// The tap target is a separate view; it toggles the selected state of tosCheckbox, which
		// is what submitRedemption checks.
		rootView.findViewById(R.id.tos_checkbox_click).setOnClickListener(new CheckboxToggleListener(tosCheckbox));

		redeemButton = (TextView)rootView.findViewById(R.id.redeem_reward_button);
		redeemButton.setOnClickListener(new RedeemClickListener(this));

		TextView learnMoreHereLink = (TextView)rootView.findViewById(R.id.tos_link);
		SpannableString content = new SpannableString(getString(R.string.common_learn_more_here_link));
		// Underlines the whole link text, from index 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		learnMoreHereLink.setText(content);
		learnMoreHereLink.setOnClickListener(new TosLinkClickListener(getBaseActivity(),
		        1, screenGlobals.userAccountDataSource));

		return rootView;
	}

	@Override
	public void onNotification(String notificationName, HashMap<String, Object> notificationObject) {
		// Keys read here must match those the datasource puts in the notification map; a missing
		// key yields null, which is passed on as is.
		if (notificationName.equals("EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT")) {
			onRedemptionSucceeded((String)notificationObject.get("reward_image_url"),
					(String)notificationObject.get("share_url"),
					(String)notificationObject.get("reward_details_url"));
		} else if (notificationName.equals("EMAILED_REWARD_REDEMPTION_FAILURE_EVENT")) {
			onRedemptionFailed((String)notificationObject.get("REWARD_ERROR_MESSAGE"));
		}
	}

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> arguments) {
		// Missing arguments leave rewardId or denominationId null; they are sent to
		// redeemEmailedReward unchecked.
		rewardId = arguments.get("reward_id");
		denominationId = arguments.get("denomination_id");
		rewardsService = screenGlobals.redeemedRewardsDatasource;
		dialogManager = screenGlobals.dialogsManager;
		accountStore = screenGlobals.accountController;
		notificationCenter = screenGlobals.notificationCenter;
	}

	public final void clearEmailField() {
		emailField.setText("");
	}

	public final void onRedemptionFailed(String errorMessage) {
		progressDialog.dismiss();
		dialogManager.createSorryDialog(errorMessage);
		// Cleared after the error dialog, so the user can correct the input and tap redeem again.
		redeemInProgress = false;
	}

	public final void onRedemptionSucceeded(String rewardImageUrl, String shareUrl, String rewardDetailsUrl) {
		// redeemInProgress stays true while the next screen opens, so redeem taps meanwhile do
		// nothing; cleared then, so this screen, shown again by the same link, redeems again.
		progressDialog.dismiss();
		HashMap<String,String> arguments = new HashMap<>();
		// The reward id comes from this screen's arguments; the three URLs come from the success
		// notification.
		arguments.put("reward_id", rewardId);
		arguments.put("reward_image_url", rewardImageUrl);
		arguments.put("share_url", shareUrl);
		arguments.put("reward_details_url", rewardDetailsUrl);
		goToScreen(RewardConfirmationScreen.class, arguments);
		redeemInProgress = false;
	}

	public final void hideCloseButton() {
		closeButton.setVisibility(View.GONE);
	}

	public final void submitRedemption() {
		// Checks run in order: request in flight, terms box, then email; only the first failing
		// check shows a dialog. For example, with the box unticked and an invalid email, only the
		// checkbox message appears.
		if (redeemInProgress) {
			return;
		}
		if (!tosCheckbox.isSelected()) {
			dialogManager.createSorryDialog(getString(R.string.redeemed_reward_email_confirmation_screen_alert_checkbox_msg));
		} else if (!EmailValidator.isValid(emailField.getText().toString().trim())) {
			dialogManager.createSorryDialog(getString(R.string.redeemed_reward_email_confirmation_screen_alert_invalid_email_msg));
		} else {
			redeemInProgress = true;
			// The dialog is created once and reused, and later submits only re-show it if it was
			// dismissed. It is indeterminate and not cancelable, so it stays up until one of the
			// redemption notifications dismisses it.
			if (progressDialog==null) {
				progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.common_loading_text), true, false);
			} else if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			rewardsService.redeemEmailedReward(rewardId, denominationId, emailField.getText().toString().trim());
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters before the superclass teardown, so later redemption events no longer call
		// back into this screen.
		notificationCenter.removeObserver(this);
		super.onDestroy();
	}

	public final void showCloseButton() {
		closeButton.setVisibility(View.VISIBLE);
	}

	public static class CheckboxToggleListener implements View.OnClickListener {

		public View checkbox;

		public CheckboxToggleListener(View checkbox) {
			this.checkbox = checkbox;
		}

		@Override
		public void onClick(View view) {
			// Flips the selected state on each tap; the view's selected flag is the only record of
			// consent.
			this.checkbox.setSelected(!this.checkbox.isSelected());
		}
	}

	public static class CloseClickListener implements View.OnClickListener {

		public WeakReference<RewardCardScreen> screenRef;

		public CloseClickListener(RewardCardScreen emailConfirmationScreen) {
			this.screenRef = new WeakReference<RewardCardScreen>(emailConfirmationScreen);
		}

		@Override
		public void onClick(View view) {
			// The screen is held weakly; if it has been collected, the tap is ignored.
			RewardCardScreen screen = screenRef.get();
			if (screen == null) {
				return;
			}
			// Clearing the field fires EmailTextWatcher, which then hides the close button.
			screen.clearEmailField();
		}
	}

	public static class EmailTextWatcher implements TextWatcher {

		public WeakReference<RewardCardScreen> screenRef;

		public EmailTextWatcher(RewardCardScreen confirmationScreen) {
			this.screenRef = new WeakReference<RewardCardScreen>(confirmationScreen);
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			RewardCardScreen screen = screenRef.get();
			if (screen == null) {
				return;
			}
			// Uses the whole new text: empty hides the close button, and anything else, even
			// spaces, shows it.
			if (charSequence.toString().isEmpty()) {
				screen.hideCloseButton();
			} else {
				screen.showCloseButton();
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

	public static class RedeemClickListener implements View.OnClickListener {

		public WeakReference<RewardCardScreen> screenRef;

		public RedeemClickListener(RewardCardScreen emailConfirmationScreen) {
			this.screenRef = new WeakReference<RewardCardScreen>(emailConfirmationScreen);
		}

		@Override
		public void onClick(View view) {
			// Same weak lookup as the close listener; submitRedemption itself ignores taps while a
			// request is pending.
			RewardCardScreen screen = screenRef.get();
			if (screen == null) {
				return;
			}
			screen.submitRedemption();
		}
	}
}
