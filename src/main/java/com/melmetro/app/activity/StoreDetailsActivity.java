/*
 * Activity that shows one store's details: it inflates a shell layout, adds points and signal
 * widgets made by factories on the application object, and hosts a StackScreen whose root is a
 * StoreDetailsScreen. The screen args come from the application object, or, after the process was
 * killed, from the location id and details JSON that onSaveInstanceState wrote to the bundle. A
 * new intent replaces the whole stack with a screen built from fresh args, and onDestroy hands the
 * two widgets back to their factories.
 */
package com.melmetro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.widget.PointsView;
import com.melmetro.app.widget.PointsViewFactory;
import com.melmetro.app.widget.SKSignalView;
import app.dialog.SignalViewFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailsActivity extends BaseActivity
{
   /**
    * Bundle keys written by onSaveInstanceState and read back in createScreen.
    */
   private final static String BUNDLE_LOC_ID = "locationId";
   private final static String BUNDLE_DETAILS_RESP = "detailsResponse";
 
   RelativeLayout mainView;

   SKSignalView signalView;
   SignalViewFactory signalViewFactory;
   PointsView pointsView;
   PointsViewFactory pointsViewFactory;
   /**
    * Args of the current root screen, kept so they can be saved and replaced by onNewIntent.
    */
   StoreDetailsScreen.ScreenArgs args;
   
   @Override
   protected IScreen createScreen(Bundle savedInstanceState)
   {
      mainView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.store_details_shell, null);
      
      SKApp skApp = (SKApp)getApplication();
      
      pointsViewFactory = skApp.pointsViewFactory;
      pointsView = pointsViewFactory.createPointsView(this);
      
      RelativeLayout pointsLayout = (RelativeLayout)mainView.findViewById(R.id.app_points_view);
      pointsLayout.addView(pointsView);
      
      RelativeLayout signalLayout = (RelativeLayout)mainView.findViewById(R.id.app_signal_view);
      
      signalViewFactory = skApp.skSignalViewFactory;
      signalView = signalViewFactory.createView(this);
      signalLayout.addView(signalView);
      
      RelativeLayout detailsLayout = (RelativeLayout)mainView.findViewById(R.id.details_content);
      
      StackScreen stackScreen = new StackScreen();
      // The stack host uses detailsLayout directly as its layout and gets null args, so it
      // restores no stack of its own; the root screen is pushed below.
      stackScreen.onCreate(this, savedInstanceState, detailsLayout, null, null);
      
      // The cast assumes the application holds StoreDetailsScreen args; a null value is handled
      // below.
      args = (StoreDetailsScreen.ScreenArgs)skApp.getScreenArgs();
      
      // If there is no args yet, we probably got killed by the OS and should populate 
      // our screen args from our bundle
      
      if (args == null && savedInstanceState != null)
      {
         String locationId = savedInstanceState.getString(BUNDLE_LOC_ID);
         String detailsResponse = savedInstanceState.getString(BUNDLE_DETAILS_RESP);
         
         // Both strings must be present; the details are rebuilt by parsing the JSON text into a
         // LocationsDetailsResponse, and a parse error leaves args null.
         if (locationId != null && detailsResponse != null)
         {
            try
            {
               JSONObject theObject = new JSONObject(detailsResponse);
               SKAPI.LocationsDetailsResponse response = new SKAPI.LocationsDetailsResponse();
               response.populateUsingJSONObject(theObject);
               
               args = new StoreDetailsScreen.ScreenArgs();
               args.details = response;
               args.locationId = locationId;
            }
            catch (JSONException exception)
            {
               Log.e(StoreDetailsActivity.class.getName(), "JSON EXCEPTION trying to load store data from bundle state");
            }
         }
      }
      
      if (args == null)
      {
         Log.e(StoreDetailsActivity.class.getName(), " ARGS WERE NULL and we didn't have any store details data in the bundle");
         // Without args the activity finishes, yet still returns the empty stack host to its
         // caller.
         finish();
      }
      else
      {
         // Pushed on the delayed path, so starting and resuming come through the stack host's own
         // lifecycle calls.
         stackScreen.pushScreenFromOnCreate(StoreDetailsScreen.class, args);
      }

      return stackScreen;
      
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      
      // The widgets go back to the factories that made them, after super's teardown.
      pointsViewFactory.destroyPointsView(pointsView);
      pointsView = null;
      
      signalViewFactory.destroyView(signalView);
      signalView = null;
      
      mainView = null;
   }
   
   @Override
   protected View getContentView()
   {
      return mainView;
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      // Store the locationId and locationDetails in the bundle, in case the OS kills us.
      
      if (args != null && args.locationId != null && args.details != null)
      {
         try
         {
            JSONObject theObject = args.details.toJSONObject();
            String detailsRespStr = theObject.toString();
            
            outState.putCharSequence(BUNDLE_DETAILS_RESP, detailsRespStr);
            outState.putCharSequence(BUNDLE_LOC_ID, args.locationId);
         }
         catch (JSONException e)
         {
            Log.e(StoreDetailsActivity.class.getName(), "JSON EXCEPTION trying to save store details to bundle state");
         }
      }
   }
   
   @Override
   protected void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      
      SKApp skApp = (SKApp)getApplication();
      StoreDetailsScreen.ScreenArgs newArgs = (StoreDetailsScreen.ScreenArgs)skApp.getScreenArgs();
      
      if (newArgs != null)
      {
         // screen is cast to the StackScreen type that createScreen returns; the whole stack is
         // replaced by one details screen, and args is updated so later saves hold the new store.
         StackScreen stackScreen = (StackScreen)screen;
         stackScreen.pushScreenToRootOfStack(StoreDetailsScreen.class, newArgs);
         args = newArgs;
      }
      else
      {
         Log.e(StoreDetailsActivity.class.getName(), "ARGS WERE NULL on new intent");
      }
   }   
   
}
