/*
 * Loads a branded lookbook and keeps its screen state in sync with stored instant-bonus awards and
 * completed quizzes. It also builds share data, toggles saving, claims instant bonuses and submits
 * quiz answers. getLookbookDataById starts the fetch. Each successful result stores the lookbook
 * and starts one combined observer that rebuilds LookbookScreenState whenever stored awards or
 * quiz completion change. A valid quiz answer triggers a kick call whose status updates the state,
 * points, error message, stored completion record and the app-wide quiz data manager. Analytics
 * events are dropped until setScreenLogger supplies a logger.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2

import analytics.EventData
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.model.ImageManager
import com.melmetro.app.url.DeepLinkUtils
import com.melmetro.app.url.FirebaseDynamicLinkHandler
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.compose.lookbook.LookbookScreenState
import com.melmetro.models.Answer
import com.melmetro.models.LookbookType
import com.melmetro.models.Question
import com.melmetro.models.QuizStatus
import com.melmetro.network.Resource2
import com.melmetro.network.dto.Overlay
import com.melmetro.network.dto.PointsResponse
import com.melmetro.network.dto.QuizAwardDto
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.lookbook.model.AwardInstantBonusModel
import app.lookbook.model.BrandedLookbookModel
import app.lookbook.model.QuestionLogModel
import app.lookbook.model.QuizCompletedModel
import app.lookbook.model.toJsonString
import app.screen.registry.ScreenRegistry
import app.result2.Result2
import sampledata.LookbookSampleData
import app.util.ResourceProvider
import java.io.File
import javax.inject.Inject

@HiltViewModel
class BrandedLookbookViewModel @Inject constructor(
    private val repository: BrandedLookbookRepository,
    @MainDispatcher val backgroundDispatcher: CoroutineDispatcher,
    private val stringResources: ResourceProvider
) : ViewModel() {

    /**
     * Null until setScreenLogger is called, and every logRecord call goes through ?. so events
     * sent before that are silently skipped.
     */
    private var eventLogger: ScreenLogger? = null

    /**
     * These stay empty until getLookbookDataById runs, and quizId is only filled when the combined
     * observer first emits, so earlier events carry empty values.
     */
    private var lookbookId: String = ""
    private var quizId: String = ""
    private var storyId: String = ""

    /**
     * Replaced on each successful fetch and read by the save, bonus and quiz paths, each of which
     * does nothing while it is null.
     */
    var lookbook: BrandedLookbookModel? = null
    /**
     * Latest completion record from the observer, used by updateQuizCompletedInDb as the base list
     * to append to.
     */
    private var quizCompletedModel: QuizCompletedModel? = null
    /**
     * Cancelled and replaced on every fetch Success so that only one combined collector writes to
     * the screen state.
     */
    private var observeJob: Job? = null

    /**
     * Starts in the loading state so the screen shows a loader before the first fetch result
     * arrives.
     */
    private val _lookbookState = MutableStateFlow(LookbookScreenState(isLoading = true, isInstantSurpriseCompleted = false))
    val lookbookState: StateFlow<LookbookScreenState> = _lookbookState
    /**
     * Null until getLookbookShareData has finished both the image and the link step.
     */
    private val _shareData = MutableStateFlow<LookbookShareState?>(null)
    val shareData: StateFlow<LookbookShareState?> = _shareData

    private val _overlays = MutableStateFlow<List<Overlay>?>(null)
    val overlays: StateFlow<List<Overlay>?> = _overlays
    private val _pointsResponse = MutableStateFlow<PointsResponse?>(null)
    val pointsResponse: StateFlow<PointsResponse?> = _pointsResponse
    /**
     * Holds the last message only; as a StateFlow it does not re-emit when the same string is set
     * twice in a row.
     */
    private val _errorMessages = MutableStateFlow<String?>(null)
    val errorMessages: StateFlow<String?> = _errorMessages

    /**
     * Lazy, so the handler is only created the first time a short link is requested.
     */
    private val firebaseDynamicLinkHandler by lazy { FirebaseDynamicLinkHandler() }

    /**
     * The ids are stored before the fetch launches, so events logged while it runs already carry
     * them; each call launches another fetch coroutine.
     */
    fun getLookbookDataById(id: String, storyId: String) {
        this.lookbookId = id
        this.storyId = storyId
        viewModelScope.launch {
            getLookbookData(id)
        }
    }

    /**
     * The image file and the short link are fetched one after the other, and the share state is
     * published only once both are done, with either part possibly null.
     */
    fun getLookbookShareData(imageUrl: String?, screenKey: String, adId: String?, storyId: String?, storyCacheKey: String?) {
        viewModelScope.launch(backgroundDispatcher) {
            val file: File? = getImageFile(imageUrl)
            val shortLink: Uri? = getShortLink(screenKey, adId, storyId, storyCacheKey)
            _shareData.value = LookbookShareState(file, shortLink)
        }
    }

    /**
     * Any non-Success result becomes null, so sharing can go ahead without an image.
     */
    private suspend fun getImageFile(imageUrl: String?): File? {
        val result = ImageManager.getShareImageFile(imageUrl, SKApp.instance.applicationContext)
        return when (result) {
            is Result2.Success -> {
                result.value
            }
            else -> {
                null
            }
        }
    }

    private suspend fun getShortLink(
        screenKey: String?,
        adId: String?,
        storyId: String?,
        storyCacheKey: String?
    ): Uri? {
        // When no deeplink can be built, the function returns null and no short link is requested.
        val deeplink = buildDeeplink(screenKey, adId, storyId, storyCacheKey) ?: run {
            Result2.Error(Exception("Deeplink cannot be generated for this Lookbook"))
            return null
        }
        val result = firebaseDynamicLinkHandler.getShortLink(deeplink)
        // Falls back to the full deeplink when no short link could be created
        val shortLink = if (result is Result2.Success) result else Result2.Success(deeplink)
        // Both branches above hold a Success, so this yields either the handler's short link or
        // the long deeplink.
        return (shortLink as? Result2.Success<*>)?.value as Uri?
    }

    private fun buildDeeplink(screenKey: String?, adId: String?, storyId: String?, storyCacheKey: String?): Uri? {
        // Null ids become empty values, so all three keys are always present in the link.
        val params: MutableMap<String, String> = HashMap()
        params["ad_id"] = adId ?: ""
        params["story_id"] = storyId ?: ""
        params["story_cache_key"] = storyCacheKey ?: ""
        // The link targets the screen key registered for BrowseScreen, with screenKey and the
        // parameters added.
        return DeepLinkUtils.buildScreenDeeplink(
            ScreenRegistry.getInstance().getScreenKey(BrowseScreen::class.java),
            screenKey,
            params
        )
    }

    /**
     * Loading resets the state to loading, and Error replaces the whole state with the message and
     * loading off. Any other Resource2 case is ignored.
     */
    private suspend fun getLookbookData(lookbookId: String) {
        repository.getBrandedLookbook(lookbookId).collect {res ->
            when (res) {
                is Resource2.Success -> {
                    // Set before the observer starts, so the combine lambda reads the newly
                    // fetched lookbook's linked quiz.
                    lookbook = res.data

                    observeJob?.cancel()
                    observeJob = viewModelScope.launch {
                        // combine emits each time either the story awards or the completed-quiz
                        // record changes, so the screen state is rebuilt from the fetched lookbook
                        // on every emission. It runs in its own coroutine so the fetch flow can
                        // keep collecting, and each Success from the fetch replaces the previous
                        // collector.
                        repository.observeStory(lookbookId).combine(repository.observeLookbook(lookbookId)) { list, quizCompleted ->
                            quizCompletedModel = quizCompleted

                            // awarded items
                            val isInstantSurpriseCompleted: Boolean = markAwardedItems(res, list.filterNotNull())

                            // Recomputed on every emission from the current lookbook; this becomes
                            // empty when no quiz is linked.
                            quizId = lookbook?.linkedQuiz?.id ?: ""

                            // Every emission builds a fresh state, so fields not passed here, such
                            // as isAnswerValid, take the constructor's defaults again.
                            LookbookScreenState(
                                data = res.data,
                                isLoading = false,
                                isInstantSurpriseCompleted = isInstantSurpriseCompleted,
                                isQuizCompleted = isQuizCompleted(quizCompleted, quizId)
                            )
                        }.collect {
                            _lookbookState.value = it
                        }
                    }
                }
                is Resource2.Error -> _lookbookState.value = LookbookScreenState(
                    isLoading = false,
                    errorMessages = res.message ?: ""
                )
                is Resource2.Loading -> _lookbookState.value = LookbookScreenState(isLoading = true)
                else -> {}
            }
        }
    }

    /**
     * Calls clearSaved or save on the result of copy(), picked by the current isSaved, then hands
     * that object to saveLookbook on the IO dispatcher; nothing happens when no lookbook is
     * loaded.
     */
    fun toggleSaveLookbook() {
        lookbook?.let { viewModelScope.launch(Dispatchers.IO) {
            it.copy().apply {
                if (it.isSaved) clearSaved() else save()
            }.also {
                repository.saveLookbook(it)
            }
        }}
    }

    fun triggerAwardInstantBonus(lookBookItemId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            lookbook?.let {
                // The loaded lookbook's id is sent as the ad id.
                triggerAwardInstantBonusCall(it.id, lookBookItemId)
            }
        }
    }

    /**
     * Only a Success with non-null data is acted on; Loading and Error results leave the state
     * untouched.
     */
    private suspend fun triggerAwardInstantBonusCall(adId: String, lookBookItemId: String) {
        repository.triggerAwardInstantBonusCall(adId, lookBookItemId).collect {
            when (it) {
                is Resource2.Success -> {
                    it.data?.let { awardInstantBonusDto ->
                        lookbook?.let { myLookbookModel ->
                            val length = myLookbookModel.items.size
                            var i = 0
                            // Every item of the InstantSurprise type is flagged as collected in
                            // place, not only the item whose id was sent.
                            while (i < length) {
                                val type = myLookbookModel.items[i].type
                                if (type != null && type == LookbookType.InstantSurprise.type) {
                                    myLookbookModel.items[i].hasCollectedInstantBonus = true
                                }
                                i++
                            }
                        }

                        // update keeps the other fields, such as isQuizCompleted, while marking
                        // the surprise done and stopping the loader.
                        _lookbookState.update { state ->
                            state.copy(
                                data = lookbook,
                                isInstantSurpriseCompleted = true,
                                isLoading = false
                            )
                        }

                        // A server message is surfaced even though the award call succeeded.
                        awardInstantBonusDto.errorMsg?.let {
                            _errorMessages.value = it
                        }

                        // Overwritten on each Success, and becomes null when the response carries
                        // no overlays.
                        _overlays.value = awardInstantBonusDto.common.overlaysResponse?.overlays
                    }
                }
                else -> {}
            }
        }
    }

    fun onSubmitAnswer(data: Question, answer: Answer) {
        // An invalid answer only flags isAnswerValid false, with no network call. A valid one
        // starts the kick call, provided a lookbook is loaded.
        if (answer.valid) {
            viewModelScope.launch {
                lookbook?.let {
                    triggerQuizKickCall(it.id, quizId)
                }
            }
        } else {
            _lookbookState.update { it.copy(isAnswerValid = false) }
        }

        // The logged question id comes from the submitted question.
        val questionLogs = listOf(
            QuestionLogModel(
                question_id = data.id,
                answer_id = answer.id,
                answer_valid = answer.valid
            )
        )
        // A one-element list is serialised to JSON and sent as question_properties. The event is
        // logged right away for both valid and invalid answers, before any kick result arrives.
        val questionLogsJson: String = questionLogs.toJsonString()
        val params = mapOf(
            "story_id" to storyId,
            "ad_id" to lookbookId,
            "quiz_id" to quizId,
            "question_properties" to questionLogsJson
        )
        val event = EventData(457, 132)
        event.values.putAll(params)
        eventLogger?.logRecord(event)
    }

    private suspend fun triggerQuizKickCall(adId: String, quizId: String) {
        repository.triggerQuizKickCall(adId, quizId).collect {
            when (it) {
                is Resource2.Loading -> {
                    // The loader shows while the kick request is in flight.
                    _lookbookState.update { it.copy(isLoading = true) }
                }

                is Resource2.Success -> {
                    val data: QuizAwardDto? = it.data
                    val status: Int? = data?.status
                    // A null data or null status falls through to the last branch, because neither
                    // equals a QuizStatus value.
                    if (status == QuizStatus.SUCCESS.value) {
                        handleQuizAward(data)
                    } else if (status == QuizStatus.DAILY_LIMIT_REACHED.value ||
                        status == QuizStatus.ALREADY_AWARDED.value
                    ) {
                        // Daily-limit and already-awarded results are completed like a success,
                        // but the server's message is shown as well.
                        handleQuizAward(data)
                        data?.errorMsg?.let { errorMsg -> _errorMessages.value = errorMsg }
                    } else {
                        // For any other status the loader stops, and a message is shown only if
                        // the server sent one.
                        _lookbookState.update { it.copy(isLoading = false) }
                        data?.errorMsg?.let { errorMsg -> _errorMessages.value = errorMsg }
                    }

                    // This event is logged with quiz_awarded = true only for the statuses handled
                    // by handleQuizAward. Other statuses and Resource2.Error log false.
                    val params = mapOf(
                        "story_id" to storyId,
                        "ad_id" to adId,
                        "quiz_id" to quizId,
                        "quiz_awarded" to (status == QuizStatus.SUCCESS.value ||
                            status == QuizStatus.DAILY_LIMIT_REACHED.value ||
                            status == QuizStatus.ALREADY_AWARDED.value)
                    )
                    val event = EventData(457, 133)
                    event.values.putAll(params)
                    eventLogger?.logRecord(event)
                }

                is Resource2.Error -> {
                    _lookbookState.update { it.copy(isLoading = false) }
                    // A network error shows the generic alert string rather than a server message.
                    _errorMessages.value = stringResources.getString(R.string.common_alert_generic)

                    val params = mapOf(
                        "story_id" to storyId,
                        "ad_id" to adId,
                        "quiz_id" to quizId,
                        "quiz_awarded" to false
                    )
                    val event = EventData(457, 133)
                    event.values.putAll(params)
                    eventLogger?.logRecord(event)
                }

                else -> {}
            }
        }
    }

    private fun handleQuizAward(data: QuizAwardDto?) {
        // Sets isAnswerValid to true for each of the three awarded statuses. Points are published
        // only when the response includes them.
        _lookbookState.update { it.copy(isLoading = false, isAnswerValid = true) }

        data?.common?.pointsResponse?.let {
            _pointsResponse.value = it
        }

        updateQuizCompletedInDb()

        // Uses the quizId field filled by the observer, not the quizId parameter of the kick call.
        SKApp.instance.quizDataManager.markQuizCompleted(quizId)
    }

    fun resetQuizState() {
        // Null clears the answer result, so the screen is back to neither valid nor invalid.
        _lookbookState.update { it.copy(isAnswerValid = null) }

        val params = mapOf(
            "story_id" to storyId,
            "ad_id" to lookbookId,
            "quiz_id" to quizId
        )
        val event = EventData(457, 134)
        event.values.putAll(params)
        eventLogger?.logRecord(event)
    }

    fun setScreenLogger(eventLogger: ScreenLogger) {
        this.eventLogger = eventLogger
    }

    /**
     * Each award is matched by item id, and a matched item is flagged in place on the fetched
     * model. The result is true if any item matched; for example, awards for A and C against items
     * A and B flag A and return true. With null data it returns false.
     */
    private fun markAwardedItems(data: Resource2.Success<BrandedLookbookModel>, awardList: List<AwardInstantBonusModel>) =
        data.data?.let { lookbook ->
            var isInstantSurpriseCompleted = false
            val bonusItems = lookbook.items
            awardList?.let {
                for (awardBonus in it) {
                    for (b in bonusItems.indices) {
                        if (awardBonus.lookBookItemId == bonusItems[b].id) {
                            bonusItems[b].hasCollectedInstantBonus = true
                            isInstantSurpriseCompleted = true
                        }
                    }
                }
            }
            isInstantSurpriseCompleted
        } ?: false

    /**
     * Returns false when there is no stored record or when the id is not in its list.
     */
    private fun isQuizCompleted(quizCompletedModel: QuizCompletedModel?, quizId: String?) = quizCompletedModel?.quizIds?.contains(quizId) ?: false

    private fun updateQuizCompletedInDb() {
        // The linked quiz id is added without checking whether it is already listed, and an empty
        // string is added when no quiz is linked.
        val updatedQuizIds: MutableList<String> = quizCompletedModel?.quizIds ?: mutableListOf()
        updatedQuizIds.add(lookbook?.linkedQuiz?.id ?: "")

        viewModelScope.launch(Dispatchers.IO) {
            val myLookbookId = lookbook?.id ?: ""
            // The record is stored under the lookbook id, with an empty id when no lookbook is
            // loaded.
            repository.saveQuizCompleted(QuizCompletedModel(myLookbookId, updatedQuizIds))
        }
    }
}
