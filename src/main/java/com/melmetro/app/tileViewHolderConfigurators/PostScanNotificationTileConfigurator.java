/*
 * Binds a post-scan reminder tile that offers to set a reminder or, when one is pending, shows its
 * scheduled time and offers to cancel it. bindViewHolder asks PostScanNotificationController
 * whether a reminder exists for the tile's location and product family, fills title, description
 * and button visibility to match, gives both buttons one shared click listener, and then registers
 * impressions. The listener branches on the clicked view's id: the action button enqueues a
 * PostScanNotificationOverlay through OverlaysManager, and the cancel button removes the product
 * family from the controller.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.products.PostScanNotificationController;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.overlay.PostScanNotificationOverlay;
import app.overlay6.OverlaysManager;
import app.overlay9.ServiceLocator;
import app.feed.decoration.TileViewHolder;

public class PostScanNotificationTileConfigurator extends TileViewHolderConfigurator {

	/**
	 * Used to resolve strings and plurals from resources.
	 */
	public Context context;
	public PostScanNotificationController postScanNotificationController;

	public PostScanNotificationTileConfigurator(Context context, PostScanNotificationController postScanNotificationController) {		
		this.context = context;
		this.postScanNotificationController = postScanNotificationController;
	} 
	
	@Override
	public int getLayoutId() { 
		return R.layout.offer_post_scan_notification_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		setFullSpan(viewHolder);

		// A null controller counts as no pending reminder, so the set-reminder state is shown.
		boolean reminderIsSet = postScanNotificationController != null && postScanNotificationController.hasPendingReminder(tileInfo.locationId, tileInfo.productFamilyId);
		// A missing kick count falls back to 0, which is then both the plural quantity and the
		// formatted number in the title.
		Integer reward = tileInfo.receiptScanKicks != null ? tileInfo.receiptScanKicks : 0;

		TextView txtTitle = viewHolder.findTextView(R.id.title);
		TextView txtDescription = viewHolder.findTextView(R.id.description);
		final View btnSetReminder = viewHolder.findButton(R.id.action_button);
		final View btnCancelReminder = viewHolder.findButton(R.id.cancel_button);
		if (!reminderIsSet) {
			txtTitle.setText(context.getResources().getQuantityString(R.plurals.offer_post_scan_reminder_cell_set_reminder_title_string, reward, NumberFormatter.formatWholeNumber(reward)));
			txtDescription.setText(R.string.offer_post_scan_reminder_cell_set_reminder_content);
			btnSetReminder.setVisibility(View.VISIBLE);
			btnCancelReminder.setVisibility(View.GONE);
		} else {  
			txtTitle.setText(R.string.offer_post_scan_reminder_cell_cancel_reminder_title);
			// The scheduled time is looked up by location id alone, while the pending check above
			// also used the product family.
			long millis = this.postScanNotificationController.getScheduledTime(tileInfo.locationId);
			String contentText = context.getResources().getString(R.string.offer_post_scan_reminder_cell_cancel_reminder_content, formatTime(millis));
			txtDescription.setText(contentText);
			btnSetReminder.setVisibility(View.GONE);
			btnCancelReminder.setVisibility(View.VISIBLE);
		} 
		// Both buttons get the same listener on every bind, including the hidden one; onClick
		// tells them apart by view id.
		PostScanClickListener postScanClickListener = new PostScanClickListener(this.postScanNotificationController,
				tileInfo.chainId,
				tileInfo.locationId,
				tileInfo.productFamilyId,
				tileInfo.chainName);
		btnSetReminder.setOnClickListener(postScanClickListener);
		btnCancelReminder.setOnClickListener(postScanClickListener);

		logImpressions(viewHolder, tileInfo);
	}
	
	public final void logImpressions(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		// impression for whole cell
		EventData eventUxImpression = new EventData(362, 3);
		eventUxImpression.setChainId(tileInfo.chainId);
		eventUxImpression.setLocationId(tileInfo.locationId);
		eventUxImpression.setProductFamilyId(tileInfo.productFamilyId);
        LogElementParams uxParams = new LogElementParams();
		applyEventCoordinators(uxParams);
      	uxParams.headerView = viewHolder.itemView;
     	// Here actionId is the tile's dataPos rather than the holder's layout position used by the
     	// other configurators.
     	uxParams.actionId = tileInfo.dataPos;
     	ViewLoggable logFrameLayout = (ViewLoggable) viewHolder.itemView;
     	logFrameLayout.bindElement(eventUxImpression, eventLogger, uxParams); 
		
		// impression/click events for action_button and cancel_button
		SKButton actionButton = viewHolder.findButton(R.id.action_button);
		SKButton cancelButton = viewHolder.findButton(R.id.cancel_button);
		
		EventData eventBtnImpression = new EventData(362, 4);
		eventBtnImpression.setChainId(tileInfo.chainId);
		eventBtnImpression.setLocationId(tileInfo.locationId);
		eventBtnImpression.setProductFamilyId(tileInfo.productFamilyId);
		
		EventData eventBtnClick = new EventData(362, 48);
		eventBtnClick.setChainId(tileInfo.chainId);
        eventBtnClick.setLocationId(tileInfo.locationId);
        eventBtnClick.setProductFamilyId(tileInfo.productFamilyId);
        
        // One repeatable params object serves both button bindings, and the single
        // repeatableLogActions list below is handed to each button as the same instance.
        LogElementParams btnParams = new LogElementParams();
        applyEventCoordinators(btnParams);
        btnParams.repeatable = true;
      	btnParams.headerView = viewHolder.itemView;
     	btnParams.actionId = tileInfo.dataPos;

        ArrayList<Integer> repeatableLogActions = new ArrayList<>();
        repeatableLogActions.add(4);
        repeatableLogActions.add(48);

        actionButton.bindElement(eventBtnImpression, eventLogger, btnParams);
        actionButton.setRepeatableLogActions(repeatableLogActions);

        cancelButton.bindElement(eventBtnClick, eventLogger, btnParams);
        cancelButton.setRepeatableLogActions(repeatableLogActions);
	}
	
	/**
	 * Formats with the pattern h:mm aa in the default locale and, through Calendar.getInstance,
	 * the default time zone; for example a local time of 14:05 becomes 2:05 PM in an English
	 * locale.
	 */
	public final String formatTime(long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return sdf.format(calendar.getTime());
	}
	
	public static class PostScanClickListener implements View.OnClickListener {
		public PostScanNotificationController postScanNotificationController;
		public String chainId;
		public String locationId;
		public String productFamilyId;
		public String chainName;

		public PostScanClickListener(PostScanNotificationController postScanNotificationController, String chainId, String locationId, String productFamilyId, String chainName) {
			this.postScanNotificationController = postScanNotificationController;
			this.chainId = chainId;
			this.locationId = locationId;
			this.productFamilyId = productFamilyId;
			this.chainName = chainName;
		}

		@Override
		public void onClick(View v) {
			// Does nothing for either button without a controller or a location id.
			if (this.postScanNotificationController == null || this.locationId == null) return;
			int id = v.getId();
			// The overlay type is the name ServiceLocator gives PostScanNotificationOverlay, and
			// the chain name becomes the overlay title; the overlay is only queued here, not shown
			// directly.
			if (id == R.id.action_button) {
				OverlaySpec overlaySpec = new OverlaySpec();
                overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(PostScanNotificationOverlay.class);
                overlaySpec.chainId = chainId;
                overlaySpec.locationId = locationId;
                overlaySpec.productFamilyId = productFamilyId;
                overlaySpec.title = chainName;
                OverlaysManager.getInstance().enqueue(overlaySpec);
			}

			// The two checks are independent, but a view has one id, so at most one branch runs;
			// clicks from any other view fall through with no effect.
			if (id == R.id.cancel_button) {
				postScanNotificationController.removeProductFamily(locationId, productFamilyId);
			}
		}
	}
 
}
