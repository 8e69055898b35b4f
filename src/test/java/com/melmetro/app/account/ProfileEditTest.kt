package com.melmetro.app.account

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.databinding.UserProfileBinding
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import com.melmetro.standin.ApiStandInServer
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Profile edit: on the profile screen (opened by the user settings' account row) a signed-in user picks a birthday, then
 * changes the first name and e-mail and saves; each reaches the stand-in's account and the app's account.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 150) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun binding(view: View): ViewDataBinding? {
        DataBindingUtil.getBinding<ViewDataBinding>(view)?.let { return it }
        if (view is ViewGroup) for (i in 0 until view.childCount) binding(view.getChildAt(i))?.let { return it }
        return null
    }

    /** The clickable Compose node under [root] that shows [text]. */
    private fun node(root: View, text: String): SemanticsNode? {
        if (root is RootForTest) {
            val all = mutableListOf(root.semanticsOwner.unmergedRootSemanticsNode)
            while (all.isNotEmpty()) {
                val n = all.removeAt(0)
                if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) {
                    var clickable: SemanticsNode? = n
                    while (clickable != null && clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
                    return clickable
                }
                all += n.children
            }
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) node(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun birthdayNameAndEmailEditsReachTheAccount() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("registration") { accounts.isLoggedInCheck() }
        val userId = accounts.getUserId()!!

        // the user settings (as the user menu opens them), whose account row opens the profile
        val page = PageIdentifierV2(DetailsActivity::class.java, UserSettingsScreen::class.java, null)
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val screen = details.getTopScreen() as UserProfileScreen
        val form = binding(screen.view!!) as UserProfileBinding
        idleUntil("the profile") { form.firstNameEditText.text.toString() == "Ana" }
        assertEquals("ana@example.com", form.emailEditText.text.toString())

        // the birthday: its field opens the date picker, "done" saves the date picked
        form.birthdayEditText.performClick()
        idleUntil("the date picker") { form.datePickerContainer.visibility == View.VISIBLE }
        form.datePicker.updateDate(1990, 3, 12)
        form.datePickerDone.performClick()
        idleUntil("the birthday at the stand-in") { server.account(userId).birthdate == "1990-04-12" }

        // a new first name and e-mail, saved
        form.firstNameEditText.setText("Anna")
        form.emailEditText.setText("anna@example.com")
        idleUntil("the save button") { form.saveButton.isEnabled }
        form.saveButton.performClick()
        idleUntil("the profile at the stand-in") { server.account(userId).firstName == "Anna" }
        assertEquals("anna@example.com", server.account(userId).email)
        idleUntil("the app's account") { app.screenGlobals.userAccount.getEmail() == "anna@example.com" }
    }
}
