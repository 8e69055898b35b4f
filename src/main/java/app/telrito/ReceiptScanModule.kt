package app.telrito

import android.content.Context
import android.view.View
import android.widget.TextView
import com.melmetro.app.R
import app.overlay6.AbstractOverlay

/**
 * The "receipt_lock_congratulations_overlay": shown once the user has made the scans that unlock
 * receipt scanning (OfferDetailsScreen enqueues it when no scans remain). It tells the user that
 * receipts are unlocked; the button, a tap on the background or back dismisses it.
 */
class ReceiptScanModule : AbstractOverlay() {
    private var mainView: View? = null

    override fun getThemeResId(): Int {
        return R.style.OverlayFTUE
    }

    override fun getLayoutResId(): Int {
        return R.layout.receipt_lock_congratulations_overlay
    }

    override fun buildView(): View? {
        return mainView
    }

    override fun createView(context: Context): View? {
        val view = super.createView(context)
        mainView = view
        view?.findViewById<TextView>(R.id.receipt_lock_congratulations_title)
            ?.setText(R.string.receipt_lock_congratulations_title)
        view?.findViewById<TextView>(R.id.receipt_lock_congratulations_message)
            ?.setText(R.string.receipt_lock_congratulations_message)
        val dismissOnClick = View.OnClickListener { dismiss() }
        view?.findViewById<View>(R.id.receipt_lock_congratulations_button)?.setOnClickListener(dismissOnClick)
        view?.setOnClickListener(dismissOnClick)
        return view
    }

    override fun clearReferences() {
        mainView = null
        super.clearReferences()
    }
}
