/*
 * Holds a list of promo tiles and shared common data. fromJson can optionally run postProcess,
 * which handles the common block first and then each tile, so nested objects get their own fixups.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetAllPromoTilesResponse extends IAPIResponseObject implements PostProcessable {
	public List<PromoTile> promoTiles;
	public CommonResponseData common;

	public static GetAllPromoTilesResponse fromJson(String json, boolean post) {
		try {
			GetAllPromoTilesResponse got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetAllPromoTilesResponse.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public IAPIObject commonResponseData() {
		// Exposes the common block through the base-class hook; this is null when the JSON lacked
		// it.
		return this.common;
	}

	@Override
	public void postProcess() {
		if (this.common != null) {
			this.common.postProcess();
		}
		// A missing list stays null rather than becoming empty, so readers must null-check it.
		if (this.promoTiles != null) {
			for (PromoTile item : this.promoTiles) {
				item.postProcess();
			}
		}
	}

	@Override
	public GetAllPromoTilesResponse cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
