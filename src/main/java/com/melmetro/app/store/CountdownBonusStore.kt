/*
 * Holds the current countdown bonus details taken from the client flags and answers whether the
 * walk-in and scan bonuses are live, along with their amounts, expiry times and formatted
 * multiplier. The details load when the object is first used and reload on each ClientFlagsUpdated
 * notification. Every change calls notifyChange so that data-bound views re-read the getters.
 */
package com.melmetro.app.store

import androidx.databinding.BaseObservable
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.CountdownBonusDetails
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.TypeUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.HashMap

/**
 * CountdownBonusStore.kt
 * Store for countdown bonuses
 */
object CountdownBonusStore : BaseObservable(), INotificationObserver {

    /** The store itself, as its callers name it (Java reads it as a static field). */
    @JvmField
    val instance: CountdownBonusStore = this

    private var details: CountdownBonusDetails? = null

    /**
     * Registers for flag updates before loading the first value. If the app instance or its
     * notification center is null, only this initial load happens and the object is not told of
     * later flag changes.
     */
    init {
        SKApp.getInstance()?.notificationCenter?.addSyncObserver(this, "ClientFlagsUpdated")
        setDetails(AppConfig.getClientFlags()?.countdownBonusDetails)
    }

    override fun onNotification(event: String?, params: HashMap<String, Any>?) {
        if ("ClientFlagsUpdated" == event) {
            setDetails(AppConfig.getClientFlags()?.countdownBonusDetails)
        }
    }

    /**
     * notifyChange runs even when the new value is null or the same as before.
     */
    fun setDetails(countdownBonusDetails: CountdownBonusDetails?) {
        details = countdownBonusDetails
        notifyChange()
    }

    fun getWalkinKickAmount() = details?.countdownBonusWalkinKickAmount ?: 0

    fun isWalkinBonusActive(): Boolean {
        if (!FeatureFlagHelper.isWalkinBonusCountdownEnabled()) return false

        // Active only when the feature flag is on, details exist, the amount and expiry pass the
        // TypeUtils checks, and the expiry is still later than currentTimeMillis.
        return details?.let {
            TypeUtils.isValidInt(it.countdownBonusWalkinKickAmount)
                    && TypeUtils.isValidLong(it.countdownBonusExpirationTimestamp)
                    && it.countdownBonusExpirationTimestamp > System.currentTimeMillis()

        } ?: false
    }

    fun getBonusExpirationTimestamp() = details?.countdownBonusExpirationTimestamp ?: 0L

    fun isScanBonusActive(): Boolean {
        if (!FeatureFlagHelper.isScanBonusCountdownEnabled()) return false

        // A null multiplier makes the inner let return null, which the elvis turns into false. A
        // multiplier of 0 or less also counts as inactive.
        return details?.let {
            it.countdownBonusScanKickMultiplier?.let { multiplier ->
                (multiplier.toDouble() > 0.0)
                        && TypeUtils.isValidLong(it.countdownBonusScanExpirationTimestamp)
                        && it.countdownBonusScanExpirationTimestamp > System.currentTimeMillis()
            }
        } ?: false
    }

    fun getScanBonusExpirationTimestamp() = details?.countdownBonusScanExpirationTimestamp ?: 0L

    /**
     * Converts through Double and rounds to two places, so 1.5 becomes 1.50. A missing multiplier
     * gives 0.
     */
    fun getScanBonusMultiplier(): BigDecimal {
        return details?.countdownBonusScanKickMultiplier
                ?.let { BigDecimal(it.toDouble()).setScale(2, RoundingMode.HALF_EVEN) }
                ?: BigDecimal(0)
    }

    /**
     * The #.## pattern drops trailing zeros, so 1.50 prints as ×1.5 and 2.00 as ×2.
     */
    fun formatMultiplierDouble(multiplier: Double) = DecimalFormat("×#.##")
            .format(BigDecimal(multiplier).setScale(2, RoundingMode.HALF_EVEN))

    fun formatMultiplier(multiplier: BigDecimal = getScanBonusMultiplier()) = DecimalFormat("×#.##").format(multiplier)
}
