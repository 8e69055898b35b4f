/*
 * Keeps the header state of an offer in a ChainOfferModel: category, product name, expiration text
 * and whether the expiration is shown. Each setter passes its value straight into the current
 * model. The default-visibility flag and the RelativeLayout are static, so they are shared by
 * every instance rather than held per header.
 */
package com.melmetro.app.viewmodel;

import android.widget.RelativeLayout;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.melmetro.app.model.ChainOfferModel;

public class OfferHeaderViewModel extends BaseObservable {

    public static final float SPACING_MULTIPLIER = 3f;
    public static @Bindable
    boolean headerVisibleByDefault = true;

    public ChainOfferModel configuratorModel = new ChainOfferModel();
    public static @Bindable
    RelativeLayout headerLayout;


    public  ChainOfferModel getConfiguratorModel()
    {
        return configuratorModel;
    }
    /**
     * Only the expiration's visibility in the model is changed here; the Boolean is passed through
     * as is, so a null reaches setExpirationVisible unchanged.
     */
    public void setHeaderVisible(Boolean visible){
        configuratorModel.setExpirationVisible(visible);
    }
    public void setConfiguratorModel(ChainOfferModel offerHeaderTileConfiguratorModel)
    {
        configuratorModel = offerHeaderTileConfiguratorModel;
    }

    public void setCategoryName(String categoryName)
    {
        configuratorModel.setCategoryText(categoryName);
    }
    public void setExpiration(String expiration)
    {
        configuratorModel.setExpiration(expiration);
    }
    public void setProductName(String productName)
    {
        configuratorModel.setProductName(productName);
    }

}
