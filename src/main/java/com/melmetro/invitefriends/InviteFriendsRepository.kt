/*
 * Declares the invite-friends data contract, where each suspend function returns a Flow. The promo
 * code and friend list come wrapped in Resource, and the count comes as a bare Int.
 */
package com.melmetro.invitefriends

import com.melmetro.network.Resource2 as Resource
import kotlinx.coroutines.flow.Flow
import app.lookbook.model.InvitedFriend

public interface InviteFriendsRepository {

    public suspend fun getPromoCode(): Flow<Resource<String>>

    public suspend fun getInvitedFriendsCount(): Flow<Int>

    public suspend fun getInvitedFriends(): Flow<Resource<List<InvitedFriend>>>
}
