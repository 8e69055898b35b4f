/*
 * Exposes a fixed repository name as a top-level read-only string.
 */
package com.melmetro.invitefriends

public val repositoryName: String = "ApiInviteFriendsRepository"
