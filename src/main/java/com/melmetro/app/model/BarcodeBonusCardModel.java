/*
 * Observable data-binding model for a barcode bonus card. It holds the barcode image, multiplier
 * and amount texts, text colors, alphas, and the button's text, background and enabled state. Each
 * setter stores its value and then calls notifyPropertyChanged with a fixed numeric id, so bound
 * views refresh that one property. Getters return the stored fields unchanged and do no conversion
 * or defaulting.
 */
package com.melmetro.app.model;

import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import org.jetbrains.annotations.NotNull;

// Property ids passed to notifyPropertyChanged are the generated data binding ids.
public class BarcodeBonusCardModel extends BaseObservable {

    /**
     * Fields are public, but assigning them directly skips notifyPropertyChanged. Only changes
     * made through the setters reach bound views.
     */
    public Drawable barcodeImage;
    public String multiplier;
    public String bonusKickAmount;

    @NotNull @Bindable public String buttonText;
    /**
     * Exposed through isButtonEnable, which follows the is-prefix getter naming used for boolean
     * bindable properties.
     */
    @NotNull @Bindable public boolean buttonEnable;
    @NotNull @Bindable public Drawable buttonBg;
    @NotNull public String barcodeKicksAmount;
    @NotNull @Bindable public int barcodeKicksAmountTextColor;
    /**
     * Alpha values are stored as given without clamping, so the range a view accepts is whatever
     * the binding layout passes them to.
     */
    @NotNull @Bindable public float barcodeKicksAmountAlpha;
    @NotNull @Bindable public int barcodeKicksLabelTextColor;
    @NotNull @Bindable public float barcodeKicksLabelAlpha;
    @NotNull @Bindable public int bonusKickAmountTextColor;
    @NotNull @Bindable public float bonusImageAlpha;
    @Bindable public float bonusTextAlpha;
    @Bindable public int bonusImageResource;


    @Bindable
    public String getMultiplier() {
        return multiplier;
    }

    @Bindable
    public boolean isButtonEnable() {
        return buttonEnable;
    }

    public void setBarcodeImage(@NotNull Drawable barcodeImage) {
        this.barcodeImage = barcodeImage;
        // Each id must equal the generated binding id for its property. A wrong id refreshes a
        // different view or none at all. The notification fires on every call, even when the value
        // is unchanged.
        notifyPropertyChanged(3);
    }

    public void setBarcodeKicksAmount(@NotNull String barcodeKicksAmount) {
        this.barcodeKicksAmount = barcodeKicksAmount;
        notifyPropertyChanged(4);
    }

    public void setBarcodeKicksAmountAlpha(float barcodeKicksAmountAlpha) {
        this.barcodeKicksAmountAlpha = barcodeKicksAmountAlpha;
        notifyPropertyChanged(5);
    }

    public void setBarcodeKicksAmountTextColor(int barcodeKicksAmountTextColor) {
        this.barcodeKicksAmountTextColor = barcodeKicksAmountTextColor;
        notifyPropertyChanged(6);
    }

    public void setBarcodeKicksLabelAlpha(float barcodeKicksLabelAlpha) {
        this.barcodeKicksLabelAlpha = barcodeKicksLabelAlpha;
        notifyPropertyChanged(7);
    }

    public void setBarcodeKicksLabelTextColor(int barcodeKicksLabelTextColor) {
        this.barcodeKicksLabelTextColor = barcodeKicksLabelTextColor;
        notifyPropertyChanged(8);
    }

    public void setBonusImageAlpha(float bonusImageAlpha) {
        this.bonusImageAlpha = bonusImageAlpha;
        notifyPropertyChanged(12);
    }

    /**
     * Only the stored value changes; the matching bonusKickAmountTextColor is set separately
     * through its own setter, id 14.
     */
    public void setBonusKickAmount(@NotNull String bonusKickAmount) {
        this.bonusKickAmount = bonusKickAmount;
        notifyPropertyChanged(13);
    }

    public void setBonusKickAmountTextColor(int bonusKickAmountTextColor) {
        this.bonusKickAmountTextColor = bonusKickAmountTextColor;
        notifyPropertyChanged(14);
    }

    public void setBonusTextAlpha(float bonusTextAlpha) {
        this.bonusTextAlpha = bonusTextAlpha;
        notifyPropertyChanged(15);
    }

    /**
     * Bound views read the new value through isButtonEnable after this notification with id 16.
     */
    public void setButtonEnable(boolean buttonEnable) {
        this.buttonEnable = buttonEnable;
        notifyPropertyChanged(16);
    }

    public void setButtonText(@NotNull String buttonText) {
        this.buttonText = buttonText;
        notifyPropertyChanged(17);
    }

    /**
     * The lower-case parameter is stored in buttonBg and reported under id 18.
     */
    public void setButtonBg(@NotNull Drawable buttonbg) {
        this.buttonBg = buttonbg;
        notifyPropertyChanged(18);
    }

    /**
     * Unlike most setters here, this one carries no not-null annotation, so a null multiplier is
     * stored and passed to bound views as is.
     */
    public void setMultiplier(String multiplier) {
        this.multiplier = multiplier;
        notifyPropertyChanged(23);
    }

    @Bindable
    public Drawable getBarcodeImage() {
        return barcodeImage;
    }

    @Bindable
    public String getBarcodeKicksAmount() {
        return barcodeKicksAmount;
    }

    public float getBarcodeKicksAmountAlpha() {
        return barcodeKicksAmountAlpha;
    }

    public int getBarcodeKicksAmountTextColor() {
        return barcodeKicksAmountTextColor;
    }

    public float getBarcodeKicksLabelAlpha() {
        return barcodeKicksLabelAlpha;
    }

    public int getBarcodeKicksLabelTextColor() {
        return barcodeKicksLabelTextColor;
    }

    public float getBonusImageAlpha() {
        return bonusImageAlpha;
    }

    @Bindable
    public String getBonusKickAmount() {
        return bonusKickAmount;
    }

    public int getBonusKickAmountTextColor() {
        return bonusKickAmountTextColor;
    }

    public float getBonusTextAlpha() {
        return bonusTextAlpha;
    }

    @NotNull
    public String getButtonText() {
        return buttonText;
    }

    @NotNull
    public Drawable getButtonBg() {
        return buttonBg;
    }
}
