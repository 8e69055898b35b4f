/*
 * Lets an object create, handle and prepare the options menu of the activity that is passed to it.
 */
package com.melmetro.app.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public interface IMenuProvider {
    public boolean onCreateOptionsMenu(Activity activity, Menu menu);

    public boolean onOptionsItemSelected(Activity activity, MenuItem item);

    public boolean onPrepareOptionsMenu(Activity activity, Menu menu);
}
