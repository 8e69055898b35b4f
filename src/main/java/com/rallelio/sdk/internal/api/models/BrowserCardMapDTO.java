/*
 * Splits a JSON object of browser cards into two enum-keyed maps, one for reward cards and one for
 * install cards, and parses each card with its own DTO factory. fromJson walks every
 * BrowserCardType and uses the type's API value as the key. It sends each nested object to the map
 * that matches its type, and the getters then expose the finished maps.
 */
package com.rallelio.sdk.internal.api.models;

import com.rallelio.sdk.internal.models.BrowserCardType;

import androidx.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserCardMapDTO {
    private final Map<BrowserCardType, InternalRewardCardDTO> internalRewardCardDTOMap;
    private final Map<BrowserCardType, InternalInstallCardDTO> internalInstallCardDTOMap;

    private BrowserCardMapDTO(Map<BrowserCardType, InternalRewardCardDTO> internalRewardCardDTOMap,
                              Map<BrowserCardType, InternalInstallCardDTO> internalInstallCardDTOMap) {
        this.internalRewardCardDTOMap = internalRewardCardDTOMap;
        this.internalInstallCardDTOMap = internalInstallCardDTOMap;
    }

    @Nullable
    public static BrowserCardMapDTO fromJson(@Nullable JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        // EnumMap keeps entries in the enum's declaration order and accepts only BrowserCardType
        // keys.
        Map<BrowserCardType, InternalRewardCardDTO> rewardCardDTOMap = new EnumMap<>(BrowserCardType.class);
        Map<BrowserCardType, InternalInstallCardDTO> installCardDTOMap = new EnumMap<>(BrowserCardType.class);
        for (BrowserCardType browserCardType : BrowserCardType.values()) {
            final String key = browserCardType.getApiValue();
            // Types absent from the JSON are skipped, so either map can end up empty but never
            // null.
            if (!jsonObject.has(key)) {
                continue;
            }
            // getJSONObject throws JSONException if the key holds something other than an object,
            // which aborts the whole parse.
            final JSONObject cardObject = jsonObject.getJSONObject(key);

            // Three reward types and two install types are routed here; a constant outside these
            // cases falls through the switch and is stored in neither map.
            switch (browserCardType) {
                case INSTANT_REWARDS:
                case PREDICTABLE_REWARDS_AVAILABLE:
                case PREDICTABLE_REWARDS_UNAVAILABLE:
                    rewardCardDTOMap.put(browserCardType, InternalRewardCardDTO.fromJson(cardObject));
                    break;
                case INSTALL_CARD:
                case POST_PURCHASE_INSTALL_CARD:
                    installCardDTOMap.put(browserCardType, InternalInstallCardDTO.fromJson(cardObject));
                    break;
            }
        }

        return new BrowserCardMapDTO(rewardCardDTOMap, installCardDTOMap);

    }

    /**
     * Returns the install card DTOs keyed by {@link BrowserCardType}.
     *
     * @return Map<BrowserCardType,InternalInstallCardDTO> mapOfCards
     */
    public Map<BrowserCardType, InternalInstallCardDTO> getInternalInstallCardDTOMap() {
        return internalInstallCardDTOMap;
    }

    /**
     * Returns the reward card DTOs keyed by {@link BrowserCardType}.
     *
     * @return Map<BrowserCardType, InternalRewardCardDTO> mapOfCards
     */
    public Map<BrowserCardType, InternalRewardCardDTO> getInternalRewardCardDTOMap() {
        return internalRewardCardDTOMap;
    }

}
