/*
 * Wraps the single name field of an ontology node read from JSON.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OntologyNodeDto(
    val name: String,
)
