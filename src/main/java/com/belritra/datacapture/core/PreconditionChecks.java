/*
 * Throws IllegalStateException when a state condition fails. The message is built by substituting
 * one argument into a "%s" template; if the template has no placeholder, the argument is added as
 * a bracketed suffix instead.
 */
package com.belritra.datacapture.core;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class PreconditionChecks {
    public static <T> T checkNotNull(T obj) {
        return obj;
    }

    /**
     * Does nothing when expression is true, so the template and argument are only touched on
     * failure. A null template then throws NullPointerException instead.
     */
    public static void checkState(boolean expression, String errorMessageTemplate, Object errorMessageArg) {
        if (!expression) {
            String str;
            int indexFormat;
            Object[] errorMessageArgs = new Object[1];
            errorMessageArgs[0] = errorMessageArg;
            // If the argument's toString throws, a warning is logged and a marker like
            // "<pkg.Type@hash threw ExceptionType>" replaces it, so the state failure is still
            // reported.
            try {
                str = String.valueOf(errorMessageArg);
            } catch (Exception exception) {
                String objectToString = errorMessageArg.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(errorMessageArg));
                Logger.getLogger("com.google.common.base.Strings").log(Level.WARNING, "Exception during lenientFormat for " + objectToString, (Throwable) exception);
                str = "<" + objectToString + " threw " + exception.getClass().getName() + '>';
            }
            errorMessageArgs[0] = str;
            int builder_i = 0;
            StringBuilder sb = new StringBuilder(errorMessageTemplate.length() + 16);
            int templateStart = 0;
            // Substitute each "%s" placeholder with the next argument
            while (builder_i < 1) {
                indexFormat = errorMessageTemplate.indexOf("%s", templateStart);
                if (indexFormat == -1) {
                    break;
                }
                sb.append(errorMessageTemplate, templateStart, indexFormat);
                sb.append(errorMessageArgs[builder_i]);
                // Skips the two characters of "%s".
                templateStart = indexFormat + 2;
                builder_i++;
            }
            // Example: "count was %s" with argument 3 gives "count was 3".
            sb.append(errorMessageTemplate, templateStart, errorMessageTemplate.length());
            // Arguments without a placeholder are appended in brackets
            if (builder_i < 1) {
                sb.append(" [");
                sb.append(errorMessageArgs[builder_i]);
                for (int builder_i2 = builder_i + 1; builder_i2 < 1; builder_i2++) {
                    sb.append(", ");
                    sb.append(errorMessageArgs[builder_i2]);
                }
                sb.append(']');
            }
            throw new IllegalStateException(sb.toString());
        }
    }
}
