/*
 * Hosts a stack of app screens and adds two things on top of the base multi-screen navigation.
 * Product details opened over product details stack without a transition, and offer details over
 * offer details replace the top screen. It also sets up a Pelmedor view model lazily, on the first
 * of onPostCreate or getPelmedorDetailsViewModel, and routes each LiveData emission to whichever
 * screen is on top at that moment. The ready-to-shop dialog listener records a pending action and
 * tile info for other code to read.
 */
package com.melmetro.app.activities

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.microblink.core.ScanResults
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.products.OfferDetailsScreen
import com.melmetro.app.products.ProductDetailsScreen
import com.melmetro.app.products.productsfactor.OfferDetailsScreenV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModelFactory
import app.args.ReadyToShopDialog
import pelmedor.PelmedorEventLogger
import pelmedor.PelmedorPreferences
import app.pelmedor.PelmedorScreenBase as PelmedorBaseFragment
import app.pelmedor.PelmedorDetailsFragment
import app.screen.registry.ScreenRegistry

/**
 * Dedicated details activity.
 */
open class DetailsActivity : MultiScreenActivity() {

    /**
     * Holds the one dialog this activity shows; each show dismisses a visible one first and then
     * replaces the reference.
     */
    private var readyToShopDialog: ReadyToShopDialog? = null

    /**
     * The dialog listener sets this to REQUEST_READY_TO_SHOP or RESULT_CONTINUE and clears it on
     * REQUEST_CHECK_INBOX; outside code may also write it.
     */
    var pendingAction: String? = null
    var tileInfo: TileInfoV2? = null
        private set

    private lateinit var pelmeDorDetailsViewModel: PelmedorViewModel

    private lateinit var viewModelFactory: PelmedorViewModelFactory

    /**
     * Filled from the preferences provider at setup, and refilled on resume only while it is null
     * or empty.
     */
    private var pelmedorToken: String? = null

    /**
     * Lateinit, so any use before setUpPelmedor throws UninitializedPropertyAccessException.
     */
    private lateinit var pelmedorSharedPreferences: PelmedorPreferences

    /**
     * Opens product details over the product details on top without a transition; the one under
     * stays on the stack, so back returns to it.
     */
    override fun navigateToPage(pageIdentifier: ScreenLink): Boolean {
        val topScreen = topScreen
        // True only when the current top and the class registered for the link's key are both
        // ProductDetailsScreen.
        val sameClass =
            topScreen?.javaClass == ProductDetailsScreen::class.java
                    && ScreenRegistry.getInstance().getScreenClass(pageIdentifier.screenKey) == ProductDetailsScreen::class.java
        if (sameClass) {
            // While another navigation is in progress the request is refused and false is
            // returned.
            if (navigating) {
                return false
            }
            val samePath = topScreen!!.screenLink == pageIdentifier
            // The same link as the visible screen only re-reports analytics; no second fragment is
            // added.
            if (samePath) {
                reportScreenAnalytics(topScreen)
                return true
            }
            // createScreen may return null; analytics is reported before that is checked, and a
            // null screen still returns true.
            val newScreen = createScreen(pageIdentifier)
            reportScreenAnalytics(newScreen)

            if (newScreen != null) {
                // added without a transition (as MultiScreenActivity.pushScreen adds its first screen): its
                // will-show and did-show hooks run on its own start and resume
                newScreen.shouldTriggerLifeCycleOnStart()
                newScreen.shouldTriggerLifeCycleOnResume()
                // The old screen is hidden rather than removed, so its fragment and state stay in
                // place for back; the new fragment is tagged with the link's path string.
                supportFragmentManager
                    .beginTransaction()
                    .hide(topScreen)
                    .add(R.id.container, newScreen, pageIdentifier.toPathString())
                    .commit()
            }

            if (newScreen != null) {
                appScreens.add(newScreen)
            }
            // Runs the commit at once so that the new fragment is attached before its transition
            // hooks are called.
            supportFragmentManager.executePendingTransactions()
            newScreen?.onTransitionStart()
            newScreen?.onTransitionEnd()
            return true
        }

        val offerDetails =
            topScreen?.javaClass == OfferDetailsScreen::class.java
                    && ScreenRegistry.getInstance().getScreenClass(pageIdentifier.screenKey) == OfferDetailsScreen::class.java

        val offerDetailsV2 =
            topScreen?.javaClass == OfferDetailsScreenV2::class.java
                    && ScreenRegistry.getInstance().getScreenClass(pageIdentifier.screenKey) == OfferDetailsScreenV2::class.java
        // Offer details (V1 or V2) over the same class go through replaceScreen, so back skips the
        // replaced one; every other case uses the base navigation.
        return if (offerDetails || offerDetailsV2) {
            replaceScreen(pageIdentifier)
        } else super.navigateToPage(pageIdentifier)
    }

    override fun handleOnResume() {
        super.handleOnResume()

        if (TextUtils.isEmpty(pelmedorToken)) {
            pelmedorToken = pelmedorSharedPreferences.getProvider()
        }
    }

    fun getPelmedorDetailsViewModel(): PelmedorViewModel {
        // The e-receipt details as the first screen read it while the activity is being created,
        // before onPostCreate.
        if (!::pelmeDorDetailsViewModel.isInitialized) setUpPelmedor()
        return pelmeDorDetailsViewModel
    }

    /**
     * Hides the top fragment but drops its entry from appScreens. This needs appScreens to be
     * non-empty, because removeAt(size - 1) on an empty list throws IndexOutOfBoundsException. If
     * createScreen returns null, the list shrinks by one and no fragment is added.
     */
    fun replaceScreen(pageIdentifier: ScreenLink): Boolean {
        val topScreen = topScreen
        if (navigating) {
            return false
        }
        val newScreen = createScreen(pageIdentifier)
        reportScreenAnalytics(newScreen)
        if (topScreen != null && newScreen != null) {
            supportFragmentManager
                .beginTransaction()
                .hide(topScreen)
                .add(R.id.container, newScreen, pageIdentifier.toPathString())
                .commit()
        }
        appScreens.removeAt(appScreens.size - 1)

        if (newScreen != null) {
            appScreens.add(newScreen)
        }
        supportFragmentManager.executePendingTransactions()
        newScreen?.onTransitionStart()
        newScreen?.onTransitionEnd()
        return true
    }

    override fun supportsBackStack(): Boolean {
        return true
    }

    override fun allowsScreenRestore(): Boolean {
        return true
    }

    /**
     * Builds a link with this activity's class as host and the given screen class and params,
     * either of which may be null.
     */
    fun openScreen2(
        screenClass: Class<out AppScreen>?,
        params: MutableMap<String, String>?
    ) {
        val link = ScreenLink(
            this.javaClass, screenClass, params
        )
        navigateTo(link)
    }

    /**
     * The view model must already exist; it is called last in setUpPelmedor for this reason.
     */
    fun attachToViewModel() {
        pelmeDorDetailsViewModel.initClients(this)
    }

    /**
     * Must run after pelmedorSharedPreferences is set, because the scan observer writes to it. The
     * screen logger is taken from whatever screen is on top at this moment and may be null.
     */
    fun initeReceiptDetailsViewModel() {
        val application = application
        val v_ = topScreen?.getEventLogger()
        // The factory is used only when the activity's ViewModelStore has no PelmedorViewModel
        // yet; otherwise the stored instance comes back and this logger is not used.
        viewModelFactory = PelmedorViewModelFactory(application, v_)
        pelmeDorDetailsViewModel =
            ViewModelProvider(this, viewModelFactory)[PelmedorViewModel::class.java]

        pelmeDorDetailsViewModel.imapInitializedLive.observe(this) { b1: Boolean? ->
            val screen = topScreen
            // A Pelmedor screen on top handles IMAP readiness itself; otherwise the activity
            // starts verification only when the value is true, and null or false are ignored.
            if (screen is PelmedorBaseFragment) {
                screen.onImapReadyChanged(b1)
            } else if (b1 != null && b1) {
                pelmeDorDetailsViewModel.onImapVerify()
            }
        }

        pelmeDorDetailsViewModel.scanResultsLive.observe(this) { scanResults: List<ScanResults>? ->
            if (scanResults != null) {
                // Any non-null list, even an empty one, stamps the scan time before branching. For
                // example, an empty list shows the NO_NEW_RECEIPTS_MODE dialog, and a list of
                // three results is uploaded.
                val lastScanTime = System.currentTimeMillis()
                pelmedorSharedPreferences.setLastScanTime(lastScanTime)
                pelmeDorDetailsViewModel.updatePelmeDorScanTime()

                if (scanResults.isEmpty()) {
                    PelmedorEventLogger.logDialogMode(topScreen?.getEventLogger(), "NO_NEW_RECEIPTS_MODE")
                    showDialog("NO_NEW_RECEIPTS_MODE")
                } else {
                    pelmeDorDetailsViewModel.uploadScanResults(scanResults)
                }
            }
        }

        pelmeDorDetailsViewModel.loadingLive.observe(this, object : Observer<Boolean?> {
            override fun onChanged(b1: Boolean?) {
                if (b1 != null) {
                    // A non-null loading flag goes to a Pelmedor screen or a StoreDetailsScreen on
                    // top, checked separately; other screens ignore it.
                    if (topScreen is PelmedorBaseFragment) {
                        val screen = topScreen
                        if (screen is PelmedorBaseFragment) {
                            screen.onLoadingChanged(b1)
                        }
                    }
                    if (topScreen is StoreDetailsScreen) {
                        val screen = topScreen as StoreDetailsScreen
                        screen.showLoading(b1)
                    }
                }
            }
        })

        // The merchant names themselves are not read; every emission, null included, triggers a
        // message load.
        pelmeDorDetailsViewModel.merchantNamesLive.observe(this) { merchantNames: HashSet<String>? ->
            pelmeDorDetailsViewModel.loadMessages(
                this
            )
        }

        // Unlike the login and Outlook observers below, the logout status is passed on even when
        // it is null.
        pelmeDorDetailsViewModel.logoutStatusLive.observe(this) { b: Boolean? ->
            val screen = topScreen
            if (screen is PelmedorBaseFragment) {
                screen.onLogoutChanged(b)
            }
        }

        pelmeDorDetailsViewModel.imapLoggedInLive.observe(this) { b1: Boolean? ->
            if (b1 != null) {
                val screen = topScreen
                if (screen is PelmedorBaseFragment) {
                    screen.onLoginChanged(b1)
                }
            }
        }

        pelmeDorDetailsViewModel.outlookLoggedInLive.observe(this) { b1: Boolean? ->
            if (b1 != null) {
                val screen = topScreen
                if (screen is PelmedorBaseFragment) {
                    screen.onOutlookLoginChanged(b1)
                }
            }
        }

        pelmeDorDetailsViewModel.outlookInitializedLive.observe(this) { b1: Boolean? ->
            if (b1 != null) {
                val screen = topScreen
                if (screen is PelmedorBaseFragment) {
                    screen.onOutlookReadyChanged(b1)
                }
            }
        }

        pelmeDorDetailsViewModel.outlookCredentialsLive.observe(this) { credentials ->
            val screen = topScreen
            if (screen is PelmedorBaseFragment) {
                screen.onTokenCredentialsChanged(
                    credentials
                )
            }
        }
        // All observers above are bound to this activity's lifecycle, and the view model also
        // receives its lifecycle events from here on.
        lifecycle.addObserver(pelmeDorDetailsViewModel)
    }

    fun onCredentialsChanged(isPelmedorCredentialChanged: Boolean) {
        val screen = topScreen
        // Store details are refetched only when a StoreDetailsScreen is on top and the flag is
        // true.
        if (screen is StoreDetailsScreen && isPelmedorCredentialChanged) {
            screen.fetchStoreDetails()
        }
    }

    private fun showDialog(dialogMode: String) {
        if (readyToShopDialog != null && readyToShopDialog?.getDialog()?.isShowing == true) {
            readyToShopDialog?.dismiss()
            readyToShopDialog = null
        }

        val transaction = supportFragmentManager.beginTransaction()
        // Uses the email saved in the preferences field with no chain image or name, so it needs
        // setUpPelmedor to have run.
        readyToShopDialog = ReadyToShopDialog.Factory.create(
            dialogMode,
            pelmedorSharedPreferences.getEmail(),
            null,
            null
        )
        readyToShopDialog?.show(transaction, "READY_TO_SHOP_DIALOG_TAG")

        PelmedorEventLogger.logDialogShown(
            "READY_TO_SHOP_DIALOG_TAG",
            screenGlobals, topScreen?.javaClass
        )
    }

    fun showReadyToShopDialog(mode: String?, tileInfo: TileInfoV2) {
        // Reads the email from a fresh preferences instance, so this path does not depend on
        // setUpPelmedor.
        val b_ = PelmedorPreferences(this)
        if (readyToShopDialog != null && readyToShopDialog?.getDialog()?.isShowing == true) {
            readyToShopDialog?.dismiss()
            readyToShopDialog = null
        }
        val transaction = supportFragmentManager.beginTransaction()
        // With a null mode no new dialog is created. A previous dialog that was showing has just
        // been cleared, so nothing is shown; one that existed but was hidden is reused and shown
        // again.
        if (mode != null) {
            readyToShopDialog = ReadyToShopDialog.Factory.create(
                mode,
                b_.getEmail(),
                tileInfo.chainImageUrl,
                tileInfo.chainName
            )
        }
        readyToShopDialog?.setListener(object : ReadyToShopDialog.ReadyToShopDialogListener {
            override fun onAction(isLetsGoBtnClicked: String, imageUrl: String?) {
                when (isLetsGoBtnClicked) {
                    "REQUEST_READY_TO_SHOP" -> {
                        pendingAction = isLetsGoBtnClicked
                        this@DetailsActivity.tileInfo = tileInfo
                    }

                    "RESULT_CONTINUE" -> {
                        pendingAction = isLetsGoBtnClicked
                        this@DetailsActivity.tileInfo = tileInfo
                    }

                    "REQUEST_E_RECEIPT_LINK" -> {
                        openScreen2(PelmedorDetailsFragment::class.java, null)
                    }

                    "REQUEST_CHECK_INBOX" -> {
                        // Checking the inbox loads messages right away and clears the stored
                        // action and tile.
                        pelmeDorDetailsViewModel.loadMessages(this@DetailsActivity)

                        pendingAction = null
                        this@DetailsActivity.tileInfo = null
                    }
                }
            }
        })
        readyToShopDialog?.show(transaction, "READY_TO_SHOP_DIALOG_TAG")
    }

    fun refreshEreceipts() {
        // The merchant-names observer answers this with loadMessages, so a refresh ends in a
        // message load.
        pelmeDorDetailsViewModel.getActiveBlinkPelmeDorMerchantNames()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The guard keeps setup to one run even when getPelmedorDetailsViewModel already triggered
        // it during creation.
        if (!::pelmeDorDetailsViewModel.isInitialized) setUpPelmedor()
    }

    private fun setUpPelmedor() {
        // Preferences come first because the scan observer writes to them; initClients runs last
        // because it needs the view model.
        pelmedorSharedPreferences = PelmedorPreferences(this)
        pelmedorToken = pelmedorSharedPreferences.getProvider()
        initeReceiptDetailsViewModel()
        attachToViewModel()
    }
}
