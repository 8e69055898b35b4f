package com.melmetro.app.feed

import analytics.EventData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.view.TabViewPager
import com.melmetro.app.kicksActivity.KicksActivityScreen
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.logging.UserEventLogger
import app.screen.registry.ScreenRegistry

/**
 * Hosts two tabs in a view pager: announcements at index 0 and kicks activity at index 1; the tab
 * constants below must match the adapter's page order.
 */
class NewsFeedScreen : AppScreen() {
    private lateinit var tabViewPager: TabViewPager
    private lateinit var tabLayout: TabLayout
    private var selectedTab: Int = TAB_ANNOUNCEMENTS
    /**
     * Written by the announcements page's listener and read only when the tab badges are drawn.
     */
    private var unViewedCardCount = 0

    companion object {
        const val TAB_ANNOUNCEMENTS = 0
        const val TAB_KICKS = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mainView = inflater.inflate(R.layout.appboy_news_feed_screen, container, false)
        setAppScreenTitle(R.string.appboy_news_feed_screen_title)
        tabLayout = mainView.findViewById<TabLayout>(R.id.sliding_tabs)
        tabViewPager = mainView.findViewById<TabViewPager>(R.id.tabs_pager)
        setupViewPager()
        return mainView
    }

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {}

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        // Records which tab was last selected, so logged events carry the current page index.
        clientLogRecordToUpdate.selectedTab = selectedTab
    }

    private fun setupViewPager() {
        tabLayout.tabMode = TabLayout.MODE_FIXED
        // Deferred until after the tab layout is laid out, because the tabs have no views to
        // replace before then; the badge reflects only the count known at that moment.
        tabLayout.post {
            updateTabBadges()
        }
        // The adapter builds each page on demand and wires it to this screen as its parent.
        tabViewPager.setAdapter(object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val supportFragment: AppScreen
                if (position == TAB_ANNOUNCEMENTS) {
                    supportFragment = ContentCardNotificationScreen()
                    supportFragment.attachScreen(screenGlobals, this@NewsFeedScreen)
                    // Only the announcements page reports an unviewed count; the kicks page never
                    // changes the badge.
                    supportFragment.unViewedCardListener = (object :
                        ContentCardNotificationScreen.UnViewedCountListener {
                        override fun onUnViewedCardCountChanged(unViewedCardCount: Int) {
                            this@NewsFeedScreen.unViewedCardCount = unViewedCardCount
                        }
                    })
                } else {
                    supportFragment = KicksActivityScreen()
                    // As a pager's page: attached with its own logger under its screen number; its
                    // did-show hook (the first fetch) runs on its own resume.
                    val pageId = PageIdentifierV2(getBaseActivity().javaClass, KicksActivityScreen::class.java, params)
                    supportFragment.attach(pageId, screenGlobals, UserEventLogger(screenGlobals.logger,
                        screenGlobals.clientFlagsManager, screenGlobals.deviceInfo, null, screenGlobals.userAccount,
                        screenGlobals.screenTransitionPerformanceLogger, screenGlobals.screenUIPerformanceLogger,
                        ScreenRegistry.getInstance().getScreenEnum(KicksActivityScreen::class.java),
                        pageId.primaryParams, pageId.params))
                    supportFragment.shouldTriggerLifeCycleOnResume()
                }
                return supportFragment
            }

            override fun getPageTitle(position: Int): CharSequence? {
                when (position) {
                    TAB_ANNOUNCEMENTS -> {
                        return getString(R.string.appboy_news_feed_screen_announcement_tab_title)
                    }
                    TAB_KICKS -> {
                        return getString(R.string.appboy_news_feed_screen_kicks_activity_tab_title)
                    }
                    else -> {
                        return null
                    }
                }
            }

            // Fixed at two pages, one per tab constant; a third page would fall into the kicks
            // branch and get a null title.
            override fun getCount(): Int {
                return 2
            }
        })
        tabViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every page change, whether by swipe or tab tap, updates the selected tab and logs an
            // event.
            override fun onPageSelected(position: Int) {
                // 386 for the announcements tab, 387 for any other tab
                val eventType = if (position == TAB_ANNOUNCEMENTS) 386 else 387
                selectedTab = position
                val data = EventData(eventType, 4)
                getEventLogger().logEvent(data)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun updateTabBadges() {
        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            // Each tab gets a freshly inflated custom view on every call, replacing any earlier
            // one.
            val view = LayoutInflater.from(tabLayout.context)
                .inflate(R.layout.appboy_news_feed_custom_tab, null)
            if (i == TAB_ANNOUNCEMENTS) {
                val badgeIcon = view.findViewById<View>(R.id.badgeIcon)
                // The badge shows for any positive count and is hidden at zero.
                badgeIcon?.visibility = if (unViewedCardCount > 0) View.VISIBLE else View.GONE
            } else if (i == TAB_KICKS) {
                val badgeIcon = view.findViewById<View>(R.id.badgeIcon)
            }
            tabLayout.getTabAt(i)?.setCustomView(view)
        }
    }
}
