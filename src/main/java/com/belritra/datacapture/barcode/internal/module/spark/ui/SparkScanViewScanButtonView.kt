/*
 * Builds the scan button area in one of two layouts: a collapsed primary container with drag
 * handles and a scan icon, and an expanded secondary container with trigger buttons beside a fling
 * layout holding the fling button and the labeled scan button. setupPrimaryContainer and configure
 * each tear down the other layout before building their own, so only one is shown at a time. Taps,
 * clicks and gestures from both layouts go to the single ScanButtonListener. Both containers are
 * moved to the drag listener's current Y so a rebuild keeps the dragged height. Views are linked
 * by the ids 100002 and 100003 for relative layout rules.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import sparkscan.SkOverlay
import com.belritra.datacapture.barcode.BarcodeDimens
import com.belritra.datacapture.barcode.DragTouchListener
import com.belritra.datacapture.barcode.FlingGestureListener
import com.belritra.datacapture.barcode.GestureType
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.TapSwipeTouchListener
import com.belritra.datacapture.barcode.ViewState
import com.belritra.datacapture.barcode.ViewStateHelper
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewCaptureMode
import com.belritra.datacapture.barcode.spark.ui.SparkScanViewHandMode
import com.belritra.datacapture.core.source.TorchState

/**
 * The constructor needs the extra collaborators, so this view can only be created in code, not
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class SparkScanViewScanButtonView(
    context: Context,
    private val scanButtonTouchListener: DragTouchListener,
    private val settings: SkOverlay,
    private val cameraManager: SparkScanFrameSourceController
) : RelativeLayout(context) {

  /**
   * Root of the collapsed layout; set by setupPrimaryContainer and cleared by configure or detach.
   */
  private var primaryContainer: RelativeLayout? = null
  /**
   * Root of the expanded layout; set by configure and cleared by clearFlingLayout.
   */
  private var secondaryContainer: RelativeLayout? = null
  private var flingLayout: RelativeLayout? = null
  /**
   * Assigned in createTriggerButtons and read by updateFlashButtonVisibility and updateTorchState;
   * stays null until configure runs.
   */
  private var flashButton: ImageButton? = null
  private var continuousModeButton: ImageButton? = null
  /**
   * Every forward uses ?., so events are dropped while no listener is set.
   */
  private var scanButtonListener: ScanButtonListener? = null

  /**
   * onScanButtonClick is reached both from a TAP on the collapsed button and from a click on the
   * expanded scan button.
   */
  interface ScanButtonListener {
    fun onScanButtonClick()
    fun onGestureEvent(gesture: GestureType)
    fun onFlingButtonClick()
    fun onGestureDetected(gesture: GestureType)
    fun onFlashButtonClick()
    fun onContinuousModeButtonClick()
    fun onHandModeButtonClick()
  }

  fun attachTo(container: ViewGroup) {
    val lp = createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    // Positions this view below the sibling with id 100001, which only takes effect if the
    // container honors RelativeLayout rules.
    lp.addRule(BELOW, 100001)
    lp.topMargin = BarcodeDimens.textSize
    container.addView(this, lp)
  }

  private fun onScanButtonTapped() {
    scanButtonListener?.onScanButtonClick()
  }

  private fun onFlingButtonTapped() {
    scanButtonListener?.onFlingButtonClick()
  }

  private fun onFlashButtonTapped() {
    scanButtonListener?.onFlashButtonClick()
  }

  private fun onContinuousModeButtonTapped() {
    scanButtonListener?.onContinuousModeButtonClick()
  }

  private fun onHandModeButtonTapped() {
    scanButtonListener?.onHandModeButtonClick()
  }

  /**
   * Re-evaluates the flash button after torch or frame source changes.
   */
  fun updateFlashButtonVisibility() {
    flashButton?.visibility = computeButtonVisibility()
  }

  /**
   * Builds the expanded layout. Trigger buttons are created first so the flash and capture mode
   * fields point at the new views, and so that id 100002 exists for the fling layout's rule.
   */
  fun configure(
      viewState: ViewState,
      handMode: SparkScanViewHandMode,
      captureMode: SparkScanViewCaptureMode,
      torchState: TorchState
  ) {
    // Drops the collapsed container's listener and children before all views are removed.
    clearPrimaryContainer()
    removeAllViews()

    val buttons = createTriggerButtons(torchState, handMode, captureMode)

    secondaryContainer = RelativeLayout(context).apply {
      // Swipes on the expanded container go through a fling detector, and every detected gesture
      // reaches onGestureDetected.
      val flingListener = TapSwipeTouchListener().also {
        it.setGestureDetector(GestureDetector(context, FlingGestureListener(context) { gesture ->
          scanButtonListener?.onGestureDetected(gesture)
        }))
      }

      setOnTouchListener(flingListener)
    }
    addView(secondaryContainer, createLayoutParams(LayoutParams.MATCH_PARENT, BarcodeDimens.drawerWidth))

    flingLayout = createFlingLayout(viewState, handMode)
    val buttonsParams = secondaryContainer?.let {
      createLayoutParams(
          BarcodeDimens.buttonHeight,
          BarcodeDimens.drawerWidth
      )
    }?.apply {
      marginStart = BarcodeDimens.buttonSpacing
      marginEnd = BarcodeDimens.buttonSpacing
    }
    // The trigger buttons sit on the side away from the hand: in RIGHT mode they align to the
    // start and the fling layout fills the space after them; LEFT mirrors this.
    when (handMode) {
      SparkScanViewHandMode.RIGHT -> buttonsParams?.addRule(ALIGN_PARENT_START)
      SparkScanViewHandMode.LEFT -> buttonsParams?.addRule(ALIGN_PARENT_END)
    }
    secondaryContainer?.addView(buttons, buttonsParams)

    val flingParams = secondaryContainer?.let {
      createLayoutParams(
          LayoutParams.MATCH_PARENT,
          BarcodeDimens.drawerWidth
      )
    }?.apply {
      when (handMode) {
        // 100002 is the id given to the trigger view in createTriggerButtons.
        SparkScanViewHandMode.RIGHT ->
          addRule(END_OF, 100002)
        SparkScanViewHandMode.LEFT ->
          addRule(START_OF, 100002)
      }
    }
    secondaryContainer?.addView(flingLayout, flingParams)

    // A zero-duration animation jumps the container straight to the drag listener's Y instead of
    // leaving it at the top.
    secondaryContainer?.animate()
        ?.y(scanButtonTouchListener.currentY)
        ?.setDuration(0)
        ?.start()
  }

  /**
   * Releases the listener and every child container on detach, so the detached view keeps no
   * references to them.
   */
  override fun onDetachedFromWindow() {
    scanButtonListener = null
    clearFlingLayout()
    clearPrimaryContainer()
    removeAllViews()
    super.onDetachedFromWindow()
  }

  private fun createLayoutParams(width: Int, height: Int): RelativeLayout.LayoutParams =
      RelativeLayout.LayoutParams(width, height).apply {
        this.width = width
        this.height = height
      }

  fun setScanButtonListener(listener: ScanButtonListener?) {
    this.scanButtonListener = listener
  }

  /**
   * Only the icon changes: ON shows the flash-on drawable, and every other state shows flash-off.
   */
  fun updateTorchState(newTorchState: TorchState) {
    flashButton?.setImageResource(if (newTorchState == TorchState.ON) {
      R.drawable.ic_flash_on
    } else {
      R.drawable.ic_flash_off
    })
  }

  private fun clearPrimaryContainer() {
    primaryContainer?.setOnClickListener(null)
    primaryContainer?.removeAllViews()
    primaryContainer = null
  }

  /**
   * Removing the secondary container's children also detaches the trigger buttons and the fling
   * layout.
   */
  private fun clearFlingLayout() {
    flingLayout?.setOnClickListener(null)
    flingLayout = null
    secondaryContainer?.removeAllViews()
    secondaryContainer = null
  }

  /**
   * Builds the collapsed layout after tearing down the expanded one; callers switch between the
   * two layouts by calling this or configure.
   */
  fun setupPrimaryContainer(viewState: ViewState, handMode: SparkScanViewHandMode) {
    clearFlingLayout()
    removeAllViews()

    primaryContainer = RelativeLayout(context).apply {
      setBackgroundResource(getHandModeBackground(handMode))
      // The drag listener reports gestures here: TAP counts as a scan button click, and any other
      // gesture goes to onGestureEvent.
      scanButtonTouchListener.setFlingCallback { gesture ->
        when (gesture) {
          GestureType.TAP -> scanButtonListener?.onScanButtonClick()
          else -> scanButtonListener?.onGestureEvent(gesture)
        }
      }
      setOnTouchListener(scanButtonTouchListener)
      // Runs after setBackgroundResource because applyButtonTint only recolors the current
      // background.
      applyButtonTint(this)
    }

    addView(primaryContainer, createLayoutParams(
        BarcodeDimens.buttonWidth,
        BarcodeDimens.drawerWidth
    ).also {
      it.height = BarcodeDimens.drawerWidth
      // The collapsed button hugs the hand's side: LEFT aligns it to the parent's start, RIGHT to
      // the end.
      when (handMode) {
        SparkScanViewHandMode.LEFT -> it.addRule(ALIGN_PARENT_START)
        SparkScanViewHandMode.RIGHT -> it.addRule(ALIGN_PARENT_END)
      }
    })

    val iconView = ImageView(context).apply {
      setImageResource(
          if (ViewStateHelper.isScanning(viewState)) R.drawable.ic_stop_scanning
          else R.drawable.ic_spark_scan_view_button
      )
    }

    // The two handles are added before the icon and pinned to the top and bottom edges, leaving
    // the center for the icon.
    addHandle(top = true)
    addHandle(top = false)

    primaryContainer?.addView(iconView, createLayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    ).also {
      it.addRule(CENTER_IN_PARENT)
    })

    primaryContainer?.animate()
        ?.y(scanButtonTouchListener.currentY)
        ?.setDuration(0)
        ?.start()
  }

  /**
   * The fling button gets id 100003 and is added before the scan button, whose layout rules
   * position it relative to that id.
   */
  private fun createFlingLayout(viewState: ViewState, handMode: SparkScanViewHandMode): RelativeLayout {
    val flingLayout = RelativeLayout(context).apply {
      setBackgroundResource(getHandModeBackground(handMode))
      layoutParams = RelativeLayout.LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT
      )
    }

    val flingButton = ImageView(context).apply {
      setBackgroundResource(android.R.color.transparent)
      setImageResource(R.drawable.ic_spark_scan_fling_button)
      isClickable = true
      isFocusable = true
      val params = createLayoutParams(BarcodeDimens.marginXs, BarcodeDimens.marginLarge)
      // Margins mirror with the hand: the outer edge gets marginSmall and the side facing the scan
      // button gets margin.
      when (handMode) {
        SparkScanViewHandMode.RIGHT -> {
          params.addRule(ALIGN_PARENT_START)
          params.addRule(ALIGN_PARENT_TOP)
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.marginStart = BarcodeDimens.marginSmall
          params.marginEnd = BarcodeDimens.margin
        }
        SparkScanViewHandMode.LEFT -> {
          params.addRule(ALIGN_PARENT_END)
          params.addRule(ALIGN_PARENT_TOP)
          params.addRule(ALIGN_PARENT_BOTTOM)
          params.marginStart = BarcodeDimens.margin
          params.marginEnd = BarcodeDimens.marginSmall
        }
      }
      layoutParams = params
      setId(100003)
      setOnClickListener { onFlingButtonTapped() }
    }

    flingLayout.addView(flingButton)

    val scanButton = createScanButton(viewState, handMode)
    flingLayout.addView(scanButton)
    // Tints the hand-specific background set above, if it is a GradientDrawable.
    applyButtonTint(flingLayout)

    return flingLayout
  }

  @SuppressLint("InflateParams")
  private fun createScanButton(viewState: ViewState, handMode: SparkScanViewHandMode): View {
    val binding = LayoutInflater.from(context).inflate(
        R.layout.spark_scan_view_button_expanded,
        null
    )

    val layoutParams = RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    )

    when (handMode) {
      SparkScanViewHandMode.RIGHT -> layoutParams.addRule(END_OF, 100003)
      SparkScanViewHandMode.LEFT -> layoutParams.addRule(START_OF, 100003)
    }

    binding.layoutParams = layoutParams

    val icon = binding.findViewById<ImageButton?>(R.id.spark_capture_scan_button_icon)
    icon?.setImageResource(
        if (ViewStateHelper.isScanning(viewState)) R.drawable.ic_stop_scanning
        else R.drawable.ic_spark_scan_view_button
    )
    val text = binding.findViewById<TextView?>(R.id.spark_capture_scan_button_text)
    // Label text: a null custom text falls back to the default string, so STOPPING with no
    // stopCapturingText shows spark_scan_stop_scanning; states not listed get an empty label.
    text?.text = when (viewState) {
      ViewState.STARTING ->
        settings.startCapturingText ?: resources.getText(R.string.spark_scan_start_scanning)
      ViewState.STOPPING ->
        settings.stopCapturingText ?: resources.getText(R.string.spark_scan_stop_scanning)
      ViewState.RESTARTING ->
        settings.resumeCapturingText ?: resources.getText(R.string.spark_scan_resume_scanning)
      else -> ""
    }

    binding.setOnClickListener { onScanButtonTapped() }
    // This TapSwipeTouchListener is given no gesture detector, unlike the one on the expanded
    // container.
    binding.setOnTouchListener(TapSwipeTouchListener())

    return binding
  }

  @SuppressLint("InflateParams")
  private fun createTriggerButtons(
      torchState: TorchState,
      handMode: SparkScanViewHandMode,
      captureMode: SparkScanViewCaptureMode
  ): View {
    val binding = LayoutInflater.from(context).inflate(
        R.layout.spark_scan_view_button_triggers_layout,
        null
    )
    // The fling layout in configure is placed beside this id.
    binding.id = 100002

    this.flashButton = binding.findViewById<ImageButton?>(
        R.id.spark_capture_trigger_flash_button
    )?.apply {
      setOnClickListener { onFlashButtonTapped() }
      setImageResource(
          if (torchState == TorchState.ON) R.drawable.ic_flash_on
          else R.drawable.ic_flash_off
      )
      visibility = computeButtonVisibility()
      applyButtonTint(this)
    }

    binding.findViewById<ImageButton?>(
        R.id.spark_capture_trigger_hand_mode_button
    )?.apply {
      setOnClickListener { onHandModeButtonTapped() }
      setImageResource(
          if (handMode == SparkScanViewHandMode.RIGHT) R.drawable.ic_left_hand_mode
          else R.drawable.ic_right_hand_mode
      )
      // Hand mode and capture mode buttons depend only on the overlay settings; the flash button
      // also depends on the camera.
      visibility = if (settings.showHandModeButton) View.VISIBLE else View.GONE
      applyButtonTint(this)
    }

    this.continuousModeButton = binding.findViewById<ImageButton?>(
        R.id.spark_capture_trigger_continuous_mode_button
    )?.apply {
      setOnClickListener { onContinuousModeButtonTapped() }
      setImageResource(getCaptureModeIcon(captureMode))
      visibility = if (settings.showContinuousModeButton) {
        View.VISIBLE
      } else {
        View.GONE
      }
      applyButtonTint(this)
    }

    return binding
  }

  /**
   * Example: with showFlashButton true, a frame source present and the torch off, the result is
   * GONE; with no frame source it is VISIBLE.
   */
  private fun computeButtonVisibility(): Int {
    val isVisible = settings.showFlashButton && (cameraManager.isTorchOn() || cameraManager.getFrameSource() == null)
    return if (isVisible) View.VISIBLE else View.GONE
  }

  private fun getCaptureModeIcon(mode: SparkScanViewCaptureMode) =
      when (mode) {
        SparkScanViewCaptureMode.SINGLE -> R.drawable.ic_single_capture_mode
        SparkScanViewCaptureMode.CONTINUOUS -> R.drawable.ic_continuous_capture_mode
      }

  private fun getHandModeBackground(handMode: SparkScanViewHandMode) =
      when (handMode) {
        SparkScanViewHandMode.RIGHT -> R.drawable.spark_scan_view_button_background_right
        SparkScanViewHandMode.LEFT -> R.drawable.spark_scan_view_button_background_left
      }

  fun updateCaptureModeIcon(captureMode: SparkScanViewCaptureMode) {
    continuousModeButton?.setImageResource(getCaptureModeIcon(captureMode))
  }

  /**
   * Each handle is centered horizontally; the top one is offset down by paddingSmall and the
   * bottom one is offset up by the same amount.
   */
  private fun addHandle(top: Boolean) {
    val handle = ImageView(context).apply {
      setImageResource(R.drawable.ic_handle)
    }

    primaryContainer?.addView(handle, createLayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    ).apply {
      bottomMargin = if (top) 0 else BarcodeDimens.paddingSmall
      topMargin = if (top) BarcodeDimens.paddingSmall else 0
      addRule(CENTER_HORIZONTAL)
      if (top) addRule(ALIGN_PARENT_TOP) else addRule(ALIGN_PARENT_BOTTOM)
    })
  }

  /**
   * Without a configured color, views keep their resource colors, and backgrounds other than
   * GradientDrawable are never recolored.
   */
  private fun applyButtonTint(view: View) {
    val tint = settings.buttonBackgroundColor ?: return

    (view.background as? GradientDrawable)?.color = ColorStateList.valueOf(tint)
  }
}
