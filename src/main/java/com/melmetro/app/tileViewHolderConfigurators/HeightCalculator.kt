/*
 * Binds horizontal feed tiles for lookbooks and videos. It inflates one fixed layout, loads a
 * center-cropped, rounded image, fills title, label and kick-amount text, shows a viewed state,
 * and attaches click, long-click and view-logging handlers that depend on the tile's type code.
 * bindViewHolder always calls bindTileViews first and then picks handlers and logging by type.
 * measureTileHeight runs the same bindTileViews on one offscreen holder, so measured heights
 * follow the same visibility rules. Two pieces of state are shared across calls: shareHelper is
 * replaced on every long-click, and the measuring holder is created once and kept until
 * clearMeasureViewHolder.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.lookbooks.LookbookShareHelper
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.util.dpToPx
import com.melmetro.app.video.VideoController
import analytics.EventData
import app.stories.StoryManager
import app.feed.decoration.TileViewHolder
import app.util.TypeMapper

/**
 * Open so subclasses can override bindTileViews. They can reach the constructor dependencies
 * through the getters below or the urlDispatcher field.
 */
open class HeightCalculator(
    context: Context,
    storiesDataSource: StoryManager,
    urlDispatcher: DeepLinkRouter?,
    ageVerificationController: AgeVerificationController,
    videoController: VideoController,
    appScreen: AppScreen
) : TileViewHolderConfigurator() {
    private val context: Context
    private val storiesDataSource: StoryManager

    @JvmField
    protected val urlDispatcher: DeepLinkRouter?
    private val ageVerificationController: AgeVerificationController
    private val appScreen: AppScreen
    private val videoController: VideoController
    /**
     * Computed once in init and applied only in bindTileViews, when the tile type is 79.
     */
    protected val imageWidthPx: Int
    protected val imageHeightPx: Int


    /**
     * Created lazily by measureTileHeight and reused for every later measurement until
     * clearMeasureViewHolder sets it back to null.
     */
    private var measureViewHolder: TileViewHolder? = null
    /**
     * Set in the same step that creates measureViewHolder, so these specs and the holder are
     * always rebuilt together.
     */
    private var measuredWidthSpec = 0
    private var measuredHeightSpec = 0
    /**
     * Holds the helper from the most recent long-click on any tile. Each long-click overwrites it,
     * which keeps the newest helper referenced after its lambda returns.
     */
    private var shareHelper: LookbookShareHelper? = null

    init {
        this.context = context
        this.urlDispatcher = urlDispatcher
        this.ageVerificationController = ageVerificationController
        this.videoController = videoController
        this.appScreen = appScreen
        this.storiesDataSource = storiesDataSource

        // Width is 200dp in pixels and height is width / 0.612, rounded with Math.rint. For
        // example, a width of 400px gives 400 / 0.612 = 653.59…, which rounds to 654px. The
        // division is done in Double, so no precision is lost before rounding.
        imageWidthPx = 200.dpToPx(context)
        imageHeightPx = Math.rint((imageWidthPx / 0.612)).toInt()
    }

    fun getContext(): Context {
        return context
    }

    fun getStoriesDataSource(): StoryManager {
        return storiesDataSource
    }

    fun getUrlDispatcher(): DeepLinkRouter? {
        return urlDispatcher
    }

    fun getAgeVerificationController(): AgeVerificationController {
        return ageVerificationController
    }

    fun getAppScreen(): AppScreen {
        return appScreen
    }

    fun getVideoController(): VideoController {
        return videoController
    }

    /**
     * Clears only ad_image, the one view bindImage loads through Glide.
     */
    public override fun onViewRecycled(viewHolder: TileViewHolder) {
        clearImage(viewHolder, R.id.ad_image)
    }

    override fun getLayoutId(): Int {
        return R.layout.horizontal_sponsored_lookbook_tile
    }

    /**
     * CenterCrop runs before RoundedCorners, so the 8dp corners are cut from the already cropped
     * bitmap. If the order were swapped, the crop could trim the rounded corners away.
     */
    override fun bindImage(viewHolder: TileViewHolder, tileInfoV2: TileInfoV2) {
        val tileImage = viewHolder.findImageView(R.id.ad_image)
        val cornerRadiusPx = 8.dpToPx(context)
        GlideApp
            .with(viewHolder.itemView)
            .load(tileInfoV2.mainImageUrl)
            .transform(
                com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadiusPx)
            )
            .into(tileImage)
    }

    /**
     * bindTileViews runs first, so visibility and text are reset before the type-specific click,
     * long-click and logging setup.
     */
    public override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        bindTileViews(viewHolder, tileInfo)
        when (tileInfo.type) {
            76, 79 -> {
                logBrandedTileEvent(viewHolder, tileInfo)
                viewHolder.itemView.setOnClickListener(
                    CommonClickUtils.BrandedLookbookClick(
                        urlDispatcher,
                        tileInfo
                    )
                )
                // Each long-click builds a new share helper for this tile, prepares share data
                // with false, and returns true to consume the event so no click fires afterwards.
                viewHolder.itemView.setOnLongClickListener { view ->
                    shareHelper = LookbookShareHelper(
                        context,
                        tileInfo,
                        eventLogger
                    )
                    shareHelper!!.prepareShareData(false)
                    true
                }
            }

            77, 80 -> {
                logFlattenedTileEvent(viewHolder, tileInfo)
                viewHolder.itemView.setOnClickListener(
                    CommonClickUtils.FlattenedLookbookTileClick(
                        urlDispatcher,
                        tileInfo, appScreen
                    )
                )
                viewHolder.itemView.setOnLongClickListener(View.OnLongClickListener { view ->
                    shareHelper = LookbookShareHelper(
                        context,
                        tileInfo,
                        eventLogger
                    )
                    shareHelper!!.prepareShareData(false)
                    true
                })
            }

            // When a video tile has no kickAmount, its videoId is registered with videoController
            // as pending. bindTileViews then treats a pending video as viewed on later binds.
            75, 78, -999 -> {
                if (tileInfo.kickAmount == null) {
                    videoController.addPendingVideoId(tileInfo.videoId)
                }
                logVideoTileEvent(viewHolder, tileInfo)
                // The full-screen video listener is wrapped by the age verification controller's
                // TileClickWrapper, so the tap goes through that wrapper first.
                viewHolder.itemView.setOnClickListener(
                    AgeVerificationController.TileClickWrapper(
                        ageVerificationController,
                        tileInfo, CommonClickUtils.NewFullScreenVideoClickListener(tileInfo)
                    )
                )
                viewHolder.itemView.setOnLongClickListener(View.OnLongClickListener { view ->
                    shareHelper = LookbookShareHelper(
                        context,
                        tileInfo,
                        eventLogger
                    )
                    // Video tiles pass true here, while both lookbook branches pass false.
                    shareHelper!!.prepareShareData(true)
                    true
                })
            }

            else -> viewHolder.itemView.setOnClickListener(null as View.OnClickListener?)
        }
    }

    /**
     * Every optional view is hidden first because holders are reused. Each type branch then shows
     * only what applies to the current tile.
     */
    open fun bindTileViews(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val title =
            viewHolder.findTextView(R.id.ad_title)
        val image = viewHolder.findImageView(R.id.ad_image)
        val playText =
            viewHolder.findTextView(R.id.video_kick_text)
        val lookbookLabel =
            viewHolder.findView(R.id.label_text) as TextView
        val playIcon = viewHolder.findView(R.id.play_icon)

        // set title
        title.setText(tileInfo.title)
        // set image
        image.setImageDrawable(null)

        playText.setVisibility(View.GONE)
        lookbookLabel.setVisibility(View.GONE)
        playIcon.setVisibility(View.GONE)

        // Stays false for types outside both branches, which keeps the viewed-state text hidden
        // for them.
        var isTileViewed = false
        when (tileInfo.type) {
            76, 79, 77, 80 -> {
                lookbookLabel.setVisibility(View.GONE)
                playText.setVisibility(View.GONE)

                // A lookbook counts as viewed only when it has a token and the story data source
                // reports that token's cacheKey as read.
                isTileViewed = tileInfo.token != null && storiesDataSource.isStoryRead(
                    tileInfo.token!!.cacheKey
                )
                var isLookbookQuizEnabled = false
                // Remote config is read on every bind. If the key is missing, the quiz stays
                // disabled.
                val remoteConfigData = FirebaseRemoteConfig.getInstance().all
                val isLookbookQuizValue =
                    remoteConfigData["lookbook_quiz_enabled"]
                if (isLookbookQuizValue != null) {
                    isLookbookQuizEnabled = isLookbookQuizValue.asBoolean()
                }
                //if quiz config enabled and found and not taken -> display quiz title and kicks
                if (tileInfo.quizId != null) {
                    val isQuizCompleted = SKApp.getInstance().quizDataManager
                        .containsQuiz(tileInfo.quizId!!)

                    // The quiz label and kick text appear only when all three conditions hold: the
                    // remote flag is on, quizId is not blank, and the quiz is not yet recorded as
                    // completed. kickAmount.toInt() selects the plural form, and the raw
                    // kickAmount fills the format argument.
                    if (isLookbookQuizEnabled && !tileInfo.quizId!!.isBlank() && !isQuizCompleted) {
                        lookbookLabel.visibility = View.VISIBLE
                        lookbookLabel.text = context.getString(R.string.lookbook_quiz_lable)
                        playText.text = context.getResources()
                            .getQuantityString(
                                R.plurals.common_kick_amount_value,
                                tileInfo.kickAmount.toInt(),
                                tileInfo.kickAmount
                            )
                        playText.visibility = View.VISIBLE
                    }
                }
            }

            75, 78, -999 -> {
                playIcon.visibility = View.VISIBLE
                // A video counts as viewed if it was skipped, has a null or empty videoId, or has
                // a pending request. Any one of these also suppresses the kick label below.
                isTileViewed = videoController.isVideoSkipped(tileInfo.videoId) ||
                        TypeUtils.isNullOrEmpty(tileInfo.videoId) ||
                        videoController.isRequestPending(tileInfo.videoId)

                // The kick label and video label show together only for a positive kickAmount on a
                // tile that is not viewed. Otherwise both are hidden again.
                if (TypeUtils.isPositive(tileInfo.kickAmount) && !isTileViewed) {
                    playText.text = context.resources.getQuantityString(
                        R.plurals.common_kick_amount_value, tileInfo.kickAmount.toInt(),
                        tileInfo.kickAmount
                    )
                    playText.visibility = View.VISIBLE
                    lookbookLabel.visibility = View.VISIBLE
                    lookbookLabel.text = context.getString(R.string.lookbook_video_lable)
                } else {
                    playText.visibility = View.GONE
                    lookbookLabel.visibility = View.GONE
                }
            }
        }
        // set viewed state text if viewed
        viewHolder.findTextView(R.id.viewed_state_text)
            .setVisibility(if (isTileViewed) View.VISIBLE else View.GONE)

        // set size dynamically for sponsored lookbook
        if (tileInfo.type == 79) {
            val container =
                viewHolder
                    .findView(R.id.horizontal_sponsored_lookbook_container)
            // The safe call skips resizing when the layout has no container with this id.
            container?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            image.setLayoutParams(ViewGroup.LayoutParams(imageWidthPx, imageHeightPx))
        }
    }

    /**
     * Builds a view-logging event from the mapped type code and attaches it to the item view. The
     * story id is set only when a token exists. The item view must implement ViewLoggable, or the
     * cast throws.
     */
    private fun logBrandedTileEvent(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val eventData = EventData(TypeMapper.mapTypeToCode(tileInfo.type), 4)
        if (tileInfo.token != null) {
            eventData.setStoryId(tileInfo.token!!.entityId)
        }
        eventData.setHorizontalListDataPos(tileInfo.dataPos)
        eventData.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tileInfo))
        eventData.setWidgetId(tileInfo.widgetId)
        val params = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        params.headerView = viewHolder.itemView
        params.actionId = viewHolder.layoutPosition
        params.trackingKey = tileInfo.trackingUrl
        (viewHolder.itemView as ViewLoggable).bindElement(eventData, eventLogger, params)
    }

    /**
     * Builds the same event fields as logBrandedTileEvent: mapped type code, optional story id,
     * list position, age eligibility and widget id.
     */
    private fun logFlattenedTileEvent(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val eventData = EventData(TypeMapper.mapTypeToCode(tileInfo.type), 4)
        if (tileInfo.token != null) {
            eventData.setStoryId(tileInfo.token!!.entityId)
        }
        eventData.setHorizontalListDataPos(tileInfo.dataPos)
        eventData.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tileInfo))
        eventData.setWidgetId(tileInfo.widgetId)
        val params = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        params.headerView = viewHolder.itemView
        params.actionId = viewHolder.layoutPosition
        params.trackingKey = tileInfo.trackingUrl
        (viewHolder.itemView as ViewLoggable).bindElement(eventData, eventLogger, params)
    }

    /**
     * Uses a fixed event code and the videoId instead of the type mapping. It sets neither a story
     * id nor age eligibility.
     */
    private fun logVideoTileEvent(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val eventData = EventData(186, 4)
        eventData.setVideoId(tileInfo.videoId)
        eventData.setHorizontalListDataPos(tileInfo.dataPos)
        eventData.setWidgetId(tileInfo.widgetId)
        val params = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        params.headerView = viewHolder.itemView
        params.actionId = viewHolder.layoutPosition
        params.trackingKey = tileInfo.trackingUrl
        (viewHolder.itemView as ViewLoggable).bindElement(
            eventData, eventLogger,
            params
        )
    }

    /**
     * Builds the holder on the first call with a null parent, so any layout params on the inflated
     * root are not applied. Width is capped at 168dp with AT_MOST, and height is UNSPECIFIED so it
     * grows to fit the content. The context given on later calls is not used, because the holder
     * and specs from the first call are reused.
     */
    fun measureTileHeight(context: Context, tileInfo: TileInfoV2): Int {
        if (measureViewHolder == null) {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            measureViewHolder =
                TileViewHolder(layoutInflater.inflate(getLayoutId(), null))
            measuredWidthSpec = View.MeasureSpec.makeMeasureSpec(
                FrameConfigurator.dipsToPixels(
                    168,
                    context
                ), View.MeasureSpec.AT_MOST
            )
            measuredHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        // Uses the same binding as on-screen tiles, so shown or hidden labels and the type-79
        // image size change the measured height. No image is loaded here.
        bindTileViews(measureViewHolder!!, tileInfo)
        if (measureViewHolder != null && measureViewHolder!!.itemView != null) {
            measureViewHolder!!.itemView.requestLayout()
        }
        if (measureViewHolder != null && measureViewHolder!!.itemView != null) measureViewHolder!!.itemView
            .measure(measuredWidthSpec, measuredHeightSpec)
        // Returns the height from the measure pass above. It returns 0 only when the holder or its
        // itemView is null.
        return if (measureViewHolder != null && measureViewHolder!!.itemView != null) measureViewHolder!!.itemView.measuredHeight else 0
    }

    /**
     * The next measureTileHeight call will inflate a new holder and recompute both specs with the
     * context it receives.
     */
    fun clearMeasureViewHolder() {
        this.measureViewHolder = null
    }

    companion object {
        const val SPAN_COUNT: Int = 8
    }
}
