/*
 * Click listener that opens a web view for a legal page. The int type picks the URL from
 * UserAccountDataSource and, for types 1 and 2, a localized header title. The activity is held
 * weakly, and a click after it is gone does nothing. Otherwise a ScreenLink from the activity's
 * class to WalkInScreen carries the url and optional title parameters.
 */
package com.melmetro.app.registration;

import android.view.View;

import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.ScreenLink;

import app.webview.WalkInScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TosLinkClickListener implements View.OnClickListener {
    public WeakReference<BaseActivity> activityRef;
    public int tosWebViewType;
    public UserAccountDataSource userAccountDataSource;
    
    public TosLinkClickListener(BaseActivity activity,
            int tosWebViewType,
            UserAccountDataSource userAccountDataSource) {
        // The data source is required at construction because getUrlForType uses it on every
        // click.
        Preconditions.checkNotNull(userAccountDataSource,
                "userAccountDataSource cannot be null");
        this.activityRef = new WeakReference<BaseActivity>(activity);
        this.tosWebViewType = tosWebViewType;
        this.userAccountDataSource = userAccountDataSource;
    }
    
    @Override
    public void onClick(View v) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        HashMap<String, String> webViewParams = new HashMap<String, String>();
        webViewParams.put("url", getUrl());
        String title = getTitle();
        // Type 3 has a URL but no title, so header_title is left out and the web view gets only
        // the url.
        if (title != null) {
            webViewParams.put("header_title", title);
        }
        ScreenLink link = new ScreenLink(activity.getClass(),
                WalkInScreen.class,
                webViewParams);
        activity.navigateTo(link);
    }
    
    public final String getTitle() {
        BaseActivity activity = activityRef.get();
        // getString needs the activity, so without one there is no title.
        if (activity == null) {
            return null;
        }
        switch (tosWebViewType) {
            case 1:
                return activity.getString(R.string.common_terms_of_service_title);
            case 2:
                return activity.getString(R.string.common_privacy_policy_title);
        }
        return null;
    }
    
    public final String getUrl() {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        return getUrlForType(tosWebViewType);
    }
    
    /**
     * Type 3 maps to getPrivacyUrl, type 2 to getPrivacyPolicyUrl and type 1 to getTermsUrl; any
     * other type returns null, and onClick then puts that null in as the url.
     */
    public final String getUrlForType(int type) {
        switch (type) {
            case 3:
                return userAccountDataSource.getPrivacyUrl();
            case 2:
                return userAccountDataSource.getPrivacyPolicyUrl();
            case 1:
                return userAccountDataSource.getTermsUrl();
            default:
                return null;
        }
    }
}
