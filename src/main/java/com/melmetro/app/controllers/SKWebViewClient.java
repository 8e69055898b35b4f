package com.melmetro.app.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.IWebViewLinkHandler;
import com.melmetro.app.graphics.ButtonDrawableFactory;

/** Custom client that intercepts sk:// and mailto: URLs, hides the "progress" and "loadingText" views when the page completes, 
 * and adjusts the left/right ("prevButton" and "nextButton") buttons based on whether the WebView 
 * can go forward or back.
 *
 */
public class SKWebViewClient extends WebViewClient {
	private static final String MELMETRO_PREFIX = "sk://"; 
	
	Activity activity;
	TextView loadingText;
	ProgressBar progress;
	WebView webView;
	Button nextButton;
	Button prevButton;
	Button refreshButton;
	ButtonDrawableFactory buttonFactory;
	Drawable refreshButtonActive;
	Drawable prevButtonActive;
	Drawable nextButtonActive;
	IWebViewLinkHandler linkHandler; // gets the first chance to handle sk:// URLs
	IWebViewLinkHandler skUrlHandler; // handles sk:// URLs that linkHandler did not handle
	
    
    /**
     * Any view, factory or handler may be null, and its feature is then skipped; activity must be
     * non-null when refreshButton and buttonFactory are both given. clickListener is already set
     * here because field initialisers run before the constructor body.
     */
    public SKWebViewClient(Activity activity, TextView loadingText, ProgressBar progress, WebView webView, ButtonDrawableFactory buttonFactory, 
    		Button nextButton,  Button prevButton, Button refreshButton, IWebViewLinkHandler linkHandler, IWebViewLinkHandler skUrlHandler){
    	this.activity = activity;
    	this.loadingText = loadingText;
    	this.progress = progress;
    	this.webView = webView;
    	this.buttonFactory = buttonFactory;
    	this.nextButton = nextButton;
    	this.prevButton = prevButton;
    	this.refreshButton = refreshButton;
    	this.linkHandler = linkHandler;
    	this.skUrlHandler = skUrlHandler;
    	
    	// Refresh is always available, so its active drawable is applied once here rather than on
    	// each page load.
    	if((refreshButton != null) && (buttonFactory != null)){
    		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.web_refresh_button);
    		refreshButtonActive = buttonFactory.createButtonDrawable(b);
    		refreshButton.setBackgroundDrawable(refreshButtonActive);
    		refreshButton.setOnClickListener(clickListener);
    	}
    	
    	if(nextButton != null){
    		nextButton.setOnClickListener(clickListener);
    	}
    	if(prevButton != null){
    		prevButton.setOnClickListener(clickListener);
    	}
         	
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() { 
		@Override 
		public void onClick(View v) { 
			// Buttons are told apart by reference, and the can-go checks make a tap on an inactive
			// button do nothing.
			if(v == nextButton){
				if(webView.canGoForward()){
					webView.goForward();
				}
			} else if(v == prevButton){
				if(webView.canGoBack()){
					webView.goBack();
				}
			} else if(v == refreshButton){
				webView.reload();
			}
		} 
    }; 
    
    /** When page complete, hides "loading" views, and updates buttons depending on whether WebView can go back or forward */  	
    @Override
    public void onPageFinished(WebView view, String url){
    	super.onPageFinished(view, url);
    	if(loadingText != null){
    		loadingText.setVisibility(View.GONE);
    	}
    	if(progress != null){
    		progress.setVisibility(View.GONE);
    	}
    	if(webView != null){
    		webView.setVisibility(View.VISIBLE);
    		webView.requestFocus();
    	}
    	
    	// Assumes webView is non-null whenever both buttons and the factory are given.
    	if ((prevButton != null) && (nextButton != null) && (buttonFactory != null)){    		
    		if(webView.canGoBack()){
        		// Decoded once and reused on later pages.
        		if(prevButtonActive == null){
        			Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.web_left_button);
        			prevButtonActive = buttonFactory.createButtonDrawable(b);
        		}
        		prevButton.setBackgroundDrawable(prevButtonActive);
        		// Focus follows the state, so key navigation skips a button that could not act.
        		prevButton.setFocusable(true); 
        	} else {
        		prevButton.setBackgroundResource(R.drawable.web_left_button_inactive);
        		prevButton.setFocusable(false);
        	} 
        	
        	if(webView.canGoForward()){
        		if(nextButtonActive == null){
        			Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.web_right_button);
        			nextButtonActive = buttonFactory.createButtonDrawable(b);
        		}
        		nextButton.setBackgroundDrawable(nextButtonActive);
        		nextButton.setFocusable(true);
        	} else {
        		nextButton.setBackgroundResource(R.drawable.web_right_button_inactive);
        		nextButton.setFocusable(false);
        	}     
         }
 	
    }
        
    /** Passes sk:// URLs to the link handlers and opens an email chooser for mailto: URLs */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
    	// A null URL falls through to false, and the WebView handles it.
    	if((url != null)){
    		if(url.startsWith(MELMETRO_PREFIX)){
    			boolean handled = false;

    			if(linkHandler != null){
    				handled = linkHandler.handleNativeLink(url.substring(MELMETRO_PREFIX.length()));
    			}
    			// skUrlHandler runs only when linkHandler is absent or returns false, and its own
    			// result is ignored.
    			if(!handled && skUrlHandler != null){
    				skUrlHandler.handleNativeLink(url.substring(MELMETRO_PREFIX.length()));
    			}
    			return true;
    		} else if(url.startsWith("mailto:") && (activity != null)){
    			MailTo mailto = MailTo.parse(url);
    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto.getTo()} );
    	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
    	        // No cc gives a null extra rather than an array holding null.
    	        sendIntent.putExtra(Intent.EXTRA_CC, mailto.getCc() == null ? null : new String[]{mailto.getCc()});
    	        sendIntent.putExtra(Intent.EXTRA_TEXT, mailto.getBody());
    	        sendIntent.setType("message/rfc822");
    	        String title = activity.getString(R.string.mailto_chooser_title);
		        activity.startActivity(Intent.createChooser(sendIntent, title));
    			return true;	
    		}
    	}
 
    	// we didn't handle this.
    	return false; 
    }

}
