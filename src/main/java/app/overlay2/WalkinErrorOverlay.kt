/*
 * Shows an error overlay for a failed walk-in, explaining which of the Bluetooth and location
 * permissions are missing and offering a way to report the problem. initialize must run first,
 * because it creates the router the report button uses. Permission state is checked once in
 * createView. The text and the logged flags therefore reflect the moment the view was built, not
 * the moment of a click.
 */
package app.overlay2

import android.content.Context
import android.view.View
import app.device.PermissionsRequestController
import app.overlay6.AbstractOverlay
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.more.ReportWalkinProblemScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.widget.SKTextView

class WalkinErrorOverlay : AbstractOverlay() {

    private var rootView: View? = null
    private var urlHandler: DeepLinkRouter? = null

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        urlHandler = screenGlobals.urlHandler.createRouter()
    }

    override fun getThemeResId() = R.style.Theme_Overlay

    override fun getLayoutResId() = R.layout.walkin_button_error_overlay

    override fun buildView() = rootView

    override fun createView(context: Context): View? {
        rootView = super.createView(context)

        val title = rootView?.findViewById<SKTextView>(R.id.title_text)
        // A department id switches to the department-specific title. Otherwise the general walk-in
        // title is used.
        if (spec?.departmentId != null) {
            title?.setText(R.string.store_details_walkin_toast_error_department_title)
        } else {
            title?.setText(R.string.store_details_walkin_toast_error_title)
        }

        val missingBluetoothPermission = !PermissionsRequestController
            .isPermissionGranted("android.permission.BLUETOOTH", context)
        val missingLocationPermission = !PermissionsRequestController
            .isPermissionGranted("HIGH_ACCURACY_LOCATION", context)

        // Set permission error text based on which permissions are missing
        val permissionText = rootView?.findViewById<SKTextView>(R.id.permissions_text)
        if (!missingBluetoothPermission && !missingLocationPermission) {
            permissionText?.visibility = View.GONE
        } else {
            var permissionsToRequestStr = context.getString(R.string.walkin_button_error_permission_bluetooth_text)
            val locationPermStr = context.getString(R.string.walkin_button_error_permission_location_text)
            val andStr = context.getString(R.string.common_text_and)

            // When both are missing, the text is the Bluetooth text, then the "and" text, then the
            // location text. In the else branch exactly one is missing, so the result is just that
            // one's text.
            if (missingBluetoothPermission && missingLocationPermission) {
                permissionsToRequestStr += andStr + locationPermStr
            } else {
                // Here only location is missing, so the Bluetooth text is dropped and the next
                // block sets locationPermStr alone.
                if (!missingBluetoothPermission) {
                    permissionsToRequestStr = ""
                }
                if (missingLocationPermission) {
                    permissionsToRequestStr = if (permissionsToRequestStr.isNotEmpty())
                        permissionsToRequestStr + andStr + locationPermStr
                    else
                        locationPermStr
                }
            }

            // The joined permission text fills the placeholder of the error string.
            permissionText?.text =
                context.getString(R.string.store_details_walkin_toast_error_text, permissionsToRequestStr)
            permissionText?.visibility = View.VISIBLE
        }

        rootView?.findViewById<View>(R.id.ok_button)?.setOnClickListener {
            dismiss()
        }
        rootView?.findViewById<View>(R.id.russell_button)?.setOnClickListener {
            // Logs an event carrying both grant flags before the overlay is dismissed.
            with(EventData(278, 7)) {
                setBlePermissionGranted(!missingBluetoothPermission)
                setGpsPermissionGranted(!missingLocationPermission)
                requireEventLogger().logEvent(this)
            }

            dismiss()
            val launchMap: MutableMap<String, String?> = HashMap()
            launchMap["chain_id"] = spec?.chainId
            launchMap["location_id"] = spec?.locationId
            // The spec's title is passed on as the location address.
            launchMap["location_address"] = spec?.title
            val reportWalkinScreen = ScreenLink(
                DetailsActivity::class.java,
                ReportWalkinProblemScreen::class.java,
                launchMap
            )
            // Opens the report screen through the router built in initialize. If initialize never
            // ran, urlHandler is null and nothing opens.
            urlHandler?.handleUrl(reportWalkinScreen.toUriString())
        }

        return rootView
    }

    override fun clearReferences() {
        // Drops the view before the base cleanup, so buildView returns null afterwards.
        rootView = null
        super.clearReferences()
    }
}
