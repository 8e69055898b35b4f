/*
 * Feeds a ListView with sectioned rows of chain locations. A nearby section is built at
 * construction from the data source, and district and far sections are appended once
 * addDistrictAndFarRows is called with server data. Each row's display kind doubles as its Android
 * view type and picks one of three layouts, and a header row takes its title from the row below
 * it. Chain ids the data source can't resolve are held in farChains, trimmed by the district
 * chains, and then matched against the offered chains to make far rows. Logos come from the image
 * cache at bind time and are filled in later by the image controller through urlsForPosition and
 * responseReceived.
 */
package com.melmetro.app.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.SKAPI.OfferChainDetails;
import com.melmetro.app.fetchers.image.ImageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LocationsListAdapter extends SKAdapter implements IImageControllerCallback2 {
	/**
	 * Rows in display order, looked up by position in getView and the image callbacks; header rows
	 * have no locationInfo.
	 */
	private ArrayList<LocationListData> rows;
	/**
	 * Chain ids from the constructor list that the data source couldn't resolve, in their original
	 * order; district chains are removed from it before far rows are built.
	 */
	private ArrayList<String> farChains;
	/**
	 * Both header texts stay null until addDistrictAndFarRows sets them, and that happens before
	 * any district or far header row exists to read them.
	 */
	private String districtsHeaderText;
	private String farHeaderText;

	private Context context;
	private NearbyLocationsDataSource nearbyLocationsDataSource;
	private ImageManager imageManager;
	private UserAccount userAccount;
	/**
	 * Weak, so rows and listeners don't keep the screen alive; clicks are dropped once it is gone.
	 */
	private WeakReference<LocationsListScreen> locationsListScreenRef;
	private ListImageController2 imageController;

	/**
	 * Each constant's ordinal is used as the view type and the item id, so the number of constants
	 * sets getViewTypeCount.
	 */
	private enum LocationsListDisplayTypes {
		Header, Nearby, Far, District
	}

	/**
	 * Static and holding the screen weakly, so a listener left on a recycled row keeps neither the
	 * adapter nor the screen alive.
	 */
	private static final class ChainClick implements
	OnClickListener {
		private BasicLocationInfoV2 location;
		private WeakReference<LocationsListScreen> locationsListScreenRef;
		
		public ChainClick(BasicLocationInfoV2 location, WeakReference<LocationsListScreen> locationsListScreenRef) {
			this.location = location;
			this.locationsListScreenRef = locationsListScreenRef;
		}

		@Override
		public void onClick (View view) {
			LocationsListScreen locationsListScreen = locationsListScreenRef.get();
			if (locationsListScreen != null) {
				locationsListScreen.goToMapScreen(location);
			}
		}
	}
	/**
	 * Far rows get a new info object with only its name set.
	 */
	private class LocationListData {
		LocationsListDisplayTypes display;
		BasicLocationInfoV2 locationInfo;
	}

	public LocationsListAdapter(
			ArrayList<String> chains,
			Context context, 
			NearbyLocationsDataSource nearbyLocationsDataSource,
			ImageManager imageManager,
			UserAccount userAccount,
			ListView listView,
			WeakReference<LocationsListScreen> locationsListScreenRef) {

		this.context = context;
		this.nearbyLocationsDataSource = nearbyLocationsDataSource;
		this.imageManager = imageManager;
		this.userAccount = userAccount;
		this.locationsListScreenRef = locationsListScreenRef;
		// Must exist before constructRows runs, since that method appends unresolved chains to it.
		this.farChains = new ArrayList<String>();

		this.rows = constructRows(chains);
		// Created after the rows are built, with this adapter as the callback that supplies URLs
		// and receives bitmaps.
		this.imageController = new ListImageController2(this.imageManager, listView, this);
	}

	private ArrayList<LocationListData> constructRows(
			ArrayList<String> chains) {

		ArrayList<LocationListData> rows = new ArrayList<LocationListData>();

		// Each chain id becomes a nearby row when the data source resolves it and is otherwise
		// kept as far; for example chains [a, b, c] with only b resolved give rows [Header, Nearby
		// b] and farChains [a, c].
		for (int i = 0; i < chains.size(); i++) {
			BasicLocationInfoV2 location = nearbyLocationsDataSource.getBasicLocationInfo(chains.get(i), null);
			if (location != null) {
				LocationListData newRow = new LocationListData();
				newRow.display = LocationsListDisplayTypes.Nearby;
				newRow.locationInfo = location;
				rows.add(newRow);
			} else {
				farChains.add(chains.get(i));
			}
		}

		// The nearby header is added only when some chain resolved, so an empty nearby section
		// gets no header and getHeaderView always finds a row after it.
		if (rows.size() > 0) {
			LocationListData headerRow = new LocationListData();
			headerRow.display = LocationsListDisplayTypes.Header;
			rows.add(0, headerRow);
		}

		return rows;
	}

	/**
	 * Appends the district section when districtLocations is non-null and not empty, and then
	 * the far section when it has at least one row. Chains shown as districts are removed from farChains first, so they
	 * never also appear as far rows. Calling this twice appends the sections again.
	 */
	public void addDistrictAndFarRows(
			ArrayList<BasicLocationInfoV2> districtLocations,
			ArrayList<OfferChainDetails> possibleChains,
			String districtHeader,
			String farHeader) {

		this.districtsHeaderText = districtHeader;
		this.farHeaderText = farHeader;

		if (districtLocations != null && !districtLocations.isEmpty()) {
			LocationListData headerRow = new LocationListData();
			headerRow.display = LocationsListDisplayTypes.Header;
			rows.add(headerRow);
			for (BasicLocationInfoV2 district : districtLocations) {
				LocationListData newRow = new LocationListData();
				newRow.display = LocationsListDisplayTypes.District;
				newRow.locationInfo = district;
				rows.add(newRow);
				farChains.remove(district.chainId);
			}
		}

		// Far rows follow possibleChains order and include only chains still in farChains;
		// possibleChains is iterated here, so it must be non-null whenever farChains has entries.
		if (farChains.size() > 0) {
			LocationListData headerRow = new LocationListData();
			headerRow.display = LocationsListDisplayTypes.Header;
			// The header slot is recorded before far rows are appended, so the header can go in
			// ahead of them once at least one matched; e.g. with 5 rows and two matching chains,
			// rows 5 and 6 are added, then the header is inserted at 5 and the far rows move to 6
			// and 7.
			int headerPosition = rows.size();
			for (OfferChainDetails chain : possibleChains) {
				if (farChains.contains(chain.chainId)) {
					LocationListData newRow = new LocationListData();
					newRow.display = LocationsListDisplayTypes.Far;
					// The fresh info object holds only the chain name, so far rows have no chain
					// id or logo URL.
					BasicLocationInfoV2 locationInfo = new BasicLocationInfoV2();
					locationInfo.name = chain.chainName;
					newRow.locationInfo = locationInfo;
					rows.add(newRow);
				}
			}
			if (rows.size() > headerPosition) {
				rows.add(headerPosition, headerRow);
			}
		}

		// Rows changed after the ListView was attached, so the list must be told to rebind.
		notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	/**
	 * Rows of the same kind share an id, since the id is just the display kind's ordinal.
	 */
	@Override
	public long getItemId(int position) {
		return rows.get(position).display.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		View view;
		int displayType = getItemViewType(position);
		// Nearby and district rows share one layout; any kind not matched here is Far.
		if (displayType == LocationsListDisplayTypes.Nearby.ordinal() ||
				displayType == LocationsListDisplayTypes.District.ordinal()) {

			view = getNormalView(position, convertView, parentView);
		} else if (displayType == LocationsListDisplayTypes.Header.ordinal()) {
			view = getHeaderView(position, convertView, parentView);
		} else {
			view = getFarView(position, convertView, parentView);
		}

		// Runs for every row, but only nearby and district rows report a URL in urlsForPosition.
		this.imageController.fetchImages(position);
		
		return view;

	}

	/**
	 * The title comes from the row after this header. This relies on a header never being last:
	 * every header is added only when at least one row of its section follows it.
	 */
	private View getHeaderView (int position, View convertView, ViewGroup parentView) {
		View view;
		
		// Android hands back only views of the same view type, so a recycled view here always has
		// the header layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_more_title, parentView, false);
			convertView.setBackgroundResource(R.color.transparentWhite50);
		}
		
		view = convertView;
		
		TextView rowText = (TextView) view.findViewById(R.id.more_title);
		
		// A nearby header uses a fixed string resource, while district and far headers use the
		// texts passed to addDistrictAndFarRows.
		if (rows.get(position + 1).display == LocationsListDisplayTypes.Nearby) {
			rowText.setText(context.getString(R.string.locations_list_screen_closest_stores_section_header));
		} else if (rows.get(position + 1).display == LocationsListDisplayTypes.Far) {
			rowText.setText(farHeaderText);
		} else if (rows.get(position + 1).display == LocationsListDisplayTypes.District) {
			rowText.setText(districtsHeaderText);
		}

		return view;
	}
	
	private View getNormalView (int position, View convertView, ViewGroup parentView) {
		View view;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_more_melmetro_favorite_row, parentView, false);
			convertView.setBackgroundResource(R.drawable.transparent_selector);
		}

		view = convertView;

		BasicLocationInfoV2 location = rows.get(position).locationInfo;
		// A new listener is set on each bind because the recycled view may last have shown another
		// location.
		view.setOnClickListener(new ChainClick(location, locationsListScreenRef));
		
		TextView locationName = (TextView) view.findViewById(R.id.name);
		locationName.setText(location.name);

		TextView distanceText = (TextView) view.findViewById(R.id.distance);
		// The distance is looked up per chain for the current user each time the row binds.
		distanceText.setText(this.nearbyLocationsDataSource.getChainDistance(location.chainId, userAccount));

		ImageView chainLogo = (ImageView) view.findViewById(R.id.store_logo);
		// A cache miss gives a null bitmap, which clears any logo left on a recycled row until
		// responseReceived sets the fetched one.
		Bitmap bp = this.imageManager.findBitmapInCache(location.chainLogoImageUrl);
		chainLogo.setImageBitmap(bp);

		return view;
	}

	private View getFarView (int position, View convertView, ViewGroup parentView) {
		View view;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_more_row, parentView, false);
			convertView.setBackgroundResource(R.color.transparent);
		}

		view = convertView;

		BasicLocationInfoV2 location = rows.get(position).locationInfo;
		TextView locationName = (TextView) view.findViewById(R.id.name);
		if (location != null) {
			locationName.setText(location.name);
		} else {
			locationName.setText(null);
		}

		TextView distanceText = (TextView) view.findViewById(R.id.distance);
		// Far rows carry no chain id to measure a distance for, so the distance view is hidden.
		distanceText.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Returns a one-entry map from the logo view to the chain logo URL for nearby and district
	 * rows, and null for headers and far rows.
	 */
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {

		HashMap<ViewId, String> map = null;

		if (getItemViewType(position) == LocationsListDisplayTypes.Nearby.ordinal() ||
				getItemViewType(position) == LocationsListDisplayTypes.District.ordinal()) {

			BasicLocationInfoV2 location =  rows.get(position).locationInfo;

			map = new HashMap<ViewId, String>();
			map.put(new ViewId(R.id.store_logo), location.chainLogoImageUrl);
		}
		return map;
	}

	@Override
	public void responseReceived(final int position, final ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
		ImageView image = (ImageView) rowView.findViewById(R.id.store_logo);
		// findViewById gives null when the row's layout has no store_logo view, and the bitmap is
		// then ignored.
		if (image != null) {
			image.setImageBitmap(bitmap);
		}
	}

	/**
	 * Cancels pending image fetches and drops the rows, so the adapter must not be asked for rows
	 * afterwards.
	 */
	@Override
	public void destroyAdapter() {
		this.imageController.cancelAll();
		rows = null;
	}
	
	/**
	 * Android requires every getItemViewType result to be below this count, and the four ordinals
	 * 0 to 3 fit.
	 */
	@Override
	public int getViewTypeCount() {
		return LocationsListDisplayTypes.values().length;
	}

	@Override 
	public int getItemViewType(int position) {
		return rows.get(position).display.ordinal();
	}

}
