/*
 * Two ad formats: a product receipt format and a bundle format.
 */
package com.melmetro.models.receipts

enum class AdType {
    ProductReceiptFormat,
    BundleFormat
}
