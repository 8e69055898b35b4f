/*
 * Screen listing the details of one store in a ListView, driven by a StoreDetailsListAdapter that
 * receives the location id, the already fetched details and many services from the application.
 * StackScreen creates it through the no-argument constructor, and onCreateScreen fills from SKApp
 * any dependency not supplied through the four-argument constructor. Image loading is switched on
 * and off through the adapter, and onDestroy tears down the adapter and removes this screen as a
 * notification observer.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SectionedListAdapter;
import com.melmetro.app.adapter.StoreDetailsListAdapter;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.ImagePruner;
import com.melmetro.app.util.NotificationCenter;

public class StoreDetailsScreen extends BaseScreen
{

   /**
    * Args passed on push: onCreateScreen reads locationId and details, and passes
    * userInitiatedView on to the adapter.
    */
   public static class ScreenArgs
   {
      public String locationId;
      public SKAPI.LocationsDetailsResponse details;
      public boolean userInitiatedView;
   }
   
   public Activity activity;
   public APIManager apiManager;
   public AlertViewFactory alertFactory;
   public ImageManager imageManager;
   public LocationNotifier locationNotifier;
   private NotificationCenter notificationCenter;

   View mainView;
   ListView detailsList;
   public SectionedListAdapter storeDetailsAdapter;
   
   public String locationId;
   public SKAPI.LocationsDetailsResponse locationDetails;
   
   public StackScreen parentScreen;
   
   public StoreDetailsScreen(){
   }
   
   /**
    * Lets callers supply the managers directly; onCreateScreen fills only the fields left null.
    */
   public StoreDetailsScreen(APIManager apiMgr,
                             ImageManager imgMgr,
                             LocationNotifier locNot,
                             AlertViewFactory factory)
   {
      super();
      
      this.apiManager = apiMgr;
      this.alertFactory = factory;
      this.imageManager = imgMgr;
      this.locationNotifier = locNot;
   }
   
   public View getView()
   {
      return mainView;
   }
   
   public void onCreateScreen(Activity activity, Bundle savedInstanceState, ViewGroup parentView, Object args)
   {
      LayoutInflater inflater = LayoutInflater.from(activity);
      // Inflated with attachToRoot false, because the stack host adds the view itself when it
      // swaps screens.
      mainView = inflater.inflate(R.layout.store_details, parentView, false);
      parentScreen = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
      this.activity = activity;
      
      // args must be a non-null ScreenArgs, or the next line fails.
      final StoreDetailsScreen.ScreenArgs screenArgs = (ScreenArgs)args;
      
      this.locationId = screenArgs.locationId;
      this.locationDetails = screenArgs.details;
      
      SKApp app = (SKApp)activity.getApplication();
      
      // Supplied dependencies win; the application's shared instances are used only for fields
      // still null.
      if (this.apiManager == null)
         this.apiManager = app.apiManager;
      if (this.imageManager == null)
         this.imageManager = app.imageManager;
      if (this.locationNotifier == null)
         this.locationNotifier = app.locNotifier;
      if (this.alertFactory == null)
         this.alertFactory = app.alertFactory;
      if (this.notificationCenter == null)
         this.notificationCenter = app.notificationCenter;
      
      
      detailsList = (ListView)mainView.findViewById(R.id.store_details_list);
      ProgressBar spinner = (ProgressBar)mainView.findViewById(R.id.store_details_progress);
      // The adapter gets the list and progress bar views along with the preloaded details and the
      // userInitiatedView flag from args.
      storeDetailsAdapter = new StoreDetailsListAdapter(activity, detailsList, spinner, this, 
                                                   app.userAcct, app.profileInfo, this.apiManager, this.imageManager, app.notificationCenter,
                                                   app.fbConnectController, app.frameConfigurator, alertFactory, this.locationId,
                                                   screenArgs.userInitiatedView, locationDetails, app.logger,
                                                   app.userRegController, app.buttonDrawableFactory, app.urlHandlerFactory);
      detailsList.setAdapter(storeDetailsAdapter);
      // A null divider draws the rows with no separators.
      detailsList.setDivider(null);
      
   }
   
   
   public void onDestroy()
   {
      super.onDestroy();
      
      // The adapter is destroyed and this screen is removed as a notification observer before the
      // references are cleared.
      this.storeDetailsAdapter.destroyAdapter();
      this.notificationCenter.removeObserver(this);
      
      this.activity = null;
      this.apiManager = null;
      this.imageManager = null;
      this.locationNotifier = null;
      this.mainView = null;
      this.parentScreen = null;
      this.storeDetailsAdapter = null;
   }
   
   public void refreshImageData()
   {
      if (storeDetailsAdapter != null)
      {
         // Turning images back on and notifying the list makes it rebind its rows with images
         // enabled.
         storeDetailsAdapter.shouldSetImages(true);
         storeDetailsAdapter.notifyDataSetChanged();
      }
   }
   
   public void releaseImageData()
   {
      // Both the list and the adapter must exist, so this does nothing before onCreateScreen or
      // after onDestroy.
      if (detailsList != null && storeDetailsAdapter != null)
      {
         storeDetailsAdapter.shouldSetImages(false);
         
         // Detach the bitmaps from the image views in the list.
         
         ImagePruner.releaseImages(detailsList);
      }
   }

}
