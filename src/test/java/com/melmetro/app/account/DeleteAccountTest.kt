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
import app.overlay5.DeleteAccountOverlay
import app.overlay6.OverlaysManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Account deletion: from the profile screen (opened by the user settings' account row) the user asks to delete the
 * account; a wrong password is refused and the account stays; with the right one the confirmation overlay's "yes"
 * deletes the account at the stand-in and closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {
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
    fun aWrongPasswordIsRefusedAndTheRightOneDeletesTheAccount() {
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

        val page = PageIdentifierV2(DetailsActivity::class.java, UserSettingsScreen::class.java, null)
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val settings = details.getTopScreen() as UserSettingsScreen
        var row: SemanticsNode? = null
        idleUntil("the account row") { row = node(settings.view!!, app.getString(R.string.settings_screen_account_settings)); row != null }
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the profile screen") { details.getTopScreen() is UserProfileScreen }
        val form = binding(details.getTopScreen()!!.view!!) as UserProfileBinding
        form.deleteAccountButton.performClick()
        idleUntil("the delete account screen") { details.getTopScreen() is DeleteAccountScreen3 }
        val screen = details.getTopScreen()!!.requireView()
        val password = screen.findViewById<android.widget.EditText>(R.id.password_edit_text)
        val delete = screen.findViewById<View>(R.id.delete_email_account_button)

        // a wrong password: refused under the field, the account stays
        password.setText("secret9")
        delete.performClick()
        val error = screen.findViewById<View>(R.id.password_error_label)
        idleUntil("the password error") { error.visibility == View.VISIBLE }
        assertNull(OverlaysManager.getInstance().getShownOverlay())
        assertNotNull(server.account(userId))

        // the right one: the confirmation, and "yes" deletes the account
        password.setText("secret1")
        delete.performClick()
        val overlays = OverlaysManager.getInstance()
        idleUntil("the confirmation") { overlays.getShownOverlay() is DeleteAccountOverlay }
        overlays.getCurrentDialog()!!.findViewById<View>(R.id.yes_button)!!.performClick()
        idleUntil("the deletion") { server.account(userId) == null }
        assertNull(server.accountByEmail("ana@example.com"))
        idleUntil("the screen closed") { details.isFinishing }
    }
}
