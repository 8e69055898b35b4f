/*
 * Describes the buy-and-collect rules for one location: rule descriptions, enrolled cards, barcode
 * and QR text, and several flags. When fromJson is called with post set, it calls postProcess.
 * That method forwards to each nested object that is present and replaces missing Boolean flags
 * with false, so later code can unbox them without null checks. Fields not covered there, such as
 * escrowPeriodDays and the strings, stay null when absent.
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
public class GetBuyAndCollectRulesForLocationResponse extends IAPIResponseObject implements PostProcessable {
	public List<BuyAndCollectEnrolledCard> enrolledCards;
	public String qrCodeLine_1;
	public String qrCodeLine_2;
	/**
	 * isBestBuyLocation, isVisaOnlyLocation and bestBuyShowBarcodeFlow are never null after
	 * postProcess runs. They may be null when fromJson is called with post false.
	 */
	public Boolean isBestBuyLocation;
	public Boolean isVisaOnlyLocation;
	public BuyAndCollectRuleDescription inStorePerTransactionRule;
	public BuyAndCollectRuleDescription inStoreRateRule;
	public BuyAndCollectRuleDescription mcommerceRateRule;
	public List<BuyAndCollectRuleDescription> inStoreThresholdRules;
	public String restrictionsText;
	public String chainName;
	public String chainLogoImageUrl;
	public String affiliateBarcodeText;
	public String affiliateBarcodeImageUrl;
	public String userBarcodeText;
	public String userBarcodeImageUrl;
	/**
	 * Left null if absent, because postProcess supplies no default for it.
	 */
	public Integer escrowPeriodDays;
	public Boolean bestBuyShowBarcodeFlow;
	public WebviewActionData learnMoreWebview;
	public CommonResponseData common;

	public static GetBuyAndCollectRulesForLocationResponse fromJson(String json, boolean post) {
		try {
			GetBuyAndCollectRulesForLocationResponse got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetBuyAndCollectRulesForLocationResponse.class);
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
		return this.common;
	}

	@Override
	public void postProcess() {
		if (this.common != null) {
			this.common.postProcess();
		}
		// Three flags default to false in this method. Each branch touches only its own field, so
		// the flag steps do not depend on one another.
		if (this.isBestBuyLocation == null) {
			this.isBestBuyLocation = Boolean.valueOf(false);
		}
		if (this.inStoreRateRule != null) {
			this.inStoreRateRule.postProcess();
		}
		if (this.mcommerceRateRule != null) {
			this.mcommerceRateRule.postProcess();
		}
		if (this.inStoreThresholdRules != null) {
			for (BuyAndCollectRuleDescription item : this.inStoreThresholdRules) {
				item.postProcess();
			}
		}
		if (this.enrolledCards != null) {
			for (BuyAndCollectEnrolledCard item2 : this.enrolledCards) {
				item2.postProcess();
			}
		}
		if (this.learnMoreWebview != null) {
			this.learnMoreWebview.postProcess();
		}
		if (this.bestBuyShowBarcodeFlow == null) {
			this.bestBuyShowBarcodeFlow = Boolean.valueOf(false);
		}
		if (this.isVisaOnlyLocation == null) {
			this.isVisaOnlyLocation = Boolean.valueOf(false);
		}
		// Like the other single rules, this one is processed only when the JSON supplied it, and
		// it is handled after the flags.
		if (this.inStorePerTransactionRule != null) {
			this.inStorePerTransactionRule.postProcess();
		}
	}

	@Override
	public GetBuyAndCollectRulesForLocationResponse cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
