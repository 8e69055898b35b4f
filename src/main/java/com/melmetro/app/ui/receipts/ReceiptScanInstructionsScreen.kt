package com.melmetro.app.ui.receipts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import com.melmetro.app.R
import com.melmetro.app.account.UserAccount
import com.melmetro.app.activities.ReceiptScanActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.receipts.tutorial.ReceiptsTutorial

/**
 * Shows how to scan a receipt before the scan screen opens, for users who have not seen it yet.
 * INSTRUCTIONS_TYPE 1 is the short flow (the instruction text), 2 the full flow (the paged
 * tutorial). Going on marks the instructions seen and opens the scan screen with this screen's
 * parameters.
 */
class ReceiptScanInstructionsScreen : AppScreen() {

    private var instructionsType = 1

    private lateinit var accountState: UserAccount

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>) {
        accountState = screenGlobals.userAccount
        instructionsType = params["INSTRUCTIONS_TYPE"]?.toIntOrNull() ?: 1
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (instructionsType == 2) {
            return ComposeView(requireContext()).apply {
                setContent { ReceiptsTutorial(onClose = { startScan() }) }
            }
        }
        val mainView = inflater.inflate(R.layout.receipt_scan_instructions_screen, container, false)
        mainView.findViewById<TextView>(R.id.receipt_scan_instruction)
            .setText(R.string.receipt_scan_instruction_widget_instruction_text)
        mainView.findViewById<View>(R.id.btn_dismiss).setOnClickListener { startScan() }
        return mainView
    }

    private fun startScan() {
        accountState.markToolTipSeen()
        @Suppress("UNCHECKED_CAST")
        val scanScreenClass = ReceiptScanActivity.getScanScreenClass() as Class<out AppScreen>
        goToActivityWithScreen(ReceiptScanActivity::class.java, scanScreenClass, HashMap(params))
        removeScreen()
    }
}
