package com.melmetro.app.contacts

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.InviteActivity
import com.melmetro.app.activities.PastInvitesActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.SKAPI
import com.melmetro.app.friends.PendingInvitesScreen
import com.melmetro.standin.ApiStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSmsManager
import android.telephony.SmsManager

/**
 * Inviting contacts from the device's address book: the invite link (sk://invite with its location source, as the
 * tutorial and reward screens send it) opens the contact picker (ContactPickerV2Screen in InviteActivity), which lists
 * the device's contacts (the contacts provider hands in one phone number and one e-mail address). Sending with none
 * selected is refused with an alert; with both picked the SMS goes out through the SMS manager with the stand-in's
 * text, both are recorded with friends/record_and_send_invites, and the picker opened again offers the past invites,
 * whose pending tab lists both.
 */
@RunWith(RobolectricTestRunner::class)
class ContactInvitesTest {
    private lateinit var server: ApiStandInServer

    /** The device's contacts as the contacts provider hands them in: one phone number, one e-mail address. */
    class DeviceContacts : ContentProvider() {
        private val rows = listOf(
            mapOf(ContactsContract.Data._ID to 11L, ContactsContract.Data.CONTACT_ID to 1L,
                ContactsContract.Data.DISPLAY_NAME to "Bea Cole", ContactsContract.Data.DATA1 to "4155550101",
                ContactsContract.Data.MIMETYPE to ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            mapOf(ContactsContract.Data._ID to 12L, ContactsContract.Data.CONTACT_ID to 2L,
                ContactsContract.Data.DISPLAY_NAME to "Cai Diaz", ContactsContract.Data.DATA1 to "cai@example.com",
                ContactsContract.Data.MIMETYPE to ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
                           sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(ContactsContract.Data._ID)
            val cursor = MatrixCursor(columns)
            for (row in rows) {
                cursor.addRow(columns.map { c -> row[c] ?: if (c == ContactsContract.Data.TIMES_CONTACTED
                    || c == ContactsContract.Data.LAST_TIME_CONTACTED || c == ContactsContract.Data.STARRED) 0 else null })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(check: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    private fun nextStarted(app: SKApp, activity: Class<*>): Intent? {
        var next: Intent? = null
        idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == activity.name }?.also { next = it } != null }
        return next
    }

    /** The picker's contact rows (the list's own row views, made by its adapter), by the e-mail address or number shown. */
    private fun contactRows(list: ListView): Map<String, View> {
        val rows = LinkedHashMap<String, View>()
        for (i in 0 until list.adapter.count) {
            val view = list.adapter.getView(i, null, list)
            val row = view.findViewById<View>(R.id.contact_row) ?: continue
            rows[view.findViewById<TextView>(R.id.contact_subtitle_view).text.toString().filter { it.isLetterOrDigit() || it == '@' || it == '.' }] = row
        }
        return rows
    }

    @Test
    fun twoDeviceContactsAreInvitedBySmsAndEmailAndShowAmongThePastInvites() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS)
        // a phone that sends text messages
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        shadowOf(app.getSystemService(android.telephony.TelephonyManager::class.java)).setIsSmsCapable(true)
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        assertTrue(idleUntil { accounts.hasAccount() })
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(idleUntil { accounts.isLoggedInCheck() })

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the invite link, as the tutorial's and the reward details' invite buttons dispatch it
        app.screenGlobals.urlDispatcherFactory.dispatcher().dispatchURL("sk://invite?location_source=38")
        val inviteIntent = nextStarted(app, InviteActivity::class.java)
        assertNotNull(inviteIntent)
        val invite = Robolectric.buildActivity(InviteActivity::class.java, inviteIntent).setup().get()
        val picker = invite.getTopScreen() as ContactPickerV2Screen
        val root = picker.view!!
        val list = root.findViewById<ListView>(R.id.contact_list)
        assertTrue(idleUntil { root.findViewById<View>(R.id.loading_spinner).visibility == View.GONE })
        val rows = contactRows(list)
        assertEquals(setOf("4155550101", "cai@example.com"), rows.keys.map { it.takeLast(if ('@' in it) it.length else 10) }.toSet())

        // nothing picked: no send bar, and a send is refused with an alert
        assertEquals(View.GONE, root.findViewById<View>(R.id.send_bar).visibility)
        root.findViewById<View>(R.id.send_button).performClick()
        ShadowLooper.idleMainLooper()
        val refusal = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.contact_picker_screen_no_contacts_selected), shadowOf(refusal).message.toString())
        refusal.dismiss()

        // both picked, sent with the SMS text the stand-in gives
        rows.values.forEach { it.performClick() }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.send_bar).visibility)
        root.findViewById<View>(R.id.send_button).performClick()
        // every contact is picked: the invite-all confirmation comes first
        ShadowLooper.idleMainLooper()
        val inviteAll = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(inviteAll !== refusal && inviteAll.isShowing)
        inviteAll.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val message = root.findViewById<EditText>(R.id.sms_confirmation_message)
        assertTrue(idleUntil { message.text.isNotEmpty() })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.sms_confirmation_overlay).visibility)
        root.findViewById<View>(R.id.sms_confirmation_send).performClick()
        assertTrue(idleUntil { root.findViewById<View>(R.id.invites_sent_modal).visibility == View.VISIBLE })
        val sms = shadowOf(SmsManager.getDefault())
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("SMSSender").joinToString { it.msg + " " + it.throwable }, idleUntil { sms.lastSentMultipartTextMessageParams != null })
        assertEquals("4155550101", sms.lastSentMultipartTextMessageParams.destinationAddress)
        assertEquals(message.text.toString(), sms.lastSentMultipartTextMessageParams.parts.joinToString(""))

        // the picker opened again offers the past invites; the pending tab lists both
        app.screenGlobals.urlDispatcherFactory.dispatcher().dispatchURL("sk://invite?location_source=38")
        val againIntent = nextStarted(app, InviteActivity::class.java)
        val again = if (againIntent != null) Robolectric.buildActivity(InviteActivity::class.java, againIntent).setup().get() else invite
        assertTrue(idleUntil { (again.getTopScreen() as? ContactPickerV2Screen)?.let { it !== picker } == true })
        val toolbar = again.findViewById<Toolbar>(R.id.tool_bar)
        assertTrue(idleUntil { toolbar.menu.findItem(R.id.pending_invites)?.isVisible == true })
        (toolbar.menu as MenuBuilder).performItemAction(toolbar.menu.findItem(R.id.pending_invites), 0)
        val pastIntent = nextStarted(app, PastInvitesActivity::class.java)
        assertNotNull(pastIntent)
        val past = Robolectric.buildActivity(PastInvitesActivity::class.java, pastIntent).setup().get()
        assertTrue(idleUntil { past.getTopScreen() is PendingInvitesScreen })
        val pending = past.getTopScreen() as PendingInvitesScreen
        val invites = pending.view!!.findViewById<ListView>(R.id.invite_list)
        assertTrue(idleUntil { invites.adapter != null && invites.adapter.count > 0 })
        val listed = (0 until invites.adapter.count).mapNotNull { invites.adapter.getItem(it) as? SKAPI.InviteDetails }
        assertEquals(mapOf("4155550101" to 2, "cai@example.com" to 1), listed.associate { it.inviteeId to it.mediumType })
    }
}
