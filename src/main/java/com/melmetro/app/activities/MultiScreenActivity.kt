/*
 * Runs a stack of AppScreen fragments inside one activity. appScreens mirrors the fragment
 * manager, and its last element is the visible top screen. handleOnCreate picks the first
 * ScreenLink from the intent and pushes it. switchToScreen either adds a new screen over the
 * hidden current one or pops back to an existing screen found by its path tag.
 * setRootScreenForCurrentActivity cuts the stack down to one screen. The navigating flag blocks
 * overlapping navigations; within this class only the same-screen early returns and
 * resetNavigationLock clear it. Pause, resume and start are forwarded to the top screen's stop,
 * start and show callbacks.
 */
package com.melmetro.app.activities

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import com.melmetro.app.R
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberScreen
import com.melmetro.app.account.PhoneVerificationExperiencingIssuesScreen
import com.melmetro.app.account.VerifyCodeScreen
import com.melmetro.app.paypal.PayPalEnterEmailScreen
import com.melmetro.app.screens.AppScreen
import dagger.hilt.android.AndroidEntryPoint
import app.screen.registry.ScreenRegistry
import app.rewards.OverlaySuccessScreen

@AndroidEntryPoint
abstract class MultiScreenActivity : Hilt_MultiScreenActivity() {
    /**
     * Entries are in push order. The list is created in handleOnCreate, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appScreens: ArrayList<AppScreen>
    protected var navigating: Boolean = false
    private var contentView: View? = null
    /**
     * Set on pause so that resume restarts the top screen. Start clears it, so a pause, start,
     * resume sequence starts the screen only once, in handleOnStart.
     */
    private var topScreenStoppedOnPause: Boolean = false

    /**
     * Gets the default concrete subclass of `AppScreen` for this activity type.
     *
     * @return the class of the default screen
     */
    open val defaultScreenClass: Class<out AppScreen?>?
        get() = null

    override fun getContextStackLog(): String {
        return "Activity [name=" + javaClass.getName() + ", screens=" + appScreens + "]"
    }

    /**
     * Analytics are reported even when createScreen returns null. In that case nothing is added or
     * started.
     */
    private fun pushScreen(identifier: ScreenLink) {
        val fragment = createScreen(identifier)

        reportScreenAnalytics(fragment)

        if (fragment != null) {
            // added without a transition: its will-show hook runs on its start
            fragment.shouldTriggerLifeCycleOnStart()
            supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, identifier.toPathString())
                .commit()

            // commit is asynchronous, so appScreens holds the screen before the fragment manager
            // has attached it.
            appScreens.add(fragment)

            fragment.onScreenStart()
        }
    }

    /**
     * The loop runs over a copy so that removing from appScreens inside it cannot throw
     * ConcurrentModificationException. Each removal is executed at once rather than batched.
     */
    fun removeWalletScreens() {
        for (fragment in ArrayList<AppScreen?>(appScreens)) {
            if (fragment is PayPalEnterEmailScreen ||
                fragment is OverlaySuccessScreen
            ) {
                val manager = supportFragmentManager
                val transaction = manager.beginTransaction()

                transaction.remove(fragment)
                transaction.commit()
                manager.executePendingTransactions()

                appScreens.remove(fragment)
            }
        }
    }

    fun removePhoneVerificationScreens() {
        for (fragment in ArrayList<AppScreen?>(appScreens)) {
            if (fragment is PhoneVerificationExperiencingIssuesScreen ||
                fragment is VerifyCodeScreen ||
                fragment is PhoneVerificationEnterPhoneNumberScreen
            ) {
                val manager = supportFragmentManager
                val transaction = manager.beginTransaction()

                transaction.remove(fragment)
                transaction.commit()
                manager.executePendingTransactions()

                appScreens.remove(fragment)
            }
        }
    }

    /**
     * Screens are matched by the registry's key for the class. A screen with no link matches only
     * when that key is also null.
     */
    fun removeScreensOfClass(screenClazz: Class<out AppScreen?>?) {
        for (fragment in ArrayList<AppScreen>(appScreens)) {
            val info = fragment.getScreenLink()

            if (info?.screenKey == ScreenRegistry.getInstance().getScreenKey(screenClazz)) {
                val manager = supportFragmentManager
                val transaction = manager.beginTransaction()

                transaction.remove(fragment)
                transaction.commit()
                manager.executePendingTransactions()

                appScreens.remove(fragment)
            }
        }
    }

    /**
     * The last element of appScreens is the top.
     */
    override fun getTopScreen(): AppScreen? {
        return if (appScreens.isEmpty()) null else appScreens[appScreens.size - 1]
    }

    /**
     * Changes the content of the activity to the screen specified by the
     * supplied page identifier.
     *
     * @param identifier a page identifier with the information to switch
     * to the requested screen.
     * @return `true` if the navigation action may be performed; `false`
     * if an asynchronous navigation is in progress.
     */
    fun switchToScreen(identifier: ScreenLink, animated: Boolean): Boolean {
        // Returns false without doing anything while another navigation still holds the lock.
        if (navigating) {
            return false
        }

        navigating = true

        val manager = supportFragmentManager
        var screenAdded = false
        // appScreens must not be empty here; on an empty list this index throws.
        val current = appScreens[appScreens.size - 1]
        // A fragment already tagged with this path means the target is in the stack, so this is a
        // pop; otherwise a new screen is pushed.
        var newScreen = manager.findFragmentByTag(identifier.toPathString()) as AppScreen?

        if (newScreen != null) {
            newScreen.setParams(identifier.getParams())

            // The target is already on top, so only analytics run and the lock is released.
            if (current.getTag() == newScreen.getTag()) {
                navigating = false

                reportScreenAnalytics(newScreen)
                return true
            }

            reportScreenAnalytics(newScreen)

            val trans = manager.beginTransaction()

            if (animated) {
                // Pop animations are used: the revealed screen enters and the current one exits.
                trans.setCustomAnimations(
                    newScreen.getPopEnterAnimationRes(
                        current.javaClass
                    ), current.getPopExitAnimationRes(newScreen.javaClass)
                )
            }

            trans.remove(current).show(newScreen).commit()

            appScreens.removeAt(appScreens.size - 1)

            // Drop every screen above the revealed one
            val newTrans = manager.beginTransaction()
            // Walks down from the new top and removes entries until it reaches the target. For
            // example, [A,B,C,D] with target B drops D above, then C here, and stops at B. When
            // the target is directly below the old top, nothing is queued and newTrans is not
            // committed.
            var i = appScreens.size - 1
            var removed = false

            while (i >= 0) {
                val next = appScreens[i]

                if (next.getTag() == newScreen.getTag()) {
                    if (removed) {
                        newTrans.commit()
                    }

                    break
                } else {
                    newTrans.remove(next)
                    appScreens.removeAt(i)
                }

                removed = true
                i--
            }
        } else {
            newScreen = createScreen(identifier)

            reportScreenAnalytics(newScreen)

            val trans = manager.beginTransaction()

            if (animated) {
                // The first two animations play on this push. The last two play when the back
                // stack is popped, and they are set only when the new screen is non-null.
                val newInAnim = newScreen?.getPushEnterAnimationRes(current.javaClass)
                val newOutAnim = current.getPushExitAnimationRes(newScreen?.javaClass)
                val oldInAnim = current.getPopEnterAnimationRes(current.javaClass)
                val oldOutAnim = newScreen?.getPopExitAnimationRes(newScreen.javaClass)

                if (newInAnim != null && oldOutAnim != null) {
                    trans.setCustomAnimations(newInAnim, newOutAnim, oldInAnim, oldOutAnim)
                }
            } else {
                // Only a non-animated push starts the new screen here.
                newScreen?.onScreenStart()
            }
            // If createScreen returns null, nothing is pushed, but screenAdded is still set.
            if (newScreen != null) {
                trans.hide(current).add(R.id.container, newScreen, identifier.toPathString())
                    .commit()

                appScreens.add(newScreen)
            }

            screenAdded = true
        }

        // Runs the queued transactions now, so the fragment manager matches appScreens before the
        // method returns.
        manager.executePendingTransactions()

        // A newly added screen asks for window insets again so that it lays out under the current
        // system bars.
        if (screenAdded && this.contentView != null) {
            ViewCompat.requestApplyInsets(this.contentView!!)
        }

        return true
    }

    /**
     * canNavigateTo is checked first; switchToScreen runs only if it allows the move.
     */
    override fun navigateToPage(identifier: ScreenLink): Boolean {
        return if (canNavigateTo(identifier) && switchToScreen(
                identifier,
                true
            )
        ) true else false
    }

    /**
     * Lets callers release the lock that a screen-changing navigation leaves set.
     */
    fun resetNavigationLock() {
        if (navigating) {
            navigating = false
        }
    }

    override fun handleOnCreate() {
        super.handleOnCreate()

        appScreens = ArrayList()

        val intent = this.intent
        val extras = intent.extras
        val identifier = if ((extras != null)) extras.getString("page_identifier") else null
        val pageIdentifier: ScreenLink

        // goToActivityWithScreen (BaseActivity.goToScreenForPageIdentifierV2) hands the page on as a PageIdentifierV2.
        val pageId = if (identifier == null) extras?.getParcelable<PageIdentifierV2>("page_identifier") else null
        // The JSON string extra takes priority, then the parcelable, then defaultScreenClass with
        // no params.
        if (identifier != null) {
            pageIdentifier = ScreenLink.fromJson(identifier)
        } else if (pageId != null) {
            pageIdentifier = ScreenLink(pageId.activityKey, pageId.screenKey, pageId.params)
        } else {
            pageIdentifier = ScreenLink(
                javaClass,
                this.defaultScreenClass, null
            )
        }

        pushScreen(pageIdentifier)

        val content = findViewById<ViewGroup>(android.R.id.content)

        if (content != null) {
            // The first child of the window content view is given the id android_window_container.
            this.contentView = content.getChildAt(0)
            contentView?.setId(R.id.android_window_container)
        }

        BaseActivity.prepareView(this.contentView)
        BaseActivity.prepareView(findViewById(R.id.container))
    }

    /**
     * Origin ids are read from the target's params and parsed as ints. For example, "12" becomes
     * 12, while a missing or non-numeric value is passed on as null.
     */
    protected fun reportScreenAnalytics(targetScreen: AppScreen?) {
        if (targetScreen != null && targetScreen.isAnalyticsEnabled()) {
            val originScreenId = targetScreen.getParams()?.get("origin_screen")
            val originSourceId = targetScreen.getParams()?.get("origin_element")

            screenGlobals.screenTracker.trackScreenView(
                originScreenId?.toIntOrNull(),
                originSourceId?.toIntOrNull(),
                ScreenRegistry.getInstance().getScreenEnum(targetScreen.javaClass)
            )
        }
    }

    fun removeScreen(appScreen: AppScreen) {
        // Removing the top screen goes through onBackPressed, so its back handling and the switch
        // to the screen below both apply.
        if (appScreen == this.topScreen) {
            onBackPressed()
        } else {
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()

            transaction.remove(appScreen)
            transaction.commit()
            manager.executePendingTransactions()

            appScreens.remove(appScreen)
        }
    }

    /**
     * The top screen is told it will hide and is stopped before the base pause runs.
     */
    override fun handleOnPause() {
        val topScreen = this.topScreen

        if (topScreen != null) {
            topScreen.screenWillHide()
            topScreen.onScreenStop()
            topScreenStoppedOnPause = true
        }

        super.handleOnPause()
    }

    override fun handleOnResume() {
        super.handleOnResume()

        val topScreen = this.topScreen

        if (topScreen != null) {
            // The screen is restarted only if pause stopped it and no start ran in between; it is
            // shown either way.
            if (topScreenStoppedOnPause) {
                topScreenStoppedOnPause = false
                topScreen.onScreenStart()
            }
            topScreen.screenDidShow()
        }
    }

    override fun handleOnStart() {
        super.handleOnStart()

        topScreenStoppedOnPause = false
        val topScreen = this.topScreen

        if (topScreen != null) {
            topScreen.onScreenStart()
        }
    }

    /**
     * Follows the same lock rule as switchToScreen and returns silently when the lock is held.
     */
    override fun setRootScreenForCurrentActivity(concreteScreenClass: Class<out AppScreen?>?, params: MutableMap<String?, String?>?) {
        var transaction: FragmentTransaction

        if (navigating) {
            return
        }

        navigating = true

        val identifier = ScreenLink(javaClass, concreteScreenClass, params)
        val manager = supportFragmentManager
        val newScreen = manager.findFragmentByTag(identifier.toPathString()) as AppScreen?

        if (newScreen != null) {
            // Assumes at least one screen is on the stack.
            val topScreen = appScreens[this.appScreens.size - 1]

            if (topScreen.getTag() == newScreen.getTag()) {
                navigating = false

                reportScreenAnalytics(newScreen)
                return
            }
        }

        transaction = manager.beginTransaction()

        val screen: AppScreen?
        if (newScreen == null) {
            screen = createScreen(identifier)

            // The top entry is replaced in appScreens. If createScreen returns null, the stack
            // just loses its top.
            this.appScreens.removeAt(this.appScreens.size - 1)

            if (screen != null) {
                this.appScreens.add(screen)
            }

            // A new root slides in from the right; an existing screen slides back in from the
            // left.
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            )
        } else {
            screen = newScreen

            this.appScreens.removeAt(this.appScreens.size - 1)
            transaction.show(newScreen)

            transaction.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }

        reportScreenAnalytics(screen)

        if (screen != null) {
            // replace swaps the container content for the root under its path tag.
            transaction = transaction.replace(R.id.container, screen, identifier.toPathString())
            transaction.commit()
        }

        // Keep only the opened screen on the stack
        if (appScreens.size > 1) {
            transaction = supportFragmentManager.beginTransaction()

            // Removes every entry whose tag differs from the root's. For example, [A,B,R] becomes
            // [R].
            var i = appScreens.size - 1

            while (i >= 0) {
                val entry = appScreens[i]

                if (entry.getTag() != screen?.getTag()) {
                    appScreens.removeAt(i)
                    transaction.remove(entry)
                }
                i--
            }

            transaction.commit()
        }

        manager.executePendingTransactions()
    }

    /**
     * With no screens the activity finishes. Otherwise the top screen decides between a
     * screen-level back, an activity-level back or nothing.
     */
    override fun onBackPressed() {
        val topScreen = this.topScreen

        if (null == topScreen) {
            finish()
        } else {
            val action = topScreen.onBackPressed()

            when (action) {
                AppScreen.BackPressedState.PERFORM_SCREEN_BACK -> {
                    if (appScreens.size > 1) {
                        // Goes back to the screen second from the top through its link. Its
                        // fragment exists under that tag, so switchToScreen takes the pop path. A
                        // screen without a link makes the press do nothing.
                        val toAppScreen = appScreens[appScreens.size - 2]
                        val screenLink = toAppScreen.getScreenLink()

                        if (screenLink != null) {
                            switchToScreen(screenLink, true)
                        }
                    } else {
                        // With a single screen, a screen back behaves like an activity back.
                        topScreen.onBackPerformed()
                        super.onBackPressed()
                    }
                }

                AppScreen.BackPressedState.PERFORM_ACTIVITY_BACK -> {
                    topScreen.onBackPerformed()
                    super.onBackPressed()
                }

                else -> {}
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Only the JSON string extra is read here, and the switch is not animated. A false result
        // from switchToScreen, when the lock is held, is ignored.
        val identifier =
            ScreenLink.fromJson(intent.getStringExtra("page_identifier"))

        if (identifier != null) {
            switchToScreen(identifier, false)
        }

        super.onNewIntent(intent)
    }

    // Screens show in the default view under its toolbar, which holds their title, back button and menu.
    override fun supportsToolbar(): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
