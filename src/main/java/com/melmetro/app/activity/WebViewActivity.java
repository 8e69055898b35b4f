/*
 * Hosts a single `WebViewScreen` in its own activity. `handleWebView` packs the action's URL and a
 * native or external type into intent extras. `createScreen` reads those extras back, adds a link
 * handler if the application's screen args implement one, and places the screen's view inside a
 * shell layout.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class WebViewActivity extends BaseActivity
{
	RelativeLayout contentView;
	
	public static final String URL = "url";
	public static final String TYPE = "type";
	public static final String EXTERNAL = "external";
	public static final String NATIVE = "native";
	
	public static void handleWebView(WebviewActionData data, Activity activity)
	{
		// Request code -1 starts the activity without asking for a result back in
		// `onActivityResult`.
		handleWebView(data, activity, -1);
	}

	public static void handleWebView(WebviewActionData data, Activity activity, int requestCode)
	{
		Intent webViewIntent;
		String type;
		String url = data.url;
		// Type 0 maps to native and any other value to external. External mode makes
		// `WebViewScreen` show its next, previous and refresh buttons.
		if (data.type.intValue() == 0) {
			type = NATIVE;
		} else {
			type = EXTERNAL;
		}
		
		webViewIntent = new Intent(activity, WebViewActivity.class);
		webViewIntent.putExtra(URL, url);
		webViewIntent.putExtra(TYPE, type);
		activity.startActivityForResult(webViewIntent, requestCode);
	}

	@Override
	public boolean blocksPopups(){
		return true;
	}
	
	public void onDestroy(){
		super.onDestroy();
		contentView = null;
	}
	
	protected IScreen createScreen(Bundle savedInstanceState) {
		WebViewScreen webScreen = new WebViewScreen();
		SKApp app = (SKApp)getApplication();
		
		Object screenArgs = app.getScreenArgs();
		
		WebViewScreen.ScreenArgs args = new WebViewScreen.ScreenArgs();
		
		Intent intent = getIntent();
		args.url = intent.getStringExtra(URL);
		args.type = intent.getStringExtra(TYPE);
		// Application screen args are used only when they implement `IWebViewLinkHandler`.
		// Otherwise no link handler is set.
		if (screenArgs != null && screenArgs instanceof IWebViewLinkHandler) {
			args.linkHandler = (IWebViewLinkHandler)screenArgs;
		}
		
		contentView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.web_view_shell, null, false);
		RelativeLayout webViewLayout = (RelativeLayout)contentView.findViewById(R.id.web_view);
		
		// The screen is created with no parent screen and uses the shell's `web_view` container as
		// its parent view.
		webScreen.onCreate(this, savedInstanceState, webViewLayout /* parent view */, null /* Parent Screen */, args);

		// Add the screen's view to the layout
		View v = webScreen.getView();
		// The screen's view goes into the shell, and the shell itself is what `getContentView`
		// returns.
		webViewLayout.addView(v);
		
		return webScreen;
	}
	
	protected View getContentView(){
		return contentView;
	}
}
