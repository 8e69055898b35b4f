/*
 * Parses the server's answer to a receipt scan submission: shared common data, a status code, the
 * scan id and an error message. commonResponseData hands the common block to the
 * IAPIResponseObject base type. postProcess cascades into that block when it is present, so both
 * depend on the key having been parsed.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SubmitReceiptScanResponse extends IAPIResponseObject implements PostProcessable
{
	public CommonResponseData common;
	/**
	 * Boxed and never defaulted, so a response without a status leaves this null.
	 */
	public Integer status;
	public String receiptScanId;
	public String errorMessage;

	public static SubmitReceiptScanResponse fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			SubmitReceiptScanResponse parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, SubmitReceiptScanResponse.class);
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
	public IAPIObject commonResponseData()
	{
		return common;
	}

	@Override
	public void postProcess()
	{
		if(common != null) {
			common.postProcess();
		}
	}

	@Override
	public SubmitReceiptScanResponse cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
