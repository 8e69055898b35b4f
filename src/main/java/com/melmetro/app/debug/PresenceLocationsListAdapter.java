/*
 * Lists the ultrasonic transmitters as debug rows, nearest to the device's last known location
 * first, and lets a tap on a row feed that transmitter's code to the presence controller. The
 * constructor reads the location once, sorts the transmitters and keeps them. getView fills rows
 * from that list and from logos already in the image cache. The image controller calls back
 * through urlsForPosition and responseReceived to fill logos that were not cached yet.
 */
package com.melmetro.app.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.chains.ChainDataSource;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.presence.PresenceController;
import com.melmetro.app.presence.UltrasonicTransmittersDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import com.melmetro.app.fetchers.api.skapi.ChainInfo;
import com.melmetro.app.fetchers.api.skapi.UltrasonicTransmitter;

public class PresenceLocationsListAdapter extends SKAdapter implements
		IImageControllerCallback2 {
	private final Context context;
	private final PresenceController presenceController;
	private final Location location;
	private final ListImageController2 imageController;
	private final ChainDataSource chainDataSource;
	private final ImageManager imageManager;
	/**
	 * Sorted nearest first and never null after construction; it is empty when there is no last
	 * location or the data source returns null, and destroyAdapter sets it to null.
	 */
	private ArrayList<UltrasonicTransmitter> transmitters;
	private final int[] childIds = new int[] { R.id.image_view, R.id.title,
			R.id.subtitle };
	private final ClientFlagsManager clientFlagsManager;

	public PresenceLocationsListAdapter(Context context,
			LocationNotifier locationNotifier,
			UltrasonicTransmittersDataSource transmittersDataSource,
			ChainDataSource chainDataSource, ImageManager imageManager,
			PresenceController presenceController,
			ClientFlagsManager clientFlagsManager, ListView listView) {
		assert (context != null);
		assert (locationNotifier != null);
		assert (transmittersDataSource != null);
		assert (chainDataSource != null);
		assert (imageManager != null);
		assert (presenceController != null);
		assert (clientFlagsManager != null);
		assert (listView != null);
		this.context = context;
		this.chainDataSource = chainDataSource;
		this.imageManager = imageManager;
		this.presenceController = presenceController;
		this.clientFlagsManager = clientFlagsManager;
		// This adapter is the controller's callback, so the controller asks urlsForPosition which
		// logo to load and hands results to responseReceived.
		imageController = new ListImageController2(imageManager, listView, this);
		ArrayList<UltrasonicTransmitter> transmitters = null;
		// The location is read only once, so the order and the distances reflect this fix and do
		// not follow later movement.
		location = locationNotifier.getLastLocation();
		// Without a location nothing is loaded and the list stays empty, so getView never runs
		// with a null location.
		if (null != location) {
			transmitters = transmittersDataSource.getAllTransmitters();
			if (null != transmitters) {
				// Sorts the returned list in place by straight-line distance in metres from the
				// fix.
				Collections.sort(transmitters,
						new Comparator<UltrasonicTransmitter>() {
							public int compare(
									UltrasonicTransmitter lhs,
									UltrasonicTransmitter rhs) {
								// A transmitter missing either coordinate counts as
								// Float.MAX_VALUE away, so it sorts after every located one; such
								// transmitters tie, and because Collections.sort is stable they
								// keep the data source's order.
								float lhsDistance = Float.MAX_VALUE;
								if (null != lhs.latitude
										&& null != lhs.longitude) {
									Location lhsLocation = LocationNotifier
											.locationFromCoordinates(
													lhs.latitude, lhs.longitude);
									lhsDistance = location
											.distanceTo(lhsLocation);
								}
								float rhsDistance = Float.MAX_VALUE;
								if (null != rhs.latitude
										&& null != rhs.longitude) {
									Location rhsLocation = LocationNotifier
											.locationFromCoordinates(
													rhs.latitude, rhs.longitude);
									rhsDistance = location
											.distanceTo(rhsLocation);
								}
								return Float.compare(lhsDistance, rhsDistance);
							}
						});
			}
		}
		this.transmitters = (null != transmitters) ? transmitters
				: new ArrayList<UltrasonicTransmitter>();
	}

	/**
	 * Called from the screen's onDestroy; it drops the list and cancels pending logo fetches.
	 */
	@Override
	public void destroyAdapter() {
		transmitters = null;
		imageController.cancelAll();
	}

	public int getCount() {
		return transmitters.size();
	}

	public Object getItem(int position) {
		return transmitters.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts this row's logo fetch before the row is built; a fetched bitmap arrives later
		// through responseReceived.
		imageController.fetchImages(position);
		View view = convertView;
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(
					R.layout.presence_locations_list_row,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(view);
			viewHolder.setViewDefaults(new ViewDefaults(view, childIds));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// The image and subtitle below are set only conditionally, so a recycled row is reset
			// first and does not rely on the previous transmitter's content being overwritten.
			viewHolder.resetViewDefaults();
		}

		final UltrasonicTransmitter transmitter = (UltrasonicTransmitter) getItem(position);
		ImageView imageView = (ImageView) viewHolder
				.getView(R.id.image_view);
		ChainInfo chain = chainDataSource
				.getChainInfo(transmitter.chainId);
		// Only a logo already in the cache is shown now; an uncached one is left to the fetch
		// started above.
		if (null != chain && null != chain.chainWhiteLogoImageUrl) {
			Bitmap bm = imageManager
					.findBitmapInCache(chain.chainWhiteLogoImageUrl);
			if (null != bm)
				imageView.setImageBitmap(bm);
		}
		TextView title = (TextView) viewHolder.getView(R.id.title);
		title.setText("Transmitter " + transmitter.transmitterId);
		TextView subtitle = (TextView) viewHolder.getView(R.id.subtitle);
		if (null != transmitter.latitude && null != transmitter.longitude) {
			Location transmitterLocation = LocationNotifier
					.locationFromCoordinates(transmitter.latitude,
							transmitter.longitude);
			// distanceTo gives metres, and multiplying by 0.001 gives kilometres with one decimal;
			// for example, 1234 m shows as 1.2 km.
			subtitle.setText(String.format("%.01f km",
					location.distanceTo(transmitterLocation) * 0.001));
		}
		// The transmitter id as at least six lowercase hex digits followed by "-2"; for example,
		// id 255 gives "0000ff-2".
		final String presenceCode = String.format("%06x-2",
				transmitter.transmitterId, Locale.US);
		// Clears the low pdLocBitsToIgnore bits. With 4 the mask is 0xfffffff0, so id 0x1234 gives
		// the prefix 0x1230. Java uses only the low five bits of an int shift count, so a value of
		// 32 shifts by 0.
		final int bitMask = 0xffffffff << this.clientFlagsManager.clientFlags.pdLocBitsToIgnore;
		final int[] prefixCandidates = new int[] { (int) (transmitter.transmitterId
				& bitMask) };
		// Each bind replaces the listener, so a recycled row posts the code of the transmitter it
		// now shows.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				presenceController.onPayload(presenceCode, 0, null,
						null, System.currentTimeMillis(), 0, true, null,
						prefixCandidates, bitMask);
			}
		});
		return view;
	}

	/**********************************************************
	 * IImageControllerCallback2 interface methods
	 * 
	 **********************************************************/
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		// Holds at most one entry, the chain's white logo URL keyed by the image view; the map is
		// empty when the chain or URL is missing, which leaves nothing to fetch.
		HashMap<ViewId, String> positionMap = new HashMap<ViewId, String>();
		final UltrasonicTransmitter transmitter = (UltrasonicTransmitter) getItem(position);
		ChainInfo chain = chainDataSource
				.getChainInfo(transmitter.chainId);
		if (null != chain && null != chain.chainWhiteLogoImageUrl)
			positionMap.put(new ViewId(R.id.image_view),
					chain.chainWhiteLogoImageUrl);
		return positionMap;
	}

	@Override
	public void responseReceived(int position, ViewId viewId, View rowView,
			String url, Bitmap responseObject) {
		// A null bitmap leaves the row's image as it is.
		if (null == responseObject)
			return;
		// Looks up the image view inside the given row by the id that urlsForPosition keyed the
		// URL with.
		ImageView imageView = (ImageView) rowView.findViewById(viewId.intValue());
		imageView.setImageBitmap(responseObject);

	}
}
