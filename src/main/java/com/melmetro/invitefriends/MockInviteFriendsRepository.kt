/*
 * Fake repository that serves fixed data. Each flow emits one value and then completes, with short
 * delays before the friend list and the promo code.
 */
package com.melmetro.invitefriends

import com.melmetro.network.Resource2 as Resource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import app.lookbook.model.InvitedFriend
import sampledata.SampleData

public class MockInviteFriendsRepository : InviteFriendsRepository {

    override suspend fun getInvitedFriendsCount(): Flow<Int> = flow {
        emit(1)
    }

    override suspend fun getInvitedFriends(): Flow<Resource<List<InvitedFriend>>> = flow {

        // The delay runs on each collection, not when getInvitedFriends is called, because a flow
        // builder is cold.
        delay(500)

        emit(Resource.Success(SampleData.sampleUsers))
    }

    override suspend fun getPromoCode(): Flow<Resource<String>> = flow {

        delay(250)

        emit(Resource.Success("YAY12345"))

    }
}
