/*
 * Time windows a constraint can cover, from all time down to one day.
 */
package com.melmetro.models.receipts

enum class ConstraintPeriod {
    ALL_TIME,
    MONTH,
    WEEK,
    DAY
}
