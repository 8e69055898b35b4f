/*
 * Collects the non-empty slug names from a list of Slug objects into a new list of strings,
 * keeping input order and any duplicates.
 */
package com.microblink.internal.services;

import androidx.annotation.NonNull;

import com.microblink.Slug;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.Mapper;
import com.microblink.core.internal.StringUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

final class SlugMapper implements Mapper<List<String>, List<Slug>> {

    public SlugMapper() {}

    @Override
    @Nullable
    public List<String> transform(@NonNull List<Slug> slugs) {
        // Stays null for a null or empty input, so callers get null rather than an empty list; a
        // list whose slugs all have empty names gives an empty list.
        List<String> normalisedSlugNames = null;
        if (!CollectionUtils.isNullOrEmpty(slugs)) {
            normalisedSlugNames = new ArrayList<>();
            for (Slug slug : slugs) {
                String slugName = slug.slug();
                if (!StringUtils.isNullOrEmpty(slugName)) {
                    normalisedSlugNames.add(slugName);
                }
            }
        }
        return normalisedSlugNames;
    }
}
