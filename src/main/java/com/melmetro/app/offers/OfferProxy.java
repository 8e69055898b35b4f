/*
 * Combines three separately delivered parts of an offer into one object that views read from:
 * configuration, per-user state and social data. update() sorts an incoming part by its runtime
 * type into the matching field, so parts can arrive in any order, and a later part of the same
 * type replaces the earlier one. Each accessor reads through to one part and falls back to null,
 * false, -1 or, for hideDetailsArrow, true while that part is missing. getOfferImageUrlToShow
 * combines config and user state to choose an image.
 */
package com.melmetro.app.offers;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NumberFormatter;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.OfferUsageInfoV2;
import com.melmetro.app.fetchers.api.skapi.OfferV3UserData;

public class OfferProxy {
    /**
     * Any of these three public fields may be null at any time; the accessors below all check the
     * relevant one before reading it.
     */
    public SKAPI.OfferV3ConfigData offerConfigData;
    public OfferV3UserData offerUserData;
    public SKAPI.OfferV3SocialData offerSocialData;

    /**
     * Returns true only when the argument is one of the three recognized part types. Null or any
     * other object leaves every field unchanged and returns false. For example, passing an
     * OfferV3UserData overwrites offerUserData even if one was already set.
     */
    public boolean update(final Object offerProxyPart) {
        boolean retval = false;
        if (offerProxyPart != null) {
            if (offerProxyPart instanceof SKAPI.OfferV3ConfigData) {
                this.offerConfigData = (SKAPI.OfferV3ConfigData)offerProxyPart;
                retval = true;
            } else if (offerProxyPart instanceof OfferV3UserData) {
                this.offerUserData = (OfferV3UserData)offerProxyPart;
                retval = true;
            } else if (offerProxyPart instanceof SKAPI.OfferV3SocialData) {
                this.offerSocialData = (SKAPI.OfferV3SocialData)offerProxyPart;
                retval = true;
            }
        }
        return retval;
    }

    public boolean canBeDisplayed() {
        // Social data is not required, so an offer can be shown before its save count arrives.
        return (this.offerConfigData != null && this.offerUserData != null);
    }

    public String offerId() {
         return this.offerConfigData == null ? null : this.offerConfigData.offerId;
    }

    public String title() {
        return this.offerConfigData == null ? null : this.offerConfigData.title;
    }

    public String originalPrice() {
        return this.offerConfigData == null ? null : this.offerConfigData.originalPrice ;
    }

    public String currentPrice() {
        return this.offerConfigData == null ? null : this.offerConfigData.currentPrice ;
    }

    public String caption() {
        return this.offerConfigData == null ? null : this.offerConfigData.caption;
    }

    public int displayType() {
        // displayType is a boxed Integer, so it is checked for null before unboxing; a missing
        // config or a missing value both yield -1.
        return this.offerConfigData == null || this.offerConfigData.displayType == null
               ? -1 : this.offerConfigData.displayType;
    }

    public String imageUrl() {
        return this.offerConfigData == null ? null : this.offerConfigData.imageUrl;
    }

    public String completedImageUrl() {
        return this.offerConfigData == null ? null : this.offerConfigData.completedImageUrl;
    }

    public String expiredImageUrl() {
        return this.offerConfigData == null ? null : this.offerConfigData.expiredImageUrl;
    }

    public String previewImageUrl() {
        return this.offerConfigData == null ? null : this.offerConfigData.previewImageUrl;
    }

    public boolean isInstantBonus() {
        return this.offerConfigData == null ? false : this.offerConfigData.isInstantBonus;
    }

    public String detailsHtml() {
        return this.offerConfigData == null ? null : this.offerConfigData.detailsHtml;
    }

    public boolean hideDetailsArrow() {
        // The default here is true, unlike the other boolean accessors, so the arrow stays hidden
        // until config arrives.
        return this.offerConfigData == null ? true : this.offerConfigData.hideDetailsArrow;
    }

    public String sharingJsUrl() {
        return this.offerConfigData == null ? null : this.offerConfigData.sharingJsUrl;
    }

    public EntityToken token() {
        return this.offerConfigData == null ? null : this.offerConfigData.token;
    }

    public String cacheKey() {
        return this.offerConfigData == null ?
            null : this.offerConfigData.token.cacheKey;
    }

    public String chainsStr() {
        return this.offerConfigData == null ?
                null : this.offerConfigData.chainsStr;
    }

    public ArrayList<SKAPI.ChainImageInfo> chainImageInfos() {
        return this.offerConfigData == null ?
                null : this.offerConfigData.chainImageInfos;
    }

    public String chainLogoImageUrl() {
        return this.offerConfigData == null ?
                null : this.offerConfigData.chainLogoImageUrl;
    }

    /**
     * The boxed Integer is returned as is, so callers see null both when config is missing and
     * when the field itself is unset.
     */
    public Integer cardCornerType() {
        return this.offerConfigData == null ?
                null: this.offerConfigData.cardCornerType;
    }

    public boolean hasUserState() {
        return this.offerUserData != null;
    }

    public boolean isSaved() {
        return this.offerUserData == null ? false : this.offerUserData.isSaved;
    }

    public boolean instantBonusAwarded() {
        return this.offerUserData == null ? false : this.offerUserData.instantBonusAwarded;
    }

    public boolean showCompletedState() {
        return this.offerUserData == null ? false : this.offerUserData.showCompletedState;
    }

    public boolean showExpiredState() {
        return this.offerUserData == null ? false : this.offerUserData.showExpiredState;
    }

    /**
     * All four conditions must hold. An expired offer with no expired image returns false here,
     * and getOfferImageUrlToShow then falls through to its other choices.
     */
    public boolean shouldShowExpiredImage() {
        return (this.offerConfigData != null &&
                this.offerUserData != null &&
                this.offerUserData.showExpiredState &&
                this.offerConfigData.expiredImageUrl != null);
    }

    /**
     * Chooses by priority: the expired image first, then the completed image when an instant bonus
     * has been awarded, then the completed image when user state asks for it, otherwise the normal
     * image. For example, with isInstantBonus true, instantBonusAwarded false and
     * showCompletedState false, the result is imageUrl(). With no parts at all every check is
     * false, and imageUrl() returns null.
     */
    public String getOfferImageUrlToShow() {
        return this.shouldShowExpiredImage() ?
            this.expiredImageUrl() : (this.isInstantBonus() && this.instantBonusAwarded()) ?
                this.completedImageUrl() : this.showCompletedState() ?
                    this.completedImageUrl() : this.imageUrl();
    }

    public String expiredText() {
        return this.offerUserData == null ? null : this.offerUserData.expiredText;
    }

    public String buyButtonText() {
        return this.offerUserData == null ? null : this.offerUserData.buyButtonText;
    }

    public String buyUrl() {
        return this.offerUserData == null ? null : this.offerUserData.buyUrl;
    }

    public String userListCacheKey() {
       return this.offerUserData == null ? null : this.offerUserData.userListCacheKey;
    }

    public ArrayList<String> chains() {
        return this.offerConfigData == null ? null : this.offerConfigData.chainIds;
    }

    public OfferUsageInfoV2 usageInfo() {
        return this.offerUserData == null ? null : this.offerUserData.usageInfo;
    }

    public OfferUsageInfoV2 completedUsageInfo() {
        return this.offerUserData == null ? null : this.offerUserData.completedUsageInfo;
    }

    public String shareUrl() {
        return this.offerUserData == null ? null : this.offerUserData.shareUrl;
    }

    /**
     * Returns null until social data arrives; after that the raw count is passed to
     * NumberFormatter.formatIfAtLeast with a threshold of 1.
     */
    public String globalSaveCount() {
        return this.offerSocialData != null ?
                NumberFormatter.formatIfAtLeast(this.offerSocialData.globalSaveCount, 1) : null;
    }

    @Override
    public String toString() {
        return "OfferProxy [offerConfigData=" + offerConfigData
                + ", offerUserData=" + offerUserData + ", offerSocialData="
                + offerSocialData + "]";
    }

}
