/*
 * Models a kick button as Ready, Countdown or Locked, and all three share an amount, an enabled
 * flag, a granted flag and a click handler. These fields are var, so a state object can be changed
 * in place rather than replaced. Countdown adds skip and countdown-visibility flags and the
 * remaining time as text.
 */
package app.offer

sealed class KickButtonState(
    var kickAmount: Int?,
    var enabled: Boolean,
    var kickGranted: Boolean,
    var onClick: (() -> Unit)?
) {
    class Ready(
        kickAmount: Int?,
        enabled: Boolean,
        kickGranted: Boolean,
        onClick: (() -> Unit)?,
    ) : KickButtonState(kickAmount, enabled, kickGranted, onClick)

    class Countdown(
        var isSkipped: Boolean = false,
        var showCountDown: Boolean = false,
        var timeLeft: String = "",
        kickAmount: Int?,
        enabled: Boolean,
        kickGranted: Boolean,
        onClick: (() -> Unit)?
    ) : KickButtonState(kickAmount, enabled, kickGranted, onClick)

    class Locked(
        kickAmount: Int?,
        enabled: Boolean,
        kickGranted: Boolean,
        onClick: (() -> Unit)?
    ) : KickButtonState(kickAmount, enabled, kickGranted, onClick)
}
