/*
 * Describes how an offer is used: a URL, a button frame, text, position and type, flags for
 * registration, usage confirmation and hiding on tap, confirmation texts, and optional webview
 * action data. postProcess turns absent values of those three Boolean flags into false and
 * forwards to the nested webview data. After fromJson with the flag set, or after cloneObject,
 * those flags can be unboxed without a null check.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * OfferUsageInfo
 * useOfferUrl
 * buttonFrame (Rectangle) Rectangle for the button frame
 * buttonText Optional - button text can override default
 * requiresRegistration (BOOL) Optional - defaults to false
 * useButtonPosition (NUMBER)
 */
@Instrumented
public class OfferUsageInfo extends IAPIObject implements PostProcessable {

    public String useOfferUrl;
    public Rectangle buttonFrame;
    public String buttonText;
    public Boolean requiresRegistration;
    public Integer useButtonPosition;
    public Integer offerUseButtonType;
    public Boolean requiresUsageConfirmation;
    public String usageConfirmationTitleText;
    public String usageConfirmationDetailText;
    public WebviewActionData webviewActionData;
    public Boolean hideOnTap;

    @Override
    public void postProcess() {
        // For example, input {"hideOnTap":true} comes out with requiresRegistration false,
        // requiresUsageConfirmation false and hideOnTap still true; only null values are replaced,
        // so an explicit true is kept.
        if(this.requiresRegistration == null) this.requiresRegistration = false;
        if(this.requiresUsageConfirmation == null) this.requiresUsageConfirmation = false;
        if(this.webviewActionData != null) this.webviewActionData.postProcess();
        if(this.hideOnTap == null) this.hideOnTap = false;
    }

    public static OfferUsageInfo fromJson(String str, boolean postProcess) {
        OfferUsageInfo obj = null;
        try {
            obj = GsonInstrumentation.fromJson(GsonUtils.gson, str, OfferUsageInfo.class);
            if (postProcess)
                obj.postProcess();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    @Override
    public OfferUsageInfo cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
