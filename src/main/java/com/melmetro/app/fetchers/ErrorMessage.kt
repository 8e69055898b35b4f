package com.melmetro.app.fetchers

import network.DataResponse

data class ErrorMessage(
    val statusImage: Int,
    val headerText: String,
    val detailsText: String,
    val dataResponse: DataResponse? = null,
) {

    /**
     * Error with details only, with no image (0) and an empty header.
     */
    constructor(detailsText: String, dataResponse: DataResponse? = null) :
            this(0, "", detailsText, dataResponse)
}
