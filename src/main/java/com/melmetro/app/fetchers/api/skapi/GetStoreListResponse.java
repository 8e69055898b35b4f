/*
 * Holds a page of store tiles decoded by Gson. The tiles come in separate store, promo, online and
 * featured lists, alongside bonus details, a string map and a page key. fromJson parses the text
 * and, when asked, runs postProcess. postProcess passes the call on to the common block, each tile
 * in the four lists and the bonus details, and leaves the map and pageKey as received. cloneObject
 * parses toString output again, and any failure returns null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;
import java.util.Map;

@Instrumented
public class GetStoreListResponse extends IAPIResponseObject implements PostProcessable{

	public CommonResponseData common;
	public List<TileInfoV2> storeTiles;
	public List<TileInfoV2> promoTiles;
	public List<TileInfoV2> onlineStoreTiles;
	public List<TileInfoV2> featuredStoreTiles;
	public StoreListBonusDetails storeListBonusDetails;
	public Map<String, String> chainNameToNearestLocationIdMap;
	public String pageKey;

	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}

	@Override
	public void postProcess() {
		if(this.common != null) this.common.postProcess();

		if(this.storeTiles != null) {
			for(TileInfoV2 storeTile : this.storeTiles) {
				storeTile.postProcess();
			}
		}
		if(this.promoTiles != null) {
			for(TileInfoV2 tile : this.promoTiles){
				tile.postProcess();
			}
		}

		if (this.onlineStoreTiles != null) {
			for(TileInfoV2 tile : this.onlineStoreTiles){
				tile.postProcess();
			}
		}

		if (this.featuredStoreTiles != null) {
			for(TileInfoV2 tile : this.featuredStoreTiles){
				tile.postProcess();
			}
		}

		// Bonus details are handled last and only when present. A reply without them keeps the
		// field null.
		if (this.storeListBonusDetails != null) this.storeListBonusDetails.postProcess();
	}

	@Override
	public GetStoreListResponse cloneObject(boolean postProcess) {
    	return GetStoreListResponse.fromJson(this.toString(), postProcess);
	}

	public static GetStoreListResponse fromJson(String json, boolean postProcess) {
    	GetStoreListResponse response = null;
    	try {
			response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoreListResponse.class);
	    	if (postProcess == true) {
	    		response.postProcess();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}

    	return response;
	}
}
