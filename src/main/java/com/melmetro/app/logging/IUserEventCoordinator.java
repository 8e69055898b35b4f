package com.melmetro.app.logging;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;

/**
 * Coordinates user event views registered against it, firing impressions when the page shows and
 * exit events when it hides.
 */
public interface IUserEventCoordinator {
    /* Registers the specified event view core to this user event coordinator with the
    * pre-configured setup data.  The UserEventViewAdapter will try to hook-up to the child views
    * provided in order to correlate child view events to cell events.
    * If logRecord is not null, the UserEventViewAdapter will assign this log record as the
    * parent log record for each event view core created via these calls.
    */
   public void registerEventViewCore(UserEventViewCore eventViewCore, SKAPI.ClientLogRecord logRecord, View horizontalChild);
    /**
     * Same as the three-argument form, with a vertical child view also hooked up for correlating
     * child events.
     */
    public void registerEventViewCore(UserEventViewCore eventViewCore, SKAPI.ClientLogRecord logRecord, View horizontalChild, View verticalChild);
   
   /* Notifies the UserEventViewAdapter that this view is now shown to the user.  This will
    * trigger the event impressions of this view and all of it's children (unless turned off).
    */
   public void onShowPage();
   
   /* Notifies the UserEventViewAdapter that this view is no longer shown to the user.  This will
    * trigger the page exit events of this view and all of it's children (unless turned off).
    */
   public void onHidePage();
}
