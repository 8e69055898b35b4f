/*
 * Feeds a Gallery with the offers marked featured, drawing every card from a pool of three
 * inflated row layouts that rotates as the requested position moves, rather than using
 * convertView. Card images come from the ListImageController cache when present; otherwise the
 * image, progress and text views are tagged with keys built from the offer id and image URL, and
 * responseReceived later finds them in the gallery by those tags to fill in the image and link
 * text. Previous, next and use-this-offer controls live in a separate row passed to the
 * constructor; the arrows drive the gallery with simulated D-pad keys and are shown or hidden by
 * updateButtons on each selection change.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.OfferUsageActivity;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.FrameConfigurator;

import java.util.ArrayList;
import java.util.Iterator;

public class OfferGalleryAdapter extends SKBaseAdapter implements IImageControllerCallback {

	Activity activity;
	FrameConfigurator frameConfig;
	SKLogger logger;
	View.OnClickListener linkClickListener;
	ListImageController imageController;

	/**
	 * When a card layout gains focus, focus passes on to its offer text if that text is non-empty,
	 * so D-pad users land on the link; moving up from the text then goes to the use-this-offer
	 * button.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View layout, boolean hasFocus) {
			if (hasFocus) {
				ViewHolder holder = (ViewHolder) layout.getTag();
				CharSequence chars = holder.offerText.getText();
				if (chars != null && chars.length() > 0) {
					holder.offerText.setNextFocusUpId(R.id.offer_use_it_button);
					holder.offerText.requestFocus();

				}
			}
		}
	};

	boolean buttonTapped = false;
	Button useThisOffer;
	ImageView nextButton;
	ImageView prevButton;
	Gallery gallery;
	boolean hasSwiped;
	ArrayList<SKAPI.Offer> featuredOffers;

	private static final String SEPARATOR = "|";
	private static final String PROGRESS_TAG_PREFIX = "PROGRESS";
	private static final String TEXT_TAG_PREFIX = "TEXT";

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The arrows reuse the gallery's own D-pad handling, so a tap moves the selection as a
			// key press would, which in turn fires itemSelectedListener and updates the arrows.
			if (view == prevButton) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(0,
						0));
			} else if (view == nextButton) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0,
						0));
			} else if (view == useThisOffer) {
				int position = gallery.getSelectedItemPosition();
				// INVALID_POSITION is -1, returned when nothing is selected; returning here avoids
				// indexing featuredOffers with it.
				if (position == AdapterView.INVALID_POSITION) {
					return;
				}
				SKAPI.Offer offer = featuredOffers.get(position);
				SKApp skApp = (SKApp) activity.getApplication();
				OfferUsageActivity.ScreenArgs screenArgs = new OfferUsageActivity.ScreenArgs();
				screenArgs.offer = offer;
				// The chosen offer travels to OfferUsageActivity through the application object
				// rather than as an Intent extra.
				skApp.setNextScreenArgs(screenArgs);
				Intent intent = new Intent(activity, OfferUsageActivity.class);
				activity.startActivity(intent);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> gallery, View layout, int pos,
				long arg3) {
			ViewHolder holder = (ViewHolder) layout.getTag();
			// A click counts as a link click only when the offer text holds focus, which
			// focusListener arranges; the text view is passed on because its tag carries the
			// offer's bottomWebviewData.
			if (holder.offerText.hasFocus()) {
				linkClickListener.onClick(holder.offerText);
			}
		}
	};

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> gallery, View layout,
				int pos, long arg3) {
			// Logs the swipe event once per adapter, the first time a card other than the first
			// becomes selected.
			if (!hasSwiped && pos > 0) {
				logger.onEvent("Offers|CardSwiped");
				hasSwiped = true;
			}
			updateButtons(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Child views of one pooled card plus the offer position it currently shows; -1 marks a layout
	 * never bound yet, which chooseView hands out before rotating.
	 */
	class ViewHolder {
		ImageView fullScreenOffer;
		RelativeLayout progressBar;
		TextView offerText;
		int position = -1;

		void populate(RelativeLayout group) {
			fullScreenOffer = (ImageView) group
					.findViewById(R.id.offer_full_image);
			progressBar = (RelativeLayout) group
					.findViewById(R.id.offer_progress_bar);
			offerText = (TextView) group.findViewById(R.id.offer_text);
		}
	}

	class ViewAndHolder {

		RelativeLayout view;
		ViewHolder holder;
	}

	/**
	 * Pool of the three cards; chooseView treats its first entry as the lowest bound position and
	 * its last as the highest.
	 */
	ArrayList<ViewAndHolder> views;
	ButtonDrawableFactory buttonFactory;

	public OfferGalleryAdapter(Activity activity,
			FrameConfigurator frameConfig,
			ButtonDrawableFactory buttonFactory, SKLogger logger,
			View.OnClickListener linkClickListener,
			ListImageController imageController, RelativeLayout row,
			Gallery gallery, ArrayList<SKAPI.Offer> allOffers) {

		this.activity = activity;
		this.frameConfig = frameConfig;
		this.logger = logger;
		this.linkClickListener = linkClickListener;
		this.imageController = imageController;
		this.gallery = gallery;
		this.buttonFactory = buttonFactory;
		this.gallery
				.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.gallery.setOnItemClickListener(itemClickListener);
		this.gallery.setOnItemSelectedListener(itemSelectedListener);

		// Filter out any non-featured offers.
		featuredOffers = new ArrayList<SKAPI.Offer>();
		views = new ArrayList<ViewAndHolder>();
		Iterator<SKAPI.Offer> it = allOffers.iterator();
		while (it.hasNext()) {
			SKAPI.Offer offer = it.next();
			if (offer.featured) {
				featuredOffers.add(offer);
			}
		}

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Only these three layouts are ever returned by getView; the tag on each lets the
		// listeners reach its ViewHolder.
		for (int i = 0; i < 3; ++i) {
			RelativeLayout rl = (RelativeLayout) inflater.inflate(
					R.layout.offer_gallery_row, null);
			ViewHolder holder = new ViewHolder();
			holder.populate(rl);
			rl.setOnFocusChangeListener(focusListener);
			rl.setTag(holder);
			ViewAndHolder vAndH = new ViewAndHolder();
			vAndH.view = rl;
			vAndH.holder = holder;
			views.add(vAndH);
		}

		useThisOffer = (Button) row.findViewById(R.id.offer_use_it_button);
		nextButton = (ImageView) row.findViewById(R.id.next_button);
		prevButton = (ImageView) row.findViewById(R.id.prev_button);

		useThisOffer.setOnClickListener(buttonClickListener);
		// With one or no featured offer both arrows stay hidden and unwired; otherwise prev starts
		// hidden, matching what updateButtons does for position 0.
		if (featuredOffers.size() > 1) {
			nextButton.setOnClickListener(buttonClickListener);
			prevButton.setOnClickListener(buttonClickListener);
			prevButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.GONE);
			prevButton.setVisibility(View.GONE);
		}
	}

	private void updateButtons(int selectedItem) {

		if (selectedItem == 0) {
			prevButton.setVisibility(View.GONE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		// Example with three offers: at position 2 the test 2 < 2 fails, so next hides; at
		// position 1 both arrows show.
		if (selectedItem < featuredOffers.size() - 1) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}

	}

	@Override
	public int getCount() {
		return (featuredOffers == null) ? 0 : featuredOffers.size();
	}

	@Override
	public Object getItem(int pos) {
		return (featuredOffers == null) ? null : featuredOffers.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Returns the card already bound to position, else an unused one, else rotates a card from the
	 * far end. Example: cards hold 4, 5, 6; asking for 7 reaches the last card, 7 > 6, so
	 * shiftLeft reuses the card of 4, leaving 5, 6, then it; asking for 3 hits the first card, 3 <
	 * 4, so shiftRight reuses the card of 6. A position between bound ones with no match gives
	 * null.
	 */
	private ViewAndHolder chooseView(int position) {
		int idx = 0;
		ViewAndHolder vh = null;
		for (Iterator<ViewAndHolder> it = views.iterator(); it.hasNext();) {
			vh = it.next();
			if (vh.holder.position == position || vh.holder.position == -1) {
				return vh;
			}
			if (idx == 0 && position < vh.holder.position) {
				return shiftRight();
			}
			if (idx == views.size() - 1 && position > vh.holder.position) {
				return shiftLeft();
			}
			++idx;
		}
		return null;
	}

	private ViewAndHolder shiftRight() {
		ViewAndHolder toReturn = views.remove(views.size() - 1);
		views.add(0, toReturn);
		return toReturn;

	}

	private ViewAndHolder shiftLeft() {
		ViewAndHolder toReturn = views.remove(0);
		views.add(toReturn);
		return toReturn;
	}

	/**
	 * The card may be null when chooseView finds no fit or the offer at that position is null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewAndHolder vh = chooseView(position);
		RelativeLayout view = null;
		if (vh != null) {
			view = vh.view;
			ViewHolder holder = vh.holder;

			SKAPI.Offer offer = featuredOffers.get(position);
			if (offer == null) {
				view = null;
			} else {
				setImageAndText(holder, offer, position);
				// Recorded only after binding, so chooseView can match this card on the next
				// request.
				holder.position = position;
			}
		}
		return view;
	}

	private void setImageAndText(ViewHolder holder, SKAPI.Offer offer,
			int position) {
		if (setImages == true) {
			String fullUrl = offer.fullImageUrl;
			// Key shared by the async load and the view tags, for example offer id 42 gives a key
			// starting 42| followed by the URL; the prefixes keep the progress and text tags
			// distinct from it.
			String imgTag = offer.offerId + SEPARATOR + offer.fullImageUrl;
			String progressTag = PROGRESS_TAG_PREFIX + imgTag;
			String textTag = TEXT_TAG_PREFIX + imgTag;

			// imageController's findBitmapInCache returns right-size or 2x
			// version of the image as appropriate (for hires devices).
			Bitmap bitmap = imageController.findBitmapInCache(fullUrl);
			setOfferImage(holder.fullScreenOffer, bitmap, fullUrl);
			// Shown before the cache check and hidden again below only when the bitmap was already
			// cached.
			holder.progressBar.setVisibility(View.VISIBLE);

			if (bitmap == null) {
				// Tags let responseReceived find these views by key; they are overwritten whenever
				// the card is rebound, so a late response for an earlier offer no longer matches.
				holder.fullScreenOffer.setTag(imgTag);
				holder.progressBar.setTag(progressTag);
				imageController.loadImage(fullUrl, imgTag, this);

				// The link text stays empty until the image arrives, which also keeps
				// focusListener from moving focus onto it.
				holder.offerText.setText(null);
				holder.offerText.setTag(textTag);
			} else {
				// Cleared so an outstanding load started for this card's previous offer cannot
				// find and overwrite it.
				holder.fullScreenOffer.setTag(null);
				holder.progressBar.setTag(null);
				holder.progressBar.setVisibility(View.GONE);
				holder.offerText.setText(offer.bottomLinkText);
				if (offer.bottomLinkText != null
						&& offer.bottomLinkText.length() > 0) {
					holder.offerText.setFocusable(true);
				} else {
					holder.offerText.setFocusable(false);
				}
				holder.offerText.setTag(offer.bottomWebviewData);
				holder.offerText.setOnClickListener(linkClickListener);
			}
		}
	}

	@Override
	public void initialize() {
		// not needed
	}

	@Override
	public void destroyAdapter() {
		// not needed
	}

	@Override
	public void positionVisible(int pos, Object tag) {
		SKAPI.Offer rowData = featuredOffers.get(pos);
		if (rowData != null && tag != null) {
			String fullUrl = rowData.fullImageUrl;
			ViewHolder holder = (ViewHolder) tag;
			Object holderTag = holder.fullScreenOffer.getTag();
			if (holderTag != null) {
				imageController.loadImage(fullUrl, (String) holderTag, this);
			}
		}
	}

	@Override
	public void responseReceived(IImageControllerCallback callback,
			String loadId, String url, Bitmap bitmap) {

		// Ignores responses for other callbacks, missing bitmaps and times when images are
		// switched off.
		if (callback == this && loadId != null && bitmap != null
				&& setImages == true) {
			ImageView v = (ImageView) gallery.findViewWithTag(loadId);
			if (v != null) {
				setOfferImage(v, bitmap, url);
				// Clearing the tag marks the image as delivered, which positionVisible checks
				// before asking again.
				v.setTag(null);
			}
			RelativeLayout progressBar = (RelativeLayout) gallery
					.findViewWithTag(PROGRESS_TAG_PREFIX + loadId);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
				progressBar.setTag(null);
			}
			TextView text = (TextView) gallery
					.findViewWithTag(TEXT_TAG_PREFIX + loadId);
			if (text != null) {
				// Recovers the offer id as the text before the first separator, for example 42
				// from a key starting 42|, then looks the offer up to fill in its link text.
				int idx = loadId.indexOf(SEPARATOR);
				if (idx > -1) {
					String offerId = loadId.substring(0, idx);
					SKAPI.Offer offer = findOfferWithId(offerId);
					if (offer != null) {
						text.setText(offer.bottomLinkText);
						if (offer.bottomLinkText != null
								&& offer.bottomLinkText.length() > 0) {
							text.setFocusable(true);
						} else {
							text.setFocusable(false);
						}
						text.setTag(offer.bottomWebviewData);
						text.setOnClickListener(linkClickListener);
					}
				}
			}
		}
	}

	/**
	 * Sizes the image view to the bitmap height, treated as dp, before showing it; a 2x bitmap 600
	 * pixels tall counts as 300. A null bitmap just clears the image and leaves the layout height
	 * alone.
	 */
	private void setOfferImage(ImageView offerImage, Bitmap bitmap, String url) {

		if (bitmap != null) {
			ViewGroup.LayoutParams params = offerImage.getLayoutParams();
			int height = bitmap.getHeight();

			// ImageController may return a 2x version of an image on hires
			// devices
			if (imageController.fetch2xVersion(url)) {
				height = height / 2;
			}
			params.height = FrameConfigurator.dpToPx(height, offerImage);
			offerImage.setLayoutParams(params);
		}
		offerImage.setImageBitmap(bitmap);
	}

	/**
	 * Linear search returning the first featured offer whose id matches, or null.
	 */
	private SKAPI.Offer findOfferWithId(String offerId) {
		if (featuredOffers != null) {
			Iterator<SKAPI.Offer> it = featuredOffers.iterator();
			while (it.hasNext()) {
				SKAPI.Offer offer = it.next();
				if (offer.offerId.equals(offerId)) {
					return offer;
				}
			}
		}
		return null;
	}

}
