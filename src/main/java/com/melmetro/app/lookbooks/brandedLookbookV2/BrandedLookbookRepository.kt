/*
 * Serves lookbook data offline-first and runs the quiz and instant-bonus award calls.
 * getBrandedLookbook hands a DAO-backed NetworkBoundResource to asFlow, which reads the cached row
 * and fetches from the API only when no saved copy exists, storing the converted result. The two
 * trigger calls each return a new flow that emits Loading and then Success or Error. Only the
 * instant-bonus call also stores its result. The observe methods expose the DAO flows that those
 * writes and saveQuizCompleted feed.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2

import app.cache.AwardInstantBonusDao
import app.cache.BrandedLookbookDao
import app.cache.QuizCompletedDao
import app.lookbook.model.AwardInstantBonusModel
import app.lookbook.model.BrandedLookbookModel
import app.lookbook.model.QuizCompletedModel
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.AwardInstantBonusDto
import com.melmetro.network.dto.BrandedLookbookDto
import com.melmetro.network.dto.QuizAwardDto
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

/**
 * Reads cached lookbooks, quiz completions and instant-bonus awards from local DAOs and refreshes
 * them from MelmetroServiceV2.
 */
class BrandedLookbookRepository @Inject constructor(
    private val api: MelmetroServiceV2,
    private val dao: BrandedLookbookDao,
    private val quizCompletedDao: QuizCompletedDao,
    private val awardInstantBonusDao: AwardInstantBonusDao
) {
    suspend fun getBrandedLookbook(
        lookbookId: String,
    ): Flow<Resource2<BrandedLookbookModel>> {
        return object : NetworkBoundResource<BrandedLookbookModel, BrandedLookbookDto>() {

            // The network is queried at most once per resource
            private var fetchPending = true

            override fun shouldFetch(data: BrandedLookbookModel?): Boolean {
                // Fetches only while no fetch has started and the cached row is missing or not
                // marked isSaved; a row with isSaved true returns false, so only the cache is
                // served.
                return fetchPending && (data == null || !data.isSaved)
            }

            override suspend fun fetchFromNetwork(): Response<BrandedLookbookDto> {
                // Cleared before the request is sent, so a later shouldFetch returns false even if
                // this request fails or throws.
                fetchPending = false
                return api.getBrandedLookbookData(lookbookId)
            }

            override fun loadFromDatabase(): Flow<BrandedLookbookModel> {
                return dao.getById(lookbookId)
            }

            override suspend fun saveCallResult(item: BrandedLookbookDto) {
                // Stores the converted model, not the DTO, under the same DAO that
                // loadFromDatabase reads by lookbookId.
                val model = item.toBrandedLookbookModel()
                dao.insert(model)
            }
        }.asFlow()
    }

    suspend fun triggerAwardInstantBonusCall(
        storyId: String,
        lookBookItemId: String
    ): Flow<Resource2<AwardInstantBonusDto?>> {
        return flow {
            emit(Resource2.Loading())
            val response = api.getAwardInstantBonus(storyId, lookBookItemId)
            if (response.isSuccessful) {
                val data = response.body()
                // Overwrites the body's ids with the ones this request was made for, before the
                // body is converted and stored.
                data?.storyId = storyId
                data?.lookBookItemId = lookBookItemId
                // Nothing is stored for an empty body, yet Success is still emitted, carrying
                // null.
                data?.let { awardInstantBonusDao.insert(it.toAwardInstantBonusModel()) }
                emit(Resource2.Success(response.body()))
            } else {
                // Error carries only the HTTP status message; the error body is not read.
                emit(Resource2.Error(response.message()))
            }
        }
    }

    suspend fun triggerQuizKickCall(
        lookbookId: String,
        lookBookItemId: String
    ): Flow<Resource2<QuizAwardDto?>> {
        return flow {
            emit(Resource2.Loading())
            // The result is emitted as is and never written to a DAO, unlike the instant-bonus
            // call.
            val response = api.getQuizKick(lookbookId, 1, lookBookItemId)
            if (response.isSuccessful) {
                emit(Resource2.Success(response.body()))
            } else {
                emit(Resource2.Error(response.message()))
            }
        }
    }

    suspend fun saveLookbook(model: BrandedLookbookModel) {
        dao.insert(model)
    }

    suspend fun saveQuizCompleted(data: QuizCompletedModel) {
        quizCompletedDao.insert(data)
    }

    /**
     * Emits the stored quiz-completion record for this lookbook id, typed as nullable.
     */
    fun observeLookbook(lookbookId: String): Flow<QuizCompletedModel?> {
        return quizCompletedDao.getByLookbookId(lookbookId)
    }

    fun observeStory(storyId: String): Flow<List<AwardInstantBonusModel?>> {
        return awardInstantBonusDao.getByStoryId(storyId)
    }

    companion object {
        const val VERSION = 1
    }
}
