/*
 * Shows the scan tutorial: it inflates the scans layout and binds it to a screen-scoped countdown
 * bonus view model that shares the screen's event logger. It fills the step headers and countdown
 * texts once, at creation. Nothing is set up from the init parameters.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.CountdownBonusViewModel
import app.databinding.ScansScreenBinding

class CountdownBonusScanTutorialScreen : AppScreen() {

    private var binding: ScansScreenBinding? = null
    private var viewModel: CountdownBonusViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setAppScreenTitle(R.string.countdown_bonus_scan_tutorial_screen_title)
        binding = ScansScreenBinding.inflate(inflater, container, false)
        binding?.let {
            it.lifecycleOwner = this
        }

        // ViewModelProvider(this) scopes the view model to this screen, so it outlives re-creation
        // of the view, and the logger is handed to it again on each onCreateView.
        viewModel = ViewModelProvider(this).get(CountdownBonusViewModel::class.java)
        viewModel?.setEventLogger(getEventLogger())
        binding?.let {
            it.lifecycleOwner = this
            it.viewModel = viewModel
            it.howToStep1Header.text = getString(R.string.countdown_bonus_tutorial_screen_step_section_header, 1)
            it.howToStep2Header.text = getString(R.string.countdown_bonus_tutorial_screen_step_section_header, 2)
            // Both countdown texts embed the formatted countdown as read at this moment, so these
            // assignments do not change later by themselves.
            it.countdownTimerExpanded.countDownBonusHeaderText.text =
                getString(R.string.countdown_bonus_scan_view_header, it.viewModel?.formatCountdownText())
            it.countdownTimerExpanded.countdownDescription.text =
                getString(R.string.countdown_bonus_scan_tutorial_screen_view_description, it.viewModel?.formatCountdownText())
        }

        // The binding was assigned just above, which the !! relies on.
        return binding?.root!!
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
    }
}
