/*
 * Holds tiles grouped into named sections, each a TileSection kept in tileSectionMap, with
 * sectionNames fixing their order and deciding which sections the queries look at. Sections are
 * created lazily by findSection on first write, which also rebuilds the tileSections array used
 * for ordered iteration. A model built without names uses one shared internal section, and the
 * no-argument setters, positionOf and merge treat that layout specially. Lookups by cache key walk
 * the sections in sectionNames order, and merge folds another model's sections and empty-state
 * text into this one.
 */
package com.melmetro.app.tiles;

import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.SKAPI.TileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TilesModel {
	
	/**
	 * All sections created so far, keyed by name; it can still hold sections no longer listed in
	 * sectionNames, and totalCount adds those up too.
	 */
	public HashMap<String, TileSection> tileSectionMap;
	public String[] sectionNames;
	/**
	 * Ordered copy of the sections named in sectionNames, rebuilt only when findSection creates a
	 * section; a slot is null for a name that has no section yet.
	 */
	private TileSection[] tileSections;
	public String noTilesHeader;
	public String noTilesMessage;
	public boolean friendsProfilePrivate;
	
	private static final String MONO_SECTION = "monoSection";
	/**
	 * Shared array instance: merge detects the single-section layout by reference to this exact
	 * array, not by its content.
	 */
	private static final String[] MONO_SECTIONS = new String[] { MONO_SECTION };
	
	public TilesModel(String[] sectionNames) {
		tileSectionMap = new HashMap<String, TileSection>();
		tileSections = new TileSection[]{};
		this.sectionNames = sectionNames;
	}
	
	public TilesModel() {
		this(MONO_SECTIONS);
	}
	
	public void setTiles(ArrayList<TileInfo> tiles) {
		setTiles(MONO_SECTION, tiles);
	}
	
	public void setTiles(String section, ArrayList<TileInfo> tiles) {
		findSection(section).setTiles(tiles);
	}

	public void setTotalCount(int count) {
		setTotalCount(MONO_SECTION, count);
	}

	public void setTotalCount(String section, int count) {
		findSection(section).totalCount = count;
	}

	public void clear() {
		tileSectionMap.clear();
		tileSections = new TileSection[]{};
	}

	public int totalCount() {
		int count = 0;
		// Sums every section in the map, not just those listed in sectionNames.
		for (TileSection section : tileSectionMap.values()) {
			count += section.totalCount;
		}
		return count;
	}

	public boolean isEmpty() {
		// A private friends profile reports empty whatever tiles are held.
		if (friendsProfilePrivate) {
			return true;
		}
		// Empty unless some listed section has a positive totalCount; a section that was never
		// created counts as empty.
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			if (section != null && section.totalCount > 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isComplete() {
		if (friendsProfilePrivate) {
			return true;
		}
		// A missing section counts as incomplete, so a model is complete only when every listed
		// section exists and is complete, or the profile is private.
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			if (section == null || !section.isComplete()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the first listed section that is missing or incomplete, or null when all are
	 * complete; e.g. names [a, b] with a complete and b absent gives b.
	 */
	public String lastSectionSeen() {
		String lastSection = null;
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			
			if (section == null || !section.isComplete()) {
				lastSection = sectionName;
				break;
			}
		}
		return lastSection;
	}

	public TileInfo lastTileSeen(String section) {
		TileInfo lastTile = null;
		if (section != null) {
			TileSection sectionModel = tileSectionMap.get(section);
			if (sectionModel != null && sectionModel.tiles != null) {
				// find the last tile that has a cache key
				for (int i = sectionModel.tiles.size() - 1; i >= 0; i--) {
					TileInfo tile = sectionModel.tiles.get(i);
					if (tile.token != null && tile.token.cacheKey != null) {
						lastTile = tile;
						break;
					}
				}
			}
		}
		return lastTile;
	}
	
	public TileInfo getTile(String cacheKey) {
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			if (section != null && section.tiles != null) {
				for (TileInfo tile : section.tiles) {
					if (tile.token != null && tile.token.cacheKey != null && tile.token.cacheKey.equals(cacheKey)) {
						return tile;
					}
				}
			}
		}
		return null;
	}

	public boolean removeTile(String cacheKey) {
		boolean removed = false;
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			if (section != null && section.tiles != null) {
				// Stops at the first matching tile, and the outer break ends the section loop too,
				// so only one tile is removed even if several share the key.
				for (TileInfo tile : section.tiles) {
					if (tile.token != null && tile.token.cacheKey != null && tile.token.cacheKey.equals(cacheKey)) {
						section.removeTile(tile);
						removed = true;
						break;
					}
				}
				if (removed) {
					break;
				}
			}
		}
		return removed;
	}

	public TileSection[] tileSections() {
		return tileSections;
	}
	
	public ArrayList<EntityToken> tokens() {
		ArrayList<EntityToken> tokens = new ArrayList<EntityToken>();
		
		for (String sectionName : sectionNames) {
			TileSection section = tileSectionMap.get(sectionName);
			
			if (section != null && section.tiles != null) {
				for (TileInfo tile : section.tiles) {
					if (tile.token != null) {
						tokens.add(tile.token);
					}
				}
			}
		}
		return tokens;
	}

	/**
	 * Adopts the other model's section order, keeps existing empty-state strings when the other's
	 * are null, and can only turn friendsProfilePrivate on, never off.
	 */
	public void merge(TilesModel mTilesModel) {
		sectionNames = mTilesModel.sectionNames;

		if (sectionNames != MONO_SECTIONS) {
			// we just switched away from the monosection so get rid of it
			tileSectionMap.remove(MONO_SECTION);
		}
		
		if (mTilesModel.noTilesHeader != null) {
			noTilesHeader = mTilesModel.noTilesHeader;
		}
		if (mTilesModel.noTilesMessage != null) {
			noTilesMessage = mTilesModel.noTilesMessage;
		}
		if (mTilesModel.friendsProfilePrivate) {
			friendsProfilePrivate = mTilesModel.friendsProfilePrivate;
		}
		
		for (String sectionName : sectionNames) {
			// find the section
			TileSection section = findSection(sectionName);
			// Passes null to section.merge when the other model has no section of this name.
			section.merge(mTilesModel.tileSectionMap.get(sectionName));
		}
	}
	
	/**
	 * Creates and registers a section on first use, so the setters, setSectionTitle and positionOf
	 * all add sections as a side effect.
	 */
	private TileSection findSection(String section) {
		TileSection sectionModel = tileSectionMap.get(section);
		if (sectionModel == null) {
			sectionModel = new TileSection();
			tileSectionMap.put(section, sectionModel);
			
			// cache the iterable for fast access
			tileSections = new TileSection[sectionNames.length];
			for (int i = 0; i < sectionNames.length; i++) {
				tileSections[i] = tileSectionMap.get(sectionNames[i]);
			}
		}
		return sectionModel;
	}

	public void setSectionTitle(String section, String title) {
		TileSection model = findSection(section);
		model.title = title;
		model.showHeader = true;
	}

	public boolean hasNoTilesModel() {
		return noTilesHeader != null && noTilesMessage != null;
	}

	@Override
	public String toString() {
		return "TilesModel [sectionNames=" + Arrays.toString(sectionNames)
				+ ", tileSections=" + tileSectionMap + ", noTilesHeader="
				+ noTilesHeader + ", noTilesMessage=" + noTilesMessage
				+ ", friendsProfilePrivate=" + friendsProfilePrivate + "]";
	}

	/**
	 * Always looks in the mono section, creating it if absent, whatever sectionNames holds.
	 */
	public int positionOf(TileInfo tile) {
		return findSection(MONO_SECTION).positionOf(tile);
	}
}
