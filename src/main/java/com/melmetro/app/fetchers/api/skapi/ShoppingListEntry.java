/*
 * Represents one shopping list entry read from JSON via Gson, with optional ids linking it to an
 * ingredient, keyword, product family, product, recipe, taxonomy node or parent entry. postProcess
 * forwards to the nested quantity and turns a missing deleted flag into false. Code that reads
 * deleted after fromJson(json, true) therefore needs no null check.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class ShoppingListEntry extends IAPIObject implements PostProcessable {

	public Long createdTimeMs;

	/**
	 * Null straight from Gson when absent; it becomes FALSE only once postProcess has run.
	 */
	public Boolean deleted;

	public String ingredientId;

	public String keywordId;

	public List<String> keywordIds;

	public String parentShoppingListEntryId;

	public String priority;

	public String productFamilyId;

	public String productId;

	public Quantity quantity;

	public String recipeId;

	public String shoppingListEntryId;

	public Integer state;

	public String taxonomyNodeId;

	public String title;


	/**
	 * With withDefaults false, the Boolean and the nested fields keep whatever nulls the JSON
	 * left.
	 */
	public static ShoppingListEntry fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			ShoppingListEntry obj = !(gson instanceof Gson)
					? gson.fromJson(json, ShoppingListEntry.class)
					: GsonInstrumentation.fromJson(gson, json, ShoppingListEntry.class);
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// Post processing related method.
	@Override public void postProcess() {
		Quantity quantity = this.quantity;
		if (quantity != null) {
			quantity.postProcess();
		}
		// Only an absent flag is replaced; an explicit true or false from the JSON is kept.
		if (this.deleted == null) {
			this.deleted = Boolean.FALSE;
		}
	}


	@Override
	public ShoppingListEntry cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
