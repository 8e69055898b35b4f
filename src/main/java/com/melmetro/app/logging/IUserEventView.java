/*
 * Declares the contract for views whose user events are logged: a view is first set up with a log
 * record, a UserEventLogger and an OptionalSetupParams bundle, then triggerEvent fires its event.
 * The constant keys name impression constraints that views add and remove through
 * addImpressionConstraintKey and removeImpressionConstraintKey. OptionalSetupParams carries every
 * optional setting, and its copy method lets a caller derive a variant bundle without changing the
 * original's lists.
 */
package com.melmetro.app.logging;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.ViewabilityTrackingDetails;

public interface IUserEventView 
{
   // keys for ImpressionConstraints
   // internal UserEventImpressionView class uses this to note if they have an opaque image view behind them.
   public static final String BG_IMAGE_CONSTRAINT_KEY = "BgImageConstraintKey"; 
   // cells that contain images (like TileCells) add an impression constraint with this key when images are loaded/cleared 
   public static final String IMAGE_CONSTRAINT_KEY = "ImageConstraintKey";  
   // all userEventViews must note their visibility state in this constraint
   public static final String VIEW_VISIBLE_CONSTRAINT_KEY = "ViewVisibleConstraintKey";  
   
   /**
    * Every field starts as null or false, so a caller fills in only the settings it needs before
    * passing the bundle to setupEventLog.
    */
   public static class OptionalSetupParams
   {
      public IUserEventCoordinator userEventCoordinator = null;
      public ArrayList<IUserEventCoordinator> userEventCoordinators = null;
      public ArrayList<String> extraImpressionConstraintKeys = null;
      public boolean suppressImpressions = false;
      public View verticalListViewCell = null;
      public Integer verticalListDisplayPos = null;
      public View horizontalListViewCell = null;
      public Integer horizontalListDisplayPos = null;
      public boolean suppressActionUntilManuallyTriggered = false;
      public String trackingUrl = null;
      public Integer displayPos = null;
      public View cellView = null;
      public ViewabilityTrackingDetails viewabilityTrackingDetails = null;
      
      /**
       * Builds a new bundle with the same settings. The two lists are rebuilt as new ArrayLists,
       * so adding to or removing from a list on the copy leaves the source list unchanged; the
       * Views, coordinator, Integers and String are shared by reference.
       */
      public OptionalSetupParams copy()
      {
         OptionalSetupParams setupParamsCopy = new OptionalSetupParams();
         setupParamsCopy.userEventCoordinator = this.userEventCoordinator;
         // A null list stays null on the copy rather than becoming an empty list.
         if (this.userEventCoordinators != null)
         {
            setupParamsCopy.userEventCoordinators = new ArrayList<IUserEventCoordinator>(this.userEventCoordinators);
         }
         if (this.extraImpressionConstraintKeys != null)
         {
            setupParamsCopy.extraImpressionConstraintKeys = new ArrayList<String>(this.extraImpressionConstraintKeys);
         }
         setupParamsCopy.suppressImpressions = this.suppressImpressions;
         setupParamsCopy.verticalListViewCell = this.verticalListViewCell;
         setupParamsCopy.verticalListDisplayPos = this.verticalListDisplayPos;
         setupParamsCopy.horizontalListViewCell = this.horizontalListViewCell;
         setupParamsCopy.horizontalListDisplayPos = this.horizontalListDisplayPos;
         setupParamsCopy.suppressActionUntilManuallyTriggered = this.suppressActionUntilManuallyTriggered;
         setupParamsCopy.trackingUrl = this.trackingUrl;
         setupParamsCopy.displayPos = this.displayPos;
         setupParamsCopy.cellView = this.cellView;
         // viewabilityTrackingDetails goes through its own cloneObject(false) instead of being
         // shared; when it is null the copy keeps the default null.
         if (this.viewabilityTrackingDetails != null)
         {
            setupParamsCopy.viewabilityTrackingDetails = this.viewabilityTrackingDetails.cloneObject(false);
         }
         return setupParamsCopy;
      }
   }

   public void setupEventLog(SKAPI.ClientLogRecord clientLogRecord, UserEventLogger eventLogger,
         OptionalSetupParams optionalSetupParams);
   public void triggerEvent();
   
   public void setRepeatableLogActions(ArrayList<Integer> repeatableLogActions);
         
   
   // passes through to constraintContainer to enable/disable constraints keys set with addImpressionConstraintKey
   public void removeImpressionConstraintKey(String constraintKey);
   public void addImpressionConstraintKey(String constraintKey);
   
}
