package com.ixtaren.api.types

/**
 * Marks the types that the SDK's API requests return.
 */
interface FoursquareType
