/*
 * Copies each RecognizedProductDto property unchanged into a RecognizedProduct, so name, barcode
 * and associated ads stay nullable.
 */
@file:JvmName("RecognizedProductDtoKt")

package com.melmetro.network.dto.receipts

import dorlavel.RecognizedProduct

fun RecognizedProductDto.toRecognizedProduct(): RecognizedProduct {
    return RecognizedProduct(
        name = name,
        barcode = barcode,
        associatedAds = associatedAds,
        quantity = quantity,
        price = price,
    )
}
