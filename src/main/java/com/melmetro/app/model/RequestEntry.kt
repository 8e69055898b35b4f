/*
 * Holds one request, its latest response and an in-flight flag; assigning a different request
 * clears the stored response.
 */
package com.melmetro.app.model

import com.melmetro.app.fetchers.api.IAPIObject
import network.ApiResponse2

class RequestEntry {
    var request: IAPIObject? = null
        set(value) {
            if (value != field) {
                field = value
                response = null
            }
        }
    var response: ApiResponse2? = null
    var flying: Boolean = false
}
