package com.melmetro.app.contacts

import android.Manifest
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.AsyncTask
import android.provider.ContactsContract
import android.telephony.SmsManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.android.internal.telephony.ISms
import com.google.gson.JsonParser
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.InviteActivity
import com.melmetro.app.activities.PastInvitesActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.SKAPI
import com.melmetro.app.friends.CompletedInvitesScreen
import com.melmetro.app.friends.PendingInvitesScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tutorials.TutorialDetailsScreen
import com.melmetro.app.tutorials.TutorialHomeScreen
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import java.util.Collections
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowSmsManager

/**
 * Inviting the device's contacts: from the kicks center's "earn more" at phone size, the tutorials (whose walk-in,
 * scan and purchases tiles each open their screen) and their invite tile open the contact
 * picker (ContactPickerV2Screen in InviteActivity) with the contacts the contacts provider hands in. Sending with none
 * picked is refused; all three picked, the two numbers get the stand-in's text through the SMS manager and the e-mail
 * address is recorded for the stand-in to mail. The picker opened again offers the past invites: the numbers are
 * pending, the address, whose friend has since signed up, completed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ContactInvitesTest.ShadowSmsRadio::class])
class ContactInvitesTest : StandInTest() {
    /** The SMS radio: every multipart text handed to it (ShadowSmsManager keeps only the last), number to text. */
    @Implements(SmsManager::class)
    class ShadowSmsRadio : ShadowSmsManager() {
        @Implementation
        override fun sendMultipartTextMessage(destinationAddress: String?, scAddress: String?, parts: ArrayList<String>?,
                                              sentIntents: ArrayList<PendingIntent>?, deliveryIntents: ArrayList<PendingIntent>?) {
            super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents)
            sent.add(destinationAddress!! to parts!!.joinToString(""))
        }

        companion object {
            val sent: MutableList<Pair<String, String>> = Collections.synchronizedList(ArrayList())
        }
    }

    /** The device's contacts as the contacts provider hands them in: two phone numbers and an e-mail address. */
    class DeviceContacts : ContentProvider() {
        private val rows = listOf(Triple("Bea Cole", "4155550101", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            Triple("Cai Diaz", "4155550102", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            Triple("Dee Ford", "dee@example.com", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                           sortOrder: String?): Cursor = MatrixCursor(projection).apply {
            rows.forEachIndexed { i, (name, data, type) ->
                addRow(projection!!.map { when (it) {
                    ContactsContract.Data._ID -> 11L + i
                    ContactsContract.Data.CONTACT_ID -> 1L + i
                    ContactsContract.Data.DISPLAY_NAME -> name
                    ContactsContract.Data.DATA1 -> data
                    ContactsContract.Data.MIMETYPE -> type
                    ContactsContract.Data.TIMES_CONTACTED, ContactsContract.Data.LAST_TIME_CONTACTED, ContactsContract.Data.STARRED -> 0
                    else -> null
                } })
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, idleMs = 100, sleepMs = 50, done = done)

    /** The activity the app started last, of the given class, built and resumed as Android would. */
    private fun <T : android.app.Activity> started(app: SKApp, type: Class<T>): ActivityController<T> {
        var next: Intent? = null
        idleUntil(type.simpleName) { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == type.name }?.also { next = it } != null }
        return Robolectric.buildActivity(type, next).setup()
    }

    /**
     * The tutorial's invite tile: the contact picker once its contacts load. The picker asks the stand-in as it is made
     * and its menu comes with the window's first frame; on a device the answers come after that frame, so here the
     * app's background tasks start once the activity is up (the host's clock stands still while it is built).
     */
    private fun openPicker(app: SKApp, tutorial: ActivityController<DetailsActivity>): ActivityController<InviteActivity> {
        idleUntil("the tutorial") { tutorial.get().getTopScreen() is TutorialHomeScreen }
        layOutAtPhoneSize(tutorial.get().window)
        tutorial.get().getTopScreen()!!.view!!.findViewById<View>(R.id.tutorial_button_invite)!!.performClick()
        tutorial.pause()
        val held = Collections.synchronizedList(ArrayList<Runnable>())
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        val invite = try { started(app, InviteActivity::class.java) } finally { ShadowPausedAsyncTask.overrideExecutor(null) }
        held.forEach { AsyncTask.THREAD_POOL_EXECUTOR.execute(it) }
        idleUntil("the contacts") { invite.get().findViewById<View>(R.id.loading_spinner)?.visibility == View.GONE }
        layOutAtPhoneSize(invite.get().window)
        return invite
    }

    /** A list's rows as shown, by the text of the given view (a number or address). */
    private fun rows(list: ListView, textId: Int): Map<String, View> = (0 until list.childCount)
        .map { list.getChildAt(it) }.filter { it.isShown }.filter { it.findViewById<TextView>(textId) != null }
        .associateBy { it.findViewById<TextView>(textId).text.toString().filter { c -> c.isLetterOrDigit() || c in "@." } }

    @Test
    fun twoNumbersAndAnAddressAreInvitedAndListedAmongThePastInvites() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        // the phone's SMS service, whose SIM (subscription 1) is the one for text messages
        ShadowServiceManager.addBinderService("isms", ISms::class.java, object : ISms.Default() {
            override fun getPreferredSmsSubscription() = 1
            override fun asBinder() = android.os.Binder()
        })
        signUp(app, idleMs = 100, sleepMs = 50)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = started(app, HomeActivity::class.java).get()
        // the toolbar's kicks counter opens the kicks center, whose "earn more" (a new user's section, without kicks
        // activity) opens the tutorial
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        val center = started(app, DetailsActivity::class.java)
        idleUntil("the kicks center") { center.get().getTopScreen()?.view != null }
        layOutAtPhoneSize(center.get().window)
        center.get().getTopScreen()!!.view!!.findViewById<View>(R.id.kicks_center_bottom_section_without_activity)!!
            .findViewById<View>(R.id.kicks_center_earn_more_area)!!.performClick()
        idleUntil("the tutorial") { (center.get().getTopScreen() as? TutorialHomeScreen)?.view != null }
        // at phone size its four tiles, each with its title and description; walk-in, scan and purchases each open theirs
        val tutorial = center.get().getTopScreen()!!
        for ((tile, opens) in listOf(R.id.tutorial_button_walkin to TutorialDetailsScreen::class.java,
                R.id.tutorial_button_scan to TutorialDetailsScreen::class.java,
                R.id.tutorial_button_purchases to GenericCardLinkingScreen::class.java)) {
            idleUntil("the tutorial again") { center.get().getTopScreen() === tutorial }
            layOutAtPhoneSize(center.get().window)
            tutorial.view!!.findViewById<View>(tile).performClick()
            idleUntil(opens.simpleName) { opens.isInstance(center.get().getTopScreen()) && center.get().getTopScreen()!!.view != null }
            layOutAtPhoneSize(center.get().window)
            center.get().onBackPressed()
        }
        assertEquals(listOf(R.string.tutorial_home_screen_link_walkin_details, R.string.tutorial_home_screen_link_scan_details,
                R.string.tutorial_home_screen_link_purchases_details, R.string.tutorial_home_screen_link_invite_details).map { app.getString(it) },
            listOf(R.id.tutorial_walkin_description_text, R.id.tutorial_scan_description_text, R.id.tutorial_purchases_description_text,
                R.id.tutorial_invite_description_text).map { tutorial.view!!.findViewById<TextView>(it).let { t -> assertTrue(t.isShown); t.text.toString() } })
        val invite = openPicker(app, center)
        val root = (invite.get().getTopScreen() as ContactPickerV2Screen).view!!
        val contacts = rows(root.findViewById(R.id.contact_list), R.id.contact_subtitle_view)
        assertEquals(setOf("4155550101", "4155550102", "dee@example.com"), contacts.keys.map { it.takeLast(if ('@' in it) 15 else 10) }.toSet())

        // none picked: the send is refused
        root.findViewById<View>(R.id.send_button).performClick()
        idleUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val refusal = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.contact_picker_screen_no_contacts_selected), shadowOf(refusal).message.toString())
        refusal.dismiss()

        // all three picked: confirmed, then sent with the stand-in's text
        contacts.values.forEach { it.findViewById<View>(R.id.contact_row).performClick() }
        root.findViewById<View>(R.id.send_button).performClick()
        idleUntil("the invite-all confirmation") { ShadowAlertDialog.getLatestAlertDialog().let { it !== refusal && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val text = "Join me on Melmetro: " + server.baseUrl() + "/r/" + server.accountByEmail("ana@example.com").promoCode
        idleUntil("the SMS confirmation") { root.findViewById<TextView>(R.id.sms_confirmation_message).text.toString() == text }
        layOutAtPhoneSize(invite.get().window)
        root.findViewById<View>(R.id.sms_confirmation_send).performClick()
        idleUntil("the invites sent") { root.findViewById<View>(R.id.invites_sent_modal).visibility == View.VISIBLE }
        idleUntil("both text messages") { ShadowSmsRadio.sent.size == 2 }
        assertEquals(setOf("+14155550101" to text, "+14155550102" to text), ShadowSmsRadio.sent.toSet())
        // closed, the picker shows its list again; back leaves it and the tutorial is in front again
        root.findViewById<View>(R.id.modal_close).performClick()
        idleUntil("the list again") { root.findViewById<View>(R.id.sms_confirmation_overlay).visibility == View.GONE }
        invite.get().onBackPressed()
        idleUntil("the picker closed") { invite.get().isFinishing }
        invite.pause().stop().destroy()
        center.resume()

        // Dee signs up on her own phone
        fun call(path: String, body: String, userId: String?) = OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + path).post(body.toRequestBody()).apply { if (userId != null) header("X-User-Id", userId) }
            .build()).execute().use { it.body!!.string() }
        val dee = JsonParser.parseString(call("/melmetro/v1/user/create_guest", "device_id=dee", null)).asJsonObject["user_id"].asString
        call("/melmetro/v1/user/register", "email=dee@example.com&password=secret1&first_name=Dee", dee)

        // the picker again: its menu's past invites, pending first, then completed
        val toolbar = openPicker(app, center).get().findViewById<Toolbar>(R.id.tool_bar)
        idleUntil("the past invites item") { toolbar.menu.findItem(R.id.pending_invites)?.isVisible == true }
        (toolbar.menu as MenuBuilder).performItemAction(toolbar.menu.findItem(R.id.pending_invites), 0)
        val past = started(app, PastInvitesActivity::class.java).get()
        fun listed(screen: Class<out AppScreen>): Map<String, Int> {
            idleUntil(screen.simpleName) { screen.isInstance(past.getTopScreen()) && past.getTopScreen()!!.view != null }
            val list = past.getTopScreen()!!.view!!.findViewById<ListView>(R.id.invite_list)
            idleUntil("the ${screen.simpleName} rows") { list.adapter != null && list.adapter.count > 0 }
            return (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) as? SKAPI.InviteDetails }
                .associate { it.inviteeId to it.mediumType }
        }
        assertEquals(mapOf("+14155550101" to 2, "+14155550102" to 2), listed(PendingInvitesScreen::class.java))
        past.findViewById<com.google.android.material.tabs.TabLayout>(R.id.sliding_tabs).getTabAt(1)!!.select()
        assertEquals(mapOf("dee@example.com" to 1), listed(CompletedInvitesScreen::class.java))
    }
}
