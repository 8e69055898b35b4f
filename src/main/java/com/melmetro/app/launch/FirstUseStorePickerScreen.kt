/*
 * Runs an onboarding store picker. It shows a header tile and one tile per popular store in a
 * three-column staggered grid. Tapping a store tile toggles its chain id in `selectedChainIds`,
 * marks the tile saved and writes the favorite flag through `ChainInfoManager`. The next button is
 * enabled with a tint animation while the selection is non-empty. Submitting sends an
 * `UpdateUserPreferencesRequest` whose response either moves on, through the URL router or
 * `removeScreen`, or shows a sorry dialog. `init` supplies the store list, dialog manager,
 * preferences and button URL that `createScreen` and the later steps read.
 */
package com.melmetro.app.launch

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.appsflyer.AppsFlyerLib
import com.melmetro.app.R
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.account.UserProfileScreen
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.database.chainInfo.ChainInfo2
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.FirstUseExperimentData
import com.melmetro.app.fetchers.api.skapi.FirstUsePopularStoreDetail
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.fetchers.api.skapi.UpdateUserPreferencesRequest
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.FirstUsePersonalizationTileConfigurator
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.view.recyclerView.SmoothScrollingStaggeredGridLayoutManager
import com.melmetro.app.widget.SKButton
import app.api.FetchResultListener
import analytics.EventData
import network.ApiResponse2

open class FirstUseStorePickerScreen() : AppScreen(), View.OnClickListener, FetchResultListener {
  /**
   * Holds the current selection and is what gets submitted. Because it is a set, a chain id
   * appears at most once, and the submitted list follows the set's iteration order.
   */
  private val selectedChainIds: HashSet<String> = HashSet<String>()
  /**
   * One animator is shared by enable and disable. Each transition cancels it and replaces its
   * listeners, so only one tint direction runs at a time.
   */
  private val buttonAnimator: ValueAnimator = ObjectAnimator().apply {
    setDuration(ANIMATION_DURATION_MS)
  }
  /**
   * Comes from the `button_url` argument or the account session in `init`. When non-null,
   * `proceedToNextScreen` first tries to route it.
   */
  private var buttonUrl: String? = null
  var dialogManager: DialogsManager? = null
  private var disabledButtonColor: Int? = null
  var feedAdapter: FeedRecyclerViewAdapter? = null
  var firstUseController: AppPreferences? = null
  var loadingSpinner: View? = null
  var nextButton: SKButton? = null
  var popularStores: List<FirstUsePopularStoreDetail>? = null
  var preferencesRequest: UpdateUserPreferencesRequest? = null
  var recyclerView: SKRecyclerView? = null
  /**
   * Blocks tile clicks and repeat submits between sending the request and `resetSaveState` or
   * `onResponse`.
   */
  var saveInProgress = false
  private var skipButton: SKButton? = null
  var userAccountDataSource: UserAccountDataSource? = null

  /** Tints the button by the configured disabled color at the given blend alpha. */
  private fun tintButtonOnAnimate(target: View?, animation: ValueAnimator) {
    // The fraction comes from the animator's float values, which go 0 to 1 on disable and 1 to 0
    // on enable.
    val color: Int = this.disabledButtonColor!!.toInt()
    val fraction = animation.getAnimatedValue() as Float
    val blended: Int = this.blendAlpha(color, fraction)
    target?.getBackground()?.setColorFilter(blended, PorterDuff.Mode.SRC_ATOP)
  }

  /** Reverse-direction variant of [tintButtonOnAnimate]. */
  private fun tintButtonOnAnimateReverse(target: View?, animation: ValueAnimator) {
    val color: Int = this.disabledButtonColor!!.toInt()
    val fraction = animation.getAnimatedValue() as Float
    val blended: Int = this.blendAlpha(color, fraction)
    target?.getBackground()?.setColorFilter(blended, PorterDuff.Mode.SRC_ATOP)
  }

  /** Blends [color]'s alpha with [fraction] and returns the resulting ARGB color. */
  fun blendAlpha(color: Int, fraction: Float): Int {
    // Only the alpha channel is scaled. For example, alpha 255 at fraction 0.5 gives
    // `round(127.5)` = 128, with red, green and blue unchanged.
    val newAlpha: Int = Math.round(Color.alpha(color) * fraction)
    return Color.argb(newAlpha, Color.red(color), Color.green(color), Color.blue(color))
  }

  open val isNavigationEnabled: Boolean
    get() = true

  open val isSkipEnabled: Boolean
    get() = false

  public override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view: View = inflater.inflate(
      R.layout.first_use_picker_screen, container,
      false)
    this.recyclerView = view.findViewById<SKRecyclerView>(R.id.recycler_view)
    this.nextButton = view.findViewById<SKButton>(R.id.next_button)
    this.skipButton = view.findViewById<SKButton>(R.id.skip_button)
    this.loadingSpinner = view.findViewById<View>(R.id.loading_spinner)
    // `COLUMN_COUNT` (3) columns, scrolling vertically.
    recyclerView?.setLayoutManager(
      SmoothScrollingStaggeredGridLayoutManager(
        COLUMN_COUNT,
        StaggeredGridLayoutManager.VERTICAL
      )
    )
    nextButton?.setOnClickListener(this)
    skipButton?.setOnClickListener(this)
    // Viewability tracking is suspended while the initial tiles are bound and restored afterwards.
    // The listener must be restored even when no tiles are built.
    // The buttons bind to the screen's listener before it is suspended (binding needs one).
    bindButtonLogging()
    val viewabilityListener: ViewabilityListener? = this.getEventLogger().getCoordinator()
    this.getEventLogger().setCoordinator(null)
    setupRecyclerView()
    populateTiles()
    this.getEventLogger().setCoordinator(viewabilityListener)

    // The button starts disabled with the full tint applied directly rather than animated. This
    // matches the state `animateButtonEnable` expects, so the first selection runs the 1-to-0
    // fade.
    disabledButtonColor = getResourceColor(R.color.ftue_personalization_disabled_button)
    nextButton?.setEnabled(false)
    nextButton?.getBackground()?.setColorFilter(
      disabledButtonColor!!.toInt(),
      PorterDuff.Mode.SRC_ATOP
    )

    return view
  }

  fun bindButtonLogging() {
    nextButton?.bindElement(
      EventData(29, 49), this.getEventLogger(), null
    )
    skipButton?.bindElement(
      EventData(32, 4), this.getEventLogger(), null
    )
  }

  /** Creates the feed adapter and wires up the personalization tile click listener. */
  open fun setupRecyclerView() {
    // -60: store header tile, -61: store tile
    val viewTypes: Set<Int> = setOf(-60, -61)
    // The adapter is limited to the header (-60) and store (-61) tile view types.
    feedAdapter = FeedRecyclerViewAdapter(
      this.getScreenGlobals(), this,
      null, recyclerView, viewTypes, null
    )
    recyclerView?.setAdapter(feedAdapter)

    // If the adapter has no configurator for -61, no click listener is attached and tiles cannot
    // be selected.
    val personalizationConfigurator =
      feedAdapter?.getViewHolderConfigurator(-61) as FirstUsePersonalizationTileConfigurator?
    if (personalizationConfigurator != null) {
      personalizationConfigurator.setItemClickListener(object :
        FirstUsePersonalizationTileConfigurator.OnItemClickListener {
        public override fun onItemClick(position: Int, tileInfo: TileInfoV2) {
          if (saveInProgress) return
          // Tiles without a chain id, such as the header or a store whose `chainId` was null, are
          // ignored.
          if (TypeUtils.isNullOrEmpty(tileInfo.chainId)) return

          // Toggle example: the first tap on chain "12" finds it absent, adds it, and sets the
          // tile saved and the chain favorite to true. A second tap removes it and sets both to
          // false.
          val wasSelected = selectedChainIds.contains(tileInfo.chainId)
          if (wasSelected) {
            selectedChainIds.remove(tileInfo.chainId)
          } else {
            selectedChainIds.add(tileInfo.chainId)
          }

          // Keep the tile's saved state and ChainInfoManager in sync with the selection.
          val clickedTile = feedAdapter?.getTileAt(position)
          if (clickedTile != null) {
            clickedTile.isSaved = !wasSelected
          }

          // Redraws only the clicked tile so its saved state shows.
          feedAdapter?.notifyItemChanged(position)
          updateNextButtonState()

          val chainId = tileInfo.chainId
          val existing: ChainInfo2? = ChainInfoManager.getChainInfo(chainId)
          // A chain not yet known locally is inserted as a new `ChainInfo2` built from the tile's
          // id, title and image. A known chain has only its favorite flag updated.
          if (existing == null) {
            val newInfo: ChainInfo2? =
              ChainInfo2(tileInfo.chainId, false, tileInfo.title, null, tileInfo.mainImageUrl, false)
            newInfo!!.isChainFavorite = !wasSelected
            ChainInfoManager.insert(newInfo)
          } else {
            existing.isChainFavorite = !wasSelected
            ChainInfoManager.update(existing)
          }
        }
      })
    }
  }

  /**
   * The header is always the first tile. When `popularStores` is null, only the header is shown.
   * Tiles are appended to the adapter, not swapped in.
   */
  open fun populateTiles() {
    val tiles: ArrayList<TileInfoV2> = ArrayList<TileInfoV2>()

    val header = TileInfoV2()
    header.type = -60
    header.title = this.getString(R.string.first_use_personalization_store_header_title)
    tiles.add(header)

    if (popularStores != null) {
      for (store in popularStores!!) {
        val tile = TileInfoV2()
        tile.type = -61
        // A null store `chainId` leaves the tile's `chainId` null, so clicks on that tile are
        // ignored.
        tile.chainId = store.chainId?.toString()
        tile.title = store.displayName
        tile.mainImageUrl = store.imageUrl
        tiles.add(tile)
      }
    }

    feedAdapter?.appendTiles(tiles)
    feedAdapter?.notifyDataSetChanged()
  }

  public override fun onClick(v: View?) {
    // Clicks from views other than the next and skip buttons, or with a null view, do nothing.
    val id = if (v != null) v.getId() else null
    if (id == R.id.next_button) {
      submitPreferences()
    } else if (id == R.id.skip_button) {
      proceedToNextScreen()
    }
  }

  /**
   * Builds and sends an UpdateUserPreferencesRequest with the favorited chain IDs
   * and the AppsFlyer ID.
   */
  open fun submitPreferences() {
    // Does nothing while a save is running or when nothing is selected.
    if (saveInProgress || selectedChainIds.isEmpty()) return
    saveInProgress = true

    animateButtonDisable(nextButton)
    loadingSpinner?.setVisibility(View.VISIBLE)

    preferencesRequest = UpdateUserPreferencesRequest().apply {
      appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(
        SKApp.getInstance().getBaseContext()
      )
    }
    // The selection is copied into a list at the moment of submitting, so later taps do not change
    // this request.
    preferencesRequest?.favoritedChainIds = selectedChainIds.toMutableList()
    SKAPIRetrofit.updateUserPreferences(preferencesRequest, this)

    // The store picker is marked completed as soon as the request is sent, before any response
    // arrives.
    firstUseController?.setFirstUseStorePickerCompleted(true)
  }

  open fun updateNextButtonState() {
    if (selectedChainIds.isEmpty()) {
      animateButtonDisable(nextButton)
    } else {
      animateButtonEnable(nextButton)
    }
  }

  public override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
    loadingSpinner?.setVisibility(View.GONE)
    saveInProgress = false
    // Success needs both the `success` flag and non-null data. Otherwise the selection is kept and
    // the button state is re-derived from it, so the user can submit again.
    if (response != null && response.success && response.data != null) {
      proceedToNextScreen()
    } else {
      dialogManager?.createSorryDialog(getString(R.string.error_vc_widget_server_down_details))
      updateNextButtonState()
    }
  }

  public override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {}

  /**
   * Hides the spinner, re-derives the button state, cancels outstanding calls for the tracked
   * request through `RetrofitUtils` and clears the save flag. Both `proceedToNextScreen` and
   * `onDestroy` rely on it.
   */
  open fun resetSaveState() {
    loadingSpinner?.setVisibility(View.GONE)
    updateNextButtonState()
    if (preferencesRequest != null) {
      RetrofitUtils.cancelCallsFor(preferencesRequest)
      preferencesRequest = null
    }
    saveInProgress = false
  }

  fun proceedToNextScreen() {
    resetSaveState()

    // A pending button URL is handed to the URL router instead of continuing the flow.
    val url = this.buttonUrl
    // `takeIf { it }` turns a false result into null, so only a URL that the router reports as
    // handled stops the flow. If there is no URL, or it is not handled, the flow continues to the
    // congratulation check and `removeScreen`.
    val handledByDeepLink =
      if (url != null) this.getScreenGlobals().urlHandler.createRouter().handleUrl(url).takeIf { it } else null
    if (handledByDeepLink != null) return

    // Both pickers complete — show congratulations before dismissing onboarding.
    if (firstUseController!!.isFirstUseCategoryPickerCompleted() &&
      firstUseController!!.isFirstUseStorePickerCompleted()
    ) {
      val title = this.requireContext().getString(R.string.congratulation_screen_profile_title)
      val subtitle = this.requireContext().getString(R.string.congratulation_screen_profile_subtitle)
      this.showCongratulationScreen(title, subtitle, UserProfileScreen::class.java, true)
    }
    this.removeScreen()
  }

  /** Enables the button and animates its disabled tint away. */
  fun animateButtonEnable(target: View?) {
    // Returns early when the button is already enabled, so repeated selections do not restart the
    // fade. A null target still runs the animator, but its tint does nothing.
    if (target != null && target.isEnabled()) return
    target?.setEnabled(true)

    // Cancelling and dropping the old listeners keeps a half-finished disable animation from
    // tinting over this one.
    buttonAnimator.cancel()
    buttonAnimator.removeAllUpdateListeners()
    buttonAnimator.setFloatValues(1.0f, 0.0f)
    buttonAnimator.addUpdateListener(
      ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> tintButtonOnAnimateReverse(
        target, animation) })
    buttonAnimator.start()
  }

  /** Disables the button and animates its disabled tint in. */
  fun animateButtonDisable(target: View?) {
    if (target != null && !target.isEnabled()) return
    target?.setEnabled(false)

    buttonAnimator.cancel()
    buttonAnimator.removeAllUpdateListeners()
    buttonAnimator.setFloatValues(0.0f, 1.0f)
    buttonAnimator.addUpdateListener(
      ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator -> tintButtonOnAnimate(
        target, animation) })
    buttonAnimator.start()
  }

  public override fun init(screenGlobals: ScreenGlobals, args: Map<String, String>?) {
    dialogManager = screenGlobals.dialogsManager
    userAccountDataSource = screenGlobals.userAccountDataSource
    firstUseController = screenGlobals.preferences

    // Experiment data takes priority. Its popular-store list is used, or the default
    // `FirstUseExperimentData` list when that is null. Next comes the account session's list. If
    // neither exists, `popularStores` stays null.
    if (!NullUtils.isNull(screenGlobals.firstUseControllerV2?.experimentData)) {
      popularStores =
        screenGlobals.firstUseControllerV2?.experimentData?.firstUsePopularStoreDetails
          ?: FirstUseExperimentData().firstUsePopularStoreDetails
    } else if (!NullUtils.isNull(screenGlobals.accountSession?.getPopularStores())) {
      popularStores = screenGlobals.accountSession?.getPopularStores()
    }

    // An explicit `button_url` argument wins. Otherwise the session's URL is taken and cleared
    // there, so it is used at most once.
    this.buttonUrl = if (args != null) args.get("button_url") else null
    if (this.buttonUrl == null) {
      this.buttonUrl = screenGlobals.accountSession?.getButtonUrl()
      screenGlobals.accountSession?.setButtonUrl(null)
    }
  }

  /** Adds flow_id from the screen params to the client log record. */
  public override fun addLogFields(clientLogRecordToUpdate: EventData) {
    super.addLogFields(clientLogRecordToUpdate)
    val launchArgs = this.getParams()
    val flowId =
      if (launchArgs != null) launchArgs.get("flow_id") else null
    // `flow_id` is added only when it is present and non-empty.
    if (!TypeUtils.isNullOrEmpty(flowId)) {
      clientLogRecordToUpdate.setFlowId(flowId)
    }
  }

  public override fun onDestroy() {
    super.onDestroy()
    // Cancels any request still in flight when the screen is destroyed.
    resetSaveState()
  }

  public override fun onScreenDidHide() {
    super.onScreenDidHide()
    // `end()` jumps the tint to its final value, so a hidden screen keeps the color that matches
    // the button's enabled state.
    if (buttonAnimator.isStarted() && buttonAnimator.isRunning()) {
      buttonAnimator.end()
    }
  }

  companion object {
    const val ANIMATION_DURATION_MS = 200L

    /**
     * Number of grid columns used by the layout manager in `createScreen`.
     */
    const val COLUMN_COUNT = 3
  }
}
