package com.melmetro.app.buyandcollect;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.screens.AppScreen;

/**
 * The alerts of the card enrollment screen: card linking needs a verified phone, so the screen
 * first prompts for it (as the rules screen's verify-phone button does), and shows its errors.
 */
public class BuyAndCollectDialogs {
    private final AppScreen screen;
    private final UserAccount account;
    private final DialogsManager dialogs;
    private final PhoneVerificationRouter phoneVerificationRouter;

    public BuyAndCollectDialogs(AppScreen screen, UserAccount account, DialogsManager dialogs,
                                PhoneVerificationRouter phoneVerificationRouter) {
        this.screen = screen;
        this.account = account;
        this.dialogs = dialogs;
        this.phoneVerificationRouter = phoneVerificationRouter;
    }

    /**
     * Returns true when the phone still has to be verified: a registered user is routed to phone
     * verification, anyone else is told that it needs a registered account.
     */
    public boolean showPrompt() {
        if (account.isPhoneVerified()) {
            return false;
        }
        if (account.isRegistered()) {
            phoneVerificationRouter.startVerificationIfNeeded(null);
        } else {
            dialogs.createSorryDialog(screen.getString(R.string.bc_rules_screen_verify_phone_error_text));
        }
        return true;
    }

    public void showError(String message) {
        dialogs.createSorryDialog(message);
    }
}
