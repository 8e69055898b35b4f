/*
 * Moves the first-use flow forward when a link arrives while first use is in progress. A truthy
 * timeout_triggered parameter sends the controller to its default screen with all link parameters,
 * and anything else advances it to the next screen. Outside first use it does nothing.
 */
package app.deeplink;

import com.melmetro.app.launch.FirstUseControllerV2;
import com.melmetro.app.url.UrlHandler;

public class FirstUseAction extends UrlHandler {

    public static final String FIRST_USE_NEXT_KEY = "first_use_next";
    public static final String TIMEOUT_TRIGGERED_KEY = "timeout_triggered";

    // non-null
    public FirstUseControllerV2 firstUseController;

    public FirstUseAction(FirstUseControllerV2 firstUseController) {
        this.firstUseController = firstUseController;
    }

    @Override
    public void execute() {
        if (this.firstUseController.getFirstUseInProgress()) {
            if (this.params.containsKey(TIMEOUT_TRIGGERED_KEY) && isTrueParam(TIMEOUT_TRIGGERED_KEY)) {
                // First use has timed out, so go to the default state
                this.firstUseController.transitionToDefaultScreen(this.params);
            }
            else {
                // Proceed to the next screen
                this.firstUseController.advanceToNextScreen();
            }
        }
    }

    /**
     * Accepts "1" or any casing of "true" through Boolean.parseBoolean; "yes", "0" or a missing
     * key all count as false.
     */
    public final boolean isTrueParam(String key) {
        if (!this.params.containsKey(key)) {
            return false;
        }
        // 1 special, shortcut
        boolean isTrue = false;
        if (this.params.get(key).equals("1")) {
            isTrue = true;
        }
        if (!isTrue) {
            isTrue = Boolean.parseBoolean(this.params.get(key));
        }
        return isTrue;
    }
}
