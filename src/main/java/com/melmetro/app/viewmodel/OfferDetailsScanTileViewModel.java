/*
 * Collects the display state of an offer-details scan tile into one BarcodeBonusCardModel, which
 * the layout binds through getConfiguratorModel. Each bind method writes one group of related
 * fields: the kicks amount and its fading, the barcode and button look, the bonus amount and its
 * fading, and the multiplier text. The methods write into whichever model is current, so a model
 * passed to setConfiguratorModel must be set before the bind calls that should reach it.
 */
package com.melmetro.app.viewmodel;

import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.melmetro.app.model.BarcodeBonusCardModel;
import com.melmetro.app.store.CountdownBonusStore;

public class OfferDetailsScanTileViewModel extends BaseObservable {

    public BarcodeBonusCardModel configuratorModel = new BarcodeBonusCardModel();

    @Bindable
    public BarcodeBonusCardModel getConfiguratorModel()
    {
        return configuratorModel;
    }
    public void setConfiguratorModel(BarcodeBonusCardModel offerDetailsScanTileConfiguratorModel)
    {
        configuratorModel = offerDetailsScanTileConfiguratorModel;
    }

    /**
     * One alpha value fades the amount and its label together, so the two always share the same
     * opacity.
     */
    public void bindBarcodeKicks(String bcKicks, float alphaConfig){
        configuratorModel.setBarcodeKicksAmount(bcKicks);
        configuratorModel.setBarcodeKicksAmountAlpha(alphaConfig);
        configuratorModel.setBarcodeKicksLabelAlpha(alphaConfig);
    }

    /**
     * The same colour goes to both the amount text and its label so they always match.
     */
    public void bindBarcode(int barcodeKicksAmountTextColor, Drawable barcodeImage, Drawable buttonBg, String buttonText, boolean enable){
        configuratorModel.setBarcodeKicksAmountTextColor(barcodeKicksAmountTextColor);
        configuratorModel.setBarcodeKicksLabelTextColor(barcodeKicksAmountTextColor);
        configuratorModel.setBarcodeImage(barcodeImage);
        configuratorModel.setButtonBg(buttonBg);
        configuratorModel.setButtonText(buttonText);
        configuratorModel.setButtonEnable(enable);
    }
    public void bindBonus(int bonusTextColor, String bonusAmount, float alphaConfig){
        configuratorModel.setBonusKickAmount(bonusAmount);
        configuratorModel.setBonusKickAmountTextColor(bonusTextColor);
        configuratorModel.setBonusImageAlpha(alphaConfig);
        configuratorModel.setBonusTextAlpha(alphaConfig);
    }

    /**
     * A multiplier of zero or below leaves the text null: 0.0 stores null, while 2.0 stores the
     * string formatted by the shared CountdownBonusStore instance.
     */
    public void bindMultiplier(final double multiplier){
        String multiplierString = null;
        if(multiplier > 0) {
            multiplierString = CountdownBonusStore.instance.formatMultiplierDouble(multiplier);
        }
        configuratorModel.setMultiplier(multiplierString);
    }

}
