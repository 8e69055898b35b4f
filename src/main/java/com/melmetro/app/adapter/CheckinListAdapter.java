/*
 * Backs the store check-in list. setData flattens a banner and its location sections into one
 * list: index 0 is the banner, drawn by a BannerController, and the later entries are header,
 * store and expand rows that share one recycled row layout. getView binds each entry through a
 * ViewHolder and shows only the part of the layout for that kind. setRowImages takes images from
 * the cache or starts loads keyed by view tags. responseReceived later finds the waiting view by
 * its tag, applies the bitmap and restores the coin texts once a row's image stack is complete.
 * Tapping a store row opens the store details activity.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.StoreDetailsActivity;
import com.melmetro.app.activity.StoreDetailsScreen;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.BannerController;
import com.melmetro.app.controllers.IBannerControllerCallback;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.ImageStackView;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;

public class CheckinListAdapter extends SKBaseAdapter implements IImageControllerCallback, IBannerControllerCallback {

	public static final String CHECKIN_LIST_BANNER_EXPANDED_KEY = "checkin_list_banner_expanded";
	
	private BannerController bannerController;
	private AppPreferences appPrefs;
	/**
	 * Holds the banner, then each section's header, its visible rows and, when collapsed, its
	 * expand row; it stays null until setData receives non-null data, and getCount and getView
	 * treat that as an empty list.
	 */
	private ArrayList<Object> flattenedList;
	private Activity activity;
	private FrameConfigurator frameConfigurator;
	private ListImageController imageController;
	private SKLogger logger;
	private ImageManager imageManager; 
	private ButtonDrawableFactory buttonFactory;
	private ListView listView;
	/**
	 * Default row background, decoded on the first inflated row and shared by every ViewHolder.
	 */
	private Bitmap rowBitmap;
	/**
	 * Maps an image stack's tag to the TextTags of its coin texts, so responseReceived can restore
	 * those texts once the stack finishes.
	 */
	private HashMap<String, Object> rightImageStackTagToTextTag;

	/**
	 * Joins a store id to a coin text in text view tags; responseReceived keeps what follows the
	 * first separator.
	 */
	public static final char SEPARATOR = '|';
	public static final int maxNumViewTypes = 2;
	
	public CheckinListAdapter(Activity activity, ListView listView, ImageManager manager,
			FrameConfigurator fc, SKLogger logger, ButtonDrawableFactory bdf, AppPreferences appPrefs) {
		this.activity = activity;
		this.listView = listView;
		this.frameConfigurator = fc;
		this.logger = logger;
		this.buttonFactory = bdf;
		imageController = new ListImageController(manager, this.listView, this);
		rightImageStackTagToTextTag = new HashMap<String, Object>();
		
		imageManager = manager;
		this.appPrefs = appPrefs;
	}
	
	private boolean isBanner(int position) {
		return position == 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The banner gets its own view type, so the list never recycles a banner view into a store
		// row or the reverse; getViewTypeCount must stay at these two types.
		if (isBanner(position)) {
			return (viewTypeStart + 1);
		} else {
			return viewTypeStart;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return maxNumViewTypes;
	}

	public boolean hasData() {
		return flattenedList != null;
	}
	
	public void setData(SKAPI.Banner banner, ArrayList<SKAPI.LocationListSection> data) {
		// Null data leaves the previous list and banner controller in place.
		if (data != null) {
			flattenList(banner, data);
			
			bannerController = new BannerController(activity, banner, LayoutInflater.from(activity), imageManager,
					logger, "StoreList", this, appPrefs);
			bannerController.load(CHECKIN_LIST_BANNER_EXPANDED_KEY);
			
			// The list is rebuilt before notifyDataSetChanged so the ListView reads the new count
			// and items.
			notifyDataSetChanged();
		}
	}
	
	private void flattenList(SKAPI.Banner banner, ArrayList<SKAPI.LocationListSection> sections) {
		
		// The list is rebuilt from scratch, and each section's isExpanded value is read only here.
		flattenedList = new ArrayList<Object>();
		
		// first banner
		flattenedList.add(banner);
		
		// then sections
		for (SKAPI.LocationListSection section : sections) {
			if (section.header != null) {
				flattenedList.add(section.header);
			}
			if (section.rows != null) {
				// When collapsed, numRowsShownWhenCollapsed is used, capped at rows.size() so the
				// get below stays in range.
				int numRowsToAdd = getNumRowsToAdd(section);
				for (int i = 0; i < numRowsToAdd; i++) {
					SKAPI.LocationListRow row = section.rows.get(i);
					flattenedList.add(row);
				}
				
				// An expand row is added only for a collapsed section that has at least one row
				// and a non-null expandRow; for example, 10 rows with numRowsShownWhenCollapsed 3
				// add three store rows, then the expand row.
				if (section.rows.size() > 0 && !section.isExpanded) {
					if (section.expandRow != null) {
						flattenedList.add(section.expandRow);
					}
				}
			}
		}
	}
	
	private int getNumRowsToAdd(SKAPI.LocationListSection section) {
		if (section.isExpanded) {
			return section.rows.size();
		} else {
			if (section.numRowsShownWhenCollapsed != null) {
				return Math.min(section.numRowsShownWhenCollapsed, section.rows.size());
			} else {
				return section.rows.size();
			}
		}
	}

	@Override
	public int getCount() {
		return flattenedList == null ? 0 : flattenedList.size();
	}

	@Override
	public Object getItem(int position) {
		return flattenedList == null ? null : flattenedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only section headers are disabled, so they take no selection or taps; the banner, store
		// rows and expand rows stay enabled.
		Object data = flattenedList.get(position);
		if (data instanceof SKAPI.LocationListHeaderRow) {
			return false;
		}
		return true;
	}

	/**
	 * Caches the views of one inflated checkin_row and the position last bound to it, so one
	 * layout can show a header, a store row or an expand row by switching visibility.
	 */
	protected class ViewHolder {
		
		boolean isHeader;
		boolean isRow;
		boolean isExpandRow;
		TextView headerText;
		
		RelativeLayout rowLayout;
		TextView mainText;
		TextView detailsText1;
		TextView detailsText2;
		ImageView leftImg;
		ImageStackView rightImgStack;
		TextView browseCoinsText;
		TextView coinsInsideText;
		
		ImageView expandImage;
		TextView expandText;
		
		int pos;
		/**
		 * Per-holder drawable built from the shared row bitmap; it is reapplied as the store row
		 * background before any fetched background replaces it.
		 */
		Drawable rowBackground;
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Reads pos at tap time, and getView updates pos on every bind, so a recycled view
				// opens the row it currently shows.
				rowClick(getItem(pos), pos);
			}
		};
		
		public void rowClick(Object obj, int pos) {
			
			// Only store rows react, since the listener sits on rowLayout, which is hidden for
			// headers and expand rows.
			if (obj instanceof SKAPI.LocationListRow) {
				
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Position", String.valueOf(pos));
				logger.onEvent("StoreList|RowTapped", params);
				
				SKAPI.LocationListRow row = (SKAPI.LocationListRow)obj;
				StoreDetailsScreen.ScreenArgs screenArgs = new StoreDetailsScreen.ScreenArgs();
				screenArgs.details = new SKAPI.LocationsDetailsResponse();
				screenArgs.details.lat = com.melmetro.app.util.TypeUtils.toString(row.storeRowDetails.lat);
				screenArgs.details.lng = com.melmetro.app.util.TypeUtils.toString(row.storeRowDetails.lng);
				
				screenArgs.details.name = row.storeRowDetails.mainText;
				screenArgs.details.imageUrl = row.storeRowDetails.leftImageUrl;
				screenArgs.details.checkinButton = row.storeRowDetails.checkinButton;
				screenArgs.locationId = row.storeRowDetails.storeId;
				screenArgs.userInitiatedView = true;
				
				// The screen arguments are stored on the application object before the activity is
				// started.
				SKApp skapp = (SKApp) activity.getApplication();
				skapp.setNextScreenArgs(screenArgs);
				
				Intent intent = new Intent(activity, StoreDetailsActivity.class);
				activity.startActivity(intent);
				
			}
		}
		
		void populate(View v, Bitmap b) {
			headerText = (TextView) v.findViewById(R.id.checkin_header_text);
			rowLayout = (RelativeLayout) v.findViewById(R.id.checkin_row_container);
			rowLayout.setOnClickListener(clickListener);
			mainText = (TextView) v.findViewById(R.id.checkin_row_main_text);
			detailsText1 = (TextView) v.findViewById(R.id.checkin_row_details_1_text);
			detailsText2 = (TextView) v.findViewById(R.id.checkin_row_details_2_text);
			leftImg = (ImageView) v.findViewById(R.id.checkin_row_left_img);
			rightImgStack = (ImageStackView) v.findViewById(R.id.checkin_row_right_img_stack);
			rightImgStack.setFrameConfigurator(frameConfigurator);
			browseCoinsText = (TextView) v.findViewById(R.id.checkin_row_right_browse_coins_text);
			coinsInsideText = (TextView) v.findViewById(R.id.checkin_row_right_coins_inside_text);
			expandImage = (ImageView) v.findViewById(R.id.checkin_expand_img);
			expandText = (TextView) v.findViewById(R.id.checkin_expand_text);
			rowBackground = buttonFactory.createButtonDrawable(b);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Before setData has supplied data there is nothing to bind, so null is returned.
		if (activity == null || flattenedList == null) {
			return null;
		}
		
		View rowView = null;
		ViewHolder holder = null;
		
		if (isBanner(position)) {
			rowView = bannerController.getView(convertView, parent);
		} else {
		
			// A null convertView means a fresh inflate and a new ViewHolder stored as the root's
			// tag; a recycled view gives its holder back from that tag.
			if (convertView == null) {
				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.checkin_row, null);
				
				/*
				 * The first time we create a new row, decode the row image so that we can potentially use it for every
				 * row
				 */
				if (rowBitmap == null) {
					rowBitmap = BitmapFactory.decodeResource(rl.getResources(), R.drawable.store_row);
				}
				
				holder = new ViewHolder();
				holder.populate(rl, rowBitmap);
				rl.setTag(holder);
				rowView = rl;
			} else {
				rowView = (RelativeLayout)convertView;
				holder = (ViewHolder) convertView.getTag();
			}
	
			Object obj = flattenedList.get(position);
			if (obj == null) {
				return rowView;
			}
			holder.pos = position;
			
			// Each branch sets the three kind flags and hides the parts of the layout that belong
			// to other kinds, because a recycled view may last have shown a different kind.
			if (obj instanceof SKAPI.LocationListHeaderRow) {
				holder.isHeader = true;
				holder.isRow = false;
				holder.isExpandRow = false;
	
				holder.headerText.setVisibility(View.VISIBLE);
				holder.headerText.setText(((SKAPI.LocationListHeaderRow) obj).title);
	
				holder.rowLayout.setVisibility(View.GONE);
				holder.expandImage.setVisibility(View.GONE);
				holder.expandText.setVisibility(View.GONE);
			} else if (obj instanceof SKAPI.LocationListRow) {
				holder.isRow = true;
				holder.isHeader = false;
				holder.isExpandRow = false;
	
				SKAPI.LocationListRow row = (SKAPI.LocationListRow) obj;
				if (row.storeRowDetails != null) {
					holder.rowLayout.setVisibility(View.VISIBLE);
					holder.mainText.setText(row.storeRowDetails.mainText);
					holder.detailsText1.setText(row.storeRowDetails.detailText_1);
					holder.detailsText2.setText(row.storeRowDetails.detailText_2);
					setRowImages(row, holder, position);
				}
	
				holder.headerText.setVisibility(View.GONE);
				holder.expandImage.setVisibility(View.GONE);
				holder.expandText.setVisibility(View.GONE);
			} else if (obj instanceof SKAPI.LocationListExpandRow) {
				holder.isExpandRow = true;
				holder.isHeader = false;
				holder.isRow = false;
	
				holder.expandImage.setVisibility(View.VISIBLE);
				holder.expandText.setVisibility(View.VISIBLE);
				holder.expandText.setText(((SKAPI.LocationListExpandRow) obj).text);
	
				holder.headerText.setVisibility(View.GONE);
				holder.rowLayout.setVisibility(View.GONE);
				
				setRowImages(obj, holder, position);
			}
		}
		return rowView;
	}
	
	/**
	 * Expand rows get the more-places button image. For store rows, the background, left image and
	 * right image stack come straight from the cache, or the target view is tagged and a load is
	 * started whose tag responseReceived searches for.
	 */
	private void setRowImages(Object obj, ViewHolder holder, int pos) {
		if (setImages) {
			if (obj instanceof SKAPI.LocationListExpandRow) {
				Bitmap b = BitmapFactory.decodeResource(holder.expandImage.getResources(),
						R.drawable.more_kickbuck_places);
				Drawable d = buttonFactory.createButtonDrawable(b);

				holder.expandImage.setImageDrawable(d);
			}

			if (obj instanceof SKAPI.LocationListRow) {
				SKAPI.LocationListRow row = (SKAPI.LocationListRow) obj;
				holder.rowLayout.setBackgroundDrawable(holder.rowBackground);
				// Clears any tag left by a previous row, so a late background response for that
				// row cannot find and repaint this recycled view.
				holder.rowLayout.setTag(null);
				String url = row.storeRowDetails.backgroundImageUrl;

				if (url != null) {
					// The tag is the store id followed by the URL, for example store 42 with
					// bg.png gives "42bg.png", so the same image for different stores yields
					// different tags.
					String tag = row.storeRowDetails.storeId + row.storeRowDetails.backgroundImageUrl;

					Bitmap b = imageController.findBitmapInCache(url);
					if (b == null) {
						holder.rowLayout.setTag(tag);
						imageController.loadImage(url, tag, this);
					} else {
						Drawable d = buttonFactory.createButtonDrawable(b);
						holder.rowLayout.setBackgroundDrawable(d);
					}
				}

				url = row.storeRowDetails.leftImageUrl;
				String tag = row.storeRowDetails.storeId + row.storeRowDetails.leftImageUrl;
				Bitmap b = imageController.findBitmapInCache(url);
				
				// Setting the cached bitmap, or null on a miss, also clears an image left from the
				// view's previous row.
				holder.leftImg.setImageBitmap(b);
				
				if (b == null) {
					holder.leftImg.setTag(tag);
					imageController.loadImage(url, tag, this);
				} else {
					holder.leftImg.setTag(null);
				}

				// The coin texts start shown and untagged; they are blanked and tagged below while
				// any stack image is still missing, and stay blank until the whole stack has
				// loaded.
				holder.rightImgStack.setImages(row.storeRowDetails.rightImageStack);
				holder.browseCoinsText.setText(row.storeRowDetails.browseCoinsText);
				holder.browseCoinsText.setTag(null);
				holder.coinsInsideText.setText(row.storeRowDetails.coinsInsideText);
				holder.coinsInsideText.setTag(null);
				for (ImageViewInfo info : row.storeRowDetails.rightImageStack) {
					String rightUrl = info.imageUrl;
					b = imageController.findBitmapInCache(rightUrl);

					if (b == null) {
						// The stack's tag is the string form of its image list and is shared by
						// all its loads, so every response finds the same ImageStackView.
						tag = row.storeRowDetails.rightImageStack.toString();

						holder.rightImgStack.setTag(tag);

						String browseCoinsTag = null;
						if (row.storeRowDetails.browseCoinsText != null) {
							// Text tags carry the text after the separator: store 42 with "5
							// coins" gives "42|5 coins", from which responseReceived recovers "5
							// coins".
							browseCoinsTag = row.storeRowDetails.storeId + SEPARATOR + row.storeRowDetails.browseCoinsText;
						}

						String coinsInsideTag = null;
						if (row.storeRowDetails.coinsInsideText != null) {
							coinsInsideTag = row.storeRowDetails.storeId + SEPARATOR + row.storeRowDetails.coinsInsideText;
						}

						holder.browseCoinsText.setText(null);
						holder.browseCoinsText.setTag(browseCoinsTag);

						holder.coinsInsideText.setText(null);
						holder.coinsInsideText.setTag(coinsInsideTag);

						if (browseCoinsTag != null || coinsInsideTag != null) {
							TextTags textTags = new TextTags();
							textTags.browseCoinsTextTag = browseCoinsTag;
							textTags.coinsInsideTextTag = coinsInsideTag;
							rightImageStackTagToTextTag.put(tag, textTags);
						}

						imageController.loadImage(rightUrl, tag, this);
					} else {
						// Only when setBitmap reports the stack finished are the stack tag cleared
						// and the coin texts restored.
						boolean finishedLoading = holder.rightImgStack.setBitmap(rightUrl, b);
						if (finishedLoading) {
							holder.rightImgStack.setTag(null);
							holder.browseCoinsText.setText(row.storeRowDetails.browseCoinsText);
							holder.browseCoinsText.setTag(null);
							holder.coinsInsideText.setText(row.storeRowDetails.coinsInsideText);
							holder.coinsInsideText.setTag(null);
						}
					}
				}
			}
		}
	}

	/**
	 * Requests images again only for views whose tag is still set, meaning their loads have not
	 * delivered; the saved tags are reused so responses still match the views.
	 */
	private void refreshRowImages(SKAPI.LocationListRow row, ViewHolder holder, int pos) {
		String url = row.storeRowDetails.leftImageUrl;
		String tag = (String) holder.leftImg.getTag();
		if (tag != null) {
			imageController.loadImage(url, tag, this);
		}

		tag = (String) holder.rightImgStack.getTag();
		if (tag != null) {
			for (ImageViewInfo info : row.storeRowDetails.rightImageStack) {
				String rightUrl = info.imageUrl;
				imageController.loadImage(rightUrl, tag, this);
			}
		}
	}
	
	@Override
	public void positionVisible(int pos, Object savedTag) {
		// Only a store row whose saved tag is a ViewHolder gets its pending images requested
		// again.
		Object obj = flattenedList.get(pos);
		if (obj != null && savedTag != null) {
			if (obj instanceof SKAPI.LocationListRow && savedTag instanceof ViewHolder) {
				SKAPI.LocationListRow row = (SKAPI.LocationListRow) obj;
				ViewHolder holder = (ViewHolder) savedTag;
				refreshRowImages(row, holder, pos);				
			}
		}
	}

	// called when an image fetch delivers a bitmap
	@Override
	public void responseReceived(IImageControllerCallback caller, String tag, String url, Bitmap b) {
		// A view that no longer carries the tag, such as one recycled to another row, is not
		// found, and the bitmap is dropped.
		if (tag == null || b == null) {
			return;
		}
		if (setImages) {
			View view = listView.findViewWithTag(tag);
			if (view != null) {
				// The found view's type picks the target: an ImageView takes the bitmap, an
				// ImageStackView one of its images, and a RelativeLayout (the row container) a
				// button drawable as background; each clears its tag when done so later responses
				// skip it.
				if (view instanceof ImageView) {
					ImageView img = (ImageView) view;
					img.setImageBitmap(b);
					img.setTag(null);
				} else if (view instanceof ImageStackView) {
					ImageStackView imgStack = (ImageStackView) view;
					boolean finishedLoading = imgStack.setBitmap(url, b);
					if (finishedLoading) {
						// Text tags are looked up only after the stack reports completion; each
						// text is restored from the part of its tag after the first separator.
						Object textTagObj = rightImageStackTagToTextTag.get(tag);
						if (textTagObj != null) {
							TextTags textTags = (TextTags) textTagObj;
							if (textTags.browseCoinsTextTag != null) {
								TextView browseCoinsText = (TextView) listView
										.findViewWithTag(textTags.browseCoinsTextTag);
								if (browseCoinsText != null) {
									int sepPos = textTags.browseCoinsTextTag.indexOf(SEPARATOR);
									// sepPos > 0 skips a tag that begins with the separator, that
									// is, one with an empty store id.
									if (sepPos > 0 && sepPos < textTags.browseCoinsTextTag.length()) {
										String coinsText = textTags.browseCoinsTextTag.substring(sepPos + 1,
												textTags.browseCoinsTextTag.length());
										browseCoinsText.setText(coinsText);
										browseCoinsText.setTag(null);
									}
								}
							}
							if (textTags.coinsInsideTextTag != null) {
								TextView coinsInsideText = (TextView) listView.findViewWithTag(textTags.coinsInsideTextTag);
								if (coinsInsideText != null) {
									int sepPos = textTags.coinsInsideTextTag.indexOf(SEPARATOR);
									if (sepPos > 0 && sepPos < textTags.coinsInsideTextTag.length()) {
										String coinsText = textTags.coinsInsideTextTag.substring(sepPos + 1,
												textTags.coinsInsideTextTag.length());
										coinsInsideText.setText(coinsText);
										coinsInsideText.setTag(null);
									}
								}
							}
						}
					}
				} else if (view instanceof RelativeLayout) {
					Drawable d = buttonFactory.createButtonDrawable(b);
					((RelativeLayout) view).setBackgroundDrawable(d);
					view.setTag(null);
				}
			}
		}
	}

	@Override
	public void destroyAdapter() {
		// Cancels this list's pending image loads and releases the banner controller, which exists
		// only after setData.
		imageController.cancelAll(listView);
		
		if (bannerController != null) {
			bannerController.onDestroy();
		}
	}
	
	@Override
	public void initialize() {
	}

	/**
	 * Tags of a row's two coin text views, kept per image stack tag; either may be null when that
	 * text is absent.
	 */
	private class TextTags {
		String browseCoinsTextTag;
		String coinsInsideTextTag;
	}
	
	@Override
	public void onBannerStateChange() {
		// Redraws the list so the banner row shows its new state.
		notifyDataSetChanged();
	}
}
