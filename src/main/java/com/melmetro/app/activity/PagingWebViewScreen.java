/*
 * Shows a list of URLs one page at a time inside an embedded WebViewScreen, with next and previous
 * buttons. onCreateScreen inflates the paging layout and can hide the header and top shadow. It
 * builds the child WebViewScreen in the paging_web_view container and loads the first URL. The
 * click listener keeps currentUrlIndex within 0..urlsSize-1 and toggles the buttons so that
 * previous is hidden on the first page and next on the last. onDestroy destroys the child before
 * itself.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melmetro.app.R;

import java.util.ArrayList;

public class PagingWebViewScreen extends BaseScreen {
	
	public static class PagingWebViewScreenArgs extends WebViewScreen.ScreenArgs {
		public ArrayList<String> urls;
		public boolean hideAppHeader;
	}
	
	int currentUrlIndex;
	int urlsSize;
	/**
	 * Sized to the URL count when a list is given.
	 */
	int[] numPagesDeep;
	
	Activity activity;
	RelativeLayout mainLayout;

	Button pagingNextButton;
	Button pagingPrevButton;
	RelativeLayout buttonContainer;
	
	PagingWebViewScreenArgs pagingArgs;
	
	WebViewScreen webViewScreen;
	
	/**
	 * -1 marks that no URL list has been loaded yet.
	 */
	public PagingWebViewScreen (){
		currentUrlIndex = -1;
		urlsSize = -1;
	}
	
	@Override
	public void onCreateScreen(
			Activity activity, 
			Bundle savedInstanceState, 
			ViewGroup parentView, 
			Object screenArgs) {
		this.activity = activity;
		
		pagingArgs = (PagingWebViewScreenArgs)screenArgs;
		
		// Not attached to parentView here; the host gets the layout through getView.
		mainLayout = (RelativeLayout)LayoutInflater.from(activity).inflate(R.layout.paging_web_view, parentView, false);
		
		if (pagingArgs != null && pagingArgs.hideAppHeader) {
			mainLayout.findViewById(R.id.app_header).setVisibility(View.GONE);
			mainLayout.findViewById(R.id.shadow_top).setVisibility(View.GONE);
		}

		pagingNextButton = (Button)mainLayout.findViewById(R.id.paging_web_view_next_button);
		pagingPrevButton = (Button)mainLayout.findViewById(R.id.paging_web_view_prev_button);
		buttonContainer = (RelativeLayout)mainLayout.findViewById(R.id.paging_web_view_button_container);
		
		webViewScreen = new WebViewScreen();
		
		// pagingArgs may be null when no screen arguments were given; scroll bars are set only
		// when they were.
		if (pagingArgs != null) {
			pagingArgs.scrollBars = true;
		}
		
		RelativeLayout regularWebLayout = (RelativeLayout)mainLayout.findViewById(R.id.paging_web_view);
		// pagingArgs, a WebViewScreen.ScreenArgs subclass, goes to the child after scrollBars is
		// set, so the child receives that flag.
		webViewScreen.onCreate(activity, savedInstanceState, regularWebLayout, this, pagingArgs);
		View v = webViewScreen.getView();
		
		regularWebLayout.addView(v);
		
		if (pagingArgs != null) {
			if (pagingArgs.urls != null && pagingArgs.urls.size() > 0){
				
				// With a single URL there is nothing to page through, so the buttons are hidden
				// and no listener is attached.
				if (pagingArgs.urls.size() == 1){
					buttonContainer.setVisibility(View.GONE);
				} else {
					pagingNextButton.setOnClickListener(pagingClickListener);
					pagingPrevButton.setOnClickListener(pagingClickListener);					
				}

				String url = pagingArgs.urls.get(0);
				currentUrlIndex = 0;
				// Starting on the first page, so only the next button is shown.
				pagingPrevButton.setVisibility(View.GONE);
				
				urlsSize = pagingArgs.urls.size();
				numPagesDeep = new int[urlsSize];
				
				webViewScreen.webView.loadUrl(url);
			} else {
				buttonContainer.setVisibility(View.GONE);
			}
		} else {
			buttonContainer.setVisibility(View.GONE);
		}
		
	}
	
	View.OnClickListener pagingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == pagingNextButton) {
				// Worked example with 3 URLs: a tap at index 0 moves to 1 and shows previous, and
				// a tap at 1 moves to 2, which equals urlsSize - 1, so next is hidden.
				if (currentUrlIndex < urlsSize - 1) {
					currentUrlIndex++;
					
					String nextUrl = pagingArgs.urls.get(currentUrlIndex);
					webViewScreen.webView.loadUrl(nextUrl);
					
					if (currentUrlIndex == urlsSize - 1) {
						pagingNextButton.setVisibility(View.GONE);
					}
					
					pagingPrevButton.setVisibility(View.VISIBLE);
				}				
			} else if (v == pagingPrevButton) {
				if (currentUrlIndex > 0) {
					currentUrlIndex--;
					
					String nextUrl = pagingArgs.urls.get(currentUrlIndex);
					webViewScreen.webView.loadUrl(nextUrl);
					
					if (currentUrlIndex == 0) {
						pagingPrevButton.setVisibility(View.GONE);
					}
					
					pagingNextButton.setVisibility(View.VISIBLE);
				}				
			}
			
		}
	};

	@Override
	public View getView() {
		return mainLayout;
	}
	
	@Override
	public void refreshImageData() {
		
	}
	
	@Override
	public void releaseImageData() {
		
	}
	
	@Override
	public void onDestroy() {
		
		// The child is destroyed first, while both references are still set.
		webViewScreen.onDestroy();
		
		super.onDestroy();
		
		webViewScreen = null;
		mainLayout = null;
	}
}
