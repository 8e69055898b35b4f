/*
 * Creates, positions and tracks the count overlay controls: a badged left button, a fixed center
 * capture button, a right action button, a clear-highlights label and an optional floating capture
 * button. Setters mostly record flags and texts, and updateViews then adds or destroys each view
 * through the outer or inner ScreenGlobals container. The outer container holds the fixed controls
 * and the inner one holds the floating button. Text, badge and state changes are posted to those
 * containers as actions. updatePreview recomputes the vertical offset that drives every bottom
 * margin, removes the current views and runs updateViews again.
 */
package com.belritra.datacapture.barcode

import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession
import dimension.DimensionUtils

internal class OverlayViewManager {
    /**
     * Receives tap events from every button and from notifyRightClicked; while it is null, taps
     * are ignored.
     */
    private var actionListener: ActionListener? = null
    /**
     * Visibility flag for the clear-highlights label, read by isLabelVisible and updateViews.
     */
    private var buttonVisible: Boolean = false
    private var floatingEnabled: Boolean = false
    private var previewSize: Size? = null
    /**
     * Kept so that a right button created later starts with the last hint text.
     */
    private var hintText: String? = null
    /**
     * Kept so that a label created later by createLabel starts with the last count text.
     */
    private var countText: String? = null


    /**
     * Current view instances; each is null until created and becomes null again after removeViews
     * or the matching clear method.
     */
    private var rightButton: RightActionButton? = null
    private var leftButton: BadgedButtonView? = null
    private var centerButton: FloatingButton? = null
    private var clearLabel: ClearHighlightsButton? = null
    private var floatingButton: FloatingButton? = null


    /**
     * The outer container hosts the left, center and right buttons and the label; the inner one
     * hosts only the floating button.
     */
    private val outerContainer = ScreenGlobals()
    private val innerContainer = ScreenGlobals()
    private var leftButtonEnabled = true

    private var centerButtonVisible = true

    /**
     * Last computed spot for the floating button; it stays null until updateViews runs with
     * floating enabled and an inner group attached.
     */
    private var floatingPosition: FloatingPosition? = null
    private var rightButtonEnabled = true

    /**
     * Vertical space in pixels from which every bottom margin is derived; it starts at the
     * full-screen value of 196dp.
     */
    private var previewOffsetY = DimensionUtils.dpToPx(196)

    interface ActionListener {
        fun onLeftButtonTapped()
        fun onRightButtonTapped()
        fun onCenterButtonTapped()
        fun onLabelTapped()
    }

    fun setListener(listener: ActionListener?) {
        actionListener = listener
    }

    /**
     * Applies only to a button that already exists, and the value is not stored, so a button
     * created later does not get it.
     */
    fun setRightButtonContentDescription(contentDescription: String) {
        rightButton?.contentDescription = contentDescription
    }

    /**
     * Like the other enabled and visible setters, this only records the flag; views change on the
     * next updateViews.
     */
    fun setLeftButtonEnabled(enabled: Boolean) {
        leftButtonEnabled = enabled
    }

    fun getFloatingButton(): FloatingButton? = floatingButton

    fun setHintText(text: String) {
        // Updates a right button already on screen; the stored hintText covers a button created
        // afterwards.
        outerContainer.postToGroup(SetTextBridgeAction(this, text) {})
        hintText = text
    }

    fun setCenterButtonVisible(visible: Boolean) {
        centerButtonVisible = visible
    }

    fun getLeftButton(): BadgedButtonView? = leftButton

    fun setFloatingContentDescription(contentDescription: String) {
        floatingButton?.contentDescription = contentDescription
    }

    fun setFloatingEnabled(enabled: Boolean) {
        floatingEnabled = enabled
    }

    fun setLeftContentDescription(contentDescription: String) {
        leftButton?.contentDescription = contentDescription
    }

    fun isLabelVisible(): Boolean = buttonVisible

    fun setCenterContentDescription(contentDescription: String) {
        centerButton?.contentDescription = contentDescription
    }

    fun isRightButtonEnabled(): Boolean = rightButtonEnabled

    fun isLeftButtonEnabled(): Boolean = leftButtonEnabled

    fun isCenterButtonVisible(): Boolean = centerButtonVisible

    fun isFloatingEnabled(): Boolean = floatingEnabled

    fun getCenterButton(): FloatingButton? = centerButton

    /**
     * Drops the reference only; the view is not removed from its parent.
     */
    fun clearLabel() {
        clearLabel = null
    }

    fun clearRightButton() {
        rightButton = null
    }

    fun clearLeftButton() {
        leftButton = null
    }

    fun setLabelContentDescription(contentDescription: String) { clearLabel?.contentDescription = contentDescription }

    fun setLabelVisible(visible: Boolean) {
        buttonVisible = visible
    }

    fun getLabel(): ClearHighlightsButton? = clearLabel

    fun setLabelText(text: String) {
        // Posted for a label already shown; countText covers a label built later.
        outerContainer.postToGroup(SetLabelTextAction(this, text) {})
        countText = text
    }

    fun setRightButtonEnabled(enabled: Boolean) {
        rightButtonEnabled = enabled
    }

    fun applyOuterState(enabled: Boolean) {
        outerContainer.postToGroup(OuterStateAction(this, enabled) {})
    }

    fun applyOuterToggle(enabled: Boolean) {
        outerContainer.postToGroup(OuterToggleAction(this, enabled) {})
    }

    fun updateCaptureButtonState(enabled: Boolean) {
        // The floating button lives in the inner container, the fixed one in the outer container.
        if (floatingEnabled) {
            innerContainer.postToGroup(FloatingCaptureStateAction(this, enabled) {})
        } else {
            outerContainer.postToGroup(CenterCaptureStateAction(this, enabled) {})
        }
    }

    fun updateBadgeCount(session: InternalBarcodeCountSession) {
        // The badge shows recognized plus additional barcodes, so 3 recognized and 2 additional
        // give 5; nothing is posted while no left button exists.
        val recognizedCount = session.recognizedBarcodes.size
        val totalCount = session.additionalBarcodes.size + recognizedCount
        if (leftButton != null) {
            outerContainer.postToGroup(UpdateBadgeCountAction(this, totalCount, EmptyUnitCallback))
        }
    }

    fun updatePreview(screenSize: Size, previewSize: Size, container: ViewGroup) {
        this.previewSize = previewSize
        // When the preview fills the screen the offset is a fixed 196dp in pixels;
        // otherwise it is half the height not covered by the preview, e.g. screen 2000 and preview
        // 1600 give 200.
        previewOffsetY = if (screenSize == previewSize) DimensionUtils.dpToPx(196) else (screenSize.height - previewSize.height) / 2

        // Margins are fixed when a view is built, so the views are removed and rebuilt to pick up
        // the new offset.
        removeViews(container)
        updateViews()
    }

    fun getRightButton(): RightActionButton? = rightButton

    /**
     * Starts at the stored floatingPosition, which may still be null if no position has been
     * computed yet.
     */
    private fun createFloatingButton(context: Context): FloatingButton {
        val button = FloatingButton(
            context,
            size = 56,
            touchArea = 112,
            mode = FloatingButton.Companion.Mode.FLOATING,
            floatingPosition = floatingPosition
        )
        val layoutParams = RelativeLayout.LayoutParams(
            DimensionUtils.dpToPx(112),
            DimensionUtils.dpToPx(112)
        )
        // Pins the 112dp touch box to the top end corner; updateViews later moves it with setX and
        // setY once a position is known.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

        button.layoutParams = layoutParams
        button.setOnClickListener { view -> actionListener?.onCenterButtonTapped() }
        floatingButton = button

        return button
    }


    private fun createLeftButton(context: Context): BadgedButtonView {
        val leftButton = BadgedButtonView(context)
        val layoutParams = RelativeLayout.LayoutParams(
            DimensionUtils.dpToPx(82),
            DimensionUtils.dpToPx(62)
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        layoutParams.marginStart = DimensionUtils.dpToPx(25)
        layoutParams.bottomMargin = calculateBottomMargin()

        leftButton.layoutParams = layoutParams
        leftButton.setOnClickListener { listener -> actionListener?.onLeftButtonTapped() }
        this.leftButton = leftButton

        return leftButton
    }

    // Aligns the side buttons vertically with the center of the fixed center button.
    private fun calculateBottomMargin(): Int {
        val base = DimensionUtils.dpToPx(20) + previewOffsetY
        // All terms are in pixels, so at density 1 this works out to previewOffsetY minus 94: the
        // full-screen 196 gives 102, and any offset of 94 or less clamps to 0.
        val offset = base - DimensionUtils.dpToPx(62) - DimensionUtils.dpToPx(12) - (DimensionUtils.dpToPx(80) / 2)
        return if (offset <= 0) 0 else offset
    }

    private fun createCenterButton(context: Context): FloatingButton {
        val button = FloatingButton(
            context,
            size = 80,
            touchArea = 140,
            mode = FloatingButton.Companion.Mode.FIXED,
            floatingPosition = null
        )
        val layoutParams = RelativeLayout.LayoutParams(
            DimensionUtils.dpToPx(140),
            DimensionUtils.dpToPx(140)
        )

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

        run {
            // The last term is half the touch area not covered by the 80dp button, both in
            // pixels.
            val bottomMargin = previewOffsetY -
                    (DimensionUtils.dpToPx(12) + DimensionUtils.dpToPx(56)) -
                    (DimensionUtils.dpToPx(140) - DimensionUtils.dpToPx(80)) / 2

            // The button may overlap the bottom edge, but never by more than 22dp.
            val finalMargin = if (bottomMargin < DimensionUtils.dpToPx(-22)) {
                DimensionUtils.dpToPx(-22)
            } else {
                bottomMargin
            }

            // At density 1 the margin is previewOffsetY minus 98: 196 gives 98, while 50 gives -48
            // and is raised to -22.
            layoutParams.bottomMargin = finalMargin
        }
        // This id is the anchor that createLabel uses to place the label above the center button,
        // so the two values must match.
        button.id = 100
        button.layoutParams = layoutParams

        button.setOnClickListener { actionListener?.onCenterButtonTapped() }
        this.centerButton = button

        return button
    }

    private fun createRightButton(context: Context): RightActionButton {
        val button = RightActionButton(context)
        val layoutParams = RelativeLayout.LayoutParams(
            DimensionUtils.dpToPx(82),
            DimensionUtils.dpToPx(62)
        )

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.marginEnd = DimensionUtils.dpToPx(25)
        layoutParams.bottomMargin = calculateBottomMargin()

        button.layoutParams = layoutParams
        button.setOnClickListener { listener -> actionListener?.onRightButtonTapped() }
        // hintText is still null if setHintText has not run yet.
        button.setLabelText(hintText)

        rightButton = button
        return button
    }

    private fun createLabel(context: Context): ClearHighlightsButton {
        val label = ClearHighlightsButton(context)
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // Anchors to the view with id 100, which is the center button, so the label sits 7dp above
        // it.
        layoutParams.addRule(RelativeLayout.ABOVE, 100)
        layoutParams.bottomMargin = DimensionUtils.dpToPx(7)

        label.layoutParams = layoutParams
        label.setOnClickListener { view -> actionListener?.onLabelTapped() }

        countText?.let { label.setText(it) }
        clearLabel = label
        return label
    }

    /**
     * Reconciles the views with the flags: depending on its flag, each view, possibly null, goes
     * to addViewIfNeeded with an init object or to destroyView with a hide callback. The center
     * button is always added and is only switched between visible and invisible.
     */
    fun updateViews() {
        if (leftButtonEnabled) {
            outerContainer.addViewIfNeeded(leftButton, ShowLeftButtonInit(this))
        } else {
            outerContainer.destroyView(leftButton, HideLeftButtonCallback(this))
        }
        outerContainer.addViewIfNeeded(centerButton, ShowCenterButtonInit(this))
        // INVISIBLE rather than GONE keeps the button in the layout, so the label anchored above
        // it keeps its place.
        centerButton?.visibility = if (centerButtonVisible) View.VISIBLE else View.INVISIBLE

        if (rightButtonEnabled) {
            outerContainer.addViewIfNeeded(rightButton, OwnerStateInit(this))
        } else {
            outerContainer.destroyView(rightButton, HideRightButtonCallback(this))
        }
        if (buttonVisible) {
            outerContainer.addViewIfNeeded(clearLabel, ShowClearButtonInit(this))
        } else {
            outerContainer.destroyView(clearLabel, HideClearButtonCallback(this))
        }
        if (floatingEnabled) {
            // The position is recomputed only while an inner group is attached; otherwise the
            // previous one, possibly null, is reused.
            val container = innerContainer.currentGroup()
            if (container != null) {
                // x puts the 112dp box flush with the preview's right edge, and y centers it at
                // 60% of the preview height. For example, a 1080x1920 preview at density 1 gives
                // 968 and 1096. Without a preview size both are 0.
                val position = FloatingPosition(
                    container.context,
                    previewSize?.let { (it.width - DimensionUtils.dpToPx(112)).toFloat() } ?: 0f,
                    previewSize?.let { it.height * 0.6 - DimensionUtils.dpToPx(112) / 2 }?.toFloat()
                        ?: 0f
                )
                floatingPosition = position
            }

            innerContainer.addViewIfNeeded(floatingButton, ShowFloatingButtonInit(this))

            val button = floatingButton
            val position = floatingPosition
            // The button is moved only when both the button and a position exist.
            if (button != null && position != null) {
                button.setX(position.getPositionX())
                button.setY(position.getPositionY())
            }
        } else {
            innerContainer.destroyView(floatingButton, HideFloatingButtonCallback(this))
        }
    }

    /**
     * Fires the right-button callback without a tap.
     */
    fun notifyRightClicked() {
        actionListener?.onRightButtonTapped()
    }

    /**
     * Removes views from the outer container's current group, not from the argument. References
     * are cleared only while a group is attached, so with no group the old views are kept.
     */
    fun removeViews(ignored: ViewGroup) {
        outerContainer.currentGroup()?.let { parent ->
            parent.removeView(leftButton)
            parent.removeView(centerButton)
            parent.removeView(rightButton)
            parent.removeView(clearLabel)

            leftButton = null
            centerButton = null
            rightButton = null
            clearLabel = null
        }
        innerContainer.currentGroup()?.let { container ->
            container.removeView(floatingButton)
            floatingButton = null
        }
    }

    /**
     * Sets the group that updateViews and removeViews use for the fixed controls.
     */
    fun addToOuterContainer(container: ViewGroup?) {
        outerContainer.attachTo(container)
    }

    fun addToInnerContainer(container: ViewGroup?) {
        innerContainer.attachTo(container)
    }
}
