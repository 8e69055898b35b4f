/*
 * Carries a receipt scan submission: the receipt images and their size, the chain, provider data,
 * duplicate and fraud flags, and the selected offer bundle and product family ids. fromJson parses
 * it with the shared Gson instance. postProcess only forwards to externalProviderInfo when
 * present, so every Boolean and list here may still be null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class SubmitReceiptScanRequest extends IAPIObject implements PostProcessable
{
	/**
	 * Read as a JSON array of strings; a missing key leaves it null rather than an empty list.
	 */
	public List<String> imageDataList;
	public Integer imageWidth;
	public Integer imageHeight;
	public String chainId;
	public ExternalProviderInfo externalProviderInfo;
	public Integer numberOfReceiptImages;
	public String externalReceiptInfoJson;
	public Boolean isDuplicate;
	public Boolean isFraudulent;
	/**
	 * Both id lists are boxed Long lists with no default, so an absent key means null and not an
	 * empty selection.
	 */
	public List<Long> selectedOfferBundleIds;
	public List<Long> selectedProductFamilyIds;

	public static SubmitReceiptScanRequest fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			SubmitReceiptScanRequest parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, SubmitReceiptScanRequest.class);
			if(runPostProcessing) {
				parsed_log.postProcess();
			}
			return parsed_log;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess()
	{
		if(externalProviderInfo != null) {
			externalProviderInfo.postProcess();
		}
	}

	@Override
	public SubmitReceiptScanRequest cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
