/*
 * Overlay that shows a product's image and title along with close, dismiss and save buttons. init
 * collects services from screen globals and builds a ListAddController. createView inflates the
 * layout, wires logging and click handling, and starts the image fetch that receivedResponse
 * completes. What the save button does depends on a feature flag: with product-based list entry
 * on, it adds the product to a shopping list; otherwise it toggles the product's saved state in
 * the data source. In both cases setButtonSave redraws the button afterward.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.shoppinglists.ListAddController;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class SaveProductOverlay extends SKOverlay implements IImageCallback, View.OnClickListener {
   private View mainView;
   private ImageManager imageManager;
   private SKButton buttonSave;
   private ProductsDataSource productsDataSource;
   private ListAddController listAddController;
   private ClientFlagsManager clientFlagsManager;

   public SaveProductOverlay() {
   }

   // SKOverlay interface.

   @Override
   public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
      // super.init goes first because it assigns spec and then calls getOverlayKeyFields, which
      // reads spec.productId.
      super.init(screenGlobals, spec);
      imageManager = screenGlobals.imageManager;
      productsDataSource = screenGlobals.productsDataSource;
      clientFlagsManager = screenGlobals.clientFlagsManager;
      listAddController = new ListAddController(screenGlobals.shoppingListDataSource,
              screenGlobals.urlDispatcherFactory.dispatcher(),
              screenGlobals.appActivityManager,
              screenGlobals.notificationCenter);
   }

   @Override
   public void destroy() {
      // Relies on init having run, since imageManager and listAddController are assigned only
      // there.
      imageManager.cancel(this);
      listAddController.destroy();
      super.destroy();
   }

   @Override
   public View createView(Context context) {
      // The base call inflates getResId's layout and keeps a weak reference to the context.
      mainView = super.createView(context);
      UserEventImageView buttonClose = (UserEventImageView)mainView.findViewById(R.id.btn_close);
      SKButton buttonDismiss = (SKButton)mainView.findViewById(R.id.btn_dismiss);
      buttonSave = (SKButton)mainView.findViewById(R.id.btn_save);
      ((TextView)mainView.findViewById(R.id.endcard_title)).setText(spec.title);
      // Sets the button's text and icon before the listeners are attached. In saved-state mode it
      // also installs the button's log record.
      setButtonSave();

      // Adds the product_id key to the logger's screen parameters.
      eventLogger.addScreenParams(getOverlayKeyFields());

      // Dismiss and close get element codes 190 and 129, each with action 50 and the product id,
      // through setupButtonLogging.
      setupButtonLogging(buttonDismiss, 190);
      setupButtonLogging(buttonClose, 129);

      // Actions 15 and 16 are the two that setButtonSave's record alternates between, and both are
      // handed to the save button as repeatable.
      ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
      repeatableLogActions.add(15);
      repeatableLogActions.add(16);
      buttonSave.setRepeatableLogActions(repeatableLogActions);

      // receivedResponse uses mainView, which is already assigned above; it hides the progress bar
      // whether or not the fetch succeeds.
      imageManager.fetch(spec.mainImageUrl, this);
      buttonDismiss.setOnClickListener(this);
      buttonClose.setOnClickListener(this);
      buttonSave.setOnClickListener(this);

      return mainView;
   }

   @Override
   protected int getOverlayTheme() {
      return R.style.Theme_Overlay;
   }

   @Override
   protected int getResId() {
      return R.layout.save_product_overlay;
   }

   @Override
   public View getView() {
      return mainView;
   }

   /**
    * Static, so it needs no instance. It returns an empty list when the spec has no main image
    * URL.
    */
   public static ArrayList<String> getPreloadUrlsFromOverlaySpec(OverlaySpec spec) {
      ArrayList<String> urlsToPreload = new ArrayList<String>();
      if (spec.mainImageUrl != null)
         urlsToPreload.add(spec.mainImageUrl);
      return urlsToPreload;
   }

   @Override
   protected Map<String, String> getOverlayKeyFields() {
      // Sized for the single product_id key. spec must already be set, which init ensures before
      // the logger is built.
      Map<String, String> overlayKeyFields = new HashMap<String, String>(1);
      overlayKeyFields.put("product_id", spec.productId);

      return overlayKeyFields;
   }

   // IImageCallback interface.
   @Override
   public void receivedResponse(String imageUrlString, DataResponse response) {
      // On failure no image is set, and the progress bar is hidden all the same.
      if (response.success && (response.responseData != null)) {
         Bitmap image = (Bitmap)response.responseData;
         ImageView imageView = (ImageView)mainView.findViewById(R.id.product_image);
         imageView.setImageBitmap(image);
      }
      mainView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
   }

   private void setupButtonLogging(IUserEventView view, int element) {
      SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
      record.element = element;
      record.action = 50;
      record.productId = spec.productId;
      view.setupEventLog(record, eventLogger, null);
   }

   private void setButtonSave() {
      // The flag is read on every call, so both createView and onClick follow its current value.
      if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
         // An added product shows the green "added" style with a check icon; otherwise the blue
         // "add" style with a plus icon.
         boolean hasBeenAdded = listAddController.hasBeenAdded(spec.productId, null);

         if (hasBeenAdded) {
            buttonSave.setButtonText(R.string.shopping_lists_added_to_list_button_text);
            buttonSave.setBackgroundResource(R.drawable.green_3dp_radius_rounded_rect);
            buttonSave.setButtonIcon(R.drawable.product_details_check);
         } else {
            buttonSave.setButtonText(R.string.shopping_lists_add_to_list_button_text);
            buttonSave.setBackgroundResource(R.drawable.melmetro_blue_rounded);
            buttonSave.setButtonIcon(R.drawable.product_details_plus);
         }
      } else {
         // The saved state comes from the products data source for this product, with spec.isSaved
         // passed along.
         boolean isSaved = productsDataSource.getSaveStateForItem(spec.productId, spec.isSaved);
         buttonSave.setButtonText(isSaved ? R.string.deal_details_save_button_saved_state_text : R.string.deal_details_save_button_unsaved_state_text);
         buttonSave.setButtonIcon(isSaved ? R.drawable.heart_icon_white_filled : R.drawable.heart_icon_white_outline);

         SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
         // Saved uses element 4 with action 15; unsaved uses element 3 with action 16. The record
         // is replaced on each call so that it follows the state shown.
         record.element = isSaved ? 4 : 3;
         record.action = isSaved ? 15 : 16;
         record.productId = spec.productId;
         buttonSave.setupEventLog(record, eventLogger, null);
      }
   }

   // View.OnClickListener interface.
   @Override
   public void onClick(View view) {
      // Any other clicked view, close or dismiss, closes the overlay through the base dismiss.
      if (view.equals(buttonSave)) {
         if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
            listAddController.addProductOrScanListEntry(spec.productId, null, spec.title);
         } else {
            productsDataSource.toggleItemSaveState(spec.productId, spec.isSaved);
         }
         // Redraws the button from the state it reads back after the add or toggle.
         setButtonSave();
      } else
         dismiss();
   }
}
