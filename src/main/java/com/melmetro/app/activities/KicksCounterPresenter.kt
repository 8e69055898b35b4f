/*
 * Shows the user's coin balance in a counter view, shows a badge when reward lists hold entries
 * not stored before, and routes taps on the counter to MivaNiaScreen. Construction binds the two
 * child views, fills the text, installs the click listener and registers for four
 * NotificationCenter events, which unregisterObserver later removes. The badge compares id sets
 * stored as JSON in AppPreferences with the current unused and selectable reward lists. Balance,
 * account and selected-reward changes can clear the isShownMivaNiaToast preference.
 */
package com.melmetro.app.activities

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmetro.app.R
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.widget.SKTextView
import com.melmetro.app.mivaNia.MivaNiaScreen
import com.melmetro.app.points.ProfilePoints
import com.melmetro.app.rewards.RedeemedRewardsDatasource
import com.melmetro.app.rewards.RewardsDataController

/**
 * kicksCounter must contain views with ids kicks_amount and kicksBadgeIcon; updateBadgeVisibility
 * dereferences the badge with !!.
 */
@StabilityInferred(parameters = 0)
class KicksCounterPresenter
    (
    val appPrefs: AppPreferences,
    private val profileInfo: ProfileInfoManager,
    private val profilePoints: ProfilePoints,
    private val rewardsDataController: RewardsDataController,
    private val redeemedRewardsDatasource: RedeemedRewardsDatasource,
    private val notificationCenter: NotificationCenter,
    private val urlDispatcher: DeepLinkRouter?,
    var eventLogger: ScreenLogger?,
    private val kicksCounter: View
) : INotificationObserver {
    val kicksText: SKTextView
    private val kicksBadgeIcon: View?

    init {
        this.kicksText = kicksCounter.findViewById(R.id.kicks_amount)
        this.kicksBadgeIcon = kicksCounter.findViewById(R.id.kicksBadgeIcon)
        this.updateKicksText()
        // Passing false installs the click listener; true would remove it.
        this.setFtueEnabled(false)
        // Events are handled in onNotification; unregisterObserver removes all four registrations
        // in one call.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent", false)
        notificationCenter.addObserver(this, "ProfilePointsChangedEvent", false)
        notificationCenter.addObserver(this, "SelectedRewardIdUpdated", false)
        notificationCenter.addObserver(this, "REWARD_GET_UNUSED_EVENT", false)
    }

    protected fun cancelAnimation() {
        kicksText.clearAnimation()
        kicksText.animate().cancel()
    }

    /** The activity pauses: a running fade stops. */
    fun pause() {
        cancelAnimation()
    }

    /** The activity resumes: balance and badge catch up with changes made meanwhile. */
    fun resume() {
        updateKicksText()
        updateBadgeVisibility()
    }

    fun unregisterObserver() {
        notificationCenter.removeObserver(this)
    }

    // A later updateKicksText shows the text again through showKicks, since a GONE view is not
    // shown.
    fun hideKicks() {
        kicksText.visibility = View.GONE
    }

    // True when unused rewards exist and the stored set is empty or lacks one of their ids; e.g.
    // stored {"a"} with current a, b gives true, current a alone gives false, and no current
    // rewards gives false.
    private fun hasUnredeemedRewards(): Boolean {
        val prevRedeemedSet = parseRedeemedSet(appPrefs.previousUnusedRewardsList)
        val currentRedeemedList = redeemedRewardsDatasource.getUnusedRewards(null)
        val hasRedeemedRewards = currentRedeemedList != null && !currentRedeemedList.isEmpty()

        if (hasRedeemedRewards && prevRedeemedSet.isEmpty()) {
            return true
        } else if (!hasRedeemedRewards && prevRedeemedSet.isEmpty()) {
            return false
        } else if (hasRedeemedRewards && !prevRedeemedSet.isEmpty()) {
            // True as soon as a current reward is missing from the stored set.
            for (redeemedReward in currentRedeemedList!!) {
                if (!prevRedeemedSet.contains(redeemedReward.redeemedRewardId)) {
                    return true
                }
            }
            return false
        } else if (!hasRedeemedRewards && !prevRedeemedSet.isEmpty()) {
            return false
        }
        return false
    }

    // With no stored set the answer is true even if nothing is selectable; otherwise true only for
    // an id outside the set, e.g. stored {x, y} with selectable [x, z] gives true, and a null list
    // gives false.
    private fun hasUnseenRewards(): Boolean {
        val prevSet = parseRedeemedSet(appPrefs.previousSelectableRewardsList)
        if (prevSet.isEmpty()) {
            return true
        }
        val allRewards =
            rewardsDataController.getSelectableRewardIds()

        if (allRewards != null) {
            for (reward in allRewards) {
                if (!prevSet.contains(reward)) {
                    return true
                }
            }
        }

        return false
    }

    protected fun updateKicksText() {
        kicksText.text =
            NumberFormatter.formatWithMillions(profilePoints.coinsBalance, false)
        showKicks()
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        when (event) {
            "ProfilePointsChangedEvent" -> {
                redeemedRewardsDatasource.getUnusedRewards(null)
                // unusedRewards holds the kick cost of the selected reward, and Int.MAX_VALUE is
                // excluded below; e.g. cost 500 with balance 300 clears the toast flag, while
                // balance 600 leaves it as it is.
                val unusedRewards = RewardsDataController.getRewardCostInKicks(
                    rewardsDataController.getReward(
                        profileInfo.getSelectedRewardId()
                    )
                )
                updateBadgeVisibility()
                if (unusedRewards != Int.Companion.MAX_VALUE && profilePoints.coinsBalance < unusedRewards) {
                    appPrefs.isShownMivaNiaToast = false
                }
                updateKicksText()
            }

            "REWARD_GET_UNUSED_EVENT" -> updateBadgeVisibility()
            "UserAccountIdChangedEvent", "SelectedRewardIdUpdated" -> appPrefs.isShownMivaNiaToast =
                false
        }
    }

    protected fun setFtueEnabled(isFTUEEnabled: Boolean) {
        if (isFTUEEnabled) {
            kicksCounter.setOnClickListener(null)
        } else {
            kicksCounter.setOnClickListener { onKicksClicked() }
        }
    }

    // The link names MivaNiaScreen inside DetailsActivity and is passed as a URI string to the
    // router; with no router the tap does nothing.
    private fun onKicksClicked() {
        val screenLink: ScreenLink = ScreenLink(
            DetailsActivity::class.java, MivaNiaScreen::class.java, null
        )
        if (urlDispatcher != null) {
            urlDispatcher.handleUrl(screenLink.toUriString())
        }
    }

    // isShown is false when the view or an ancestor is hidden; the fade then runs from the current
    // alpha to 1 over 150 ms, after any running animation is cancelled.
    protected fun showKicks() {
        if (!kicksText.isShown) {
            cancelAnimation()
            kicksText.visibility = View.VISIBLE
            val animator = kicksText.animate().alpha(1f).setDuration(150)
            animator.start()
        }
    }

    fun updateBadgeVisibility() {
        if (hasUnredeemedRewards() || hasUnseenRewards()) {
            kicksBadgeIcon!!.visibility = View.VISIBLE
        } else {
            kicksBadgeIcon!!.visibility = View.GONE
        }
    }

    // Reads a JSON array of strings into a HashSet through Gson and a TypeToken; null or empty
    // input gives a new empty set.
    private fun parseRedeemedSet(jsonString: String?): HashSet<String?> {
        if (jsonString == null || jsonString.isEmpty()) {
            return HashSet<String?>()
        }
        val gson = Gson()
        return gson.fromJson<Any>(jsonString, object : TypeToken<HashSet<String?>?>() {
        }.type) as HashSet<String?>
    }
}
