/*
 * Immutable holder for a PIV management key setting: the key type, whether authentication is
 * required, and the touch policy. Each value is set once in the constructor and exposed through
 * both a public final field and a getter.
 */
package app.yubikey.piv;

import com.yubico.yubikit.piv.ManagementKeyType;
import com.yubico.yubikit.piv.TouchPolicy;

public class ManagementKeyOptions {

    public final ManagementKeyType managementKeyType;
    public final boolean authRequired;
    public final TouchPolicy touchPolicy;

    public ManagementKeyOptions(
        ManagementKeyType managementKeyType,
        boolean authRequired,
        TouchPolicy touchPolicy) {
        this.managementKeyType = managementKeyType;
        // The constructor stores all three values as given and does not check that they are
        // consistent with one another.
        this.authRequired = authRequired;
        this.touchPolicy = touchPolicy;
    }

    public ManagementKeyType getManagementKeyType() {
        return this.managementKeyType;
    }

    public TouchPolicy getTouchPolicy() {
        return this.touchPolicy;
    }

    public boolean isAuthRequired() {
        return this.authRequired;
    }
}
