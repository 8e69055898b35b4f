/*
 * Holds three composable lazy-list item lambdas, each passing a localized string resource to
 * searchHeader for the suggested, online and nearby sections.
 */
package com.melmetro.storelistscreens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.melmetro.storelistscreens.R

// Section headers of the search results list
@kotlin.jvm.JvmField
val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
    searchHeader(stringResource(R.string.store_listing_search_header_suggested))
}


/**
 * Same shape as the lambda above, with the online heading text.
 */
@kotlin.jvm.JvmField
val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
    searchHeader(stringResource(R.string.store_listing_search_header_online))
}


@kotlin.jvm.JvmField
val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
    searchHeader(stringResource(R.string.store_listing_search_header_nearby))
}
