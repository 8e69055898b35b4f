/*
 * Engagement statuses covering an incomplete bundle, quantity rules, the date range and the
 * engagement limit.
 */
package com.melmetro.models.receipts

enum class EngagementStatus {
    INCOMPLETE_BUNDLE,
    MUST_BUY_QUANTITY_NOT_MET,
    LIMIT_QUANTITY_EXCEEDED,
    BEFORE_DATE_RANGE,
    AFTER_DATE_RANGE,
    ENGAGEMENT_LIMIT_EXCEEDED
}
