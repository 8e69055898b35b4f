package com.melmetro.testing

import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import app.di3.DeviceServicesModule
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession
import com.belritra.datacapture.barcode.data.Barcode
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.data.ImageBuffer
import app.sdk.SdkHolder
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.melmetro.app.application.SKApp
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.widget.SKButton
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.products.ScanScreen
import com.melmetro.sdk.presence.LocationManager
import com.melmetro.standin.ApiStandInServer
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Before
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers

/**
 * The set-up the tests against the backend stand-in share: the stand-in's life, the online network, bounded waits
 * over the main looper, and finding views, bindings and Compose nodes on screen. A test fails when the app threw on
 * its main thread, even where the throw only reached the log.
 */
abstract class StandInTest {
    lateinit var server: ApiStandInServer

    /** What the app threw on its main thread (the test's) that went to the thread's handler (a coroutine's throw) and only to the log. */
    private val mainThreadThrows = mutableListOf<Throwable>()

    @Before
    fun catchMainThreadThrows() {
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> mainThreadThrows += e }
    }

    /**
     * Compose's main dispatcher is made once a JVM, but Robolectric drops the main looper's messages and the
     * Choreographer's callbacks after each test: a run or frame that the dispatcher had posted as the last test ended
     * never comes, its flags say it is still posted, so it never posts again and Compose stops recomposing. Its flags
     * are cleared and it posts again, running what it still holds.
     */
    @Before
    fun restartComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    @After
    fun stopStandIn() {
        if (::server.isInitialized) server.stop()
        Thread.currentThread().setUncaughtExceptionHandler(null)
        mainThreadThrows.firstOrNull()?.let { throw AssertionError("the app threw on its main thread", it) }
    }

    /** Starts the stand-in with the app's own secret and points the app's API at it. */
    fun startStandIn(app: SKApp): ApiStandInServer {
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        return server
    }

    /**
     * Signs up a new user through the app's account data source: a guest account, unless the app already holds one (with
     * a [birthdate] on file at the stand-in when given), then the registration; the waits take the bounds of [waitFor].
     */
    fun signUp(app: SKApp, email: String = "ana@example.com", firstName: String = "Ana", lastName: String = "Lee",
               birthdate: String? = null, tries: Int = 100, idleMs: Long? = null, sleepMs: Long = 100) {
        val accounts = app.userAccountDataSource
        if (!accounts.hasAccount()) accounts.createGuest(0)
        idleUntil("a guest account", tries, idleMs, sleepMs) { accounts.hasAccount() }
        if (birthdate != null) OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + "/melmetro/v1/user/update?birthdate=" + birthdate)
            .header("X-User-Id", accounts.getUserId()!!).build()).execute().close()
        accounts.register(email, "secret1", firstName, lastName, null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("the sign-up", tries, idleMs, sleepMs) { accounts.isLoggedInCheck() }
    }
}

/** The device is online (the older API client only reads its cache without internet). */
fun goOnline(app: Context) {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/**
 * Runs the main looper (until idle, or [idleMs] of its clock when given) and asks [what] up to [tries] times,
 * [sleepMs] apart; its first non-null answer, or null when it never came.
 */
fun <T> waitFor(tries: Int = 100, idleMs: Long? = null, sleepMs: Long = 100, what: () -> T?): T? {
    for (i in 0 until tries) {
        if (idleMs == null) ShadowLooper.idleMainLooper() else ShadowLooper.idleMainLooper(idleMs, TimeUnit.MILLISECONDS)
        what()?.let { return it }
        Thread.sleep(sleepMs)
    }
    return null
}

/** [waitFor] until [check] holds: whether it did. */
fun idleUntil(tries: Int = 100, idleMs: Long? = null, sleepMs: Long = 100, check: () -> Boolean): Boolean =
    waitFor(tries, idleMs, sleepMs) { check().takeIf { it } } != null

/** [waitFor] until [done] holds; fails the test when it never does. */
fun idleUntil(what: String, tries: Int = 100, idleMs: Long? = null, sleepMs: Long = 100, done: () -> Boolean) {
    if (!idleUntil(tries, idleMs, sleepMs, done)) throw AssertionError("timed out waiting for $what")
}

/** The device in town, a few hundred metres from two of the stand-in's stores, by its GPS, with location allowed. */
fun placeInTown(app: SKApp) {
    shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
        Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION)
}

/**
 * [window]'s views measured and laid out at phone size, 360 x 640 dp in the display's density, as the device's window
 * would lay them out; then [checkUsable] on them.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun layOutAtPhoneSize(window: Window) {
    val density = window.context.resources.displayMetrics.density
    val width = (360 * density).roundToInt()
    val height = (640 * density).roundToInt()
    fun layOut() {
        window.decorView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        window.decorView.layout(0, 0, width, height)
    }
    layOut()
    // Compose lays out content that changed in the draw pass, which this host doesn't run: as the device's next frame would
    fun composeRoots(v: View): List<RootForTest> = (if (v is RootForTest) listOf(v) else emptyList<RootForTest>()) +
        (if (v is ViewGroup) (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) } else emptyList())
    composeRoots(window.decorView).takeIf { it.isNotEmpty() }?.let { roots ->
        roots.forEach { it.measureAndLayoutForTest() }
        layOut()
    }
    checkUsable(window.decorView)
}

/**
 * Fails unless the user can use what [root] shows as laid out: every shown view that its code makes clickable or that
 * takes typing (and every clickable Compose node) has a size, lies within the window unless a scrolling parent holds
 * it, and shows words (text or hint, a child's text, a content description, or its image); no two shown texts are
 * drawn on each other.
 */
fun checkUsable(root: View) {
    val faults = mutableListOf<String>()
    val texts = mutableListOf<Pair<TextView, Rect>>()
    val windowRect = Rect(0, 0, root.width, root.height)
    fun name(v: View) = (if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null)
        .let { "${v.javaClass.simpleName}${if (it != null) " '$it'" else ""}" }
    fun scrolled(v: View): Boolean {
        var p = v.parent
        while (p is View) {
            if (p is ScrollView || p is NestedScrollView || p is HorizontalScrollView || p is RecyclerView ||
                p is AbsListView || p is ViewPager || p is ViewPager2) return true
            p = p.parent
        }
        return false
    }
    fun rectInWindow(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
    /** The part of [v] (at [rect]) that its parent draws: a parent clips what its code slides past its edge. */
    fun drawnPart(v: View, rect: Rect): Rect = (v.parent as? View)?.let { p ->
        Rect(rect).apply { if (!intersect(rectInWindow(p))) setEmpty() }
    } ?: rect
    fun shownText(v: TextView) = v.text?.toString()?.takeIf { it.isNotBlank() } ?: v.hint?.toString()?.takeIf { it.isNotBlank() }
    fun hasWords(v: View): Boolean = v.isShown && (!v.contentDescription.isNullOrBlank() ||
        (v is TextView && shownText(v) != null) || (v is ImageView && v.drawable != null) ||
        (v is CompoundButton && v.buttonDrawable != null) ||
        (v is ViewGroup && (0 until v.childCount).any { hasWords(v.getChildAt(it)) }))
    fun visit(v: View) {
        if (!v.isShown) return
        val rect = rectInWindow(v)
        if (v.isClickable || v.hasOnClickListeners() || v.onCheckIsTextEditor()) {
            when {
                v.width <= 0 || v.height <= 0 -> faults += "${name(v)} is ${v.width}x${v.height}"
                !scrolled(v) && !windowRect.contains(drawnPart(v, rect)) -> faults += "${name(v)} at $rect lies outside the window $windowRect"
                !hasWords(v) -> faults += "${name(v)} shows no words"
            }
        }
        if (v is TextView && shownText(v) != null && v.layout != null && v.width > 0 && v.height > 0) {
            val layout = v.layout
            val left = rect.left + v.totalPaddingLeft - v.scrollX
            val top = rect.top + v.totalPaddingTop - v.scrollY
            val drawn = Rect(left + (0 until layout.lineCount).minOf { layout.getLineLeft(it) }.toInt(), top,
                left + (0 until layout.lineCount).maxOf { layout.getLineRight(it) }.toInt(), top + layout.height)
            val visible = Rect()
            if (v.getGlobalVisibleRect(visible) && drawn.intersect(visible)) texts += v to Rect(drawn)
        }
        if (v is RootForTest && v.getGlobalVisibleRect(Rect())) {
            val nodes = mutableListOf(v.semanticsOwner.rootSemanticsNode)
            while (nodes.isNotEmpty()) {
                val n = nodes.removeAt(0)
                nodes += n.children
                if (n.config.getOrNull(SemanticsActions.OnClick) == null) continue
                val b = n.boundsInWindow
                val label = n.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
                    ?: n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()
                var p = n.parent
                var inScroll = false
                var hidden = false
                while (p != null) {
                    if (p.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null ||
                        p.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null) inScroll = true
                    if (p.parent != null && (p.boundsInWindow.width <= 0f || p.boundsInWindow.height <= 0f)) hidden = true
                    p = p.parent
                }
                when {
                    hidden -> continue // a parent lies outside what is shown (a hidden sheet): not shown
                    n.size.width <= 0 || n.size.height <= 0 -> faults += "compose node '$label' is ${n.size}"
                    b.width <= 0f || b.height <= 0f -> continue // its parents clip it away: not shown
                    !inScroll && !scrolled(v) && (b.left < -1 || b.top < -1 || b.right > windowRect.right + 1 ||
                        b.bottom > windowRect.bottom + 1) -> faults += "compose node '$label' at $b lies outside the window"
                    label.isNullOrBlank() -> faults += "compose node at $b shows no words"
                }
            }
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) visit(v.getChildAt(i))
    }
    visit(root)
    fun ancestors(v: View) = generateSequence(v) { it.parent as? View }.toList()
    /** Whether a shown view with a background under [layer] (drawn over the other text's branch) hides [rect]. */
    fun covers(layer: View, rect: Rect): Boolean = layer.isShown && ((layer.background != null && rectInWindow(layer).contains(rect)) ||
        (layer is ViewGroup && (0 until layer.childCount).any { covers(layer.getChildAt(it), rect) }))
    /** Whether one of two overlapping texts lies under a layer drawn over it (a modal or overlay with its background). */
    fun hidden(a: Pair<TextView, Rect>, b: Pair<TextView, Rect>): Boolean {
        val upA = ancestors(a.first)
        val upB = ancestors(b.first)
        val common = upA.firstOrNull { it in upB } as? ViewGroup ?: return false
        val branchA = upA[upA.indexOf(common) - 1]
        val branchB = upB[upB.indexOf(common) - 1]
        return if (common.indexOfChild(branchA) < common.indexOfChild(branchB)) covers(branchB, a.second) else covers(branchA, b.second)
    }
    for (i in texts.indices) for (j in i + 1 until texts.size) {
        val overlap = Rect()
        if (overlap.setIntersect(texts[i].second, texts[j].second) && overlap.width() > 1 && overlap.height() > 1 &&
            !hidden(texts[i], texts[j]))
            faults += "'${shownText(texts[i].first)}' (${name(texts[i].first)}) and '${shownText(texts[j].first)}' " +
                "(${name(texts[j].first)}) are drawn on each other at $overlap"
    }
    if (faults.isNotEmpty()) throw AssertionError("what the user can't use at phone size:\n" + faults.joinToString("\n"))
}

/**
 * [activity]'s store page's first-visit tooltip, where it shows over the page, closed as the user closes it: by its close
 * button, shown with its word, at phone size (a first tap may only end its animation).
 */
fun closeStoreTooltip(activity: android.app.Activity) {
    val close = activity.findViewById<TextView>(com.melmetro.app.R.id.tooltip_close_button) ?: return
    if (close.text.toString() != activity.getString(com.melmetro.app.R.string.common_button_close))
        throw AssertionError("the store tooltip's close button reads '${close.text}'")
    idleUntil("the store tooltip closed", idleMs = 2000) {
        layOutAtPhoneSize(activity.window)
        activity.findViewById<View>(com.melmetro.app.R.id.tooltip_close_button)
            ?.also { if (!it.isShown) throw AssertionError("the store tooltip's close button isn't shown"); it.performClick() } == null
    }
}

/** The first data binding on or under [view]. */
fun binding(view: View): ViewDataBinding? {
    DataBindingUtil.getBinding<ViewDataBinding>(view)?.let { return it }
    if (view is ViewGroup) for (i in 0 until view.childCount) binding(view.getChildAt(i))?.let { return it }
    return null
}

/** The clickable Compose semantics node that holds [text] (or has it as its description), in the compose views on or under [root]. */
fun node(root: View, text: String): SemanticsNode? {
    if (root is RootForTest) {
        val all = mutableListOf(root.semanticsOwner.unmergedRootSemanticsNode)
        while (all.isNotEmpty()) {
            val n = all.removeAt(0)
            if (n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                n.config.getOrNull(SemanticsProperties.ContentDescription)?.any { it == text } == true) {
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

/** The app's dialog (SKDialogFragment) showing over [activity]. */
fun dialog(activity: FragmentActivity): AlertDialog? =
    (activity.supportFragmentManager.findFragmentByTag(SKDialogFragment.TAG) as? SKDialogFragment)?.dialog as? AlertDialog

/** A location fix at Main Street Outfitters (location 5001 at the stand-in). */
fun fix() = Location("fused").apply {
    latitude = 37.7749
    longitude = -122.4194
    accuracy = 10f
    time = System.currentTimeMillis()
}

/**
 * The app on a device whose last location fix the location SDK saved (LocationManagerPrefs), for tests whose screens
 * ask for it. The SDK keeps its client for the process, and Robolectric runs the earlier tests in this process: drop it
 * so that SKApp starts it again on this app, as in a new process.
 */
class LocatedApp : SKApp() {
    override fun onCreate() {
        getSharedPreferences("LocationManagerPrefs", Context.MODE_PRIVATE).edit()
            .putString("persisted_latitude", "37.7793").putString("persisted_longitude", "-122.4193")
            .putString("persisted_accuracy", "20.0").commit()
        SdkHolder.client = null
        LocationManager::class.java.getDeclaredField("Instance").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}

/**
 * The host has no Google Play services, so the fused location client answers with the device's last known location
 * from the platform LocationManager (set through Robolectric's ShadowLocationManager).
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
            Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                if (method.name != "getLastLocation") throw UnsupportedOperationException(method.name)
                val locationManager = context.getSystemService(android.location.LocationManager::class.java)!!
                Tasks.forResult(locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER))
            } as FusedLocationProviderClient
    }
}

/** The barcode engine's decoded [code] and the camera frame it was read from, handed to the scan screen's capture listener. */
fun scanBarcode(screen: ScanScreen, code: String) {
    val barcode = Proxy.newProxyInstance(Barcode::class.java.classLoader, arrayOf(Barcode::class.java)) { _, m, _ ->
        if (m.name == "getData") code else throw UnsupportedOperationException(m.name)
    } as Barcode
    val frame = object : FrameData {
        override val imageBuffer = ImageBuffer(1280, 720, IntArray(1280 * 720) { 0xFFFFFFFF.toInt() })
    }
    val controller = screen.belritraController
    val listener = controller.javaClass.getDeclaredField("barcodeListener").apply { isAccessible = true }
        .get(controller) as BarcodeCaptureListener
    listener.onBarcodeScanned(controller.barcodeCapture, BarcodeCaptureSession(listOf(barcode)), frame)
}

/** Lays [activity] out at phone size, closing the nearby tab's store tooltip when it shows. */
fun layOutClosingTooltip(activity: android.app.Activity) {
    layOutAtPhoneSize(activity.window); closeStoreTooltip(activity); layOutAtPhoneSize(activity.window)
}

/** Taps the view that [find] gives once it is shown with a size, [activity] laid out at phone size meanwhile. */
fun tapShown(activity: android.app.Activity, what: String, find: () -> View?) = waitFor { layOutClosingTooltip(activity)
    find()?.takeIf { it.isShown && it.width > 0 && it.height > 0 } }?.performClick() ?: throw AssertionError("$what not shown")

/** The laid-out rows of the list [id] on [activity]'s top screen. */
fun listRows(activity: DetailsActivity, id: Int) = activity.getTopScreen()?.view?.findViewById<RecyclerView>(id)
    ?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()

/**
 * From home's nearby tab at phone size: [store]'s row, its page's scan row and [product] in its scan list, each tapped
 * where shown; the details activity they opened.
 */
fun openScanListProduct(app: SKApp, home: HomeActivity, store: String, product: String): ActivityController<DetailsActivity> {
    if (home.tabLayout!!.selectedTabPosition != 1) home.tabLayout!!.getTabAt(1)!!.select()
    val nearby = waitFor { home.getTopScreen() as? NearbyStoresScreen }!!
    shadowOf(app).clearNextStartedActivities()
    waitFor { layOutClosingTooltip(home); node(nearby.view!!, store) }!!.config[SemanticsActions.OnClick].action!!.invoke()
    val details = Robolectric.buildActivity(DetailsActivity::class.java, waitFor { generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!).setup()
    val activity = details.get()
    tapShown(activity, "$store's scan row") { listRows(activity, com.melmetro.app.R.id.store_details_list_view)
        .firstNotNullOfOrNull { it.findViewById<View>(com.melmetro.app.R.id.kicks_summary_scan_view) } }
    tapShown(activity, product) { listRows(activity, com.melmetro.app.R.id.scans_for_location_recycler_view)
        .firstOrNull { it.findViewById<TextView>(com.melmetro.app.R.id.product_title)?.text == product }
        ?.findViewById(com.melmetro.app.R.id.scan_cell) }
    return details
}

/**
 * From [home]'s nearby tab at phone size, with the device at Main Street Outfitters ([fix]): the store's row, its page's
 * scan row, "Trail Mix 12 oz" in its scan list and the offer's Scan, each tapped where it shows with its word; another
 * product's barcode scanned there. The store's details activity and the "Wrong product" toast it shows at phone size.
 */
fun wrongBarcodeToast(app: SKApp, home: HomeActivity): Pair<ActivityController<DetailsActivity>, android.app.Dialog> {
    SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
        .set(SdkHolder.getClient().locationManager, fix())
    val details = openScanListProduct(app, home, "Main Street Outfitters", "Trail Mix 12 oz")
    val store = details.get()
    tapShown(store, "the offer's Scan") { listRows(store, com.melmetro.app.R.id.offer_details_recyclerview)
        .firstNotNullOfOrNull { it.findViewById<SKButton>(com.melmetro.app.R.id.scan_button) }
        ?.takeIf { it.buttonText.text.toString().equals(app.getString(com.melmetro.app.R.string.kicks_activity_scan), true) } }
    val scan = waitFor { store.getTopScreen() as? ScanScreen }!!
    layOutAtPhoneSize(store.window)
    scanBarcode(scan, "036000291452")
    val toast = waitFor { ShadowDialog.getShownDialogs()
        .firstOrNull { it.isShowing && it.findViewById<View>(com.melmetro.app.R.id.overlay_toast_title) != null } }
        ?: throw AssertionError("the wrong barcode's toast not shown")
    layOutAtPhoneSize(toast.window!!)
    assertEquals(listOf("Wrong product", "This barcode does not match the product."),
        listOf(com.melmetro.app.R.id.overlay_toast_title, com.melmetro.app.R.id.overlay_toast_message)
            .map { toast.findViewById<TextView>(it).text.toString() })
    return details to toast
}
