/*
 * Exposes invited friends and the invite promo code as flows of Resource2 states, each built from
 * a NetworkBoundResource that pairs a local source with a network call. Invited friends are read
 * from a database table that each successful fetch replaces wholesale. The promo code is kept in
 * the data store, and its shouldFetch asks for the network only when no code is stored. The friend
 * count is derived from the friends flow rather than fetched on its own.
 */
package com.melmetro.invitefriends

import app.cache.InvitedFriendDao
import app.lookbook.model.InvitedFriend
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.promoCodeFlow
import com.melmetro.datastore.stores.setPromoCode
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.InvitePromoCodeDto
import com.melmetro.network.dto.TrackedInvitesResponseDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import retrofit2.Response

class ApiInviteFriendsRepository(
    private val api: MelmetroServiceV2,
    private val dataStore: MelmetroDataStore,
    private val invitedFriendDao: InvitedFriendDao
) : InviteFriendsRepository {

    override suspend fun getInvitedFriendsCount(): Flow<Int> {
        // Only Success resources emit, so loading and error states produce no count; a success
        // holding 3 friends yields 3. flatMapLatest cancels a pending inner flow when a newer
        // resource arrives.
        return getInvitedFriends().flatMapLatest { friendsResource ->
            flow {
                if (friendsResource is Resource2.Success) emit(friendsResource.data.size)
            }
        }
    }

    override suspend fun getInvitedFriends(): Flow<Resource2<List<InvitedFriend>>> {
        return object : NetworkBoundResource<List<InvitedFriend>, TrackedInvitesResponseDto>() {
            override suspend fun fetchFromNetwork() = api.getTrackedFriendInvites()

            override fun loadFromDatabase() = invitedFriendDao.getAll()

            override suspend fun saveCallResult(item: TrackedInvitesResponseDto) {
                invitedFriendDao.clear() // Remove old IDs that may not be present any longer
                invitedFriendDao.insert(*item.trackedInvites.map { it.toInvitedFriend() }.toTypedArray())
            }

            /**
             * Returns true whatever is cached, so cached rows never veto a network refresh.
             */
            override fun shouldFetch(data: List<InvitedFriend>?) = true
        }.asFlow()
    }

    override suspend fun getPromoCode(): Flow<Resource2<String>> {
        return object : NetworkBoundResource<String, InvitePromoCodeDto>() {
            override suspend fun fetchFromNetwork(): Response<InvitePromoCodeDto> {
                return api.getInvitePromoCode()
            }

            // A missing code reads as null; asFlow skips null values and shouldFetch then fetches.
            @Suppress("UNCHECKED_CAST")
            override fun loadFromDatabase(): Flow<String> {
                return dataStore.promoCodeFlow as Flow<String>
            }

            override suspend fun saveCallResult(item: InvitePromoCodeDto) {
                dataStore.setPromoCode(item.promoCode)
            }

            /**
             * An empty code counts as missing, so it still triggers a fetch; any non-empty stored
             * code is kept without refreshing.
             */
            override fun shouldFetch(data: String?) = data.isNullOrEmpty()
        }.asFlow()
    }
}
