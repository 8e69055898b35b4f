package com.melmetro.app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.registration.TosLinkClickListener;

import java.lang.ref.WeakReference;

/**
 * A link inside a legal statement that opens the terms of service (3) or the privacy policy (2)
 * in the app's web view; drawn underlined in the given colour.
 */
public class WebViewClickableSpan extends ClickableSpan {
    /** Held weakly so a span kept by its TextView does not keep a finished activity alive. */
    public final WeakReference<BaseActivity> activityRef;
    public final ScreenGlobals screenGlobals;
    public final int normalTextColor;
    public final int webViewType;

    public WebViewClickableSpan(BaseActivity activity, ScreenGlobals screenGlobals, int normalTextColor, int webViewType) {
        this.activityRef = new WeakReference<>(activity);
        this.screenGlobals = screenGlobals;
        this.normalTextColor = normalTextColor;
        this.webViewType = webViewType;
    }

    @Override
    public void onClick(@NonNull View widget) {
        BaseActivity activity = activityRef.get();
        if (activity != null && screenGlobals != null) {
            new TosLinkClickListener(activity, webViewType, screenGlobals.userAccountDataSource).onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(normalTextColor);
        ds.setUnderlineText(true);
    }
}
