/*
 * One rule line: a type code, text, a kick amount, a strike price for linked cards and whether to
 * highlight it. postProcess sets a missing highlight flag to false, so after fromJson(json, true)
 * that Boolean can be unboxed without a null check. With postProcess false it may stay null. The
 * Integer fields get no defaults.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class BuyAndCollectRuleDescription extends IAPIObject implements PostProcessable
{

    /**
     * Returns null if JSON cannot be parsed
     */
    public static BuyAndCollectRuleDescription fromJson(String json, boolean postProcess) 
    {
        BuyAndCollectRuleDescription result = null;

        try {
            // When postProcess is false, nothing is defaulted and missing keys stay null.
            result = GsonInstrumentation.fromJson(GsonUtils.gson, json, BuyAndCollectRuleDescription.class);
            if (postProcess) {
                result.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    // Implement the Post Process interface
    @Override
    public void postProcess() {
        // default for missing values
        if(this.linkedCardStrikePriceHighlight == null)
            this.linkedCardStrikePriceHighlight = false;
    }

    @Override
    public BuyAndCollectRuleDescription cloneObject(boolean postProcess)
    {
        BuyAndCollectRuleDescription clonedObject = BuyAndCollectRuleDescription.fromJson(this.toString(), postProcess);
        return clonedObject;
    }

    // json fields
    public Integer ruleType;

    public String ruleText;

    /**
     * Nullable; no default is applied.
     */
    public Integer kickAmount;

    public Integer linkedCardStrikePrice;

    /**
     * Example: {"ruleType":1} parsed with postProcess true leaves this false; parsed with false,
     * it stays null.
     */
    public Boolean linkedCardStrikePriceHighlight;

}
