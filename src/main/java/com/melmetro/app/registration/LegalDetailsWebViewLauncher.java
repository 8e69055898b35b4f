/*
 * Click handler that opens a web view screen showing a legal document chosen by an integer type. A
 * click reads that type's URL from the client flags and a header title from string resources, then
 * asks the held activity to navigate there. The activity is held weakly, so a click does nothing
 * once it has been released.
 */
package com.melmetro.app.registration;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.webview.WebViewScreen;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LegalDetailsWebViewLauncher implements View.OnClickListener {

	private WeakReference<BaseActivity> baseActivityWeakReference;
	private int tosWebViewType;
	private ClientFlagsManager clientFlagsManager;

	public LegalDetailsWebViewLauncher(BaseActivity activity, int tosWebViewType, ClientFlagsManager clientFlagsManager) {
		baseActivityWeakReference = new WeakReference<BaseActivity>(activity);
		this.tosWebViewType = tosWebViewType;
		this.clientFlagsManager = clientFlagsManager;
	}

	/**
	 * Only types 1 and 2 have titles; type 3 or any other value yields null, so onClick leaves the
	 * header out.
	 */
	private String getWebViewTitle() {
		String headerTitle = null;
		BaseActivity baseActivity = baseActivityWeakReference.get();
		if (baseActivity != null) {
			switch (tosWebViewType) {
			case 1:
				headerTitle = baseActivity.getString(R.string.common_terms_of_service_title);
				break;
			case 2:
				headerTitle = baseActivity.getString(R.string.common_privacy_policy_title);
				break;
			}
		}
		return headerTitle;
	}
	
	private String getWebViewUrl() {
		if (baseActivityWeakReference.get() == null) {
			return null;
		}
		
		return getWebViewUrlForType(tosWebViewType);
	}
	
	// 1: combined terms and privacy, 2: privacy policy, 3: terms of service
	private String getWebViewUrlForType(int tosWebViewType) {
		// Any type other than 1, 2 or 3 returns null, which onClick still puts under the url key.
		String url = null;
		switch (tosWebViewType) {
		case 1:
			url = clientFlagsManager.clientFlags.combinedTosPpUrl;
			break;
		case 2:
			url = clientFlagsManager.clientFlags.privacyPolicyUrl;
			break;
		case 3:
			url = clientFlagsManager.clientFlags.termsOfServiceUrl;
			break;
		}
		return url;
	}

	@Override
	public void onClick(View v) {
		if (baseActivityWeakReference.get() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The url entry is always present, though it may be null; header_title is added only
			// when a title exists.
			params.put("url", getWebViewUrl());

			String headerTitle = getWebViewTitle();
			if (headerTitle != null) {
				params.put("header_title", headerTitle);
			}

			PageIdentifierV2 pid = new PageIdentifierV2(
					baseActivityWeakReference.get().getClass(),
					WebViewScreen.class,
					params);
			baseActivityWeakReference.get().goToScreenForPageIdentifierV2(pid);
		}
	}

}
