/*
 * Currency values; KICKS is the only one defined.
 */
package com.melmetro.models.receipts

enum class Currency {
    KICKS
}
