/*
 * Holds a popup as parsed from JSON, with one slot for each kind of popup details, plus a points
 * response, a layer identifier and a numeric type. fromJson parses text with the shared Gson
 * instance and, when asked, runs postProcess. postProcess passes the call on to every nested
 * details object that is present. cloneObject makes a deep copy by printing this object and
 * parsing it again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class Popup extends IAPIObject implements PostProcessable {
    public String layerIdentifier;
    public AlertPopupDetails alertPopupDetails;
    public BallAnimationPopupDetails ballAnimationPopupDetails;
    public FrequencyCardDetails frequencyCardDetails;
    public FullImagePopupDetails fullImagePopupDetails;
    public ImageAndDescriptionPopupDetails imageAndDescriptionPopupDetails;
    public LayeredPopupDetails layeredPopupDetails;
    public ModalWebviewPopupDetails modalWebviewPopupDetails;
    public CommonPointsResponse pointsResponse;
    public Integer type;

    /**
     * Returns null instead of throwing when parsing fails. If Gson yields null, the postProcess
     * call throws NullPointerException, and the catch turns that into a null result as well. If
     * postProcess itself throws after a successful parse, the partly processed object is still
     * returned.
     */
    public static Popup fromJson(String str, boolean applyDefaultValues) {
        Popup returnVal = null;
        try {
            returnVal = GsonInstrumentation.fromJson(GsonUtils.gson, str, Popup.class);
            if (applyDefaultValues) {
                returnVal.postProcess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVal;
    }

    @Override
    public void postProcess() {
        if (fullImagePopupDetails != null) {
            fullImagePopupDetails.postProcess();
        }
        if (ballAnimationPopupDetails != null) {
            ballAnimationPopupDetails.postProcess();
        }
        if (pointsResponse != null) {
            pointsResponse.postProcess();
        }
        if (imageAndDescriptionPopupDetails != null) {
            imageAndDescriptionPopupDetails.postProcess();
        }
        if (layeredPopupDetails != null) {
            layeredPopupDetails.postProcess();
        }
        if (modalWebviewPopupDetails != null) {
            modalWebviewPopupDetails.postProcess();
        }
        if (alertPopupDetails != null) {
            alertPopupDetails.postProcess();
        }
        if (frequencyCardDetails != null) {
            frequencyCardDetails.postProcess();
        }
    }

    @Override
    public Popup cloneObject(boolean applyDefaultValues) {
        return Popup.fromJson(this.toString(), applyDefaultValues);
    }
}
