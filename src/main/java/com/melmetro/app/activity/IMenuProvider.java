/*
 * Supplies options-menu handling for an Activity, covering creating, preparing and reacting to
 * item selection, and each call is passed the hosting Activity.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public interface IMenuProvider {
	public boolean	onCreateOptionsMenu(final Activity activity, Menu menu);
	public boolean	onPrepareOptionsMenu(final Activity activity, Menu menu);
	public boolean	onOptionsItemSelected(Activity activity, MenuItem item) ;
}
