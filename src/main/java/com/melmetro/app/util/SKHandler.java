/*
 * Wraps an optional Android Handler: post and postDelayed return the Handler's own result, or
 * false without running anything when it is null.
 */
package com.melmetro.app.util;

import android.os.Handler;

public class SKHandler {

    public Handler handler;

    public SKHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable r) {
        if (null != this.handler) {
            return this.handler.post(r);
        }
        return false;
    }

    public boolean postDelayed(Runnable r, long delay) {
        if (null != this.handler) {
            return this.handler.postDelayed(r, delay);
        }
        return false;
    }

}
