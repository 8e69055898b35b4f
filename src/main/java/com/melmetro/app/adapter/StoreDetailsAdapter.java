/*
 * Shows the single header row of the store details page, with the store's name, address, left
 * image and a check-in image stack, and keeps it current as data arrives. initialize sends a
 * details request, and receivedResponse stores the result, redraws the on-screen row and hands the
 * details to the owning StoreDetailsListAdapter. Image loads run through that list adapter's
 * imageController and come back in responseReceived. These callbacks find the live row by
 * searching the list view for STORE_ROW_TAG rather than holding on to it. The setImages flag, set
 * from the list adapter, decides whether any images are drawn.
 */
package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.PresenceHelpScreen;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.ImageStackView;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;

/**
 * The adapter for the header view of the store details page.
 */
public class StoreDetailsAdapter extends SKBaseAdapter
	implements IAPICallback
{
	/**
	 * Posted through notificationCenter only after a successful details response has been stored
	 * and passed to the list adapter.
	 */
	public static final String BROWSE_COMPLETE_EVENT = "BrowseCompleteNotification";
	public static final int MAX_NUM_VIEW_TYPES = 1;
	/**
	 * Set on the inflated row so the asynchronous callbacks can find it again with
	 * listView.findViewWithTag; if the row is off screen, that search returns null and those
	 * callbacks do nothing.
	 */
	private static final String STORE_ROW_TAG = "StoreRowTag";	
	ListView listView;
	StoreDetailsListAdapter listAdapter;
	APIManager apiManager;
	AlertViewFactory alertViewFactory;
	NotificationCenter notificationCenter;
	FrameConfigurator frameConfigurator;
	SKLogger logger;	
	/**
	 * Starts as the details passed in by the list adapter and is replaced by each successful
	 * fetch; getView, the click listener and the image callbacks all read it when they run.
	 */
	SKAPI.LocationsDetailsResponse storeDetails;
	String locationId;
	boolean userInitiatedView;
	// API Objects
	SKAPI.LocationsDetailsRequest detailsReq;
	
	public StoreDetailsAdapter(ListView aListView, StoreDetailsListAdapter aListAdapter, APIManager aApiManager,
							AlertViewFactory aAlertViewFactory, NotificationCenter aNotificationCenter,
							FrameConfigurator aFrameConfigurator, SKLogger aLogger, 
							SKAPI.LocationsDetailsResponse aStoreDetails,  String aLocationId, boolean isUserInitiatedView) 
	{
		listView = aListView;
		listAdapter = aListAdapter;
		apiManager = aApiManager;
		alertViewFactory = aAlertViewFactory;
		notificationCenter = aNotificationCenter;
		frameConfigurator = aFrameConfigurator;
		logger = aLogger;		
		storeDetails = aStoreDetails;
		locationId = aLocationId;
		userInitiatedView = isUserInitiatedView;
	}
	
	@Override
	public void initialize() 
	{
		// The list adapter calls this right after construction, so the request is in flight while
		// the row first draws from the details passed in.
		fetchDetails();
	}
	
	@Override
	public void destroyAdapter()
	{
		// completedResponse clears detailsReq, so only a request that is still outstanding is
		// cancelled here.
		if (detailsReq != null)
		{
			apiManager.cancel(detailsReq, this);
		}
		// Dropping these references stops later callbacks from reaching a torn-down screen.
		checkinButtonClickListener = null;
		detailsReq = null;
		locationId = null;
		storeDetails = null;
		listAdapter = null;
		listView = null;
	}
	
	/**
	 * The adapter always contributes exactly one row, whose item is the whole details response.
	 */
	@Override public int getCount() { return 1; }
	@Override public Object getItem(int position) { return storeDetails; }
	@Override public long getItemId(int position) { return 0L; }
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
				
		View viewToReturn;
		if(convertView == null)
		{
			// The inflated row has no parent, and the tag marks it so callbacks can locate it
			// later.
			viewToReturn = (RelativeLayout) LayoutInflater.from(listAdapter.screen.activity).inflate(R.layout.store_details_row, null);
			viewToReturn.setTag(STORE_ROW_TAG);
		}
		else
		{
			viewToReturn = convertView;
		}	

		// A fresh holder is built on every call because the view's tag holds the lookup string
		// rather than a holder.
		StoreDetailsViewHolder viewHolder = new StoreDetailsViewHolder(frameConfigurator);
		viewHolder.populate(viewToReturn);

		populateDetailsView(viewHolder, storeDetails);
				
		return viewToReturn;
	}	
	
	/**
	 * The view holder for the store details row layout
	 */
	public class StoreDetailsViewHolder {
		
		RelativeLayout row;
		TextView mainText;
		TextView addrText;
		ImageView leftImg;
		ImageStackView rightImgStack;
		TextView rightImgText;
		FrameConfigurator frameConfigurator;
		/**
		 * populate resets this to false and nothing shown here sets it, so holders built in this
		 * adapter take the normal row branch.
		 */
		boolean showValidateText;
		TextView validateCheckinText;
		String leftImgUrl;
		ArrayList<ImageViewInfo> rightStackImages;
		SKAPI.CheckinButton checkinButton;
		
		String locationId;
		
		public StoreDetailsViewHolder(FrameConfigurator aFrameConfigurator) 
		{
			frameConfigurator = aFrameConfigurator;
		}
		
		/**
		 * Binds the child views and attaches the shared check-in click listener to the image
		 * stack; call this before populateDetailsView, which reads every field it sets.
		 */
		public void populate(View detailsRow)
		{	
			row = (RelativeLayout)detailsRow.findViewById(R.id.store_row_container);
			mainText = (TextView)detailsRow.findViewById(R.id.store_row_main_text);
			addrText = (TextView)detailsRow.findViewById(R.id.store_row_address_text);
			leftImg = (ImageView)detailsRow.findViewById(R.id.store_row_left_img);
			rightImgStack = (ImageStackView)detailsRow.findViewById(R.id.store_row_right_img_stack);
			rightImgStack.setFrameConfigurator(frameConfigurator);
			rightImgStack.setOnClickListener(checkinButtonClickListener);
			rightImgText = (TextView)detailsRow.findViewById(R.id.store_row_right_checkin_coins_text);
			showValidateText = false;
			validateCheckinText = (TextView)detailsRow.findViewById(R.id.store_row_checkin_msg);
		}
		
	}
	
	private void populateDetailsView(StoreDetailsViewHolder viewHolder, SKAPI.LocationsDetailsResponse details)
	{
		// The two rows take turns: one is visible and the other is gone.
		if(viewHolder.showValidateText)
		{
			viewHolder.validateCheckinText.setVisibility(View.VISIBLE);
			viewHolder.row.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.row.setVisibility(View.VISIBLE);
			viewHolder.validateCheckinText.setVisibility(View.GONE);
			viewHolder.mainText.setText(details.name);
			viewHolder.addrText.setText(details.address);
	
			setImages(viewHolder, details);
		}
	}
	
	private void setImages(StoreDetailsViewHolder viewHolder, SKAPI.LocationsDetailsResponse details)
	{
		// When images are switched off, only the name and address are set; the background, left
		// image and check-in stack are left untouched.
		if (setImages)
	
		{
			viewHolder.row.setBackgroundResource(R.drawable.store_details_row);
			
			// Left image
			viewHolder.leftImgUrl = details.imageUrl;
			// A cache miss returns null, which clears any stale image in a reused row until
			// loadImage delivers the bitmap.
			Bitmap bitmap = listAdapter.imageController.findBitmapInCache(viewHolder.leftImgUrl);
			viewHolder.leftImg.setImageBitmap( bitmap );
			if (bitmap == null)
			{
				listAdapter.imageController.loadImage(viewHolder.leftImgUrl, viewHolder.leftImgUrl , this);
			}
			

			
			setCheckinButton(viewHolder, details.checkinButton);
		}
	}
	
	/**
	 * A null button hides the stack entirely.
	 */
	private void setCheckinButton(StoreDetailsViewHolder holder, SKAPI.CheckinButton checkinButton)
	{			
		holder.checkinButton = checkinButton;
		
		if(checkinButton != null)
		{
			holder.rightStackImages = checkinButton.imageStack;
			holder.rightImgStack.setImages(checkinButton.imageStack);
			
			// A null or zero action hides the stack and makes it non-focusable; for example, an
			// action of 2 shows it, and a click on it then opens presence help.
			boolean shouldShowValidateCheckinRow = checkinButton.action != null && checkinButton.action.intValue() != 0;
			
			if(shouldShowValidateCheckinRow)
			{
				holder.rightImgStack.setVisibility(View.VISIBLE);
				holder.rightImgStack.setFocusable(true);
			}
			else
			{
				holder.rightImgStack.setVisibility(View.GONE);
				holder.rightImgStack.setFocusable(false);
			}
			
			
			if(checkinButton.imageStack != null)
			{
				for(ImageViewInfo imageInfo : holder.rightStackImages)
				{
					Bitmap image = listAdapter.imageController.findBitmapInCache(imageInfo.imageUrl);
					if(image != null)
					{
						// setBitmap reports true only once every image in the stack is present, so
						// the coins text appears only with a complete stack.
						boolean allImagesLoaded = holder.rightImgStack.setBitmap(imageInfo.imageUrl, image);
						if(allImagesLoaded)
						{
							holder.rightImgText.setText(checkinButton.coinsText);
						}
					}
					else
					{
						// Images missing from the cache load asynchronously and are placed later
						// by responseReceived.
						listAdapter.imageController.loadImage(imageInfo.imageUrl, STORE_ROW_TAG, this);
					}
				}
			}
		}
		else
		{
			holder.rightImgStack.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads storeDetails when the click happens rather than when the listener is built, so it
	 * always acts on the latest fetched details.
	 */
	View.OnClickListener checkinButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			SKAPI.CheckinButton checkinButton = storeDetails.checkinButton;
			if (checkinButton == null || checkinButton.action == null)
			{
				return;
			}
			
			// Action 2 opens the presence help screen
			if (checkinButton.action.intValue() == 2)
			{
				logger.onEvent("StoreDetails|PresenceTapped");
				
				if (listAdapter.screen.parentScreen != null)
				{
					listAdapter.screen.parentScreen.pushScreen(PresenceHelpScreen.class, storeDetails);
				}
			}	
		}		
	};
	
	/**
	 * Fetch the details from the API
	 */
	private void fetchDetails()
	{	
		detailsReq = new SKAPI.LocationsDetailsRequest();
		
		detailsReq.locationId = locationId;
		detailsReq.pdIsSupported = false;
		detailsReq.userInitiatedView = userInitiatedView;
		
		// Coordinates, accuracy and both millisecond timestamps go on the request only when a last
		// location is known; otherwise they are left unset.
		Location loc = listAdapter.screen.locationNotifier.getLastLocation();
		if(loc != null)
		{
			detailsReq.lat = loc.getLatitude();
			detailsReq.lng = loc.getLongitude();
			// Location accuracy is a float in metres, widened here to the request's double field.
			detailsReq.accuracy = new Float(loc.getAccuracy()).doubleValue();
			detailsReq.coordTimestamp = loc.getTime();
			detailsReq.currTimestamp = System.currentTimeMillis();
		}
		
		
		apiManager.fetch(detailsReq, this);
	}
	
	/**
	 * Re-requests any image the visible row still lacks: the left image if its drawable is empty,
	 * and every stack image if the stack is incomplete.
	 */
	@Override
	public void positionVisible(final int pos, final Object tag)
	{
		RelativeLayout storeRow = (RelativeLayout)listView.findViewWithTag(STORE_ROW_TAG);
		if (storeRow == null)
		{
			return;
		}
		ImageView leftImg = (ImageView)storeRow.findViewById(R.id.store_row_left_img);
		if (leftImg.getDrawable() == null)
		{
			String url = storeDetails.imageUrl;
			if (url != null)
			{
				listAdapter.imageController.loadImage(url, STORE_ROW_TAG, this);
			}
		}
		ImageStackView imgStack = (ImageStackView)storeRow.findViewById(R.id.store_row_right_img_stack);
		if (imgStack.complete() == false)
		{
			// Get the checkin Button out of the StoreDetailsInfo
			SKAPI.CheckinButton checkinButton = storeDetails.checkinButton;
			if(checkinButton != null && checkinButton.imageStack != null)
			{
				for(ImageViewInfo info : checkinButton.imageStack)
				{
					listAdapter.imageController.loadImage(info.imageUrl, STORE_ROW_TAG, this);
				}
			}
			
		}
	}

	
	/**
	 * Routes a delivered bitmap to the live row: a request tag equal to the store's image URL
	 * means the left image, and any other tag is handed to the image stack.
	 */
	@Override
	public void responseReceived(IImageControllerCallback request, String imageTag, String requestTag, Bitmap bitmap)
	{
		if (setImages == false)
		{
			return;
		}
		
		RelativeLayout storeRow = (RelativeLayout)listView.findViewWithTag(STORE_ROW_TAG);
		if (storeRow == null)
		{
			return;
		}

		if (requestTag.equals(storeDetails.imageUrl))
		{	//Left image
			ImageView fetcherImg = (ImageView)storeRow.findViewById(R.id.store_row_left_img);
			fetcherImg.setImageBitmap(bitmap);
		}
		else
		{	//Right stack image
			ImageStackView imageStack = (ImageStackView)storeRow.findViewById(R.id.store_row_right_img_stack);
			// The coins text is filled in once the last stack image lands, which mirrors the
			// cached path in setCheckinButton.
			boolean allImagesLoaded = imageStack.setBitmap(requestTag, bitmap);
			if (allImagesLoaded && storeDetails.checkinButton != null)
			{
				TextView textView = (TextView)storeRow.findViewById(R.id.store_row_right_checkin_coins_text);
				textView.setText(storeDetails.checkinButton.coinsText);
			}

		}	
	}
	
	@Override 
	public void receivedResponse(IAPIObject request, DataResponse response) 
	{	
		// Only the current details request is handled here; responses to any other request object
		// are ignored.
		if (request == detailsReq)
		{
			if (response.success && response.responseData != null)
			{
				storeDetails = (SKAPI.LocationsDetailsResponse) response.responseData;
				// The row is redrawn in place when it is on screen; otherwise the next getView
				// draws it from the new storeDetails.
				RelativeLayout storeRow = (RelativeLayout)listView.findViewWithTag(STORE_ROW_TAG);
	            if (storeRow != null)
	            {
        			StoreDetailsViewHolder viewHolder = new StoreDetailsViewHolder(frameConfigurator);
        			viewHolder.populate(storeRow);    	
        			populateDetailsView(viewHolder, storeDetails);
        			storeRow.requestLayout(); 
	            }
				
				// The list adapter builds its tab adapters from these details, so this call must
				// come after storeDetails is replaced.
				listAdapter.receivedDetails(storeDetails);
				notificationCenter.notifyEvent(BROWSE_COMPLETE_EVENT);
			}
		}
	}
	
	@Override 
	public void completedResponse(IAPIObject request, DataResponse response) 
	{		

		// Failures are reported here rather than in receivedResponse, which only handles success.
		// Clearing detailsReq marks the request as finished so destroyAdapter will not cancel it.
		if (request == detailsReq)
		{
			if (response.success == false || response.responseData == null)
			{
				alertViewFactory.showResponseErrorAlert(response);
			}
			detailsReq = null;	
		}
	}
}
