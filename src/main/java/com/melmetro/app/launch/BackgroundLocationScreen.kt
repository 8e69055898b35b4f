/*
 * Shows a prompt asking for background location access. The "get notified" button logs an event
 * and, when background access is still missing, opens this app's system settings page.
 * `awaitingSettingsReturn` links that trip to the next `onResume`, which logs whether background
 * location was granted on return. The screen calls `removeScreen` when shown if no prompt is
 * needed. It also tells the base activity when it appears and disappears as an overlay.
 */
package com.melmetro.app.launch

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.widget.SKButton
import analytics.EventData

class BackgroundLocationScreen() : AppScreen() {
  /**
   * Set only by `openAppSettings` and cleared by the first `onResume` after it, so the granted or
   * denied event is logged once per settings trip and not on ordinary resumes.
   */
  var awaitingSettingsReturn = false

  private fun onGetNotifiedClicked(view: View?) {
    this.getEventLogger().logEvent(EventData(451, 35))
    // Settings open only while the permission is still needed. Otherwise the click is logged and
    // nothing else happens.
    if (needsBackgroundLocationPermission()) {
      openAppSettings()
    }
  }

  private fun onNoClicked(view: View?) {
    this.removeScreen()
  }

  public override fun createScreen(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    this.refreshScreen()
    val view = inflater.inflate(R.layout.moburst_background_location_screen, container, false)
    view.findViewById<SKButton>(R.id.get_notified_button)
      .setOnClickListener(View.OnClickListener { v: View? -> onGetNotifiedClicked(v) })
    view.findViewById<SKButton>(R.id.no_button)
      .setOnClickListener(View.OnClickListener { v: View? -> onNoClicked(v) })
    return view
  }

  public override fun init(screenGlobals: ScreenGlobals, args: Map<String, String>?) {}

  /**
   * True only on API 29 (Q) or later, where background location is a separate permission, and only
   * when fine location is granted but background location is not. On older versions, or without
   * fine location, it returns false.
   */
  fun needsBackgroundLocationPermission(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
      this.requireContext(),
      Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
      this.requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION
    ) != PackageManager.PERMISSION_GRANTED
  }

  fun openAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    val uri = Uri.fromParts("package", requireContext().getPackageName(), null)
    intent.setData(uri)
    // The flag is set before `startActivity` so that the `onResume` that follows the return from
    // settings sees it.
    awaitingSettingsReturn = true
    this.startActivity(intent)
  }

  public override fun onResume() {
    super.onResume()
    if (!awaitingSettingsReturn) return
    awaitingSettingsReturn = false
    // This reads the background permission directly, not `needsBackgroundLocationPermission`, so
    // the logged result does not depend on the API level or the fine-location check.
    val granted: Boolean =
      ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
      ) == PackageManager.PERMISSION_GRANTED
    this.getEventLogger().logEvent(
      EventData(451, if (granted) 124 else 9)
    )
  }

  public override fun onScreenDidHide() {
    val activity = this.getBaseActivity()
    if (activity != null) {
      activity.onScreenOverlayHidden()
    }
    super.onScreenDidHide()
  }

  public override fun onScreenDidShow() {
    // When no prompt is needed, `removeScreen` is called, but the overlay notification and the
    // super call below still run.
    if (!needsBackgroundLocationPermission()) {
      this.removeScreen()
    }
    val activity = this.getBaseActivity()
    if (activity != null) {
      activity.onScreenOverlayShown()
    }
    super.onScreenDidShow()
  }
}
