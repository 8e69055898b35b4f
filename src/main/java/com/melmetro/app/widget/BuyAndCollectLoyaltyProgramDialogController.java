package com.melmetro.app.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.logging.UserEventLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Bottom sheet in which the user picks the card program (Visa or Mastercard) to link for buy and
 * collect. A program the user can't enroll in any more can't be tapped; one the client flags don't
 * enable is not shown.
 */
public class BuyAndCollectLoyaltyProgramDialogController {
	public static final int BUTTON_VISA = 1;
	public static final int BUTTON_MASTERCARD = 2;

	private static final int VISA_PROGRAM_ID = 8;
	private static final int MASTERCARD_PROGRAM_ID = 10;

	private final Activity activity;
	private final ClientFlagsManager clientFlagsManager;
	private final boolean canEnrollVisa;
	private final boolean canEnrollMastercard;
	private IBuyAndCollectLoyaltyProgramDialogCallback callback;
	private BottomSheetDialog dialog;

	public BuyAndCollectLoyaltyProgramDialogController(Activity activity, ClientFlagsManager clientFlagsManager,
			boolean canEnrollVisa, boolean canEnrollMastercard,
			IBuyAndCollectLoyaltyProgramDialogCallback callback, UserEventLogger eventLogger) {
		this.activity = activity;
		this.clientFlagsManager = clientFlagsManager;
		this.canEnrollVisa = canEnrollVisa;
		this.canEnrollMastercard = canEnrollMastercard;
		this.callback = callback;
	}

	public void showDialog() {
		if (dialog == null) {
			View rootView = LayoutInflater.from(activity).inflate(R.layout.buy_and_collect_loyalty_program_prompt_v2, null);
			setUpProgram(rootView.findViewById(R.id.visa_button), rootView.findViewById(R.id.visa_max_cards_linked),
					VISA_PROGRAM_ID, canEnrollVisa, BUTTON_VISA);
			setUpProgram(rootView.findViewById(R.id.mastercard_button), rootView.findViewById(R.id.mastercard_max_cards_linked),
					MASTERCARD_PROGRAM_ID, canEnrollMastercard, BUTTON_MASTERCARD);
			dialog = new BottomSheetDialog(activity, rootView, new CancelListener(this));
		}
		dialog.show();
	}

	private void setUpProgram(View button, View maxCardsLinkedView, int programId, boolean canEnroll, int buttonId) {
		List<Integer> enabledIds = clientFlagsManager != null && clientFlagsManager.clientFlags != null
				? clientFlagsManager.clientFlags.enabledBuyAndCollectProgramIds : null;
		if (enabledIds != null && !enabledIds.contains(programId)) {
			button.setVisibility(View.GONE);
			maxCardsLinkedView.setVisibility(View.GONE);
			return;
		}
		button.setOnClickListener(canEnroll ? new ButtonClickListener(this, buttonId) : null);
		button.setClickable(canEnroll);
		maxCardsLinkedView.setVisibility(canEnroll ? View.GONE : View.VISIBLE);
	}

	public void dismissDialog() {
		if (dialog != null) {
			BottomSheetDialog shown = dialog;
			dialog = null;
			shown.dismiss();
		}
	}

	/**
	 * Dismisses the dialog without telling the callback, which is dropped.
	 */
	public void destroy() {
		callback = null;
		dismissDialog();
	}

	private static class ButtonClickListener implements View.OnClickListener {
		private final WeakReference<BuyAndCollectLoyaltyProgramDialogController> controllerRef;
		private final int buttonId;

		ButtonClickListener(BuyAndCollectLoyaltyProgramDialogController controller, int buttonId) {
			this.controllerRef = new WeakReference<>(controller);
			this.buttonId = buttonId;
		}

		@Override
		public void onClick(View v) {
			BuyAndCollectLoyaltyProgramDialogController controller = controllerRef.get();
			if (controller != null && controller.callback != null) {
				controller.callback.buttonTapped(buttonId);
			}
		}
	}

	private static class CancelListener implements DialogInterface.OnCancelListener {
		private final WeakReference<BuyAndCollectLoyaltyProgramDialogController> controllerRef;

		CancelListener(BuyAndCollectLoyaltyProgramDialogController controller) {
			this.controllerRef = new WeakReference<>(controller);
		}

		@Override
		public void onCancel(DialogInterface dialogInterface) {
			BuyAndCollectLoyaltyProgramDialogController controller = controllerRef.get();
			if (controller != null && controller.dialog != null) {
				controller.dialog = null;
				if (controller.callback != null) {
					controller.callback.dialogCanceled();
				}
			}
		}
	}
}
