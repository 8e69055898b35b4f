package app.dialog;

/**
 * Simple click protocol.
 */
public interface LoyaltyPromptCallback {
    /**
     * Called when the user cancels the sheet without picking a program.
     */
    void onPromptCancelled() ;
    /**
     * Receives the BUTTON_* constant of the pressed button.
     */
    void onButtonClicked(int resId);
}
