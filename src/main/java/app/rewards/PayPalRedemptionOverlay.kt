/*
 * Shows a confirmation overlay for redeeming a PayPal reward to an email address. initialize must
 * run first to get the notification center and the redeemed-rewards source; createView then fills
 * the texts from the spec and wires the buttons. OK sends a RewardRedeemRequestV2 through
 * SKAPIRetrofit with this overlay as listener, and onResponse routes the reply to onRedeem or to
 * the failure path. Each outcome writes spec.awardDeptName ("ok", "failed" or "cancel"), posts a
 * success or failure notification, and dismisses. Close dismisses without writing anything.
 */
package app.rewards

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import app.api.FetchResultListener
import app.dialog.FontCache
import app.overlay6.AbstractOverlay
import com.melmetro.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.RewardRedeemRequestV2
import com.melmetro.app.fetchers.api.skapi.RewardRedeemResponseV2
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKTextView
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import network.ApiResponse2

/**
 * Overlay of confirmation to redeem PayPal
 */
class PayPalRedemptionOverlay : AbstractOverlay(), FetchResultListener {
    // The view createView made: what the overlay manager shows.
    private var rootView: View? = null

    /**
     * Returns null until createView has stored the inflated view.
     */
    override fun buildView(): View? {
        return rootView
    }

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)

        // If these stay null, the later ?. calls silently skip posting notifications and recording
        // rewards.
        notificationCenter = screenGlobals.notificationCenter
        redeemedRewards = screenGlobals.redeemedRewardsDatasource
    }

    // my rewards, which lists the cash-outs this overlay redeems
    private var redeemedRewards: com.melmetro.app.rewards.RedeemedRewardsDatasource? = null

    // IDs
    private var rewardId: String = ""
    /**
     * The IDs stay empty unless createView finds a spec, and an OK tap then sends those empty
     * strings.
     */
    private var userEmail: String = ""
    private var denominationId: String = ""

    // Redemption
    private var redeemRequest: RewardRedeemRequestV2? = null
    // Notification center
    private var notificationCenter: NotificationCenter? = null

    // UI
    private lateinit var okButton: SKButton // allows me to disable ok button

    /**
     * The layout must inflate to a non-null view that contains ok_button. Otherwise okButton is
     * never assigned, and reading it below throws.
     */
    override fun createView(context: Context): View? {
        // inflate view
        val view: View? = super.createView(context)

        // get font
        val typeface: Typeface? = FontCache.getTypeface(activity, 6)

        // set font for first line
        val firstLineView: SKTextView? = view?.findViewById<SKTextView>(com.melmetro.app.R.id.title_first_line)
        firstLineView?.setTypeface(typeface)

        // set font for second line
        val secondLineView: SKTextView? = view?.findViewById<SKTextView>(com.melmetro.app.R.id.title_second_line)
        secondLineView?.setTypeface(typeface)

        // set font of body
        val bodyView: SKTextView? = view?.findViewById<SKTextView>(com.melmetro.app.R.id.body)
        bodyView?.setTypeface(typeface)


        // set text from spec

        val overlaySpec = spec
        // Without a spec, the text views keep their layout text and the IDs are not set.
        if (overlaySpec != null) { // sanity
            // read strings and parameters from resources
            val firstLineFormat: String = context.getResources().getString(com.melmetro.app.R.string.paypal_redemption_confirmation_overlay_title_first_line)
            val secondLineFormat: String = context.getResources().getString(com.melmetro.app.R.string.paypal_redemption_confirmation_overlay_title_second_line)
            val bodyFormat: String = context.getResources().getString(com.melmetro.app.R.string.paypal_redemption_confirmation_overlay_body)

            // set rewardId
            rewardId = overlaySpec.rewardId

            // set userEmail
            userEmail = overlaySpec.userEmail

            // set denominationId
            denominationId = overlaySpec.denominationId

            // assemble text for first line
            val amount: String = "$" + overlaySpec.denominationId
            // The amount is the denomination ID with a dollar sign in front, so denominationId
            // "25" passes "$25" as the title format's argument.
            if (firstLineView != null) {
                val firstLine: String = String.format(firstLineFormat, amount)
                firstLineView.setText(firstLine)
            }

            // assemble text for second line
            if (secondLineView != null) {
                val secondLine: String = String.format(secondLineFormat, userEmail)
                secondLineView.setText(secondLine)
            }

            // assemble text for body
            if (bodyView != null) {
                // The body format is shown as it stands, with no arguments filled in.
                val body: String = bodyFormat
                bodyView.setText(body)
            }
        }

        // close button
        val closeButton: UserEventImageView? = view?.findViewById<UserEventImageView>(com.melmetro.app.R.id.close_button)
        // Closing leaves awardDeptName untouched, unlike cancel, which writes "cancel".
        closeButton?.setOnClickListener { clicked -> onCloseButtonClick(clicked) }

        // set the margins of the cancel and ok buttons

        // unit
        val L: Int = dpToPx(LARGE_SPACING)
        // The dp constants become pixels here. At density 2.0, 32, 16 and 4 dp become 64, 32 and 8
        // px.
        val M: Int = dpToPx(MEDIUM_SPACING)
        val S: Int = dpToPx(SMALL_SPACING)

        // cancel button
        val cancelButton: SKButton? = view?.findViewById<SKButton>(com.melmetro.app.R.id.cancel_button)
        // Cancel gets a small right margin and OK gets a small left margin, so the gap between the
        // buttons is S plus S (8 dp), while their outer sides get M.
        setViewMargins(cancelButton, M, L, S, M)

        cancelButton?.setOnClickListener { clicked -> onCancelButtonClick(clicked) }

        // ok button
        view?.let { okButton = it.findViewById(com.melmetro.app.R.id.ok_button) }
        setViewMargins(okButton, S, L, M, M)

        okButton.setOnClickListener { clicked -> onOkButtonClick(clicked) }

        rootView = view
        return view
    }

    /**
     * A non-null errorMessage takes precedence over any reward infos. A response with neither an
     * error nor non-empty infos matches no branch: nothing is posted, nothing is dismissed, and OK
     * stays disabled.
     */
    private fun onRedeem(response: RewardRedeemResponseV2) {
        if (response.errorMessage != null) {

            // failure notification
            val params = HashMap<String, Any>()
            params.put("REWARD_ERROR_MESSAGE", response.errorMessage)
            notificationCenter?.postNotificationWithParams("EMAILED_REWARD_REDEMPTION_FAILURE_EVENT", params)

            // set spec awardDeptName
            val overlaySpec = spec
            // The spec fields are written only if a spec exists, but the overlay is dismissed
            // either way.
            overlaySpec?.awardDeptName = "failed"
            overlaySpec?.awardErrorMessage = response.errorMessage

            // dismiss
            dismiss()

        } else if (response.redeemedRewardInfos != null && !response.redeemedRewardInfos.isEmpty()) {

            // nothing happens without a spec
            val overlaySpec = spec ?: return

            // set spec awardDeptName
            overlaySpec.awardDeptName = "ok"
            // Rewards are recorded only after the spec check above, so without a spec the success
            // response is dropped without dismissing.
            redeemedRewards?.addRedeemedRewards(response.redeemedRewardInfos)

            // dismiss
            dismiss()

            // The success parameters are built and posted after dismiss has already been called.
            // The URLs may be null, since the map is only read by listeners.
            val params = HashMap<String, Any>()
            params.put("reward_image_url", response.rewardImageUrl)
            params.put("share_url", response.shareUrl)
            params.put("reward_details_url", response.rewardDetailsUrl)
            // Logs a redeem-area event before the success notification goes out.
            LoggerManager.getInstance().getEventLogger().logEventTypeAsync(Area.REDEEM.getValue(), null, 600005, null)
            notificationCenter?.postNotificationWithParams("EMAILED_REWARD_REDEMPTION_SUCCESS_EVENT", params)
        }
    }

    public fun setViewMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        // Margins are applied only when the view exists and its layout params support margins.
        // Otherwise the call does nothing.
        if (view?.layoutParams is ViewGroup.MarginLayoutParams) {
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    public fun dpToPx(sizeInDp: Int): Int {
        // This uses the system display metrics rather than the overlay's context, and toInt
        // truncates. For example, 16 dp at density 2.625 gives 42 px.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeInDp.toFloat(), Resources.getSystem().getDisplayMetrics()).toInt()
    }

    override fun getThemeResId(): Int {
        return com.melmetro.app.R.style.Theme_Overlay
    }

    override fun getLayoutResId(): Int {
        return com.melmetro.app.R.layout.paypal_redemption_confirmation_overlay
    }

    /* Click close x */
    fun onCloseButtonClick(view: View?) {

        // dismiss
        dismiss()

    }

    /* Click cancel */
    fun onCancelButtonClick(view: View?) {

        // set spec awardDeptName
        spec?.awardDeptName = "cancel"

        // dismiss
        dismiss()

    }

    /* Click the ok button */
    fun onOkButtonClick(view: View?) {

        // disable the ok button
        okButton.setEnabled(false)

        // construct the reward redemption request
        val request = RewardRedeemRequestV2()
        // OK is disabled first so a second tap cannot send a duplicate request. Nothing in this
        // class enables it again.
        redeemRequest = request

        // assign request properties
        request.rewardId = rewardId
        request.userEmail = userEmail
        request.denominationId = denominationId
        // Each confirmation redeems exactly one unit of the denomination.
        request.quantity = 1

        // request reward redemption from server
        SKAPIRetrofit.rewardRedeemV2(redeemRequest, this)

    }

    override fun onResponse(request: IAPIObject, response: ApiResponse2) {
        val success: Boolean = response.success

        // if the server call was a success
        if (success && response.data != null) {
            // The data is assumed to be a RewardRedeemResponseV2; any other type makes the cast
            // throw.
            onRedeem(response.data as RewardRedeemResponseV2)
        } else {

            // failure notification
            val params = HashMap<String, Any?>()
            val context: Context? = activity
            // Transport or server failures post the generic alert text, not a server message. The
            // value is null when the activity is gone.
            params.put("REWARD_ERROR_MESSAGE", context?.getString(R.string.common_alert_generic))
            notificationCenter?.postNotificationWithParams("EMAILED_REWARD_REDEMPTION_FAILURE_EVENT", params)

            // set spec award dept name to failed
            spec?.awardDeptName = "failed" // sanity check

            // dismiss
            dismiss()
        }
    }

    /**
     * Does nothing: no notification, no spec change and no dismiss come from this callback.
     */
    override fun onFailure(request: IAPIObject, response: ApiResponse2) {}

    companion object {
        /**
         * These margins are in dp and are converted with dpToPx in createView.
         */
        private const val SMALL_SPACING = 4
        private const val MEDIUM_SPACING = 16
        private const val LARGE_SPACING = 32
    }
}
