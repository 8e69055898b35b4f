/*
 * Data for an error: image id, header, details text and optional API response; the short
 * constructor takes only details and response.
 */
package com.melmetro.app.fetchers

import network.ApiResponse2

data class ErrorMessage(
    val statusImage: Int,
    val headerText: String,
    val detailsText: String,
    val dataResponse: ApiResponse2? = null,
) {

    constructor(detailsText: String, dataResponse: ApiResponse2? = null) :
            this(0, "", detailsText, dataResponse)
}
