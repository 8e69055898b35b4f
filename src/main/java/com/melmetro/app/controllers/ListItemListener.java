package com.melmetro.app.controllers;

import android.view.View;

/**
 * Simple interface to notify views when they have items that are visible
 * on screen. Item events are triggered by a call to
 * ListViewHelper.notifyItemVisible().
 *
 */
public interface ListItemListener {
    /**
     * Notify listener than a view is currently on screen.
     * @param position Position of item in the list
     * @param view Cell view that can be checked for contained SKViews that display
     *             data related to the position.
     */
    public void onItemVisible(int position, View view);

    /**
     * Called when the helper is released and no longer notifies visible items
     */
    public void onListReleased();
}
