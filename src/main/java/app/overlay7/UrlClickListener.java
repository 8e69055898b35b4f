/*
 * Click handler that passes the URL captured at construction to a router on each click, then
 * dismisses the overlay unless the action asks it to stay open.
 */
package app.overlay7;

import android.view.View;

import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.url.UrlRouterFactory;

import app.overlay7.OverlayActionBinder.Dismissible;

public class UrlClickListener implements View.OnClickListener {
	public Dismissible dismissible ;
	public OverlayButtonAction action ;
	public UrlRouterFactory urlDispatcherFactory ;
	public String url ;
	
	public UrlClickListener(Dismissible dismissible, OverlayButtonAction action, UrlRouterFactory urlDispatcherFactory, String url) {
		this.dismissible = dismissible ;
		this.action = action ;
		this.urlDispatcherFactory = urlDispatcherFactory ;
		this.url = url ;
	}
	
	@Override
	public void onClick(View v) {
		// A new router is made for every click.
		urlDispatcherFactory.createRouter().handleUrl(url) ;
		
		if (!action.shouldRemainOpenAfterAction) {
			dismissible.dismiss() ;
		}
	}
}
