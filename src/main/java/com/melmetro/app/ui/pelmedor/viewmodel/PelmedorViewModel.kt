/*
 * Drives email receipt scanning for one screen. It builds a mail client (Gmail, Outlook, or IMAP
 * for Yahoo and AOL) from the provider saved in PelmedorPreferences, then runs login,
 * verification, message fetching and logout through that client. Results are published through
 * pairs of fields: a private MutableLiveData and a public read-only LiveData view of it. Fetched
 * ScanResults come back through uploadScanResults, are filtered against a merchant name set loaded
 * from the server, and are submitted one request per receipt. Every server reply arrives through
 * the FetchResultListener callback and is sorted by response type in onFailure, where counters
 * track each upload batch. Gmail and Outlook calls do nothing until their init method has run,
 * while IMAP calls need initImapClient first because imapClient is lateinit.
 */
package com.melmetro.app.ui.pelmedor.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.api.FetchResultListener
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.microblink.core.InitializeCallback
import com.microblink.core.ScanResults
import com.microblink.digital.GmailAuthException
import com.microblink.digital.GmailClient
import com.microblink.digital.ImapClient
import com.microblink.digital.OutlookClient
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.TokenCredentials
import com.microblink.digital.internal.account
import com.newrelic.agent.android.NewRelic
import com.newrelic.agent.android.instrumentation.Instrumented
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.ExternalProviderInfo
import com.melmetro.app.fetchers.api.skapi.GetActiveBlinkPelmeDorMerchantNamesRequest
import com.melmetro.app.fetchers.api.skapi.GetActiveBlinkPelmeDorMerchantNamesResponse
import com.melmetro.app.fetchers.api.skapi.LinkOrUnlinkPelmeDorEmailRequest
import com.melmetro.app.fetchers.api.skapi.LinkOrUnlinkPelmeDorEmailResponse
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanRequest
import com.melmetro.app.fetchers.api.skapi.SubmitReceiptScanResponse
import com.melmetro.app.fetchers.api.skapi.UpdatePelmeDorEmailScanTimeRequest
import com.melmetro.app.fetchers.api.skapi.UpdatePelmeDorEmailScanTimeResponse
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.util.AppType
import com.melmetro.app.util.AppTypeValue
import com.melmetro.app.util.network.SubmitReceiptScanRetrofit
import pelmedor.PelmedorEventLogger
import pelmedor.PelmedorPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.ApiResponse2
import java.net.URLEncoder
import app.overlay.OverlayListener

/**
 * Serves as its own FetchResultListener for server calls and as a LifecycleObserver whose
 * ON_DESTROY hook closes the active client. eventLogger may be null and is handed to
 * PelmedorEventLogger as given.
 */
@Instrumented
class PelmedorViewModel(application: Application, private var eventLogger: ScreenLogger?) : AndroidViewModel(application), FetchResultListener, LifecycleObserver {


    private var app: Application = application
    /**
     * The same listener instance is passed to calls launched on background coroutines, so their
     * replies reach onFailure and onResponse here.
     */
    private val callback : FetchResultListener = this
    /**
     * Rebuilt on every upload, keyed by receipt id. Stored failures are loaded first and new
     * matches are put after them, so a receipt present in both ends up as one request, and the new
     * request wins.
     */
    private val pendingRequests = HashMap<String, SubmitReceiptScanRequest>()

    private var imapInitialized: MutableLiveData<Boolean> = MutableLiveData(false)
    var imapInitializedLive: LiveData<Boolean> = imapInitialized

    private var accountVerified: MutableLiveData<Boolean> = MutableLiveData(false)
    var accountVerifiedLive: LiveData<Boolean> = accountVerified

    /**
     * Starts as null so observers can tell "no logout attempted yet" apart from a false result.
     */
    private var logoutStatus: MutableLiveData<Boolean> = MutableLiveData(null)
    var logoutStatusLive: LiveData<Boolean> = logoutStatus

    /**
     * Holds the submit requests that came back unsuccessful in the current batch, keyed by
     * external reference id; it is written to storage once the batch completes.
     */
    private var failedListOfRequests: HashMap<String, SubmitReceiptScanRequest> = HashMap<String, SubmitReceiptScanRequest>()

    private var imapLoggedIn: MutableLiveData<Boolean> = MutableLiveData(false)
    var imapLoggedInLive: LiveData<Boolean> = imapLoggedIn

    private var email: MutableLiveData<String?> = MutableLiveData(null)
    var emailLive: LiveData<String?> = email

    private var outlookInitialized: MutableLiveData<Boolean> = MutableLiveData(null)
    var outlookInitializedLive: LiveData<Boolean> = outlookInitialized

    private var outlookLoggedIn: MutableLiveData<Boolean> = MutableLiveData(null)
    var outlookLoggedInLive: LiveData<Boolean> = outlookLoggedIn

    private var outlookCredentials: MutableLiveData<TokenCredentials> = MutableLiveData(null)
    var outlookCredentialsLive: LiveData<TokenCredentials> = outlookCredentials

    /**
     * Set to null when a fetch fails, so observers see a failure distinctly from an empty list.
     */
    private var scanResults: MutableLiveData<List<ScanResults>> = MutableLiveData(null)
    var scanResultsLive: LiveData<List<ScanResults>> = scanResults

    private var outlookClearResult: MutableLiveData<Boolean> = MutableLiveData(null)
    var outlookClearResultLive: LiveData<Boolean> = outlookClearResult

    private var loading: MutableLiveData<Boolean> = MutableLiveData(false)
    var loadingLive: LiveData<Boolean> = loading

    /**
     * Stays null until the merchant list reply arrives; while it is null, matchesMerchant rejects
     * every receipt.
     */
    private var merchantNames: MutableLiveData<HashSet<String>> = MutableLiveData(null)
    var merchantNamesLive: LiveData<HashSet<String>> = merchantNames

    var storage: PelmedorPreferences = PelmedorPreferences(application)

    /**
     * Per-batch counters. The batch ends when completedCount reaches totalCount. Example: three
     * pending requests answered success, failure, success leave completed 3, success 2, failed 1,
     * so the failed one is stored and the overlay reports 2.
     */
    private var totalCount = 0
    private var completedCount = 0
    private var failedCount = 0
    private var successCount = 0

    var imapCredentials: PasswordCredentials? = null
    /**
     * isProviderReady checks whether this is initialized; the other IMAP methods use it directly.
     */
    private lateinit var imapClient: ImapClient

    private var outlookClient: OutlookClient? = null
    private var gmailClient: GmailClient? = null
    /**
     * Records which client the last init call built, so destroy closes only that one.
     */
    private var clientType: String? = null

    /**
     * No-op listener supplied when the receipt overlay is enqueued.
     */
    private class OverlayCallback : OverlayListener {
        override fun onOverlayShown(spec: OverlaySpec?, overlay: AbstractOverlay?) {
        }

        override fun onOverlayDismissed(spec: OverlaySpec?, overlay: AbstractOverlay?) {
        }
    }

    companion object {
        /**
         * Passed to both the IMAP and Outlook clients when they are built.
         */
        const val DAY_CUTOFF = 14
        const val COUNTRY_CODE = "US"

        /**
         * Client types live only in memory, in clientType; the provider names below are what gets
         * persisted through PelmedorPreferences.
         */
        const val GMAIL_CLIENT_TYPE = "CLIENT_TYPE_GMAIL"
        const val IMAP_CLIENT_TYPE = "CLIENT_TYPE_IMAP"
        const val OUTLOOK_CLIENT_TYPE = "CLIENT_TYPE_OUTLOOK"

        const val AOL_PROVIDER = "AOL_PROVIDER"
        const val GMAIL_PROVIDER = "GMAIL_PROVIDER"
        const val OUTLOOK_PROVIDER = "OUTLOOK_PROVIDER"
        const val YAHOO_PROVIDER = "YAHOO_PROVIDER"
    }

    /**
     * Does nothing without a Gmail client. On failure it publishes false and logs the error under
     * the Gmail provider.
     */
    fun verifyUser() {
        gmailClient?.verify()?.addOnSuccessListener { verified: Boolean ->
            accountVerified.value = verified
        }?.addOnFailureListener { error ->
            accountVerified.value = false
            PelmedorEventLogger.logProviderError(eventLogger, GMAIL_PROVIDER , "$error")
        }
    }

    /**
     * Publishes the fetched Gmail results. On failure scanResults keeps its previous value, and
     * the error is logged.
     */
    private fun onGmailMessage(activity: Activity) {
        gmailClient?.messages(activity)?.addOnSuccessListener { em ->
            scanResults.value = em
        }?.addOnFailureListener { error ->
            PelmedorEventLogger.logProviderError(eventLogger, GMAIL_PROVIDER , "$error")
            Log.e("onGmailMessage", "addOnFailureListener : $error")
        }
    }

    override fun onResponse(request: IAPIObject, response: ApiResponse2) {
    }

    /**
     * A successful login needs no action here. When login fails with GmailAuthException, the
     * user-facing sign-in intent is launched, and its result must be passed to onActivityResult so
     * the client can finish authorization.
     */
    fun onGmailSignIn(activity: Activity) {
        gmailClient?.let {
            it.login().addOnSuccessListener {
            }
            .addOnFailureListener { ex ->
                Log.e("onGmailSignIn", "addOnFailureListener : $ex")
                if (ex is GmailAuthException) {
                    //Signing in needs to be done by the user
                    activity.startActivityForResult(ex.signInIntent, ex.requestCode)
                }
            }
        }
    }

     /**
      * On success it clears the stored provider, email and scan time. Passing false skips the
      * success notification, but a failure always publishes false.
      */
     fun onImapLogout(isNotifyLogout:Boolean = true) {
        imapClient.logout().addOnSuccessListener {
            clearCache()
            if(isNotifyLogout) {
                logoutStatus.value = it
            }
        }.addOnFailureListener { ex ->
            logoutStatus.value = false
            Log.e("Logout failure", ex.toString())
        }
    }

    /**
     * Sets loading to true first, and every exit path resets it: missing credentials, accounts
     * failure, no matching account, and message success or failure.
     */
    fun onImapMessageClick() {
        loading.value = true
        imapCredentials?.let { credentials ->
            imapClient.accounts().addOnSuccessListener {
                    accounts ->
                val account = accounts.account(credentials)
                if (account != null) {
                    imapClient.messages(account)
                        .addOnSuccessListener { result: List<ScanResults> ->
                            loading.value = false
                            scanResults.value = result
                        }.addOnFailureListener {
                            loading.value = false
                            scanResults.value = null
                        }
                } else {
                    loading.value = false
                }
            }.addOnFailureListener {
                loading.value = false
            }
        } ?: run { loading.value = false }
    }

    /**
     * Called after each submit reply and acts only when the last one in the batch has arrived.
     */
    private fun onUploadFinished() {
        if (totalCount == completedCount) {
            if(failedCount > 0) {
               // The JSON replaces whatever failed data was stored before; the next upload reads
               // it back through loadFailedRequests.
               val jsonString = Gson().toJson(failedListOfRequests)
               storage.setFailedScanData(jsonString)
            }
            else {
                storage.clearFailedScan()
            }
            // Receives the success count; showReceiptOverlay shows nothing when that count is
            // zero.
            showReceiptOverlay(successCount)
        }
    }

    /**
     * Leaves accountVerified unchanged when there are no credentials, no matching account, or the
     * accounts call fails.
     */
    fun onImapVerify() {
        imapClient.accounts().addOnSuccessListener {
                accounts ->
            imapCredentials?.let { credentials ->
                val account = accounts.account(credentials)
                if (account != null) {
                    imapClient.verify(account)
                        .addOnSuccessListener { listener: Boolean -> accountVerified.value = listener }
                        .addOnFailureListener { accountVerified.value = false }
                }
            }
        }
    }

    /**
     * Returns false when the receipt has no merchant name or the set is null or empty. Otherwise
     * it does an exact, case-sensitive set lookup, so a set holding "Target" rejects "target".
     */
    private fun matchesMerchant(scanResults: ScanResults, merchantNameList: HashSet<String>?): Boolean {
        scanResults.merchantName() ?: return false
        if (merchantNameList == null || merchantNameList.size == 0) { return false }
        return merchantNameList.contains(scanResults.merchantName()!!.value())
    }


    /**
     * Clears provider, email and last scan time but leaves stored failed scan data in place, so
     * failed uploads still retry after a logout.
     */
    private fun clearCache(){
        storage.clearProvider()
        storage.clearEmail()
        storage.clearLastScanTime()
    }

    fun onOutlookClientClear() {
        outlookClient?.clearLastCheckedTime()?.addOnSuccessListener {
            outlookClearResult.value = it
        }
    }

    /**
     * Runs on the IO dispatcher. The reply fills merchantNames in the matching branch of
     * onFailure.
     */
    fun getActiveBlinkPelmeDorMerchantNames() {
        CoroutineScope(Dispatchers.IO).launch {
            SKAPIRetrofit.getActiveBlinkPelmeDorMerchantNames(GetActiveBlinkPelmeDorMerchantNamesRequest(), callback)
        }
    }

    fun getStoredEmail(): String? {
         return  storage.getEmail()
    }

    /**
     * Does nothing without an Outlook client. On failure it publishes null results and logs the
     * error under the Outlook provider.
     */
    fun onOutlookClientMessages() {
        outlookClient?.let {
            loading.value = true
            it.messages().addOnSuccessListener { results: List<ScanResults> ->
                loading.value = false
                scanResults.value = results
            }.addOnFailureListener { exception ->
                loading.value = false
                scanResults.value = null
                Log.e("onOutlookMessagesClick", exception.toString())
                PelmedorEventLogger.logProviderError(eventLogger, OUTLOOK_PROVIDER , "$exception")
            }
        }
    }

    /**
     * Uses whatever merchant set is loaded at that moment. If none is loaded yet, no new receipt
     * matches and only previously stored failures get resubmitted.
     */
    fun uploadScanResults(scanResultsList:List<ScanResults>){
        uploadEmailReceipt(scanResultsList, merchantNames.value)
    }

    /**
     * Saves email and provider only when the credential carries an email, but it publishes the
     * credentials and logged-in true either way.
     */
    fun onOutlookLogin(activity: Activity) {
        outlookClient?.login(activity)
            ?.addOnSuccessListener { credential ->
                credential?.email()?.let {
                   saveEmail(it)
                   saveProvider(OUTLOOK_PROVIDER)
                }
                outlookCredentials.value = credential
                outlookLoggedIn.value = true
            }
            ?.addOnFailureListener { exception ->
                outlookLoggedIn.value = false
                Log.e("onOutlookLogin", exception.toString())
                PelmedorEventLogger.logProviderError(eventLogger, OUTLOOK_PROVIDER , "$exception")
            }
    }

    /**
     * Unlike onOutlookLogin, this leaves outlookLoggedIn untouched. On failure it records the task
     * exception to NewRelic, or a generic exception when the task has none.
     */
    fun loginOutlookWithCallback(activity: Activity) {
        outlookClient?.login(activity)?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                (task.result as? TokenCredentials)?.let {
                    it.email()?.let {
                        saveEmail(it)
                        saveProvider(OUTLOOK_PROVIDER)
                    }
                }
                outlookCredentials.value = task.result as TokenCredentials?
            } else {
                NewRelic.recordHandledException(task.exception ?: Exception("getOutlookCredentialException"))
            }
        }
    }

     /**
      * Mirrors onImapLogout: it clears the cache on success, optionally notifies, publishes false
      * on failure, and also logs the error.
      */
     fun onOutlookLogout(isNotifyLogout:Boolean = true) {
        outlookClient?.logout()?.addOnSuccessListener {
            clearCache()
            if(isNotifyLogout) {
                logoutStatus.value = it
            }
        }
            ?.addOnFailureListener { exception ->
                logoutStatus.value = false
                Log.e("onOutlookLogout", exception.toString())
                PelmedorEventLogger.logProviderError(eventLogger, OUTLOOK_PROVIDER , "$exception")
            }
    }

    fun getProvider(): String? {
        return storage.getProvider()
    }

    /**
     * Closes only the client whose type was recorded by the last init call. With no init call,
     * nothing is closed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        when (clientType) {
            GMAIL_CLIENT_TYPE -> gmailClient?.close()
            IMAP_CLIENT_TYPE -> imapClient.close()
            OUTLOOK_CLIENT_TYPE ->  outlookClient?.close()
        }
    }

    fun saveEmail(email: String?) {
        email?.let {
            storage.setEmail(it)
        }
    }

    /**
     * Chooses the client from the stored provider and does nothing when no provider is stored.
     * Yahoo and AOL share the IMAP client, and Gmail also starts sign-in at once.
     */
    fun initClients(activity: Activity) {
        var provider = storage.getProvider()
        provider?.let {
            when (it) {
                YAHOO_PROVIDER -> initImapClient()
                OUTLOOK_PROVIDER -> initOutlookClient()
                GMAIL_PROVIDER -> {
                    initGmailClient(activity)
                    onGmailSignIn(activity)
                }
                AOL_PROVIDER -> initImapClient()
                else -> ""
            }
        }
    }

    /**
     * Null names are ignored, so the stored provider stays as it was.
     */
    fun saveProvider(providerName: String?) {
        providerName?.let {
            storage.setProvider(it)
        }
    }

    fun initGmailClient(activity: Activity) {
        gmailClient = GmailClient(activity, 4, "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
        clientType = GMAIL_CLIENT_TYPE
    }

    /**
     * The init callback publishes true or false to imapInitialized. The day cutoff and country
     * code are applied before the client is stored in the field.
     */
    fun initImapClient() {
        val mImapClient = ImapClient(
            app.applicationContext,
            object : InitializeCallback {
                override fun onComplete() {
                    imapInitialized.value = true
                }

                override fun onException(throwable: Throwable) {
                    imapInitialized.value = false
                    Log.e("initImapClient failure", throwable.toString())
                }
            })

        mImapClient.dayCutoff(DAY_CUTOFF)
        mImapClient.countryCode(COUNTRY_CODE)

        imapClient = mImapClient
        clientType = IMAP_CLIENT_TYPE
    }

    /**
     * The auth config resource is the debug one only when AppType reports DEBUG; otherwise the
     * production config is used. clientType is set before the client is built.
     */
    fun initOutlookClient() {
        clientType = OUTLOOK_CLIENT_TYPE
        val mOutlookClient = OutlookClient(
            app.applicationContext,
            if(AppType.currentType == AppTypeValue.DEBUG) R.raw.outlook_debug_auth_config_single_account else R.raw.outlook_prod_auth_config_single_account,
            object : InitializeCallback {
                override fun onComplete() {
                    outlookInitialized.value = true
                }

                override fun onException(throwable: Throwable) {
                    Log.e("OutlookClient", "onException : $throwable")
                    PelmedorEventLogger.logProviderError(eventLogger, OUTLOOK_PROVIDER , "$throwable")
                    outlookInitialized.value = false
                }
            })

        mOutlookClient.dayCutoff(DAY_CUTOFF)

        outlookClient = mOutlookClient
    }

    /**
     * Dispatches on the stored provider, not on clientType, so the stored provider and the
     * initialized client have to match.
     */
    fun loadMessages(activity: Activity) {
        when (getProvider()) {
            OUTLOOK_PROVIDER -> onOutlookClientMessages()
            GMAIL_PROVIDER -> onGmailMessage(activity)
            YAHOO_PROVIDER -> onImapMessageClick()
            AOL_PROVIDER -> onImapMessageClick()
            else -> ""
        }
    }

    /**
     * Handles every server reply here, branching on the type of the response data and then on its
     * success flag. A null response is ignored.
     */
    override fun onFailure(requestObject: IAPIObject?, responseObject: ApiResponse2?) {
        if(responseObject != null){
            when  {
                responseObject.data is SubmitReceiptScanResponse -> {
                    // Counted on success and on failure alike, so a batch can finish even when
                    // some submissions fail.
                    completedCount += 1
                    if (responseObject.success) {
                        successCount +=1

                    } else {
                        failedCount +=1
                        // The external reference id equals the blinkReceiptId used as the key in
                        // pendingRequests, so a stored failure merges by the same key when it is
                        // retried.
                        val key = ((requestObject as SubmitReceiptScanRequest).externalProviderInfo.externalReferenceId)
                        failedListOfRequests[key] = ( requestObject as SubmitReceiptScanRequest)
                    }
                    onUploadFinished()
                }

                responseObject.data is GetActiveBlinkPelmeDorMerchantNamesResponse -> {
                    if(responseObject.success){
                        // Copied into a set for lookup, so duplicate names collapse.
                        val arrayList = (responseObject.data as GetActiveBlinkPelmeDorMerchantNamesResponse).activeBlinkPelmedorMerchantNames
                        val merchantNameSet = HashSet<String>()
                        for (item in arrayList){
                            merchantNameSet.add(item)
                        }
                        merchantNames.value = merchantNameSet
                    }
                }

                responseObject.data is LinkOrUnlinkPelmeDorEmailResponse -> {
                    if(!responseObject.success){
                        Log.e("PelmedorViewModel" , "LinkOrUnlinkPelmeDor failed");
                    }

                }

                responseObject.data is UpdatePelmeDorEmailScanTimeResponse -> {
                    val response = (responseObject.data as UpdatePelmeDorEmailScanTimeResponse)
                    if(responseObject.success){
                        val stat = response.status
                        stat?.toInt()
                    }

                }
            }
        }
    }


    /**
     * True only when the client for the stored provider exists. It says nothing about login state
     * or whether the init callback has completed.
     */
    fun isProviderReady(): Boolean {
        return when (getProvider()) {
            OUTLOOK_PROVIDER -> if(outlookClient != null) true else false
            GMAIL_PROVIDER -> if(gmailClient != null) true else false
            YAHOO_PROVIDER -> if(::imapClient.isInitialized) true else false
            AOL_PROVIDER -> if(::imapClient.isInitialized) true else false
            else -> false
        }
    }

    /**
     * The server reply is only logged, and only when it reports failure.
     */
    fun linkOrUnlinkEmail(linkEventType:Int , email:String) {
        val linkOrUnlinkPelmeDorEmailRequest = LinkOrUnlinkPelmeDorEmailRequest()
        linkOrUnlinkPelmeDorEmailRequest.eventType = linkEventType
        linkOrUnlinkPelmeDorEmailRequest.email = email
        SKAPIRetrofit.linkOrUnlinkPelmeDorEmail(linkOrUnlinkPelmeDorEmailRequest, this)
    }

    /**
     * Does nothing for zero receipts. The message string is formatted with the count, and the
     * overlay is queued through the OverlaysManager singleton.
     */
    private fun showReceiptOverlay(numOfReceipt: Int) {
        if(numOfReceipt > 0) {
            val overlaySpec = OverlaySpec()
            overlaySpec.awardIsOnline = false
            overlaySpec.buttonTitle = app.getString(R.string.done)
            overlaySpec.extendsAboveIosStatusBar = false
            overlaySpec.flyUp = false
            overlaySpec.hasScannedAtLocationToday = false
            overlaySpec.isSaved = false
            overlaySpec.message =  String.format(app.getString(R.string.eReceipts_overlay_message), numOfReceipt)
            overlaySpec.overlayFlowType = 3
            overlaySpec.overlayType = "kicks_on_the_way"
            overlaySpec.poppable = false
            overlaySpec.showChains = false
            overlaySpec.showFirstScanAnimation = false
            overlaySpec.showsChrome = false
            overlaySpec.tapToDismiss = true
            overlaySpec.targetSkurl = "sk://screen/__global/__global"
            overlaySpec.title = app.getString(R.string.kicks_are_o)
            overlaySpec.pelmedorOverlayType = 8743
            OverlaysManager.getInstance().enqueueWithListener(overlaySpec, OverlayCallback())
        }
    }

    /**
     * Merges stored failures into pendingRequests and does nothing when no failed data is stored.
     */
    private fun loadFailedRequests() {
        val jsonString = storage.getFailedScanData()
        jsonString?.let {
            val requests = Gson().fromJson<HashMap<String, SubmitReceiptScanRequest>>(jsonString, object : TypeToken<HashMap<String, SubmitReceiptScanRequest>>() {}.type)
            pendingRequests.putAll(requests)
        }
    }

    /**
     * Sends the unlink request (event type 1) for the stored email without waiting for its reply,
     * then starts the logout for the stored provider.
     */
    fun logout(isNotifyLogout:Boolean=true){
        val provider = getProvider()
        val email = getStoredEmail()
        email?.let {
            linkOrUnlinkEmail(1, email)
        }
        when (provider) {
            OUTLOOK_PROVIDER -> onOutlookLogout(isNotifyLogout)
            GMAIL_PROVIDER ->  onGmailLogOut(isNotifyLogout)
            YAHOO_PROVIDER -> onImapLogout(isNotifyLogout)
            AOL_PROVIDER -> onImapLogout(isNotifyLogout)
            else -> ""
        }
    }

    /**
     * Like the other logouts it clears the cache on success, but on failure it leaves logoutStatus
     * unchanged and only logs.
     */
    fun onGmailLogOut(isNotifyLogout:Boolean=true) {
        gmailClient?.logout()?.addOnSuccessListener { isLoggedOut ->
            clearCache()
            if(isNotifyLogout) {
                logoutStatus.value = isLoggedOut
            }
        }?.addOnFailureListener { ex ->
            PelmedorEventLogger.logProviderError(eventLogger, GMAIL_PROVIDER , "$ex")
            Log.e("onGmailLogOut", "addOnFailureListener : $ex")
        }
    }

    /**
     * Completes the Gmail sign-in launched from onGmailSignIn: it saves the email and provider and
     * publishes the email.
     */
    fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        gmailClient?.onAccountAuthorizationActivityResult(requestCode, resultCode, data)
            ?.addOnSuccessListener { account ->
                saveEmail(account.email)
                saveProvider(GMAIL_PROVIDER)
                email.value = account.email
            }?.addOnFailureListener { exception ->
                PelmedorEventLogger.logProviderError(eventLogger, GMAIL_PROVIDER , "$exception")
                Log.e("PelmedorViewModel", "onActivityResult addOnFailureListener : $exception")
            }
    }



    /**
     * The reply is routed to the scan time branch of onFailure.
     */
    fun updatePelmeDorScanTime() {
        SKAPIRetrofit.updatePelmeDorEmailScanTime(UpdatePelmeDorEmailScanTimeRequest(), this)

    }

    /**
     * Rebuilds pendingRequests from stored failures plus matching new receipts, then submits each
     * one.
     */
    private fun uploadEmailReceipt(scanResultsList: List<ScanResults>, merchantNameList: HashSet<String>? = null) {
        pendingRequests.clear()
        loadFailedRequests()
        for (scanResult in scanResultsList) {
            if(matchesMerchant(scanResult,merchantNameList)) {
                val uploadRequest = SubmitReceiptScanRequest()
                // The receipt is turned into JSON and then URL-encoded as UTF-8 before it goes
                // into the request.
                uploadRequest.externalReceiptInfoJson = URLEncoder.encode(Gson().toJson(scanResult), "UTF-8")
                val providerInfo = ExternalProviderInfo()
                providerInfo.provider = 2
                providerInfo.externalReferenceId = scanResult.blinkReceiptId()
                uploadRequest.externalProviderInfo = providerInfo
                pendingRequests[scanResult.blinkReceiptId()] = uploadRequest
            }
        }
        // Resets totalCount every time, but the other counters are reset only when there is
        // something to send.
        totalCount = 0
        if (pendingRequests.keys.size > 0) {
            totalCount = pendingRequests.keys.size
            completedCount = 0
            failedCount = 0
            successCount = 0
            failedListOfRequests.clear()
            for (requestId in pendingRequests.keys) {
                val request = pendingRequests[requestId]
                // Each request runs in its own IO coroutine, so replies can arrive in any order;
                // the counters only count, so order does not matter.
                CoroutineScope(Dispatchers.IO).launch {
                    SubmitReceiptScanRetrofit.submit(request, callback)
                }
            }
        }
    }

}
