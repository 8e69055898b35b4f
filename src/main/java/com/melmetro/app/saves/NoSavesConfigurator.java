/*
 * Renders a no-saves placeholder row for the feed: getFeedRow reads the settings stored under the
 * key constants in the row's first tile client data map and passes them to a NoSavesAdapter built
 * once in the constructor. SavedDealsAdapter fills these keys when its final page arrives and it
 * has no rows.
 */
package com.melmetro.app.saves;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.profile.NoSavesAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewConfigurators.TileConfigurator;

import java.util.HashMap;

public class NoSavesConfigurator extends TileConfigurator{

	/**Constants for maps */
	public static final String SAVES_TAB_TYPE = "SAVES_TAB_TYPE";
	public static final String IS_FRIEND_MODE = "IS_FRIEND_MODE";
	public static final String FRIENDS_PROFILE_PRIVATE = "FRIENDS_PROFILE_PRIVATE";
	public static final String TITLE = "TITLE";
	public static final String SUBTITLE = "SUBTITLE";
	public static final String PING_PRIVATE_CLICK = "PING_PRIVATE_CLICK";
	public static final String PING_NO_SAVES_CLICK = "PING_NO_SAVES_CLICK";
	
	private NoSavesAdapter noSavesAdapter;
	
	/**
	 * Constructor takes in the context (that is supplied to the adapter), 
	 * and then creates the adapter that renders the no-saves view.
	 * 
	 * @param context
	 * @param screen
	 */
	public NoSavesConfigurator(final Context context, final AppScreen screen) {
		// The two other base arguments are null; getFeedRow renders only through noSavesAdapter.
		super(context, null, null);
		
		noSavesAdapter = new NoSavesAdapter(context, screen);

	}
	
	@Override
	public View getFeedRow(final FeedAdapter.FeedRow feedRow, int loadedViewIndex, int previousLoadedViewIndex, int tilesInRow, View reuseView,
			ViewGroup parent) {
		
		HashMap<String, Object> clientDataMap = feedRow.firstTile.clientData();
		
		SavesAdapter.SavesTabType savesTabType = (SavesAdapter.SavesTabType)clientDataMap.get(SAVES_TAB_TYPE);
		// Unboxing throws NullPointerException if either flag key is missing, so the producer must
		// put both booleans.
		boolean isOnFriendMode = (Boolean)clientDataMap.get(IS_FRIEND_MODE);
		boolean areFriendsProfilePrivate = (Boolean)clientDataMap.get(FRIENDS_PROFILE_PRIVATE);
		String title = (String)clientDataMap.get(TITLE);
		String subtitle = (String)clientDataMap.get(SUBTITLE);
		View.OnClickListener privateClickListener = (View.OnClickListener)clientDataMap.get(PING_PRIVATE_CLICK);
		View.OnClickListener noSavesClickListener = (View.OnClickListener)clientDataMap.get(PING_NO_SAVES_CLICK);

		
		// The tab type is mapped between the two enums by constant name, so
		// SavesTabAdapter.SavesTabType needs a same-named constant such as DEALS_TAB, or valueOf
		// throws IllegalArgumentException; a missing type passes as null.
		View retView =  noSavesAdapter.adaptNoSavesView(reuseView, (savesTabType == null ? null : SavesTabAdapter.SavesTabType.valueOf(savesTabType.name())), 
													 isOnFriendMode, areFriendsProfilePrivate, // Meta-data
													 title, subtitle, // Summary
													 privateClickListener, noSavesClickListener // Click listeners
													 );
		return retView;
	}

}
