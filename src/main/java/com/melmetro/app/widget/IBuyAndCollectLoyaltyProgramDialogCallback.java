package com.melmetro.app.widget;

/**
 * Told which card program the user picked in the buy and collect program dialog, or that the
 * dialog was cancelled.
 */
public interface IBuyAndCollectLoyaltyProgramDialogCallback {
	/**
	 * Receives BuyAndCollectLoyaltyProgramDialogController.BUTTON_VISA or BUTTON_MASTERCARD.
	 */
	void buttonTapped(int buttonTapped);

	void dialogCanceled();
}
