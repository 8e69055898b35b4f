/*
 * Backs the district list with a flat list of typed rows built from an SKAPI.District: an optional
 * address header, then a section header plus store rows for locations with content, then another
 * section header plus store rows for locations without content. getRowView dispatches on each
 * row's type to one of three builders. Store rows use a ViewHolder, fill in the logo, name,
 * address, distance and walk-in/scan totals, and attach an event-log record. Logos come from the
 * ImageManager cache or, on a miss, from ListImageController2, which calls back into
 * urlsForPosition and responseReceived. The list has one page: any next-page request is answered
 * with no more pages.
 */
package com.melmetro.app.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the image callback so the ListImageController2 built in the constructor reports back
 * to this adapter.
 */
public class DistrictAdapter extends PagingListAdapter implements IImageControllerCallback2 {
	
	private Context context;
	
	private SKAPI.District district;
	
    /**
     * Rebuilt from scratch by setDistrict and null until a non-null district is given; getCount
     * and the position lookups treat null as an empty list.
     */
    private ArrayList<DistrictScreenRow> districtScreenRows;
	
	private ImageManager imageManager;
	
	private UserAccount userAccount;
	
	private LocationNotifier locationNotifier;
	
	private ListImageController2 imageController;
	
	private UserEventLogger userEventLogger;
	
	private UserEventListViewCoordinator listViewCoordinator;
	
	/**
	 * Ordinals serve as view types, and getViewTypeCount equals the number of constants, so
	 * reordering or adding constants changes which rows the ListView recycles into each other.
	 */
	public static enum ItemType {
		Header,
		StoreRow,
		SectionHeader
	}
	
	public DistrictAdapter(Context context,
							SKListView districtStoreListView,
							SKAPI.District district,
							ImageManager imageManager,
							UserAccount userAccount,
							LocationNotifier locationNotifier,
							UserEventLogger userEventLogger,
							UserEventListViewCoordinator listViewCoordinator) {
		this.context = context;
		// Runs before the other fields are assigned but after context, which row building needs
		// for the section header strings.
		setDistrict(district);
		this.imageManager = imageManager;
		this.userAccount = userAccount;
		// The controller is given the list view and this adapter as its callback; it asks
		// urlsForPosition which URLs a row needs and delivers the bitmaps to responseReceived.
		imageController = new ListImageController2(this.imageManager, districtStoreListView, this);
		this.locationNotifier = locationNotifier;
		this.userEventLogger = userEventLogger;
		this.listViewCoordinator = listViewCoordinator;
		// Held weakly, so this adapter does not keep the list view alive.
		this.pagingListViewRef = new WeakReference<>(districtStoreListView);
	}
	
	@Override
	public void destroyAdapter() {
		if (imageController != null) {
			// Called from the screen's onDestroy; cancels the logo fetches that the controller
			// still has pending.
			imageController.cancelAll();
		}
	}
	
	public void setDistrict(SKAPI.District district) {
		// A null district keeps the previous row list, yet notifyDataSetChanged below still fires.
		this.district = district;
		if (district != null) {
			districtScreenRows = new ArrayList<DistrictAdapter.DistrictScreenRow>();
			// The header row carries no text or location; adaptViewForHeader reads
			// district.address directly.
			if (district.address != null && district.address.length() > 0) {
				districtScreenRows.add(new DistrictScreenRow(ItemType.Header, null, null, false));
			}
			
			// Example: an address, two stores with content and one without give six rows: Header,
			// SectionHeader, StoreRow, StoreRow, SectionHeader, StoreRow.
			if (district.locationsWithContent != null && district.locationsWithContent.size() > 0) {
				districtScreenRows.add(new DistrictScreenRow(ItemType.SectionHeader, 
						context.getString(R.string.district_screen_discover_great_stuff_header), null, false));
				for (SKAPI.BasicLocationInfo loc : district.locationsWithContent) {
			 		// hasContent true marks the rows whose tap opens the store page in
			 		// DistrictScreen; the second group is added with false.
			 		districtScreenRows.add(new DistrictScreenRow(ItemType.StoreRow, null, loc, true));
			 	}
			}
			
			if (district.locationsWithoutContent != null && district.locationsWithoutContent.size() > 0) {
				districtScreenRows.add(new DistrictScreenRow(ItemType.SectionHeader, 
						context.getString(R.string.district_screen_other_nearby_stores_header), null, false));
				for (SKAPI.BasicLocationInfo loc : district.locationsWithoutContent) {
			 		districtScreenRows.add(new DistrictScreenRow(ItemType.StoreRow, null, loc, false));
			 	}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return districtScreenRows == null ? 0 : districtScreenRows.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get row data through getDistrictScreenRow instead; this always returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so the same id can name a different row after setDistrict
		// rebuilds the list.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A position past the end falls back to ordinal 0, which is the Header type.
		return districtScreenRows != null && position < districtScreenRows.size() ?
				districtScreenRows.get(position).type.ordinal() : 0;
	}
	
	public boolean isLocationWithContentRow(int position) {
		return districtScreenRows != null && position < districtScreenRows.size() ?
				districtScreenRows.get(position).hasContent : false;
	}
	
	public DistrictScreenRow getDistrictScreenRow(int position) {
		return districtScreenRows != null && position < districtScreenRows.size() ?
				districtScreenRows.get(position) : null;
	}
	
	
	@Override
	public void onNextPageRequested(int page) {
		notifyNoMorePages();
	}

	@Override
	public View getRowView(int position, View convertView, ViewGroup parent) {
		// No bounds or null check is made here, so the list view must only ask for positions below
		// getCount.
		DistrictScreenRow row = districtScreenRows.get(position);
		View view = null;
		
		switch (row.type) {
			case Header :
				view = adaptViewForHeader(position, convertView, parent);
				break;
				
			case SectionHeader :
				view = adaptViewForSectionHeader(position, convertView, parent);
				break;
				
			case StoreRow :
				view = adaptViewForStore(position, convertView, parent);
				break;
				
		}
		
		return view;
	}
	
	private View adaptViewForHeader(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout districtHeaderView;
		// A non-null convertView is cast straight to the header layout, relying on the ListView
		// passing back only views of the same view type.
		if (convertView == null) {
			districtHeaderView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.district_store_list_header, parent, false);
		} else {
			districtHeaderView = (RelativeLayout) convertView;
		}
		
		TextView districtAddress = (TextView) districtHeaderView.findViewById(R.id.district_address);
		districtAddress.setText(district.address);
		
		return districtHeaderView;
	}
	
	private View adaptViewForSectionHeader(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout districtHeaderSectionView;
		if (convertView == null) {
			districtHeaderSectionView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.district_store_list_section, parent, false);
		} else {
			districtHeaderSectionView = (RelativeLayout) convertView;
		}
		DistrictScreenRow row = districtScreenRows.get(position);
		
		TextView sectionTitle = (TextView) districtHeaderSectionView.findViewById(R.id.district_store_list_section_title);
		sectionTitle.setText(row.sectionHeaderStr);
		
		return districtHeaderSectionView;
	}
	
	private View adaptViewForStore(int position, View convertView, ViewGroup parent) {
		RelativeLayout storeRowView;
		ViewHolder viewHolder;
		if (convertView == null) {
			storeRowView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.district_store_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(storeRowView);
			// Defaults are recorded over the childIds views while the row is fresh; on reuse,
			// resetViewDefaults runs before filling. This matters because the fill steps hide the
			// separator and show the logo but never undo either.
			viewHolder.setViewDefaults(new ViewDefaults(storeRowView, childIds));
			storeRowView.setTag(viewHolder);
		} else {
			storeRowView = (RelativeLayout) convertView;
			viewHolder = (ViewHolder) storeRowView.getTag();
			viewHolder.resetViewDefaults();
		}
		SKAPI.BasicLocationInfo storeInfo = districtScreenRows.get(position).loc;
		
		if (storeInfo != null) {
			populateChainLogo(viewHolder, storeInfo, position);
			populateStoreAddress(viewHolder, storeInfo);
		}
		
		// Every rendered store row gets a log record carrying the district, chain and location
		// ids; element 47 is the same value DistrictScreen passes when it launches the map.
		SKAPI.ClientLogRecord elementRecord = new SKAPI.ClientLogRecord();
		elementRecord.element = 47;
		elementRecord.action = 4;
		elementRecord.districtId = district.districtId;
		elementRecord.chainId = storeInfo.chainId;
		elementRecord.locationId = storeInfo.locationId;
		
		// The record is tied to this cell and its list position; DistrictScreen fires it through
		// triggerEvent when a row with content is tapped.
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		params.userEventCoordinator = this.listViewCoordinator;
		params.verticalListViewCell = storeRowView;
		params.verticalListDisplayPos = position;
		params.suppressImpressions = true;
		((UserEventRelativeLayout) storeRowView).setupEventLog(elementRecord, userEventLogger, params);
		
		return storeRowView;
	}
	
	private void populateChainLogo(ViewHolder viewHolder, SKAPI.BasicLocationInfo storeInfo, int position) {
		
		TextView chainName = viewHolder.getTextView(R.id.district_store_row_name);
		chainName.setText(storeInfo.name);
		
		
		if (storeInfo.imageUrl != null) {
			View rowView = viewHolder.getView();

			// A cache hit sets the logo right away; a miss asks the controller to fetch for this
			// position, and the result arrives later in responseReceived.
			Bitmap chainLogoBitmap = imageManager.findBitmapInCache(storeInfo.imageUrl);
			if (chainLogoBitmap != null) {
				setLogoBitmap(position, rowView, storeInfo.imageUrl, chainLogoBitmap);
				
			} else {
				imageController.fetchImages(position);
			}
		}
		
		// The separator is hidden under the final row and under any row followed by a section
		// header. Example: in the six-row list above, positions 3 and 5 lose their separator and
		// position 2 keeps it.
		boolean isLastRow = position == getCount() - 1;
		boolean isLastRowBeforeSectionHeader = (position + 1) < districtScreenRows.size() && 
				districtScreenRows.get(position+1).type == ItemType.SectionHeader;
		
		if (isLastRow || isLastRowBeforeSectionHeader) {
			viewHolder.getView(R.id.district_row_separator_line).setVisibility(View.INVISIBLE);
		} 
	}
	
	private void populateStoreAddress(ViewHolder viewHolder, SKAPI.BasicLocationInfo storeInfo) {
		TextView storeAddress = viewHolder.getTextView(R.id.district_store_row_address);
		// A null address leaves the text that resetViewDefaults restored for this view.
		if (storeInfo.address != null) {
			storeAddress.setText(storeInfo.address);
		}
		
		TextView storeDistance = viewHolder.getTextView(R.id.district_store_distance);
		// Distance is shown only when both coordinates exist; otherwise the default restored by
		// resetViewDefaults stays.
		if (null != storeInfo.latitude && null != storeInfo.longitude) {
			// The distance is measured by the LocationNotifier from the store's coordinates and
			// formatted by NumberFormatter with the user account passed along.
			double distanceInMeters = locationNotifier.getDistanceInMetersFrom(storeInfo.latitude.doubleValue(),
					storeInfo.longitude.doubleValue());
			storeDistance.setText(NumberFormatter.formatDistance(distanceInMeters, userAccount));
		}
		
		TextView storeKicks = viewHolder.getTextView(R.id.district_store_kicks_amount);
		// Both totals are unboxed with intValue, so each must be non-null for every store row.
		storeKicks.setText(NumberFormatter.formattedWalkinKicksScanKicksString(
				storeInfo.totalWalkinKicks.intValue(), storeInfo.totalScanKicks.intValue(), context));

	}
	
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		// An empty map comes back for position 0 and for rows without a location, such as section
		// headers.
		HashMap<ViewId, String> imageUrls = new HashMap<ViewId, String>();
		
		if (position > 0) { // we don't want logos in the first row
			SKAPI.BasicLocationInfo storeInfo = districtScreenRows.get(position).loc;
			if (storeInfo != null) {
				imageUrls.put(new ViewId(R.id.district_store_row_logo), storeInfo.imageUrl);
			}
		}
		
		return imageUrls;
	}

	@Override
	public void responseReceived(int position, ViewId elemId, View rowView,
			String imageUrl, Bitmap bitmap) {
			// The controller supplies the row view it holds, so the bitmap goes to whichever
			// ViewHolder is tagged on that view.
			setLogoBitmap(position, rowView, imageUrl, bitmap);
	}
	
	private void setLogoBitmap(int position, View rowView, String imageUrl, Bitmap chainLogoBitmap) {
		// Depends on the ViewHolder tag set in adaptViewForStore; only store rows carry one.
		ViewHolder viewHolder = (ViewHolder) rowView.getTag();
		ImageView chainLogo = viewHolder.getImageView(R.id.district_store_row_logo);
		chainLogo.setImageBitmap(chainLogoBitmap);
		chainLogo.setVisibility(View.VISIBLE);

	}
	
	/**
	 * One entry per list row, with the fields a type does not use left null or false; for example,
	 * a Header row carries only its type.
	 */
	public static class DistrictScreenRow {
		public ItemType type;
		public String sectionHeaderStr;
		public SKAPI.BasicLocationInfo loc;
		public boolean hasContent;
		
		public DistrictScreenRow (ItemType type, String sectionHeaderStr, SKAPI.BasicLocationInfo loc, boolean hasContent) {
			this.type = type;
			this.sectionHeaderStr = sectionHeaderStr;
			this.loc = loc;
			this.hasContent = hasContent;
		}
	}
	
	/**
	 * The child views of a store row that are handed to ViewDefaults; each of them is changed by
	 * the fill steps.
	 */
	private int[] childIds = {
							R.id.district_store_kicks_amount,
							R.id.district_store_row_address,
							R.id.district_store_distance,
							R.id.district_store_row_name,
							R.id.district_store_row_logo,
							R.id.district_row_separator_line 
							};

}
