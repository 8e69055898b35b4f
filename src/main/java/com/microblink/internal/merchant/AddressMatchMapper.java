/*
 * Copies the street, city, state and zip of an OcrResult into an AddressMatch. It returns null
 * only when all four are null or empty, so a match is built as soon as any one field has text,
 * even if the others are missing.
 */
package com.microblink.internal.merchant;

import androidx.annotation.NonNull;

import com.microblink.OcrResult;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

public final class AddressMatchMapper implements Mapper<AddressMatch, OcrResult> {

    @Override
    public @Nullable
    AddressMatch transform(@NonNull OcrResult ocrOutput) {
        String city = ocrOutput.city;
        String state = ocrOutput.state;
        String street = ocrOutput.street;
        String zip = ocrOutput.zip;

        if (StringUtils.isNullOrEmpty(city) && StringUtils.isNullOrEmpty(state)
                && StringUtils.isNullOrEmpty(street) && StringUtils.isNullOrEmpty(zip)) {
            return null;
        }

        return new AddressMatch(
                street,
                city,
                state,
                zip);
    }
}
