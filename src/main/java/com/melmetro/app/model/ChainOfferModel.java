/*
 * Data-binding model for a chain offer card: category text, chain name, expiration text and its
 * visibility, image URL and product name. The setters only store their values and send no change
 * notification.
 */
package com.melmetro.app.model;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class ChainOfferModel extends BaseObservable {

    @Bindable
    @NonNull
    public String categoryText;

    @Bindable
    @NonNull
    public String chainName;

    @Bindable
    @NonNull
    public String expiration;

    @Bindable
    @NonNull
    public Boolean expirationVisible;

    @Bindable
    @NonNull
    public String imageUrl;

    @Bindable
    @NonNull
    public String productName;

    public ChainOfferModel() {
    }

  /**
   * Fills category, chain name and image URL only. Expiration, expirationVisible and productName
   * stay null until set. Example: new ChainOfferModel("Food", "Chain", "u") returns null from
   * getProductName().
   */
  public ChainOfferModel(String category_text_view, String chainName, String imageURL) {
    this.categoryText = category_text_view;
    this.chainName = chainName;
    this.imageUrl = imageURL;
  }

  @NonNull
    public String getCategoryText() {
        return categoryText;
    }

    @NonNull
    public String getChainName() {
        return chainName;
    }

    @NonNull
    public String getExpiration() {
        return expiration;
    }

    /**
     * Boxed Boolean, so it can hold null when never set. Unboxing that null in a boolean context
     * throws NullPointerException.
     */
    @NonNull
    public Boolean getExpirationVisible() {
        return expirationVisible;
    }

    @NonNull
    public String getImageUrl() {
        return imageUrl;
    }

    @NonNull
    public String getProductName() {
        return productName;
    }

    public void setCategoryText(@NonNull String category_text_view) {
        this.categoryText = category_text_view;
    }

    public void setChainName(@NonNull String chainName) {
        this.chainName = chainName;
    }

    public void setExpiration(@NonNull String expiration) {
        this.expiration = expiration;
    }

    public void setExpirationVisible(@NonNull Boolean expirationVisible) {
        this.expirationVisible = expirationVisible;
    }

    public void setImageUrl(@NonNull String imageURL) {
        this.imageUrl = imageURL;
    }


    public void setProductName(@NonNull String productName) {
        this.productName = productName;
    }
}
