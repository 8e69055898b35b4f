package com.melmetro.app.feed;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.PageConstraintTracker;
import com.melmetro.app.util.GsonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@Instrumented
public class ClientExtendedTileInfoV2 extends TileInfoV2 {
	public transient PageConstraintTracker simpleUserEventCoordinator;
	public transient String header;
	public transient String message;

	public transient List<String> chainIds;
	public transient Product product;

	// Set by the feeds that build product, deal and shopping list tiles on the client: the type of
	// the tile that the extended tile belongs to, and the deal or shopping list entry it shows.
	public transient Integer parentType;
	public transient SKAPI.Deal deal;
	public transient ShoppingListEntry shoppingListEntry;
	// Whether a shopping list category is folded, hiding its entries (shopping list adapter).
	public transient boolean isCollapsed;
	// The saves tab the tile is shown in ("likes", "books", "stores", "deals").
	public transient String currentTab;
	// Set on the no-saves tile of a friend's profile (ProfileController).
	public transient ProfilesInfoV3Response friendProfile;
	public transient Boolean isFriendMode;
	public transient Boolean friendsProfilePrivate;
	// Background colour the client picks for the tile (a colour int, or null for none; hides the server's colour string).
	public transient Integer backgroundColor;

	/**
	 * Copies every non-final public field of TileInfoV2 whose value is non-null into a plain
	 * TileInfoV2, so the transient extension fields never reach the result.
	 */
	public static TileInfoV2 condense(ClientExtendedTileInfoV2 tileInfo) {
		TileInfoV2 info = new TileInfoV2();

		Field[] fields = TileInfoV2.class.getFields();

		try {
			for (Field field : fields) {
				if (!Modifier.isFinal(field.getModifiers())) {
					// Null fields are skipped, so the new object keeps its constructor defaults
					// for them.
					if (field.get(tileInfo) != null) {
						field.set(info, field.get(tileInfo));
					}
				}
			}
		} catch (IllegalAccessException e) {
		}

		return info;
	}


	/**
	 * Inverse of condense: builds an empty extension and copies the non-null, non-final public
	 * TileInfoV2 fields onto it; the transient fields start empty.
	 */
	public static ClientExtendedTileInfoV2 extend(TileInfoV2 info) {
		ClientExtendedTileInfoV2 tileInfo = new ClientExtendedTileInfoV2();

		Field[] fields = TileInfoV2.class.getFields();

		try {
			for (Field field : fields) {
				if (!Modifier.isFinal(field.getModifiers())) {
					if (field.get(info) != null) {
						field.set(tileInfo, field.get(info));
					}
				}
			}
		} catch (IllegalAccessException e) {
		}

		return tileInfo;
	}

	public static ClientExtendedTileInfoV2 fromJson(String json, boolean isExtendedDeserializer) {
		Gson gson = GsonUtils.gson;
		return extend(!(gson instanceof Gson) ? gson.fromJson(json, TileInfoV2.class)
				: GsonInstrumentation.fromJson(gson, json, TileInfoV2.class));
	}

	@Override
	public String toString()
	{
		// Prints only the base fields, because condense drops the transient extension data.
		return condense(this).toString();
	}

	@Override
	public ClientExtendedTileInfoV2 cloneObject(boolean isExtendedDeserializer)
	{
		// The clone is rebuilt from toString, so transient fields such as header, product and
		// chainIds are not carried over.
		return fromJson(toString(), isExtendedDeserializer);
	}
}
