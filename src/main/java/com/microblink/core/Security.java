/*
 * Static checks that a token was issued for the calling app. checkProductIntel decrypts the token
 * with the SDK's scripts token, parseSecurePackage splits the plain text into a package name and a
 * date, and isSamePackage compares that name with the running app through PackageUtils. Each step
 * logs and swallows its exceptions, so a check answers false instead of throwing.
 */
package com.microblink.core;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.microblink.core.internal.PackageUtils;
import com.microblink.core.internal.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class Security {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public Security() {
        // Throwing here keeps the class static-only, even though the constructor is public.
        throw new InstantiationError("Security can't be called!");
    }

    /**
     * Checks whether the given secure package is the same package as the calling app.
     *
     * @param context      of the calling app
     * @param securePackage package to check
     * @return <code>true</code> if the package is the same as the calling app's package
     */
    public static boolean isSamePackage(@NonNull Context context,
                                        @Nullable SecurePackage securePackage) {

        if (securePackage != null) {
            try {
                return PackageUtils.isTheSame(context, securePackage.packageName());

            } catch (Exception ex) {
                Timberland.e(ex);
            }
        }

        return false;
    }

    public static boolean checkProductIntel(@NonNull Context context,
                                            @Nullable String token) {
        if (!StringUtils.isNullOrEmpty(token)) {
            try {
                // Any failure in decryption, parsing or the package lookup is caught below and
                // yields false. Only the package name decides the result; the date only has to
                // parse.
                String decryptedToken = AESCrypt.decrypt(BlinkReceiptCoreSdk.getSdk().scriptsToken(), token);
                if (!StringUtils.isNullOrEmpty(decryptedToken)) {
                    SecurePackage securePackage = parseSecurePackage(decryptedToken);
                    return securePackage != null && isSamePackage(Objects.requireNonNull(context).getApplicationContext(), securePackage);
                }
            } catch (Throwable e) {
                Timberland.e(e);
            }
        }
        return false;
    }

    /**
     * Parses a token of the form {@code packageName|yyyy-MM-dd}.
     */
    @Nullable
    public static SecurePackage parseSecurePackage(@NonNull String token) {

        try {
            // The bar is escaped because split takes a regular expression. A token with no bar
            // gives one part, so parts[1] throws and the method returns null; parts after the
            // second are ignored.
            String[] parts = token.split("\\|");
            String packageName = parts[0];
            Date date = dateFormat.parse(parts[1]);
            if (date != null) {
                return new SecurePackage(packageName, date);
            }
        } catch (Exception e) {
            Timberland.e(e);
        }

        return null;
    }
}
