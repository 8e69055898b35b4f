/*
 * Maps the DTO to ProductFamilyImage by reducing each image to its URL string; images that are
 * absent stay null.
 */
package com.melmetro.network.dto.receipts

import dorlavel.ProductFamilyImage

fun ProductFamilyImageDto.toProductFamilyImage(): ProductFamilyImage =
    ProductFamilyImage(
        productFamilyImage = productFamilyImage?.toProductImage(),
        largeProductFamilyImage = largeProductFamilyImage?.toProductImage())
