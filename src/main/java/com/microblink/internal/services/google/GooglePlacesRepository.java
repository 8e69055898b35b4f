package com.microblink.internal.services.google;

import androidx.annotation.NonNull;

import com.microblink.core.internal.CollectionUtils;
import com.microblink.internal.merchant.MerchantDetection;
import com.microblink.internal.merchant.MerchantDetectionMapper;
import com.microblink.internal.merchant.MerchantResult;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up places by ID through a {@link GooglePlacesService} and maps the responses
 * to a {@link MerchantDetection}.
 */
public class GooglePlacesRepository {

    /**
     * Service used to make the API calls
     */
    private GooglePlacesService service;
    private MerchantDetectionMapper<GooglePlacesResult> mapper;

    public GooglePlacesRepository(@NonNull GooglePlacesService service, @NonNull MerchantDetectionMapper<GooglePlacesResult> mapper) {
        this.service = service;
        this.mapper = mapper;
    }

    /**
     * Allows us to perform a lookup in Google by place ID
     *
     * @param query {@link GooglePlacesRequest} which contains the Google API key and list of Google Place IDs we wish to perform a lookup for
     * @return null or the {@link MerchantDetection} data object as generated from the lookups request from Google API
     */
    @Nullable
    public MerchantDetection executeLookupByPlaceId(@NonNull GooglePlacesRequest query) {
        // query API for each place ID
        final List<String> placeID = query.placesId();
        // A null or empty ID list returns null without calling the service.
        if (!CollectionUtils.isNullOrEmpty(placeID)) {
            final List<GooglePlaceResponse> responses = new ArrayList<>();
            for (String place : placeID) {
                // One blocking call per ID, in order; responses may hold null entries, which are
                // passed to the mapper as they are.
                final GooglePlaceResponse response = service.execute(place, query.apiKey());
                responses.add(response);
            }
            final GooglePlacesResult results = new GooglePlacesResult().responses(responses);
            return mapper.transform(results);
        } else {
            return null;
        }
    }

    /**
     * Callback for delivering a merchant result; not used by this class.
     */
    public interface Listener {

        void onResponse(MerchantResult results);
    }
}
