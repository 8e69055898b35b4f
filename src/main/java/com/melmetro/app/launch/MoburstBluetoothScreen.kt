package com.melmetro.app.launch

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.PermissionChecker
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.widget.SKButton
import java.lang.ref.WeakReference

/**
 * Screen that asks the user to enable Bluetooth.
 *
 * Presents an enable button and a no button. On API 31+ the enable button first requests the
 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT runtime permissions; once both are granted the system
 * BluetoothAdapter enable dialog (ACTION_REQUEST_ENABLE) is shown via the activity result
 * launcher. On success the notification "permission_bluetooth_granted" is posted and the
 * screen is popped. The no button simply pops the screen.
 */
class MoburstBluetoothScreen : AppScreen() {

    private  lateinit var dialogManager: DialogsManager
    private lateinit var notificationCenter: NotificationCenter

    /**
     * Registered as a property initializer, so it is created before the fragment reaches STARTED,
     * as the activity result API requires.
     */
    var enableBluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Runs only on RESULT_OK; a refused or cancelled system dialog leaves this screen
                // open.
                notificationCenter.postNotification("permission_bluetooth_granted")
                popScreen()
            }
        }

    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val scanGranted = permissions[Manifest.permission.BLUETOOTH_SCAN] == true
            val connectGranted = permissions[Manifest.permission.BLUETOOTH_CONNECT] == true
            // Both permissions must be granted. If either is denied nothing more happens and the
            // screen stays open.
            if (scanGranted && connectGranted) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBluetoothLauncher.launch(enableBtIntent)
            }
        }

    /**
     * Click handler for the enable button.
     *
     * Requests BLUETOOTH_SCAN and BLUETOOTH_CONNECT on API 31+, otherwise shows the system enable dialog.
     */
    fun onEnableClicked(view: View) {
        requestBluetoothEnable()
    }

    /**
     * Click handler for the no button.
     *
     * Dismisses the Bluetooth screen without enabling anything.
     */
    fun onNoClicked(view: View) {
        popScreen()
    }

    fun onAlreadyEnabledDialogOk(dialogData: WeakReference<*>) {
            // O0 is given the dialog reference before the screen is popped.
            SKDialogFragment.dismissDialog(dialogData)
            popScreen()
    }

    fun onNotSupportedDialogOk(dialogData: WeakReference<*>) {
            SKDialogFragment.dismissDialog(dialogData)
            popScreen()
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.moburst_bluetooth_screen, container, false)
        view.findViewById<SKButton>(R.id.enable_button).setOnClickListener { onEnableClicked(it) }
        view.findViewById<SKButton>(R.id.no_button).setOnClickListener { onNoClicked(it) }
        return view
    }


    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        // These lateinits are set only here. If the screen resumes or a result arrives before this
        // runs, they throw.
        dialogManager = screenGlobals.dialogsManager
        notificationCenter = screenGlobals.notificationCenter
    }

    /**
     * Returns true if the Bluetooth permission is granted and the adapter is enabled.
     */
    @SuppressLint("MissingPermission")
    private fun isBluetoothReady(): Boolean {
        // A null adapter means the device has no Bluetooth, and it counts as not ready.
        val bt = BluetoothAdapter.getDefaultAdapter()
        val enabled = bt?.isEnabled ?: false
        // Checks the legacy BLUETOOTH permission, not BLUETOOTH_SCAN or BLUETOOTH_CONNECT.
        return enabled && PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Returns true if the device supports Bluetooth at the hardware level.
     */
    private fun isBluetoothSupported(): Boolean =
        BluetoothAdapter.getDefaultAdapter() != null

    /**
     * Initiates the Bluetooth enable flow. On API 31+, requests BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT runtime permissions first; the system enable dialog fires
     * automatically once both are granted. On API <31, goes straight to the dialog.
     */
    private fun requestBluetoothEnable() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31 (S); on
        // older versions the enable dialog is launched directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsLauncher.launch(
                arrayOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                )
            )
        } else {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBluetoothLauncher.launch(enableBtIntent)
        }
    }

    /**
     * Shows an alert dialog informing the user Bluetooth is already enabled,
     * then pops the screen via [onAlreadyEnabledDialogOk].
     */
    private fun showAlreadyEnabledDialog() {
        dialogManager.createDialog(
            true,  // dialog should be cancelable
            null,
            getString(R.string.moburst_bluetooth_already_enabled),
            getString(R.string.common_alert_ok),
            DialogsManager.DialogButtonClickListener { dialog -> onAlreadyEnabledDialogOk(dialog) },
            null
        )
    }

    /**
     * Shows an error alert dialog when the device does not support Bluetooth,
     * then dismisses the screen via [onNotSupportedDialogOk].
     */
    private fun showNotSupportedDialog() {
        dialogManager.createDialog(
            true,  // dialog should be cancelable
            null,
            getString(R.string.moburst_bluetooth_not_supported_message),
            getString(R.string.common_alert_ok),
            DialogsManager.DialogButtonClickListener { dialog -> onNotSupportedDialogOk(dialog) },
            null
        )
    }


    override fun onScreenWillHide() {
        super.onScreenWillHide()
        // Tells the host activity that this child screen paused, after the base pause logic has
        // run.
        getBaseActivity()?.apply { onChildScreenPaused(); }
    }


    override fun onScreenDidShow() {
        super.onScreenDidShow()
        getBaseActivity()?.apply { onChildScreenResumed(); }
        // These checks run on every resume, including the return from the system enable dialog or
        // the permission prompt, so a dialog can show again each time.
        if (!isBluetoothSupported()) {
            // if not supported at all, display the error modal, then if the user clicks ok dismiss this fragment...
            showNotSupportedDialog()
        } else {
            // if already enabled, there is nothing to do, so display an alert to that effect and leave this screen...
            if (isBluetoothReady()) {
                showAlreadyEnabledDialog()
            }
            // otherwise, it is up to the user to enable...
        }
    }
}
