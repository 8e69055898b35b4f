/*
 * Click listener that dismisses its Dismissible on every click, with no other action or check.
 */
package app.overlay7;

import android.view.View;

import app.overlay7.OverlayActionBinder.Dismissible;

public class DismissClickListener implements View.OnClickListener {
	public Dismissible dismissible ;
	
	public DismissClickListener(Dismissible dismissible) {
		this.dismissible = dismissible ;
	}
	
	@Override
	public void onClick(View v) {
		dismissible.dismiss() ;
	}
}
