/*
 * Holds a page of receipt scan items along with the rules, texts, chain details and weekly
 * submission counts shown with them. fromJson builds it through GsonUtils.gson. postProcess
 * normalises the nested parts in a fixed order: the common block, then each item wrapper, then
 * each rule, then the learn-more webview data.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@SuppressWarnings("unused")
@Instrumented
public class GetSelectableReceiptScanItemsResponse extends IAPIResponseObject implements PostProcessable
{
    public List<ListItemWrapper> receiptScanItems;
    public List<ReceiptRuleDescription> receiptRules;
    public String rulesHeaderText;
    public String restrictionsText;
    public CommonResponseData common;
    public WebviewActionData learnMoreWebview;
    public String chainId;
    public String chainName;
    public String chainLogoImageUrl;
    public String locationId;
    public String pageKey;
    /**
     * Both counts are boxed and stay null when omitted; postProcess gives them no default, so
     * compare them only after a null check.
     */
    public Integer numSubmissionsThisWeek;
    public Integer maxNumWeeklySubmissions;
    /**
     * Any exception raised while processing a nested part is caught here and gives null.
     */
    public static GetSelectableReceiptScanItemsResponse fromJson(String json,boolean processResponse)
    {
        try {
            GetSelectableReceiptScanItemsResponse response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetSelectableReceiptScanItemsResponse.class);

            if(processResponse) {
                response.postProcess();
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IAPIObject commonResponseData()
    {
        return this.common;
    }


    /**
     * Each nested part is optional and checked for null on its own, so a reply with only some of
     * them still processes; an empty list runs its loop zero times.
     */
    @Override
    public void postProcess()
    {
        if(common != null)
        {
            common.postProcess();
        }

        if(receiptScanItems != null )
        {
            for(ListItemWrapper listItemWrapper :receiptScanItems ){
                listItemWrapper.postProcess();
            }
        }

        if(receiptRules != null)
        {
            for(ReceiptRuleDescription receiptRule : receiptRules)
            {
                receiptRule.postProcess();
            }
        }
        if(learnMoreWebview != null)
        {
            learnMoreWebview.postProcess();
        }

    }

    /**
     * Reparses the toString output and gives null on failure.
     */
    @Override
    public GetSelectableReceiptScanItemsResponse cloneObject(boolean processResponse)
    {
        return GetSelectableReceiptScanItemsResponse.fromJson(this.toString(), processResponse);
    }
}
