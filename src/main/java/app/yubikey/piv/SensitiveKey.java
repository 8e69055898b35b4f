/*
 * Empty marker interface; @Keep stops code shrinking from removing or renaming it.
 */
package app.yubikey.piv;

import androidx.annotation.Keep;

@Keep
public interface SensitiveKey {
}
