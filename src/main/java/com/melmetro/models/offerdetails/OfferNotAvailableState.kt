/*
 * Three states for an offer that isn't available: NOT_SHOW, NOT_REPORTED and REPORTED.
 */
package com.melmetro.models.offerdetails

enum class OfferNotAvailableState { NOT_SHOW, NOT_REPORTED, REPORTED }
