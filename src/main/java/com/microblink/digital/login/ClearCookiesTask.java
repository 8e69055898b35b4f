/*
 * Clears the stored cookies when run, logs the clear result at debug level, and logs any exception
 * instead of throwing it before returning null.
 */
package com.microblink.digital.login;

import com.microblink.core.Timberland;
import com.microblink.core.internal.Cookies;

import java.util.concurrent.Callable;

public final class ClearCookiesTask implements Callable<Void> {

    @Override
    public Void call() throws Exception {
        try {
            Cookies.clear(
                    cleared -> Timberland.d("clear cookies " + cleared)
            );
        } catch (Exception ex) {
            Timberland.e(ex);
        }

        return null;
    }
}
