/*
 * Moshi code generation builds this class's JSON adapter and maps each property to a snake_case
 * key. Every property is nullable with a null default, so any subset of the images, dimensions,
 * status and ad ids can be supplied.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.ReceiptScanStatus
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReceiptScanSubmissionDto(@Json(name = "image_data_list") val imageDataList: List<String>? = null,
                                    @Json(name = "image_height") val imageHeight: Int? = null,
                                    @Json(name = "image_width") val imageWidth: Int? = null,
                                    @Json(name = "receipt_status") val receiptStatus: ReceiptScanStatus? = null,
                                    @Json(name = "user_specified_ad_ids") val userSpecifiedAdIds: List<String>? = null)
