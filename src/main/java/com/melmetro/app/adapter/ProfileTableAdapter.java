/*
 * Feeds a ListView whose first and last rows are decorative header and footer images and whose
 * middle rows each show three items. When hasEmptyView is set and numRows is 1, it shows a single
 * empty-state row instead. getView picks the row kind and maps each item row to three consecutive
 * virtual indices, which subclasses turn into image URLs, alert icons and numeric badges. Bitmaps
 * already in the image controller's cache are applied at once; missing ones are encoded into a
 * string tag on the ImageView and requested from the controller. responseReceived finds the view
 * again by that tag, applies the bitmap and rewrites the tag, and positionVisible re-requests
 * whatever the tags still list as pending.
 */
package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.graphics.ButtonDrawableFactory;

/**
 * Base adapter for a profile table that shows three items per row, framed by
 * a header row and a footer row.
 */
public abstract class ProfileTableAdapter extends SKBaseAdapter implements IImageControllerCallback {

	/**
	 * Total rows including the header and footer, so there are numRows - 2 item rows; getCount
	 * returns it unchanged.
	 */
	public int numRows;
	
	public LayoutInflater inflater;
	public ListImageController imageController;
	public ButtonDrawableFactory buttonDrawableFactory;

	public boolean hasEmptyView;
	
	public ListView listView;
	
	@Override
	public int getCount() {
		return numRows;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public int getViewTypeCount() {
		// Header and footer share one view type and item rows use another; the empty row adds a
		// third.
		return hasEmptyView ? 3 : 2;
	}

	@Override
	public int getItemViewType(int position) {
	    // Types are offset from viewTypeStart, and with an empty view that base goes to the empty
	    // row while the others shift up by one. Example with hasEmptyView false and numRows 4:
	    // positions 0 and 3 get viewTypeStart, while positions 1 and 2 get viewTypeStart + 1.
	    return hasEmptyView && numRows == 1 ? viewTypeStart :
            position == 0 || position == numRows - 1 ? viewTypeStart + (hasEmptyView ? 1 : 0) :
	        			((viewTypeStart + (hasEmptyView ? 1 : 0)) + 1);
	}

	private boolean isEmptyRowVersion(int position) {
	    // Ignores position; with numRows 1 the only position is 0.
	    return hasEmptyView && numRows == 1;
	}

	public abstract View getEmptyView();
	public abstract void setEmptyViewImages(View rowView);
	public abstract String computeImageUrlAndProcessImageView(int virtualIndex, ImageView mainView);

	@Override
	public abstract void destroyAdapter();

	@Override
	public abstract void initialize();

	public void processAlert(int virtualIndex, ImageView alertImage) {}
	
	public String computeOverlayUrl(int virtualIndex) {
		return null;
	}
	
	public void processNumericIndicator(int virtualIndex, TextView numericIndicator) {}
	
	private void processItem(
			int virtualIndex, 
			ImageView mainView, 
			ImageView alertView, 
			TextView numericView) {
		
		// Starts as a normal tag with no URLs, and only URLs missing from the cache are recorded,
		// so the tag lists just what still has to load.
		ImageTag tag = new ImageTag(virtualIndex);
		Bitmap b;

		// Clears both layers first, since a recycled view may still show the previous item's
		// bitmaps.
		mainView.setImageDrawable(null);
		mainView.setBackgroundDrawable(null);

		String imageUrl = computeImageUrlAndProcessImageView(virtualIndex, mainView);
		if (imageUrl != null) {
			b = imageController.findBitmapInCache(imageUrl);
			if (b != null) {
				// Clickable items get a drawable from the button factory instead of a plain
				// bitmap, and responseReceived makes the same choice for bitmaps that arrive
				// later.
				if (mainView.isClickable()) {
					mainView.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(b));
				} else {
					mainView.setBackgroundDrawable(new BitmapDrawable(b));
				}
			} else {
				tag.imageUrl = imageUrl;
			}
		}
		processAlert(virtualIndex, alertView);
		processNumericIndicator(virtualIndex, numericView);
		
		String overlayUrl = computeOverlayUrl(virtualIndex);
		if (overlayUrl != null) {
			b = imageController.findBitmapInCache(overlayUrl);
			if (b != null) {
				// The overlay goes in the foreground image, above the main bitmap held in the
				// background.
				mainView.setImageBitmap(b);
			} else {
				// Switching to the overlay type makes toString append the second separator and the
				// overlay URL.
				tag.type = ImageTag.TYPE_OVERLAY;
				tag.overlayUrl = overlayUrl;
			}			
		}
		String tagString = tag.toString();
		
		// The tag string doubles as the key that responseReceived passes to findViewWithTag.
		mainView.setTag(tagString);
		
		loadImagesIfNeeded(tag, tagString);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		if (isEmptyRowVersion(position)) {
		    if (rowView == null) {
		        rowView = getEmptyView();
		    }
		    setEmptyViewImages(rowView);
		} else if (position == 0 || position == numRows - 1) {
			// Row 0 is the header, and the last row is the footer.
			if (rowView == null) {
				// Header and footer share this layout; setHeaderFooterImages picks the drawable by
				// position.
				rowView = (RelativeLayout)inflater.inflate(R.layout.profile_table_header, null);
			}
			setHeaderFooterImages(rowView, position);
		} else {
			if (rowView == null) {
				rowView = (RelativeLayout)inflater.inflate(R.layout.profile_table_row, null);
				// Only item rows keep a ViewHolder as their tag, which positionVisible later
				// casts.
				viewHolder = new ViewHolder();
				viewHolder.populate(rowView);
			    rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)rowView.getTag();
			}

			setRowImages(viewHolder, rowView, position);
		}
		
		return rowView;
		
	}

	static class ViewHolder {

		public void populate(View rowView) {
			
			image1 = (ImageView)rowView.findViewById(R.id.profile_table_row_image1);
			image2 = (ImageView)rowView.findViewById(R.id.profile_table_row_image2);
			image3 = (ImageView)rowView.findViewById(R.id.profile_table_row_image3);
			
			alert1 = (ImageView)rowView.findViewById(R.id.profile_table_row_alert1);
			alert2 = (ImageView)rowView.findViewById(R.id.profile_table_row_alert2);
			alert3 = (ImageView)rowView.findViewById(R.id.profile_table_row_alert3);
			
			numeric1 = (TextView)rowView.findViewById(R.id.profile_table_row_numeric1);
			numeric2 = (TextView)rowView.findViewById(R.id.profile_table_row_numeric2);
			numeric3 = (TextView)rowView.findViewById(R.id.profile_table_row_numeric3);
							
		}
		
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView alert1;
		ImageView alert2;
		ImageView alert3;
		TextView numeric1;
		TextView numeric2;
		TextView numeric3;
	}		

	private void setRowImages(ViewHolder viewHolder, View rowView, int position) {
		
		if (setImages) {
			
			ImageView iv = (ImageView) rowView.findViewById(R.id.profile_table_row_background);
			iv.setImageResource(R.drawable.profile_row_rest);
									
			// Row 1 is the first item row, so position p covers indices 3(p-1) through 3(p-1)+2;
			// position 2 gives 3, 4 and 5.
			int firstVirtualIndex = (position - 1) * 3;
			
			processItem(firstVirtualIndex, viewHolder.image1, viewHolder.alert1, viewHolder.numeric1);
			processItem(firstVirtualIndex + 1, viewHolder.image2, viewHolder.alert2, viewHolder.numeric2);
			processItem(firstVirtualIndex + 2, viewHolder.image3, viewHolder.alert3, viewHolder.numeric3);
		
        }		
	}

	private void setHeaderFooterImages(View rowView, int position) {	
		if (setImages) {
		    ImageView iv = (ImageView) rowView.findViewById(R.id.profile_table_header_image);
			if (position == 0) {
				iv.setImageResource(R.drawable.profile_row_header);
			} else {
				iv.setImageResource(R.drawable.profile_row_end);
			}		
        }		
	}

	/**
	 * Serializes to the type char, the virtual index, a separator and the image URL, and for the
	 * overlay type a second separator and the overlay URL. For index 7 with both URLs pending this
	 * gives o7|a|b, and with nothing pending it gives n7|.
	 */
	class ImageTag {
		
		static final char SEPARATOR = '|';
		static final char TYPE_NORMAL = 'n';
		static final char TYPE_OVERLAY = 'o';
		
		ImageTag(int virtualIndex) {
			type = TYPE_NORMAL;
			this.virtualIndex = virtualIndex;
		}
		
		ImageTag(int virtualIndex, String imageUrl) {
			type = TYPE_NORMAL;
			this.virtualIndex = virtualIndex;
		}
		
		ImageTag(int virtualIndex, String imageUrl, String overlayUrl) {
			type = TYPE_OVERLAY;
			this.virtualIndex = virtualIndex;
			this.imageUrl = imageUrl;
			this.overlayUrl = overlayUrl;
		}
		
		
		
		// Build an image tag from a string.
		ImageTag(String fromString) {
			// Parsing o7|a|b finds separators at 2 and 4, giving type o, index 7, image URL a and
			// overlay URL b. An empty segment, as in o7||b, leaves that URL null.
			int first_index = fromString.indexOf(SEPARATOR);
			int second_index = fromString.indexOf(SEPARATOR, first_index + 1);
			
			type = fromString.charAt(0);
			
			// The index needs at least one digit before the first separator, otherwise -1 is
			// stored.
			virtualIndex = first_index > 1 ? Integer.parseInt(fromString.substring(1, first_index)) : -1;
			
			if (first_index > 0 && second_index > 0)
				imageUrl = second_index > first_index + 1 ? fromString.substring(first_index + 1, second_index) : null;
			else if (first_index > 0 && first_index < (fromString.length() - 1))
				imageUrl = fromString.substring(first_index + 1);
						
			if (second_index > 1 && second_index < (fromString.length() - 1))
				overlayUrl = fromString.substring(second_index + 1);
		}
		
		@Override
		public String toString() {
			
			// type is a char, but adding it to the String from Integer.toString concatenates text
			// rather than adding numbers.
			String result = type + Integer.toString(virtualIndex) + SEPARATOR;
			if (imageUrl != null) {
				result += imageUrl;
			}
			if (type == TYPE_OVERLAY) {
				result +=  SEPARATOR;
				if (overlayUrl != null) {
					result += overlayUrl;
				}	
			}
			
			return result;
		}	
		
		char type;
		int virtualIndex;
		String imageUrl;
		String overlayUrl;
		
	}
	
	/**
	 * Parses the index back out of a tag string produced by ImageTag.toString.
	 */
	public int getVirtualIndex(String tagString) {
		ImageTag tag = new ImageTag(tagString);
		return tag.virtualIndex;
	}

	public abstract void refresh();

	@Override
	public void positionVisible(int pos, Object tag) {
		// Only item rows carry a ViewHolder; a null tag means there is nothing to reload.
		if (tag != null) {
			ViewHolder viewHolder = (ViewHolder)tag;
			
			loadImagesIfNeeded((String) viewHolder.image1.getTag());
			loadImagesIfNeeded((String) viewHolder.image2.getTag());
			loadImagesIfNeeded((String) viewHolder.image3.getTag());	
			
		}
	}

	private void loadImagesIfNeeded(String tagString) {
		if (tagString != null) {
			loadImagesIfNeeded(new ImageTag(tagString), tagString);
		}
	}

	private void loadImagesIfNeeded(ImageTag tag, String tagString) {
		// Both requests carry the same tag string, so either response can find the view.
		if (tag.imageUrl != null) {
			imageController.loadImage(tag.imageUrl, tagString, this);
		}
		if (tag.overlayUrl != null) {
			imageController.loadImage(tag.overlayUrl, tagString, this);				
		}
	}
	
	@Override
	public void responseReceived(
			IImageControllerCallback callback, 
			String imageViewTag,
			String sourceUrl,
			Bitmap b) {
		
		// Ignores responses meant for other callbacks and any that arrive while setImages is off.
		if (callback == this && imageViewTag != null && b != null && setImages) {
			ImageView imageView = (ImageView)listView.findViewWithTag(imageViewTag);
			
			if (imageView != null) {
				
				ImageTag tag = new ImageTag(imageViewTag);
				// A bitmap is treated as the overlay only when its source matches the overlay URL;
				// anything else becomes the background.
				if (tag.type == ImageTag.TYPE_OVERLAY && sourceUrl.equals(tag.overlayUrl))
					imageView.setImageBitmap(b);
				else if (imageView.isClickable()) {
					imageView.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(b));
				} else {
					imageView.setBackgroundDrawable(new BitmapDrawable(b));
				}
				
				// An overlay tag is cleared only once both foreground and background are present,
				// so the first of two responses leaves it pending.
				if (tag.type == ImageTag.TYPE_NORMAL 
					|| (tag.type == ImageTag.TYPE_OVERLAY
		                && imageView.getDrawable() != null
		                && imageView.getBackground() != null)) {
				
					// All images for this view are set; clear the pending
					// URLs so they do not get loaded again.
					tag.type = ImageTag.TYPE_NORMAL;
					tag.imageUrl = null;
					tag.overlayUrl = null;				
				}
				
				// Writing the cleared tag stops positionVisible from requesting these URLs again,
				// while an unchanged tag keeps the view findable for the second response.
				imageView.setTag(tag.toString());
			}
		}
	}

}
