/*
 * Hosts a branded lookbook: a Compose view driven by BrandedLookbookViewModel, plus the toolbar
 * title, favorite and share actions, award overlays and analytics logging. Loading starts in
 * onCreateOptionsMenu, once the menu exists, using the screen's "ad_id" and "story_id" params. The
 * view model's flows feed back into the screen: lookbook data sets the title and favorite icon,
 * overlays and points responses each open an overlay, and share data opens the share sheet. Clicks
 * and page changes from the Compose content come back through handleButtonClick, handleLogModel,
 * submitQuizAnswer and trackStoryCardClick. The tracking URLs of the last card page shown are sent
 * again when the screen reappears after an image button has navigated away.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2

import app.analytics.AnalyticsTracker
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.Award
import com.melmetro.app.fetchers.api.skapi.CommonPointsResponse
import com.melmetro.app.invite.shareToApps
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.analytics.extensions.brandedLookbookV2Properties
import com.melmetro.compose.lookbook.BrandLookbookV2
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.models.Answer
import com.melmetro.models.LookbookType
import com.melmetro.models.Question
import com.melmetro.network.dto.Overlay
import com.melmetro.network.dto.PointsResponse
import analytics.EventData
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.lookbook.model.ButtonModel
import app.lookbook.model.LookbookLogModel
import app.lookbook.model.QuestionLogModel
import app.lookbook.model.toJsonString
import app.overlay6.OverlaysManager
import app.bravanix.BravaNixOverlayType
import app.screen.registry.ScreenRegistry
import app.screen.registry.logElementWithParams
import app.webview.WalkInScreen

class BrandedLookbookScreenV2 : HiltBrandedLookbookScreenV2() {
    /**
     * Set from the inflated menu, so it is null until onCreateOptionsMenu runs; until then
     * updateFavoriteIcon only records isSaved.
     */
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Holds the URLs from the most recent card page whose storyCardId is not blank;
     * onScreenDidShow sends them again.
     */
    private var trackingUrls = listOf<String>()

    /**
     * Set when an image button navigates away and cleared in onScreenDidShow, so the resend
     * happens once per such navigation.
     */
    private var hasPendingTracking = false

    /**
     * Mirrors the saved flag from the last toolbar-flow emission; the favorite click logs read
     * this value, not one taken after the toggle.
     */
    private var isSaved = false
    private val viewModel: BrandedLookbookViewModel by viewModels()

    /**
     * Remote Config is read on every recomposition; a missing key gives null, which compares
     * unequal to true, so the quiz stays hidden.
     */
    private val composableContent: @Composable () -> Unit = {
        val lookbookState = viewModel
            .lookbookState
            .collectAsState()
        val isQuizEnabled = FirebaseRemoteConfig.getInstance().getAll()["lookbook_quiz_enabled"]?.asBoolean() == true
        MelmetroTheme {
            // Share data, overlays, points and the saved state come from the view model's flows
            // (collected in onCreate and onCreateView).
            BrandLookbookV2(
                isVisible = isQuizEnabled,
                viewState = lookbookState.value,
                onClick = this::handleButtonClick,
                onPageSelected = this::handleLogModel,
                onAnswer = this::submitQuizAnswer,
                onProductClick = this::trackStoryCardClick
            )
        }
    }

    override val content: @Composable () -> Unit
        get() = composableContent

    /**
     * This collector runs in the fragment's own scope, not the view's, so share requests are
     * handled for the fragment's whole life; null emissions are ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            // The share payload the view model builds (getLookbookShareData) opens the share sheet.
            viewModel.shareData.collect {
                it?.let { shareLookbook(it) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.branded_lookbook_screen_menu_v2, menu)
        // Takes the menu item by position, so it relies on the favorite action being second in
        // branded_lookbook_screen_menu_v2.
        favoriteMenuItem = menu.getItem(1)
        // Without an ad_id param nothing is loaded; a missing story_id is sent as an empty string.
        adId?.let {
            viewModel.getLookbookDataById(it, storyId?:"")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu would not run, and neither the menu nor the lookbook
        // load would happen.
        setHasOptionsMenu(true)

        // The logger is handed over before the flows start so the view model can log from its
        // first emission.
        viewModel.setScreenLogger(getEventLogger())
        initToolbarFlow()
        initInstantBonusFlow()
        initQuizAwardFlow()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun initToolbarFlow() {
        // These collectors use the view lifecycle, so they stop when the view is destroyed and are
        // started again by the next onCreateView, without piling up duplicates.
        viewLifecycleOwner.lifecycleScope.launch {
            // Only the data part is watched, and distinctUntilChanged skips equal values, so state
            // changes that leave the lookbook data unchanged do not reset the title or icon.
            viewModel
                .lookbookState
                .map { state -> state.data }
                .distinctUntilChanged()
                .collect { lookbook ->
                    lookbook?.let { setAppScreenTitle(it.name); updateFavoriteIcon(it.isSaved) }
                }
        }
    }

    private fun initInstantBonusFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The instant bonus award's overlays come through the same flow.
            viewModel.overlays
                .collect { list ->
                    list?.let {
                        showBallOverlay(it)
                    }
                }
        }
    }

    private fun initQuizAwardFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.pointsResponse
                .collect {
                    it?.let {
                        showPointsOverlay(it)
                    }
                }
        }
    }

    /**
     * Dispatches on the button's type string; a type matching none of the three branches does
     * nothing.
     */
    private fun handleButtonClick(buttonModel: ButtonModel) {
        val type = buttonModel.type
        if (type == LookbookType.Image.type) {
            val url = buttonModel.data
            if (url != null) {
                // Set before either route is taken, so tracking URLs are resent on return whether
                // the link opened in-app or in a web view.
                hasPendingTracking = true
                // App links go through the URL handler's router; if that handler is null, nothing
                // opens, but the click is still logged and marked pending.
                if (DeepLinkRouter.isAppLink(Uri.parse(url))) {
                    screenGlobals.urlHandler?.createRouter()?.handleDeeplink(url)
                } else {
                    goToScreen(WalkInScreen::class.java, hashMapOf("url" to url))
                }
                logElementWithParams(
                    elementAccountOption = 6,
                    action = 13,
                    params = mapOf(
                        "story_id" to storyId,
                        "ad_id" to adId
                    )
                )
            }
        } else if (type == LookbookType.InstantSurprise.type) {
            // The button's data goes to the view model as is, null included.
            viewModel.triggerAwardInstantBonus(buttonModel.data)
        } else if (type == LookbookType.Quiz.type) {
            viewModel.resetQuizState()
        }
    }

    /**
     * These getters read the params or view model on each access and return null when either has
     * no value.
     */
    val lookbookName: String?
        get() = viewModel.lookbook?.name

    val adId: String?
        get() = getParams()?.get("ad_id")

    val storyCacheKey: String?
        get() = getParams()?.get("story_cache_key")

    val storyId: String?
        get() = getParams()?.get("story_id")

    private fun trackStoryCardClick(storyCardId: String) {
        logElementWithParams(
            elementAccountOption = 174,
            action = 128,
            params = mapOf(
                "story_id" to storyId,
                "ad_id" to adId,
                "story_card_id" to storyCardId
            )
        )
    }

    /**
     * Card pages (storyCardId not blank) send and store tracking URLs; any other page is logged as
     * a quiz question. Example: a last card logs element 24, any other card logs 174, both with
     * action 4.
     */
    private fun handleLogModel(logModel: LookbookLogModel) {
        val storyCardId = logModel.storyCardId
        val quizId = logModel.quizId
        val urls = logModel.urls
        val question = logModel.question
        val isLastCard = logModel.lastCard

        if (storyCardId.isNotBlank()) {
            // The list is replaced even when empty, so a page without URLs clears what a later
            // resend would send.
            trackingUrls = urls
            urls.forEach {
                screenGlobals.trackingUrlManager?.sendTrackingUrl(it)
            }

            logElementWithParams(
                elementAccountOption = if (isLastCard) 24 else 174,
                action = 4,
                params = mapOf(
                    "story_id" to storyId,
                    "ad_id" to adId,
                    "story_card_id" to storyCardId
                )
            )
        } else {
            // A missing question is logged as an empty id, wrapped in a one-element list before
            // JSON encoding.
            val questionString = question?.id ?: ""
            val questionLogModel = QuestionLogModel(questionString)
            logElementWithParams(
                elementAccountOption = 457,
                action = 131,
                params = mapOf(
                    "story_id" to storyId,
                    "ad_id" to adId,
                    "quiz_id" to quizId,
                    "question_properties" to listOf(questionLogModel).toJsonString()
                )
            )
        }
    }

    private fun submitQuizAnswer(data: Question, answer: Answer) {
        viewModel.onSubmitAnswer(data, answer)
    }

    private fun shareLookbook(lookbookShareState: LookbookShareState) {
        val brandedLookbookModel = viewModel.lookbook
        // The short link is appended straight after the formatted message, with no separator added
        // here.
        val sharingMessage = getString(R.string.share_message_for_lookbook_screen, brandedLookbookModel?.name)
        val sharingSubject = getString(R.string.share_subject_for_lookbook_screen)
        val finalMessage = sharingMessage + lookbookShareState.shortLinkUri
        val photoFile = lookbookShareState.imageFile
        // Both app lists come from app resources and tell shareToApps which apps get text only and
        // which are left out.
        val textOnlyApps = requireContext().applicationContext.resources.getStringArray(R.array.text_only_sharing_apps)
        val excludedApps = requireContext().applicationContext.resources.getStringArray(R.array.excluded_apps_from_sharing)
        val brandName = viewModel.lookbook?.name

        shareToApps(
            shareMessage = finalMessage,
            emailSubject = sharingSubject,
            imageFile = photoFile,
            textOnlySharingAppList = textOnlyApps,
            excludeList = excludedApps,
            title = brandName
        )

        // Logged only when an event logger is present; the tap event below is sent either way.
        val event = EventData(41, 30)
        getEventLogger()?.logEvent(event)

        AnalyticsTracker.logTapEvent("Lookbook Shared", brandedLookbookV2Properties())
    }

    /**
     * Destructuring is positional, so the three names depend on the declaration order of
     * PointsResponse's components. Each null becomes 0. Example: delta 50 and balance 300 give an
     * award of 50, a balance of 300 and a delta of 50.
     */
    private fun showPointsOverlay(pointsResponse: PointsResponse) {
        val spec = OverlaysManager.createSpec(BravaNixOverlayType::class.java)
        val (coinsDeltaType, coinsBalance, coinsDelta) = pointsResponse
        val award = Award()
        award.amount = coinsDelta ?: 0
        spec.awards = listOf(award)
        val commonPointsResponse = CommonPointsResponse()
        // The response is attached before its setters run, so the setters called through
        // spec.pointsResponse change this same object.
        spec.pointsResponse = commonPointsResponse
        commonPointsResponse.setCoinsBalanceInt(coinsBalance ?: 0)
        spec.pointsResponse?.setCoinsDeltaInt(coinsDelta ?: 0)
        spec.pointsResponse?.setCoinsDeltaTypeInt(coinsDeltaType ?: 0)
        spec.tapToDismiss = true
        spec.overlayType = "ball_slot"
        OverlaysManager.getInstance().show(spec)
    }

    /**
     * A null or empty list still shows the overlay, with an empty points response and no awards
     * set here.
     */
    private fun showBallOverlay(overlayList: List<Overlay>?) {
        val spec = OverlaysManager.createSpec(BravaNixOverlayType::class.java)
        spec.pointsResponse = CommonPointsResponse()
        // Only the first overlay is used for the award and the points
        if (!overlayList.isNullOrEmpty()) {
            // When the first overlay has ball views, the award amount is fixed at 1 whatever
            // coinsDelta says.
            if (!overlayList[0].ballViews.views.isNullOrEmpty()) {
                val award = Award()
                award.amount = 1
                spec.awards = listOf(award)
            }
            overlayList[0].pointsResponse.coinsBalance?.let {
                spec.pointsResponse?.setCoinsBalanceInt(it.toInt())
            }
            overlayList[0].pointsResponse.coinsDelta?.let {
                spec.pointsResponse?.setCoinsDeltaInt(it.toInt())
            }
            overlayList[0].pointsResponse.coinsDeltaType?.let {
                spec.pointsResponse?.setCoinsDeltaTypeInt(it.toInt())
            }
        }
        spec.tapToDismiss = true
        spec.overlayType = "ball_slot"
        OverlaysManager.getInstance().show(spec)
    }

    /**
     * When the screen reappears, it refreshes the toolbar, resends any pending tracking URLs, then
     * marks the story read.
     */
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        getBaseActivity()?.refreshToolbar()
        if (hasPendingTracking) {
            hasPendingTracking = false
            trackingUrls.forEach {
                screenGlobals.trackingUrlManager?.sendTrackingUrl(it)
            }
        }

        // Without a story_cache_key param, nothing is marked; otherwise the read check keeps
        // markStoryRead to one call per key.
        storyCacheKey?.let {
            // The story manager's read state records the award.
            if (!screenGlobals.storyManager.isStoryRead(it)) {
                screenGlobals.storyManager.markStoryRead(it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_lookbook -> {
                val metaInfoMap = mapOf(
                    "story_id" to storyId,
                    "ad_id" to adId
                )
                logElementWithParams(
                    elementAccountOption = 22,
                    action = 130,
                    params = metaInfoMap
                )

                // Nothing is shared here: the result comes back through shareData, and the
                // collector in onCreate passes it to shareLookbook.
                viewModel.getLookbookShareData(
                    imageUrl = viewModel.lookbook?.coverImage,
                    screenKey = ScreenRegistry.getInstance().getScreenKey(BrandedLookbookScreenV2::class.java),
                    adId = adId,
                    storyId = storyId,
                    storyCacheKey = storyCacheKey
                )
                return true
            }
            R.id.action_fav_lookbook -> {
                // The log below uses isSaved as it stood before the toggle unless the flow has
                // already emitted. Example: isSaved true logs element 13 and action 12, false logs
                // 14 and 11.
                viewModel.toggleSaveLookbook()
                val metaInfoMap = mapOf(
                    "story_id" to storyId,
                    "ad_id" to adId
                )
                logElementWithParams(
                    elementAccountOption = if (isSaved) 13 else 14,
                    action = if (isSaved) 12 else 11,
                    params = metaInfoMap
                )
                return true
            }
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Stores the flag first, so the logging in onOptionsItemSelected sees it even while the menu
     * item is still null.
     */
    private fun updateFavoriteIcon(saved: Boolean) {
        isSaved = saved
        favoriteMenuItem?.setIcon(
            if (saved) R.drawable.ic_baseline_favorite_24 else R.drawable.ic_baseline_favorite_border_24
        )
    }

}
