package viewmodel

import androidx.lifecycle.ViewModel

/**
 * The camera SDK's stateless view model (registered in the camera Koin module, resolved from a
 * component scope by the POSM onboarding). It carries the kinds of POSM action that the POSM
 * handlers start.
 */
class EmptyViewModel : ViewModel() {
    enum class PosmActionType {
        TAG_POSMS,
        MOVE_POSMS
    }
}
