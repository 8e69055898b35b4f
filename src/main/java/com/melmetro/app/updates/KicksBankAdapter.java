/*
 * Backs the kicks bank list: the constructor starts a kicks bank request, completedResponse stores
 * the response and flattens its sections into rows, and getView draws header rows, normal rows of
 * three item cells, or a single empty-bank row. Item images load through a ListImageController2
 * that asks urlsForPosition for a row's URLs and hands bitmaps to responseReceived, using keys
 * that name both the cell and its child view. Account change and registration notifications
 * trigger a refetch. A tapped item opens a web view screen from its action data. destroyAdapter
 * cancels the pending request, unregisters notifications and stops image loading.
 */
package com.melmetro.app.updates;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.webview.WebViewScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class KicksBankAdapter extends SKAdapter implements IAPICallback, IImageControllerCallback2, INotificationObserver {
	
	/**
	 * Ordinals serve as Android view types, so getViewTypeCount returns the number of constants
	 * and recycled views match their row kind.
	 */
	public enum RowType {
		HEADER, 
		NORMAL,
		EMPTY
	}
	
	/**
	 * HEADER rows use headerText; NORMAL rows use items, an array with one slot per bank cell
	 * where unused trailing slots stay null.
	 */
	public static class BankRowData {
		public RowType rowType;
		public boolean headerRow;
		public com.melmetro.app.fetchers.api.skapi.View headerText;
		public SKAPI.EscrowedKicksItem[] items;
	}
	
	/**
	 * Cell views within a normal row; their count sets how many items flattenSections packs into
	 * each row.
	 */
	private static int[] kicksBankCellIds = new int[] {
		R.id.bank_cell1,
		R.id.bank_cell2,
		R.id.bank_cell3,
	};
	
	/**
	 * Child views whose defaults a ViewDefaults records for each cell holder.
	 */
	private static int[] childIds = new int[] {
		R.id.main_img,
		R.id.alert_img,
		R.id.kicks_text,
		R.id.chain_img
	};
	
	public KicksBankAdapter(KicksBankScreen screen, Context context, APIManager apiManager,
			AlertViewFactory alertFactory, ImageManager imageManager, ListView listView,
			NotificationCenter notifCenter, ButtonDrawableFactory buttonFactory,
			ViewBuilder viewBuilder, ProgressBar progress, View.OnClickListener buyAndCollectOnClick, 
			boolean buyAndCollectEnrolled) {
		this.screenRef = new WeakReference<KicksBankScreen>(screen);
		this.context = context;
		this.apiManager = apiManager;
		this.alertFactory = alertFactory;
		this.imageManager = imageManager;
		this.listImgController = new ListImageController2(imageManager, listView, this);
		this.listView = listView;
		this.notificationCenter = notifCenter;
		this.buttonFactory = buttonFactory;
		this.viewBuilder = viewBuilder;
		this.progress = progress;
		this.buyAndCollectClick = buyAndCollectOnClick;
		this.buyAndCollectEnrolled = buyAndCollectEnrolled;
		
		this.rows = new ArrayList<BankRowData>();
		
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		notificationCenter.addObserver(this, "RegistrationRequestSuccess");
		// Added here and removed from getView when rows are drawn.
		screen.addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		
		// Fetching begins at construction; the list stays empty until the response arrives because
		// getCount is 0 while listState is null.
		fetchData();
	}
	
	// CTOR DATA
	WeakReference<KicksBankScreen> screenRef;
	Context context;
	APIManager apiManager;
	AlertViewFactory alertFactory;
	ImageManager imageManager;
	ListImageController2 listImgController;
	ListView listView;
	NotificationCenter notificationCenter;
	ButtonDrawableFactory buttonFactory;
	ViewBuilder viewBuilder;
	private ProgressBar progress;
	private View.OnClickListener buyAndCollectClick;
	private boolean buyAndCollectEnrolled;
	
	// FETCH DATA
	SKAPI.ProfilesKicksBankRequest kicksBankReq;
	/**
	 * Last successful response; it also supplies the empty-bank texts.
	 */
	SKAPI.ProfilesKicksBankResponse listState;
	
	// ADAPTER DATA
	ArrayList<BankRowData> rows;
	/**
	 * Kicks text sizes, in scaled pixels, chosen by text length in populateKicksBankCell.
	 */
	private static final float SIX_DIGIT_KICKS_SIZE = 12;
	/**
	 * responseReceived splits image keys at the first occurrence of this.
	 */
	private static final String SEPARATOR = "|";
	private static final float FIVE_DIGIT_KICKS_SIZE = 14;
	private static final float NORMAL_KICKS_SIZE = 16;
	
	
	/**
	 * Cancels any request in flight, unregisters from notifications and cancels pending image
	 * loads, then drops the image controller and progress bar references.
	 */
	public void destroyAdapter() {
		if (this.kicksBankReq != null) {
			this.apiManager.cancel(kicksBankReq, this);
		}
		this.kicksBankReq = null;
		notificationCenter.removeObserver(this);
		listImgController.cancelAll();
		listImgController = null;
		progress = null;
		
	}
	
	public void refresh() {
		fetchData();
	}

	@Override
	public int getItemViewType(int position) {
		// With no rows, the single row reported by getCount is the empty row, so position is not
		// used to index rows.
		return rows.size() == 0 ? RowType.EMPTY.ordinal() : rows.get(position).rowType.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getCount() {
		// 0 before the first response; once loaded, the row count, or 1 for the empty-bank row.
		// Example: a response with no items gives no rows and a count of 1.
		return listState == null ? 0 : 
			   rows != null && rows.size() > 0 ? rows.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		// Null for positions past rows, such as the lone empty row.
		return rows != null && position < rows.size() ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		KicksBankScreen screen = this.screenRef.get();
		
		// Drawing any row marks dynamic content as shown; the removal is attempted on every call.
		if (screen != null) {
			screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}
		
		if (rows.size() == 0) {
			v = setEmptyView(convertView, parent);
		} else {
		
			BankRowData rowData = rows.get(position);
	
			if (rowData.rowType == RowType.HEADER) {
				v = setHeader(convertView, parent, rowData.headerText);
			} else if (rowData.rowType == RowType.NORMAL) {
				v = setNormal(convertView, parent, position);
			}
			
			// Image loading is requested for header and normal rows, never for the empty row.
			listImgController.fetchImages(position);
		}
		return v;
	}
	
	public View setEmptyView(View v, ViewGroup parent) {
		
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.kicks_bank_row_empty, parent, false);
		}
		
		TextView mainMessage = (TextView) v.findViewById(R.id.main_text);
		mainMessage.setText(this.listState.emptyBankText.text);
		
		TextView descriptionMessage = (TextView) v.findViewById(R.id.long_message);
		descriptionMessage.setText(this.listState.emptyBankSubText.text);
		
		View button = v.findViewById(R.id.button_wrapper);
		
		// Enrolled users see no buy-and-collect button; others get the click handler passed to the
		// constructor.
		if (buyAndCollectEnrolled) {
			button.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(buyAndCollectClick);
		}
		
		return v;
	}

	private View setHeader(View v, ViewGroup parent, com.melmetro.app.fetchers.api.skapi.View headerText) {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.kicks_bank_header, parent, false);
		}
		
		TextView headerView = (TextView) v.findViewById(R.id.header_text);
		headerView.setText(headerText.text);
		
		return v;
	}
	
	private View setNormal(View v, ViewGroup parent, int position) {
		
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.kicks_bank_row, null);
		}
		
		BankRowData rowData = rows.get(position);
		
		for (int i=0; i<kicksBankCellIds.length; i++) {
			
			// items always has one slot per cell id, so i stays in range; a null slot hides that
			// cell.
			SKAPI.EscrowedKicksItem ku = rowData.items[i];
			View cell = v.findViewById(kicksBankCellIds[i]);
			populateKicksBankCell(ku, cell);
			
		}
		
		return v;
	}
	
	private void populateKicksBankCell(SKAPI.EscrowedKicksItem ku, View v) {
		
		// The ViewHolder is cached in the cell's tag. A new one records defaults for childIds; a
		// reused one is reset, because the fields below are written only when the item has them.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.populate(v);
			
			ViewDefaults defaults = new ViewDefaults(v, childIds);
			holder.setViewDefaults(defaults);
			v.setTag(holder);
			
		} else {
			holder.resetViewDefaults();
		}
		
		View kickView = holder.getView();	
		View touchView = holder.getView(R.id.tap_state);
		
		// A null slot, such as the unused tail of a section's last row, hides the cell and removes
		// its click handler so a recycled cell does not keep the previous item's handler.
		if (ku == null) {
			
			kickView.setVisibility(View.GONE);
			kickView.setOnClickListener(null);
			touchView.setBackgroundDrawable(null);
			
		} else {
			
			kickView.setVisibility(View.VISIBLE);
			
			if (ku.mainImage != null) {
				ImageView mainImgView = holder.getImageView(R.id.main_img);
				viewBuilder.populateImageView(mainImgView, ku.mainImage);
			}
			
			if (ku.chainImage != null) {
				ImageView chainImgView = holder.getImageView(R.id.chain_img);
				viewBuilder.populateImageView(chainImgView, ku.chainImage);
			}
			
			if (ku.notificationImage != null) {
				ImageView notifImgView = holder.getImageView(R.id.alert_img);
				viewBuilder.populateImageView(notifImgView, ku.notificationImage);
			}
				
			if (ku.kicksText != null) {
				TextView ktv = holder.getTextView(R.id.kicks_text);
				viewBuilder.populateTextView(ktv, ku.kicksText);
				
				// Longer text gets a smaller size: 6 or more characters use 12, exactly 5 use 14,
				// anything shorter 16. Example: text of 5 characters gets size 14.
				if (ktv.getText().length() > 5) {
					ktv.setTextSize(SIX_DIGIT_KICKS_SIZE);
				} else if (ktv.getText().length() > 4) {
					ktv.setTextSize(FIVE_DIGIT_KICKS_SIZE);
				} else {
					ktv.setTextSize(NORMAL_KICKS_SIZE);
				}
			}
			
			touchView.setBackgroundDrawable(buttonFactory.createButtonDrawable(0));
			
			// A new listener per bind captures the current item, so a recycled cell opens the item
			// it now shows.
			kickView.setOnClickListener(new KicksBankClick(this, ku));
		}
	}
	
	/**
	 * Holds the adapter weakly; a click after the adapter is collected does nothing.
	 */
	private static class KicksBankClick implements View.OnClickListener {

		private WeakReference<KicksBankAdapter> adapterRef;
		private SKAPI.EscrowedKicksItem item;
		
		public KicksBankClick(KicksBankAdapter adapter, SKAPI.EscrowedKicksItem item) {
			adapterRef = new WeakReference<KicksBankAdapter>(adapter);
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			
			if (adapterRef.get() != null) {
				adapterRef.get().handleKicksBankClick(item);
			}
		}
	}
	
	// DATA FETCH
	
	private void fetchData() {
		
		// An earlier request is cancelled so only the newest one is tracked in kicksBankReq.
		if (kicksBankReq != null) {
			apiManager.cancel(kicksBankReq, this);
		}
		
		// The spinner shows only on the first load; refreshes keep the current rows visible
		// instead.
		if (this.listState == null && progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		
		kicksBankReq = new SKAPI.ProfilesKicksBankRequest();
		apiManager.fetch(kicksBankReq, this);
	}
	
	/**
	 * Turns sections into display rows: a header row for each titled section, then its items in
	 * groups of three. Example: a titled section with 7 items yields a header and three normal
	 * rows holding 3, 3 and 1 items, the last with two null slots. A section with no items adds
	 * only its header, if it has a title.
	 */
	private void flattenSections(ArrayList<SKAPI.KicksBankSection> sections) {
		
		rows.clear();
		
		if (sections != null && sections.size() != 0) {
			
			for (SKAPI.KicksBankSection section : sections) {
				
				if (section.title != null) {
					BankRowData headerRow = new BankRowData();
					headerRow.headerRow = true;
					headerRow.headerText = section.title;
					headerRow.rowType = RowType.HEADER;
					rows.add(headerRow);
				}
				
				BankRowData normalRow = null;
				
				int kuPerRow = kicksBankCellIds.length;
				for (int i=0; i<section.escrowedKicks.size(); i++) {
					
					SKAPI.EscrowedKicksItem ku = section.escrowedKicks.get(i);
					
					// A full row is committed when the next group starts; the last, possibly
					// partial, row is committed after the loop.
					if (i%kuPerRow == 0) {
						
						if (normalRow != null) {
							normalRow.rowType = RowType.NORMAL;
							rows.add(normalRow);
						}
						
						normalRow = new BankRowData();
						normalRow.items = new SKAPI.EscrowedKicksItem[kuPerRow];
					}
					
					normalRow.items[i % kuPerRow] = ku;
				}
				
				if (normalRow != null) {
					normalRow.rowType = RowType.NORMAL;
					rows.add(normalRow);
				}
			}
		}
	}
	

	// IAPI CALLBACK

	public void receivedResponse(IAPIObject r, DataResponse response) {
		
	}
	
	@Override
	public void completedResponse(IAPIObject r, DataResponse response) {
		
		// Success replaces listState and rebuilds rows; otherwise an error alert is shown. The
		// progress bar is hidden in both cases.
		if (r == kicksBankReq && response.success && response.responseData != null) {
			
			listState = (SKAPI.ProfilesKicksBankResponse) response.responseData;
			flattenSections(listState.sections);
			notifyDataSetChanged();
		} else {
			alertFactory.showResponseErrorAlert(response);
		}	
		
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	// INOTIFICATION OBSERVER
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> userData) {
		// Both events refetch; registration also marks the user enrolled so the empty row hides
		// its button when redrawn.
		if ("UserAccountIdChangedEvent".equals(eventName)) {
			refresh();
		} else if (eventName.equals("RegistrationRequestSuccess")) {
			buyAndCollectEnrolled = true;
			refresh();
		}
	}
	
	// IMAGE CALLBACK

	// Image keys are encoded as "cellId|childViewId"
	private void addImagesToFetch(HashMap<ViewId, String> imageUrls, 
							SKAPI.EscrowedKicksItem ku, int cellId) {
		
		if (ku != null) {
			if (ku.mainImage != null) {
				imageUrls.put(new ViewId(cellId + SEPARATOR + R.id.main_img), ku.mainImage.imageUrl);
			}
			if (ku.chainImage != null) {
				imageUrls.put(new ViewId(cellId + SEPARATOR + R.id.chain_img), ku.chainImage.imageUrl);
			}
			if (ku.notificationImage != null) {
				imageUrls.put(new ViewId(cellId + SEPARATOR + R.id.alert_img), ku.notificationImage.imageUrl);
			}
		}
	}
	
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		
		// Only normal rows yield URLs; header rows, the empty row and out-of-range positions give
		// an empty map.
		HashMap<ViewId, String> imageUrls = new HashMap<ViewId, String>();
		
		if (rows != null && position < rows.size() && position >= 0) {
			
			KicksBankAdapter.BankRowData rowData = rows.get(position);
			if (rowData.rowType == RowType.NORMAL) {
				for (int i=0; i<kicksBankCellIds.length; i++) {
					addImagesToFetch(imageUrls, rowData.items[i], kicksBankCellIds[i]);
				}
			}
		}
		
		return imageUrls;
	}

	@Override
	public void responseReceived(int position, ViewId id, View rowView,
			String imageUrl, Bitmap bitmap) {
		
		// Splits the key back into its two ids. Example: key "10|20" yields cell id 10 and child
		// view id 20, and the bitmap goes to child 20 of the holder tagged on cell 10 in the row
		// view.
		String idString = id.stringValue();
		
		int sepIndex = idString.indexOf(KicksBankAdapter.SEPARATOR);
		int cellId = Integer.valueOf(idString.substring(0, sepIndex));
		int viewId = Integer.valueOf(idString.substring(sepIndex+1));
		
		View kicksBankCell = rowView.findViewById(cellId);
		ViewHolder holder = (ViewHolder) kicksBankCell.getTag();
		holder.getImageView(viewId).setImageBitmap(bitmap);
	}
	
	// OTHER HANDLERS
	
	private void handleKicksBankClick(SKAPI.EscrowedKicksItem ku) {
		
		KicksBankScreen screen = this.screenRef.get();
		// Nothing happens without a live screen or without web view action data on the item.
		if (screen != null && ku != null && ku.webviewActionData != null) {
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("background", "paper_texture");
			args.put("url", ku.webviewActionData.url);
			screen.goToScreen(WebViewScreen.class, args);
		}
	}
}
