/*
 * Shows a full-screen overlay that celebrates points just awarded: a ball pulses, confetti bursts,
 * a running total counts up, a circular progress bar fills toward a goal, and then the overlay
 * fades out or waits for the user. The `initialize` method stores the shared services, and
 * `createView` then reads the spec to compute the earned, bonus and balance figures and pick the
 * layout variant. `onOverlayShown` starts the pulse and posts delayed steps on one main-thread
 * handler: confetti, then the content animations, then the closing step. Hiding the overlay or
 * clearing references cancels that handler and every animator, so no delayed step runs against a
 * gone overlay.
 */
package app.bravanix

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.daasuu.ei.Ease
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2
import com.melmetro.app.ftue.FtueDialogController
import com.melmetro.app.store.CountdownBonusStore
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.SKColor
import com.melmetro.app.view.KickBubbleClipConstraintLayout
import com.melmetro.app.view.RoundedEdgeCircularProgressBar
import app.overlay6.AbstractOverlay
import com.melmetro.app.points.ProfilePoints
import com.melmetro.app.rewards.RewardsDataController
import analytics.EventData
import com.melmetro.app.graphics.BitmapHelpers
import sound.SoundPlayer
import app.overlay9.ServiceLocator
import com.bumptech.glide.request.target.Target as GlideTarget
import ui.ConfettiEffect
import com.daasuu.ei.EasingInterpolator as EaseInterpolator
import java.util.HashMap
import kotlin.math.ceil
import kotlin.math.roundToInt

class BravaNixOverlayType : AbstractOverlay(), View.OnClickListener {
  /**
   * Height of the chosen kicks-amount layout, measured after layout; the kicks slide animation
   * moves that layout down by this many pixels.
   */
  private var slideDistance = 0
  private var coinsBalance = 0
  private var pointsEarned = 0

      private var bonusPoints: Int = 0
          private var scanMultiplier: Double = 0.0
  /**
   * Set when the overlay is shown and reset when the content animations start; `onClick` uses it
   * to log how long the user waited before tapping.
   */
  private var startTimeMillis: Long? = null
  private var pulseAnimator: Animator? = null
  private var fadeOutAnimator: Animator? = null
  private var contentAnimatorSet: AnimatorSet? = null
  private var ftueOverlay: FtueDialogController? = null
  private var notificationCenter: NotificationCenter? = null
  private var session: ProfileInfoManager? = null
  private var coinsBalanceSource: ProfilePoints? = null
  private var rewardMallStore: RewardsDataController? = null
  private var soundPlayer: SoundPlayer? = null

  private var rootView: ViewGroup? = null
  private var particleContainer: ViewGroup? = null
  private var ballView: View? = null
  private var clipContainer: KickBubbleClipConstraintLayout? = null
  private var kicksAmountLayout: View? = null
  private var rewardLayout: View? = null
  private var progressBar: RoundedEdgeCircularProgressBar? = null
  private var totalKickAmountText: TextView? = null
  private var rewardCardImage: ImageView? = null
  private var isWalkin: Boolean = false
  private val mainHandler = Handler(Looper.getMainLooper())
  private val particleEmitter = ConfettiEffect()

  override fun getLayoutResId(): Int = R.layout.ball_slot_overlay

  /**
   * Reads the spec once to fill the numeric fields and configure views, so the animators built
   * later in `onOverlayShown` use these values. `coinsBalanceSource` is assigned only in
   * `initialize`, so the balance falls back to it only if `initialize` has already run.
   */
  override fun createView(context: Context): View? {
    val view = super.createView(context)
    this.rootView = view as ViewGroup
    this.particleContainer = view.findViewById(R.id.particle_container)
    this.ballView = rootView?.findViewById(R.id.ball_view)
    this.clipContainer = rootView?.findViewById(R.id.clip_container)
    this.rewardLayout = rootView?.findViewById(R.id.reward_layout)
    this.progressBar =
      rootView?.findViewById<RoundedEdgeCircularProgressBar>(com.melmetro.app.R.id.progress_bar) as RoundedEdgeCircularProgressBar
    this.totalKickAmountText = rootView?.findViewById<TextView>(R.id.total_kick_amount) as TextView
    this.rewardCardImage = rootView?.findViewById<ImageView>(R.id.reward_card) as ImageView

    coinsBalance =
      spec?.pointsResponse?.coinsBalance
        ?: coinsBalanceSource?.coinsBalance
        ?: 0

    // Earned points are the sum of award amounts, with a null amount counted as 0, when the spec
    // has any awards; otherwise they are the points response's delta. For example, awards of 50
    // and null give 50.
    pointsEarned =
      if (spec?.awards != null && spec?.awards?.isNotEmpty() == true) {
        spec?.awards?.sumOf { it.amount ?: 0 } ?: 0
      } else {
        spec?.pointsResponse?.coinsDelta ?: 0
      }

    // Bonus points and the scan multiplier each stay 0 unless their feature flag is on.
    bonusPoints =
      if (FeatureFlagHelper.isWalkinBonusCountdownEnabled()) {
        spec?.awards?.sumOf { it.bonusAmount ?: 0 } ?: 0
      } else {
        0
      }

    scanMultiplier = 0.0
    if (FeatureFlagHelper.isScanBonusCountdownEnabled()) {
      val multiplier = spec?.countdownBonusScanMultiplier ?: 0.0
      scanMultiplier =
        if (multiplier > 0) {
          multiplier
        } else {
          spec?.awards?.maxByOrNull { it.scanBonusMultiplier ?: 0.0 }?.scanBonusMultiplier ?: 0.0
        }
    }

    spec?.backgroundColor?.let { rootView?.setBackgroundColor(SKColor.toColorInt(it)) }

    // Any bonus or multiplier turns the progress ball purple. `mutate()` gives this bar its own
    // drawable state, so the color change stays out of other users of the same drawable resource.
    if (bonusPoints > 0 || scanMultiplier > 0) {
      val layerDrawable = context.getDrawable(R.drawable.ball_slot_progress_bar)?.mutate() as LayerDrawable
      val innerBall = layerDrawable.findDrawableByLayerId(R.id.inner_ball) as GradientDrawable
      innerBall.setColor(context.getColor(R.color.purple))
      progressBar?.progressDrawable = layerDrawable
    }

    val chainLogoUrl =
      spec
        ?.ballViews
        ?.views
        ?.firstOrNull { it.imageUrl?.isNotEmpty() == true }
        ?.imageUrl
    // With no store logo on the spec, the first ball view with a non-empty image URL supplies one.
    // The spec is written back so later checks see the same value.
    if (spec?.awardStoreLogo.isNullOrBlank()) {
      spec?.awardStoreLogo = chainLogoUrl
    }

    // Only one of the two kicks-amount layouts stays in use, and the other is set to GONE. A blank
    // logo selects the variant without a logo.
    if (spec?.awardStoreLogo.isNullOrBlank()) {
      kicksAmountLayout = rootView?.findViewById(R.id.kicks_amount_layout_without_logo)
      rootView?.findViewById<View>(R.id.kicks_amount_layout_with_logo)?.visibility = View.GONE
    } else {
      kicksAmountLayout = rootView?.findViewById(R.id.kicks_amount_layout_with_logo)
      rootView?.findViewById<View>(R.id.kicks_amount_layout_without_logo)?.visibility = View.GONE
      spec?.awardStoreLogo?.let { loadChainLogo(it) }
    }

    // The height is read in a posted runnable because the view has not been laid out yet, so
    // reading it right away would give 0.
    kicksAmountLayout?.post { slideDistance = kicksAmountLayout?.height ?: 0 }

    // M-commerce and registration overlays ignore taps. The registration overlay also inflates an
    // FTUE view whose callback starts the fade-out, so the overlay closes only after that dialog
    // is handled.
    if (isMcommerceBubble()) {
      spec?.tapToDismiss = false
    }

    if (isRegistrationReward()) {
      val viewStub =
        rootView?.findViewById<ViewStub>(R.id.kicks_for_registration_container)
      val ftueView = viewStub?.inflate()
      if (ftueView != null) {
        spec?.tapToDismiss = false
        ftueOverlay =
          FtueDialogController(ftueView) {
            fadeOutAnimator = createFadeOutAnimator()
            fadeOutAnimator?.start()
          }
      }
    }

    kicksAmountLayout?.visibility = View.VISIBLE
    val kicksAmount = kicksAmountLayout?.findViewById<TextView>(R.id.kicks_amount)
    // A bonus takes precedence over a multiplier in the displayed text. With 100 earned and 20
    // bonus the text reads "100+20"; with no bonus and a multiplier, the formatted multiplier is
    // appended to "100".
    kicksAmount?.text =
      when {
        bonusPoints > 0 -> "$pointsEarned" + "+" + bonusPoints
        scanMultiplier > 0 ->
          "$pointsEarned" + CountdownBonusStore.instance.formatMultiplierDouble(scanMultiplier)
        else -> "$pointsEarned"
      }

    kicksAmountLayout?.findViewById<TextView>(R.id.kicks_amount)?.visibility = View.VISIBLE
    // The plural label uses earned plus bonus, so 100 + 20 selects the form for 120.
    kicksAmountLayout?.findViewById<TextView>(R.id.kicks_label)?.text =
      context.resources?.getQuantityText(
        R.plurals.common_all_lowercase_kick_amount_label,
        pointsEarned + bonusPoints,
      )
    kicksAmountLayout?.findViewById<TextView>(R.id.kicks_label)?.visibility = View.VISIBLE
    return rootView as View
  }

  override fun onOverlayHidden(context: Context?, spec: OverlaySpec?) {
    super.onOverlayHidden(context, spec)
    // No handler callback or animator of this run outlives the hidden overlay.
    cancelAnimations()
  }

  /**
   * Sets up the overlay's behavior for this showing: the walk-in notification, tap handling, the
   * reward image and the timed animation sequence.
   */
  override fun onOverlayShown(context: Context?, spec: OverlaySpec?) {
    super.onOverlayShown(context, spec)
    // The walk-in flag comes from the spec's client data and counts as false when it is absent.
    isWalkin = spec?.clientData()?.get("PARAM_IS_WALKIN") as Boolean? ?: false
    if (isWalkin) {
      val params = HashMap<String, Any?>()
      params[POINTS_EARNED_KEY_NAME] = pointsEarned
      notificationCenter?.postNotificationWithParams(CHECKMARK_ANIMATION_FINISHED_EVENT, params)
    }

    // Taps are handled only when the spec allows tap-to-dismiss; otherwise any earlier listener is
    // removed.
    if (spec?.tapToDismiss == true) {
      rootView?.setOnClickListener(this)
    } else {
      rootView?.setOnClickListener(null)
    }

    loadRewardCardImage()

    pulseAnimator = createPulseAnimator()
    pulseAnimator?.start()

    val ball = ballView
    val particles = particleContainer
    if (ball != null && particles != null) {
      // Confetti is released from the horizontal center of the particle container, at the vertical
      // center of the ball, after the scale-down delay.
      mainHandler.postDelayed(
        { particleEmitter.start(particles, particles.width / 2, ball.y.toInt() + ball.height / 2) },
        PopupOverlayUrlCollector.SCALE_DOWN_DURATION,
      )
    }

    // The slide-in, count-up and progress animations run together after a 200 ms start delay. They
    // are nested inside the set that starts with the kicks slide.
    val animatorSet =
      AnimatorSet().apply {
        this.playTogether(
          createSlideInAnimator(),
          createCountUpAnimator(),
          createProgressAnimator(),
        )
        startDelay = 200
      }
    // The content starts after the pulse durations plus `CONTENT_DELAY`. The set is kept in
    // `contentAnimatorSet` so that a tap or cancellation can end it.
    mainHandler.postDelayed({
      contentAnimatorSet = AnimatorSet().apply {
        this.playTogether(
          createKicksSlideAnimator(),
          animatorSet,
        )
        start()
      }
    },
    PopupOverlayUrlCollector.SCALE_UP_DURATION + PopupOverlayUrlCollector.SCALE_DOWN_DURATION + CONTENT_DELAY)

    // The closing step runs `ONE_SECOND` plus `HOLD_DURATION` after the content starts. It fires a
    // scan event for delta type 14, then either notifies and stops for m-commerce, leaves a
    // registration reward to its FTUE callback, or starts the fade-out.
    mainHandler.postDelayed({
      // Nothing to do once the spec has been cleared.
      if (this.spec == null) {
        return@postDelayed
      }
      if (spec?.pointsResponse?.coinsDeltaType == 14) {
        notificationCenter?.postNotification("EventReceiptScanAwarded")
      }
      if (isMcommerceBubble()) {
        notificationCenter?.postNotification("eventMCommerceBubbleFinished")
        return@postDelayed
      }
      if (isRegistrationReward()) {
        return@postDelayed
      }
      fadeOutAnimator = createFadeOutAnimator()
      fadeOutAnimator?.start()
    },
    PopupOverlayUrlCollector.SCALE_UP_DURATION +
      PopupOverlayUrlCollector.SCALE_DOWN_DURATION +
      CONTENT_DELAY +
      ONE_SECOND +
      HOLD_DURATION)

    startTimeMillis = System.currentTimeMillis()
  }

  /**
   * Stops animations, confetti and pending callbacks before the base class releases its
   * references.
   */
  override fun clearReferences() {
    cancelAnimations()
    particleEmitter.reset()
    mainHandler.removeCallbacksAndMessages(null)
    super.clearReferences()
  }

  /**
   * A tap ends whatever stage is running and logs the event with a position: 0 if the pulse is
   * still running, 1 if the content animations are. A tap after both have finished dismisses the
   * overlay without logging. Ending the pulse fires its end callback, so its sound and FTUE dialog
   * still happen.
   */
  override fun onClick(v: View?) {
    val duration: Int?
    if (pulseAnimator?.isStarted == true) {
      pulseAnimator?.end()
      duration = 0
    } else if (contentAnimatorSet?.isStarted == true) {
      contentAnimatorSet?.end()
      duration = 1
    } else {
      duration = null
      dismiss()
    }
    duration?.let {
      val event = EventData(ServiceLocator.getInstance().getCodeForName(spec?.overlayType), 48)
      // Duration and position are filled in only when a start time is known.
      startTimeMillis?.let { startTime ->
        event.durationMs = (System.currentTimeMillis() - startTime).toInt()
        event.position = duration
      }
      requireEventLogger().logEvent(event)
    }
  }

  override fun buildView(): View? = rootView

  /**
   * Stores the shared services that the later steps read. Several of them are nullable fields, so
   * calls through them are skipped if they are missing.
   */
  override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
    super.initialize(screenGlobals, spec)
    notificationCenter = screenGlobals.notificationCenter
    session = screenGlobals.homeController
    coinsBalanceSource = screenGlobals.profilePoints
    rewardMallStore = screenGlobals.rewardsDataController
    soundPlayer = screenGlobals.soundPlayer
  }

  /**
   * Scales the ball from 0 up to 1.06 and then down to 1. Android calls `onAnimationEnd` even
   * after a cancel, so the `canceled` flag keeps the sound and the FTUE dialog from firing when
   * the pulse is cancelled.
   */
  private fun createPulseAnimator(): Animator {
    val maxScale = 1.06f
    val animatorSet = AnimatorSet()
    val inflateAnimation = ValueAnimator()
    inflateAnimation.setObjectValues(0f, maxScale)
    inflateAnimation.duration = PopupOverlayUrlCollector.SCALE_UP_DURATION
    inflateAnimation.interpolator = AccelerateInterpolator()
    inflateAnimation.addUpdateListener { ballView?.scaleX = it.animatedValue as Float
      ballView?.scaleY = it.animatedValue as Float }
    val deflateAnimation = ValueAnimator()
    deflateAnimation.setObjectValues(maxScale, 1f)
    deflateAnimation.duration = PopupOverlayUrlCollector.SCALE_DOWN_DURATION
    deflateAnimation.interpolator = AccelerateInterpolator()
    deflateAnimation.addUpdateListener { ballView?.scaleX = it.animatedValue as Float
      ballView?.scaleY = it.animatedValue as Float }
    animatorSet.playSequentially(inflateAnimation, deflateAnimation)
    animatorSet.addListener(object : Animator.AnimatorListener {
      private var canceled = false
      override fun onAnimationStart(animator: Animator) {
        canceled = false
      }
      override fun onAnimationEnd(animator: Animator) {
        if (canceled) {
          return
        }
        contextRef?.get()?.let { soundPlayer?.playSoundResource(it, R.raw.kickbucks) }
        if (isRegistrationReward()) {
          ftueOverlay?.show()
        }
      }
      override fun onAnimationCancel(animator: Animator) {
        canceled = true
      }
      override fun onAnimationRepeat(animator: Animator) {}
    })
    return animatorSet
  }

  /**
   * The count starts at the balance minus the newly awarded points. For example, with a balance of
   * 1500, 100 earned and 20 bonus, it runs from 1380 up to 1500. Each update frame triggers a 20
   * ms vibration.
   */
  private fun createCountUpAnimator(): Animator {
    // Balances of one million or more use a fixed 32 text size.
    if (coinsBalance >= ONE_MILLION) {
      totalKickAmountText?.textSize = totalTextSize
    }
    val originCount = coinsBalance - pointsEarned - bonusPoints
    val countUpAnimation = ValueAnimator()
    countUpAnimation.setObjectValues(pointsEarned + bonusPoints)
    countUpAnimation.addUpdateListener {
      totalKickAmountText?.text =
        NumberFormatter.formatWithMillions(
          originCount + it.animatedValue as Int,
          false,
        )
      (totalKickAmountText?.context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.let { vibrator ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          try {
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
          } catch (e: Exception) {
          }
        } else {
          vibrator.vibrate(20)
        }
      }
    }
    // The evaluator ignores the start value and returns the rounded fraction times the single end
    // value, so the animated value goes from 0 to the awarded total.
    countUpAnimation.setEvaluator { fraction, _, endValue -> (fraction * endValue as Int).roundToInt() }
    countUpAnimation.interpolator = EaseInterpolator(Ease.QUAD_IN_OUT)
    countUpAnimation.setDuration(ONE_SECOND)
    return countUpAnimation
  }

  /**
   * Progress is the balance as a percentage of the goal, adjusted and multiplied by 10. Any
   * nonzero value shows at least 1.5%, values up to 95 are rounded up, and values just under 100
   * are held at 97. For example, 450 of 1000 is 45% and gives 450; 0.8% gives 15; 96% gives 970.
   */
  private fun createProgressAnimator(): Animator {
    val percentage = coinsBalance.toDouble() / this.getMaxCoinValue() * 100
    val progress =
      when {
        percentage == 0.0 -> 0.0f
        percentage <= 1.5 -> 1.5f
        percentage <= 95 -> ceil(percentage).toFloat()
        percentage < 100 -> 97.0f
        else -> 100f
      } * 10
    val progressAnimation = ValueAnimator.ofInt(0, progress.toInt())
    progressAnimation.addUpdateListener { progressBar?.progress = it.animatedValue as Int }
    progressAnimation.addListener(
      object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
          progressBar?.setRounded(true)
        }

        override fun onAnimationEnd(animator: Animator) {}

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
      },
    )
    progressAnimation.interpolator = EaseInterpolator(Ease.CUBIC_IN_OUT)
    progressAnimation.setDuration(ONE_SECOND)
    return progressAnimation
  }

  /**
   * Shrinks the ball from full size to 0 while the whoosh sound plays. When the animation finishes
   * on its own, the overlay is dismissed only if the context still exists. A cancel does not
   * dismiss it.
   */
  private fun createFadeOutAnimator(): Animator {
    val animator = ValueAnimator()
    animator.setObjectValues(1.0f, 0f)
    animator.duration = FADE_DURATION
    animator.interpolator = AccelerateInterpolator()
    animator.addUpdateListener {
      ballView?.scaleX = it.animatedValue as Float
      ballView?.scaleY = it.animatedValue as Float
    }
    animator.addListener(
      object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
          contextRef?.get()?.let { soundPlayer?.playSoundResource(it, R.raw.whoosh_2) }
        }
        override fun onAnimationEnd(animator: Animator) {
          if (contextRef?.get() != null) {
            dismiss()
          }
        }
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
      },
    )
    return animator
  }

  /**
   * The 0 to 1 values are placeholders. At start they are replaced with a range from minus (y plus
   * height) to 0, so the reward layout enters from fully above the container's top, after it has
   * been laid out.
   */
  private fun createSlideInAnimator(): Animator {
    val slideInAnimation = ValueAnimator()
    slideInAnimation.setObjectValues(0.0f, 1.0f)
    slideInAnimation.interpolator = EaseInterpolator(Ease.QUAD_IN_OUT)
    slideInAnimation.duration = SLIDE_DURATION
    slideInAnimation.addUpdateListener { rewardLayout?.translationY = it.animatedValue as Float }
    slideInAnimation.addListener(
      object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
          val slideStart =
            if (rewardLayout != null) -1 * (rewardLayout!!.y + rewardLayout!!.height) else 0f
          slideInAnimation.setObjectValues(slideStart, 0f)
          rewardLayout?.translationY = slideStart
          rewardLayout?.visibility = View.VISIBLE
        }
      },
    )
    return slideInAnimation
  }

  /**
   * Moves the kicks amount down by its measured height. `slideDistance` is read when this animator
   * is built, which happens after the `createView` post has had time to run.
   */
  private fun createKicksSlideAnimator(): Animator {
    val slideUpAnimation = ValueAnimator()
    slideUpAnimation.setIntValues(0, slideDistance)
    slideUpAnimation.interpolator = EaseInterpolator(Ease.QUAD_IN_OUT)
    slideUpAnimation.setDuration(SLIDE_DURATION)
    slideUpAnimation.addUpdateListener { kicksAmountLayout?.translationY = (it.animatedValue as Int).toFloat() }
    slideUpAnimation.addListener(
      object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
          startTimeMillis = System.currentTimeMillis()
        }
      },
    )
    return slideUpAnimation
  }

  private fun getRewardMallElement(): RewardMallElementV2? =
    rewardMallStore?.getReward(session?.getSelectedRewardId())

  /**
   * The goal comes from the session's goal points when they are present. Otherwise it is the
   * selected reward's cost in kicks, or 1 when there is no rewards store. The fallback of 1 avoids
   * dividing by zero in the progress calculation.
   */
  private fun getMaxCoinValue(): Long {
    return if (session?.getGoalPoints() != null) session?.getGoalPoints() ?: 1
    else rewardMallStore?.let { RewardsDataController.getRewardCostInKicks(getRewardMallElement()).toLong() } ?: 1
  }

  private fun isRegistrationReward(): Boolean =
    spec?.pointsResponse?.coinsDeltaType == 11

  private fun isMcommerceBubble(): Boolean {
    val coinsDeltaType = spec?.pointsResponse?.coinsDeltaType
    return coinsDeltaType == 18 ||
      coinsDeltaType == 19
  }

  /**
   * The image is cleared before the load, so a stale logo is never shown. If Glide rejects the
   * view with an `IllegalArgumentException`, the view is simply left empty.
   */
  private fun loadChainLogo(url: String) {
    rootView?.findViewById<ImageView>(R.id.chain_logo)?.let { imageView ->
      imageView.setImageDrawable(null)
      try {
        GlideApp.withView(imageView).asBitmap().load(url).listener(ImageViewTarget(imageView)).submit()
      } catch (ignored: IllegalArgumentException) {}
    }
  }

  /**
   * With a thumbnail URL, the placeholder stays until the bitmap arrives; without one, a
   * no-gift-card image is shown. Both listener methods return true, so Glide does not pass the
   * result to its target. A failed load therefore keeps the placeholder, and a successful one is
   * cropped and set through the main handler, which runs on the UI thread.
   */
  private fun loadRewardCardImage() {
    val thumbnailUrl = getRewardMallElement()?.thumbnailDetails?.thumbnailImageUrl
    if (thumbnailUrl != null) {
      rewardCardImage?.setImageResource(R.drawable.selected_reward_tile_gift_card_placeholder)
      val listener =
        object : RequestListener<Bitmap> {
          override fun onLoadFailed(e: GlideException?, model: Any?, target: GlideTarget<Bitmap>, isFirstResource: Boolean): Boolean = true

          override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: GlideTarget<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean,
          ): Boolean {
            mainHandler.post { rewardCardImage?.setImageBitmap(BitmapHelpers.cropBitmap(resource)) }
            return true
          }
        }
      try {
        GlideApp.withView(rewardCardImage!!)
          .asBitmap()
          .load(thumbnailUrl)
          .listener(listener)
          .submit()
      } catch (ignored: IllegalArgumentException) {}
      return
    }
    rewardCardImage?.setImageResource(R.drawable.selected_reward_tile_no_gift_card)
  }

  /**
   * Shared by hide and clear-references. It clears every runnable posted to `mainHandler` and
   * cancels the three stored animators; a cancel leaves the fade-out's dismiss unrun.
   */
  private fun cancelAnimations() {
    mainHandler.removeCallbacksAndMessages(null)
    particleEmitter.reset()
    pulseAnimator?.cancel()
    fadeOutAnimator?.cancel()
    contentAnimatorSet?.cancel()
  }

  companion object {
    /**
     * Durations in milliseconds, used in the `postDelayed` delays and animator durations above.
     */
    const val ONE_SECOND = 1000L
    const val SLIDE_DURATION = 800L
    const val CONTENT_DELAY = 1200L
    const val HOLD_DURATION = 2000L
    const val FADE_DURATION = 350L
    private const val ONE_MILLION = 1000000

    private const val totalTextSize = 32f

    const val CHECKMARK_ANIMATION_FINISHED_EVENT = "CHECKMARK_ANIMATION_FINISHED"
    const val POINTS_EARNED_KEY_NAME = "POINTS_EARNED_KEY"
  }
}
