/*
 * Empty request body type; Moshi is told to generate its JSON adapter.
 */
package com.melmetro.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class GetTrackedFriendInvitesRequest
