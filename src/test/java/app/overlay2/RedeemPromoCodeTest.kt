package app.overlay2

import android.Manifest
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.recyclerview.widget.RecyclerView
import app.dialog.OverlayDialog
import app.sdk.SdkHolder
import com.google.gson.JsonParser
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.products.ScanScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.launchHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.placeInTown
import com.melmetro.testing.scanBarcode
import com.melmetro.testing.waitFor
import com.melmetro.testing.wrongBarcodeToast
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Promo code entry from home's online tab, whose "Have a referral code?" banner opens the promo code overlay: cancelled
 * once and closed by back once, each time a wrong barcode's toast still shows at a store's offer afterwards; then a
 * friend's code entered and applied at the stand-in shows the check mark, and the user's first walk-in brings the
 * invite bonus to both sides.
 */
@RunWith(RobolectricTestRunner::class)
class RedeemPromoCodeTest : StandInTest() {
    private fun call(path: String, userId: String?): String = OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl() + path).post("device_id=friend".toRequestBody())
        .apply { if (userId != null) header("X-User-Id", userId) }.build()).execute().use { it.body!!.string() }

    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aPromoCodeOverlayLeftOrAppliedLetsLaterOverlaysShow() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // a friend's account and promo code at the stand-in
        val friend = JsonParser.parseString(call("/melmetro/v1/user/create_guest", null)).asJsonObject["user_id"].asString
        val code = JsonParser.parseString(call("/melmetro/v1/friends/invite_promo_code_info", friend))
            .asJsonObject["promo_code"].asString

        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        // the registration time, which the app's registration flow stamps (AuthFlowController.onRegistrationSuccess)
        // and the referral banner reads: signUp registers through the account data source, past that flow
        app.screenGlobals.appPrefs.setGeneralTimestamp(System.currentTimeMillis())
        val home = launchHome(app)
        idleUntil("the client flags") { AppConfig.getConfig().sendLocationHeaderAndroid == true }

        /** Home's online tab, its referral banner tapped: the promo code overlay shown at phone size. */
        fun openOverlay(): RedeemPromoCodeOverlay {
            home.get().tabLayout!!.getTabAt(2)!!.select()
            val online = waitFor { home.get().getTopScreen() as? VirtualStoresScreen }!!
            waitFor { layOutAtPhoneSize(home.get().window); node(online.view!!, "Have a referral code?") }!!
                .config[SemanticsActions.OnClick].action!!.invoke()
            val overlay = waitFor { (ShadowDialog.getLatestDialog() as? RedeemPromoCodeOverlay)?.takeIf { it.isShowing } }!!
            layOutAtPhoneSize(overlay.window!!)
            return overlay
        }

        /** Home's nearby tab, Main Street Outfitters' Trail Mix, another product's barcode: its toast, closed by itself after 3 s. */
        fun wrongBarcodeToastShows() {
            val (details, toast) = wrongBarcodeToast(app, home.get())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
            assertFalse(toast.isShowing)
            details.pause().stop().destroy()
            home.pause().resume()
        }

        // cancelled: Cancel, with its word, closes the overlay
        openOverlay().also {
            assertTrue(it.cancelButton.buttonText.text.toString().equals(app.getString(R.string.cancel), true))
            it.cancelButton.performClick()
            assertFalse(it.isShowing)
        }
        wrongBarcodeToastShows()
        // closed by back
        openOverlay().also { it.onBackPressed(); assertFalse(it.isShowing) }
        wrongBarcodeToastShows()

        // the code typed and applied: the check mark shows its picture
        val overlay = openOverlay()
        overlay.promoCodeEditText.setText(code.lowercase())
        assertEquals(code, overlay.promoCodeEditText.text.toString())
        layOutAtPhoneSize(overlay.window!!)
        overlay.applyButton.performClick()
        idleUntil("the applied code") { overlay.checkMark.visibility == View.VISIBLE }
        layOutAtPhoneSize(overlay.window!!)
        assertTrue(overlay.checkMark.isShown && overlay.checkMark.drawable != null)
        assertTrue(overlay.checkMark.width > 0 && overlay.checkMark.height > 0)
        assertEquals(friend, server.account(userId).invitedBy)

        // the first walk-in: the store's 50 kicks and the invite's 250 for the user, 250 for the friend
        var answer: DataResponse? = null
        app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = "5001" }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
        })
        idleUntil("the walk-in") { answer != null }
        assertEquals(300, app.profilePoints.coinsBalance)
        assertEquals(250, server.kicksBalance(friend))
    }
}
