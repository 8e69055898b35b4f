/*
 * Parses script injection entries, each a bridge URL with an optional namespace, from a single
 * JSON object or from an array of them. Equality and hashing use only the bridge URL, so the array
 * form collapses entries that share a URL into one set element.
 */
package com.rallelio.sdk.internal.api.models;

import androidx.annotation.VisibleForTesting;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class InjectableScriptDTO {
    @Nullable
    public final String namespace;
    public final String bridgeUrl;

    @VisibleForTesting
    public InjectableScriptDTO(String bridgeUrl, @Nullable String namespace) {
        this.bridgeUrl = bridgeUrl;
        this.namespace = namespace;
    }

    @Nullable
    public static InjectableScriptDTO fromJson(@Nullable JSONObject jsonObj) {
        // An object without a "url" key yields null, and so does an empty URL string below.
        if (jsonObj == null || !jsonObj.has("url")) {
            return null;
        }

        String namespace = jsonObj.optString("namespace", null);
        String url = jsonObj.optString("url");

        if (url.isEmpty()) {
            return null;
        }
        return new InjectableScriptDTO(url, namespace);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InjectableScriptDTO that = (InjectableScriptDTO) o;

        return bridgeUrl != null ? bridgeUrl.equals(that.bridgeUrl) : that.bridgeUrl == null;

    }

    @Override
    public int hashCode() {
        return bridgeUrl != null ? bridgeUrl.hashCode() : 0;
    }

    public static Set<InjectableScriptDTO> fromJson(@Nullable JSONArray input) {
        if (input == null || input.length() < 1) {
            return Collections.emptySet();
        }
        // When two entries share a URL, the first one added stays, since HashSet.add keeps the
        // existing element.
        Set<InjectableScriptDTO> injectableItems = new HashSet<>();
        for (int i = 0; i < input.length(); i++) {
            final JSONObject obj = input.optJSONObject(i);
            // Entries that are not objects or have no URL make fromJson return null, which HashSet
            // accepts, so the set can hold one null element.
            injectableItems.add(InjectableScriptDTO.fromJson(obj));
        }
        return injectableItems;
    }

}
