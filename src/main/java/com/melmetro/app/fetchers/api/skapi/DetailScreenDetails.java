/*
 * Gathers the text, views and two webview payloads shown on a detail screen. fromJson parses the
 * JSON and can then run postProcess, which hands off to each webview payload that is present;
 * cloneObject copies by parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  DetailScreenDetails extends IAPIObject implements PostProcessable {

	public View detailTeaserTextStyle;

	public String detailTitle;

	public String detailDescription;

	public WebviewActionData detailWebviewData;

	public WebviewActionData rewardInfoWebviewData;

	public String rewardInfoHyperlinkText;

	public View teaserView;

	public static DetailScreenDetails fromJson(String json, boolean postProcess) {
		DetailScreenDetails object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DetailScreenDetails.class);
			if (postProcess) {
				object.postProcess();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	public void postProcess() {
		// Each payload is checked for null first, since either key may be missing from the JSON;
		// the two View fields are not visited here.
		if (this.detailWebviewData != null) {
			this.detailWebviewData.postProcess();
		}
		if (this.rewardInfoWebviewData != null) {
			this.rewardInfoWebviewData.postProcess();
		}
	}

	@Override
	public DetailScreenDetails cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
