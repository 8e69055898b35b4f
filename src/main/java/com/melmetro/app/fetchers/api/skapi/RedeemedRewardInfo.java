/*
 * Holds everything about one redeemed reward, from codes, card and PIN numbers and dates to
 * images, links, instructions and a status, plus nested company information. fromJson parses JSON
 * and, if asked, runs postProcess, which finishes companyInformation and sets used to false when
 * absent. cloneObject copies through toString and fromJson, so the copy goes through the same
 * defaulting.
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
public class RedeemedRewardInfo extends IAPIObject implements PostProcessable {
    public String balanceDate;
    public Integer balanceInCents;
    public String barcodeImageUrl;
    public String cardNumber;
    public List<String> chainsSpendableAt;
    public String code;
    public CompanyInformation companyInformation;
    public String emailAddress;
    public String entityKey;
    public String eventNumber;
    public String expirationDate;
    public String externalLink;
    public String giftCardImageUrl;
    public String giftCardTileImageUrl;
    public String orderNumber;
    public String pinNumber;
    public String redeemedRewardId;
    public String redemptionDate;
    public Long redemptionDateMs;
    public String redemptionInstructions;
    public String resendUrl;
    public String skLink;
    public String specialInstructions;
    public Integer status;
    public String statusBannerText;
    public String termsAndConditions;
    public String title;
    public String transactionId;
    public Boolean used;

    /**
     * Empty input makes Gson return null; that null is returned as is, or, with postProcess true,
     * the call on it throws and is caught, so null comes back either way.
     */
    public static RedeemedRewardInfo fromJson(String jsonString, boolean postProcess) {
        RedeemedRewardInfo object;
        try {
            Gson gson = GsonUtils.gson;
            if (!(gson instanceof Gson)) {
                object = gson.fromJson(jsonString, RedeemedRewardInfo.class);
            } else {
                object = GsonInstrumentation.fromJson(gson, jsonString, RedeemedRewardInfo.class);
            }
            if (postProcess) {
                object.postProcess();
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void postProcess() {
        if (this.companyInformation != null) {
            this.companyInformation.postProcess();
        }
        // After this step used is never null, so callers can unbox it; an explicit true or false
        // from the JSON is kept.
        if (this.used == null) {
            this.used = Boolean.FALSE;
        }
    }

    @Override
    public RedeemedRewardInfo cloneObject(boolean postProcess) {
        return fromJson(toString(), postProcess);
    }
}
