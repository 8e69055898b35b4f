/*
 * Shows four provider buttons and turns a tap into navigation. Each click handler passes a fixed
 * provider key to launchLogin, which puts it under PROVIDER_KEY and opens
 * PelmedorProviderFragment, and then logs the same key. The binding is created in createScreen,
 * wired in onViewCreated and dropped in onDestroyView, so the click listeners exist only while the
 * view does.
 */
package app.pelmedor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.PelmedorEmailProviderBinding
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import pelmedor.PelmedorEventLogger
import java.util.HashMap

/**
 * ProviderSelectScreen
 *
 * Screen that allows user to select provider. Currently supported providers are Gmail, Yahoo, Outlook, AOL.
 */
class ProviderSelectScreen : AppScreen() {
    private var _binding: PelmedorEmailProviderBinding? = null

    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        // nothing to do here for now
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PelmedorEmailProviderBinding.inflate(inflater, container, false)

        return binding.root
    }

    val binding: PelmedorEmailProviderBinding
        get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.aolButton.setOnClickListener { view1: View -> this.onAolClick(view1) }
        binding.gmailButton.setOnClickListener { view1: View -> this.onGmailClick(view1) }
        binding.outlookButton.setOnClickListener { view1: View -> this.onOutlookClick(view1) }
        binding.yahooButton.setOnClickListener { view1: View -> this.onYahooClick(view1) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        this._binding = null
    }

    /**
     * Asks the hosting activity to refresh its toolbar whenever this screen is hidden, before the
     * base class handles the hide; the safe call skips this when there is no base activity.
     */
    override fun onScreenDidHide() {
        getBaseActivity()?.refreshToolbar()

        super.onScreenDidHide()
    }

    /**
     * Builds a new argument map for each click, holding only PROVIDER_KEY; in each handler,
     * navigation happens before the event is logged.
     */
    fun launchLogin(emailProvider: String?) {
        val fragmentArgs: MutableMap<String, String?> = HashMap()
        fragmentArgs["PROVIDER_KEY"] = emailProvider

        goToScreen(PelmedorProviderFragment::class.java, fragmentArgs, null)
    }

    private fun onAolClick(v: View) {
        launchLogin("AOL_PROVIDER")
        PelmedorEventLogger.logEmailProvider(getEventLogger(), 221, "AOL_PROVIDER")
    }

    private fun onGmailClick(v: View) {
        launchLogin("GMAIL_PROVIDER")
        PelmedorEventLogger.logEmailProvider(getEventLogger(), 221, "GMAIL_PROVIDER")
    }

    private fun onOutlookClick(v: View) {
        launchLogin("OUTLOOK_PROVIDER")
        PelmedorEventLogger.logEmailProvider(getEventLogger(), 221, "OUTLOOK_PROVIDER")
    }

    private fun onYahooClick(v: View) {
        launchLogin("YAHOO_PROVIDER")
        PelmedorEventLogger.logEmailProvider(getEventLogger(), 221, "YAHOO_PROVIDER")
    }
}
