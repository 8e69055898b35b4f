/*
 * Routes SDK-internal events from an EventMessenger to the managers and caches that act on them.
 * subscribe registers one IEventSubscriber per event class, and each one is built by a
 * create...Subscriber method that closes over this instance's shared state. Atomic flags gate
 * one-shot work: sessionStarted lets server-config updates start features, and the ...Initialized
 * flags keep content cards, feature flags, push max and DUST from being started more than once. A
 * trigger-eligible push click is stored and published only when a later triggers update or
 * session-reset user data update takes it. Content card retries keep one delayed coroutine job,
 * cancelling the previous one before scheduling the next.
 */
package app.braze

import android.content.Context
import com.braze.Braze
import com.braze.BrazeInternal
import com.braze.configuration.BrazeConfigurationProvider
import com.braze.coroutine.BrazeCoroutineScope
import com.braze.events.FeatureFlagsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.events.InAppMessageEvent
import com.braze.managers.BrazeGeofenceManager
import com.braze.support.BrazeLogger.Priority
import com.braze.support.BrazeLogger.brazelog
import com.braze.support.DateTimeUtils
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

/**
 * Apart from the shared flags below, the instance only forwards each event to the constructor
 * collaborators; brazeManager is the one that stays public.
 */
internal class SdkEventSubscriptions(
  private val applicationContext: Context,
  private val locationManager: LocationManager,
  private val dispatchManager: DispatchManager,
  val brazeManager: BrazeManager,
  private val userCache: UserCache,
  private val deviceCache: DeviceCache,
  private val triggerManager: TriggerManager,
  private val triggerReEligibilityManager: TriggerReEligibilityManager,
  private val eventStorageManager: EventStorageManager,
  private val geofenceManager: BrazeGeofenceManager,
  private val externalEventPublisher: EventMessenger,
  private val configurationProvider: BrazeConfigurationProvider,
  private val contentCardsStorageProvider: ContentCardsStorageProvider,
  private val sdkMetadataCache: SdkMetadataCache,
  private val serverConfigStorageProvider: ServerConfigStorageProvider,
  private val featureFlagsManager: FeatureFlagsManager,
  private val pushDeliveryManager: PushDeliveryManager,
) {

  /**
   * Set by requestTriggerRefresh and consumed by dispatchTriggerRefreshEvent through
   * compareAndSet, so one request yields at most one TriggerRefreshEvent; it is public and can
   * also be written from outside.
   */
  val pushMaxRequested = AtomicBoolean(false)
  /**
   * True while a stored push click is waiting; it is only set together with pendingTriggerMessage
   * under this object's lock.
   */
  private val triggerUpdatePending = AtomicBoolean(false)
  /**
   * Written and cleared from subscriber callbacks under a lock on this object, together with
   * triggerUpdatePending; only read after triggerUpdatePending is swapped from true to false.
   */
  private var pendingTriggerMessage: TriggerEligiblePushClickEvent? = null
  /**
   * Set by the session started subscriber and never cleared here; until it is true, server config
   * updates request nothing.
   */
  private val sessionStarted = AtomicBoolean(false)
  /**
   * Each of these four flags goes from false to true once through compareAndSet, so its request
   * runs at most once for this object's life, whether session start or a server config update asks
   * first; nothing here resets them.
   */
  private val contentCardsInitialized = AtomicBoolean(false)
  private val featureFlagsInitialized = AtomicBoolean(false)
  private val pushMaxInitialized = AtomicBoolean(false)
  private val dustInitialized = AtomicBoolean(false)

  /**
   * The single pending delayed content card refresh: replaced by the retry subscriber and
   * cancelled and cleared by the cancel subscriber.
   */
  private var contentCardRetryJob: Job? = null

  /**
   * Applies a user data update. The device and user caches get false as their second argument,
   * where the metadata subscriber passes true.
   */
  fun createUserDataSubscriber() = IEventSubscriber<UserDataUpdateEvent> { message ->
    val requestPayload = message.getServerRequest()
    // On a session reset the refresh is dispatched before the pending push click message, and only
    // then is the session marked active.
    if (requestPayload.getSdkFlags()?.isSessionReset == true) {
      dispatchTriggerRefreshEvent()
      publishPendingTriggerMessage()
      brazeManager.isSessionActive = true
    }

    requestPayload.getDeviceData()?.let {
      deviceCache.updateDevice(it, false)
    }

    requestPayload.getUserData()?.let {
      userCache.updateUser(it, false)
      // When the user data carried a push_token key, the cached token and the device token state
      // are cleared after the cache update has stored it.
      if (it.jsonObject.has("push_token")) {
        userCache.clearPushToken()
        deviceCache.clearPushTokenState()
      }
    }

    // Each event in the batch is dispatched on its own, in batch order.
    requestPayload.getEventBatch()?.let {
      for (brazeEvent in it.getEvents()) {
        dispatchManager.dispatchEvent(brazeEvent)
      }
    }

    if (requestPayload.getSdkFlags()?.isServerConfigRefresh == true) {
      serverConfigStorageProvider.refreshServerConfig()
    }

    // Only PushDeliveryRequest payloads carry deliveries; here they are processed, while the
    // metadata subscriber only adds them.
    if (requestPayload is PushDeliveryRequest) {
      pushDeliveryManager.processPushDeliveries(requestPayload.pushDeliveries)
    }
  }

  /**
   * Mirrors the user data subscriber with different effects: caches get true, events are stored
   * rather than dispatched, a session reset marks the session inactive, and push deliveries are
   * added rather than processed.
   */
  fun createSdkMetadataSubscriber() = IEventSubscriber<SdkMetadataUpdateEvent> { message ->
    val requestPayload = message.getServerRequest()
    requestPayload.getDeviceData()?.let { deviceCache.updateDevice(it, true) }
    requestPayload.getUserData()?.let { userCache.updateUser(it, true) }
    requestPayload.getEventBatch()?.let { eventStorageManager.storeEvents(it.getEvents()) }
    requestPayload.getSdkFlags()?.let {
      if (it.isSessionReset) {
        brazeManager.isSessionActive = false
      }
    }
    // Metadata flags are passed on only when the payload has them.
    requestPayload.getMetadataFlags()?.let { sdkMetadataCache.updateMetadataFlags(it) }
    requestPayload.getSdkFlags()?.let {
      if (it.isServerConfigRefresh == true) {
        serverConfigStorageProvider.refreshServerConfig()
      }
    }

    if (requestPayload is PushDeliveryRequest) {
      pushDeliveryManager.addPushDeliveries(requestPayload.pushDeliveries)
    }
  }

  /**
   * Turns the raw flags into the public FeatureFlagsUpdatedEvent through featureFlagsManager and
   * publishes it under that class.
   */
  fun createFeatureFlagsSubscriber() = IEventSubscriber<FeatureFlagsUpdateEvent> { message ->
    val featureFlags = message.featureFlags
    val flagsEvent = featureFlagsManager.createUpdatedEvent(featureFlags)

    externalEventPublisher.publish(flagsEvent, FeatureFlagsUpdatedEvent::class.java)
  }

  /**
   * compareAndSet inside the lock means only one caller takes a stored click. Processing happens
   * outside the lock, so triggerManager work never holds this monitor. Example: two clicks arrive
   * before an update; the second overwrote the first, so only the second is processed.
   */
  fun publishPendingTriggerMessage() {
    // Only publish the stored push click trigger message if one is pending
    val pending = synchronized(this) {
      if (triggerUpdatePending.compareAndSet(true, false)) {
        // Taken and cleared under the lock, so a click stored while this one is processed is kept
        // for the next update.
        pendingTriggerMessage.also { pendingTriggerMessage = null }
      } else {
        null
      }
    }
    pending?.let {
      triggerManager.processTriggerMessage(TriggerMessage(it.triggerEvent, it.triggerAction))
    }
  }

  /**
   * Without a prior request the flag is false, the swap fails and nothing is sent.
   */
  fun dispatchTriggerRefreshEvent() {
    // We only want to send a trigger refresh if we have requested one.
    if (pushMaxRequested.compareAndSet(true, false)) {
      triggerManager.processTriggerRefresh(TriggerRefreshEvent())
    }
  }

  /**
   * Only marks a refresh as wanted and resets brazeManager's flags and session state; the
   * TriggerRefreshEvent itself goes out later through dispatchTriggerRefreshEvent. When triggers
   * aren't ready nothing changes.
   */
  fun requestTriggerRefresh() {
    if (brazeManager.isTriggerReady()) {
      pushMaxRequested.set(true)
      brazelog { "Requesting trigger refresh." }
      val sdkFlags = SdkFlags.Builder()
        .build()
      brazeManager.sdkFlags = sdkFlags
      brazeManager.isSessionActive = false
    }
  }

  /**
   * On a new session: logs the session event, refreshes location, clears push token state,
   * requests a trigger refresh, flushes push deliveries, optionally refreshes geofences and tells
   * the feature flags manager.
   */
  fun createSessionCreatedSubscriber() = IEventSubscriber<SessionCreatedEvent> { message ->
    brazelog { "Session created event for new session received." }
    // If the payload data doesn't parse to an event, nothing is logged; properties come from the
    // same data.
    val brazeEvent = BaseEvent.fromJson(message.payload.data)?.apply { setProperties(message.payload.data) }
    brazeEvent?.let(brazeManager::logEvent)

    locationManager.refreshLocation()

    // Set the session state to active
    brazeManager.isSessionActive = true

    // Clear the push token application state.
    userCache.clearPushToken()
    deviceCache.clearPushTokenState()

    // Runs after the session was marked active and, when triggers are ready, sets isSessionActive
    // back to false.
    requestTriggerRefresh()

    // Flush push delivery events after a session is created.
    flushPushDeliveryEvents()

    // Geofence refresh on session creation depends only on local configuration, not on server
    // config.
    if (configurationProvider.isAutomaticGeofenceRequestsEnabled) {
      brazelog { "Requesting Braze Geofence refresh on session created event due to configuration." }
      BrazeInternal.requestGeofenceRefresh(applicationContext, false)
    } else {
      brazelog { "Not automatically requesting Braze Geofence refresh on session created event due to configuration." }
    }

    featureFlagsManager.onSessionCreated()
  }

  /**
   * sessionStarted is set first, so a server config update arriving from now on may also start
   * features; each feature is gated by server config here and then by its once-only flag.
   */
  fun createSessionStartedSubscriber() = IEventSubscriber<SessionStartedEvent> {
    brazelog { "Session start event for new session received." }
    sessionStarted.set(true)
    if (serverConfigStorageProvider.shouldRefreshContentCards()) {
      requestContentCardsRefresh()
    } else {
      brazelog { "Not automatically requesting Content Card refresh on session created event due to server configuration." }
    }

    // Request feature flags refresh
    if (serverConfigStorageProvider.shouldRefreshFeatureFlags()) {
      requestFeatureFlagsRefresh()
    } else {
      brazelog { "Not automatically requesting Feature Flags refresh on session created event due to server configuration." }
    }

    if (serverConfigStorageProvider.shouldRefreshPushMax()) {
      requestPushMaxRefresh()
    } else {
      brazelog { "Not automatically requesting Push Max on session created event due to server configuration." }
    }

    if (serverConfigStorageProvider.shouldStartDust()) {
        startDustSubscription()
    } else {
        brazelog { "Not automatically starting DUST subscription on session created event due to server configuration." }
    }
  }

  /**
   * The session is marked active before the trigger refresh request, which may set it inactive
   * again when triggers are ready.
   */
  private fun createSessionRefreshSubscriber() = IEventSubscriber<SessionRefreshEvent> {
    brazeManager.isSessionActive = true
    requestTriggerRefresh()
  }

  /**
   * The click is logged before the immediate flush, so the flush can include the click event.
   */
  fun createPushClickSubscriber() = IEventSubscriber<PushClickEvent> { message ->
    processPushClick(message)

    // Go ahead and flush data
    Braze.getInstance(applicationContext).requestImmediateDataFlush()

    // Flush push delivery events after a push click is logged.
    flushPushDeliveryEvents()
  }

  /**
   * The event is parsed from the payload's json but its properties come from the payload's data; a
   * failed parse logs nothing.
   */
  private fun processPushClick(message: PushClickEvent) {
    val pushClickPayload = message.payload
    val brazeEvent = BaseEvent.fromJson(pushClickPayload.json)?.apply { setProperties(pushClickPayload.data) }
    brazeEvent?.let(brazeManager::logEvent)
  }

  /**
   * Geofence settings are applied on every update; features only after a session has started.
   * Example: content cards already requested at session start, so a later config with them enabled
   * only logs.
   */
  fun createServerConfigSubscriber() = IEventSubscriber<ServerConfigUpdateEvent> { message ->
    val serverConfig = message.serverConfig
    geofenceManager.configureFromServerConfig(serverConfig)
    // Features enabled by a new server config are only requested once a session has started
    if (sessionStarted.get()) {
      if (serverConfig.getIsContentCardsEnabled()) {
        requestContentCardsRefresh()
      }
      if (serverConfig.getIsFeatureFlagsEnabled()) {
        requestFeatureFlagsRefresh()
      }
      if (serverConfig.getIsPushMaxEnabled()) {
        requestPushMaxRefresh()
      }
      if (serverConfig.getIsDustEnabled()) {
        startDustSubscription()
      }
    }
  }

  /**
   * Geofences are handed to the manager as received.
   */
  fun createGeofenceSubscriber() = IEventSubscriber<GeofencesUpdateEvent> { message ->
    val geofences = message.geofences
    geofenceManager.registerGeofences(geofences)
  }

  /**
   * Storing the click and setting the flag under the same lock as publishPendingTriggerMessage
   * keeps the pair consistent; a newer click replaces an unpublished older one. A fresh SdkFlags
   * on brazeManager then asks for the trigger update.
   */
  fun createPushClickTriggerSubscriber() = IEventSubscriber<TriggerEligiblePushClickEvent> { message ->
    synchronized(this) {
      pendingTriggerMessage = message
      triggerUpdatePending.set(true)
    }
    brazelog(Priority.I) { "Requesting trigger update due to trigger-eligible push click event" }
    val sdkFlags = SdkFlags.Builder().build()
    brazeManager.sdkFlags = sdkFlags
  }

  /**
   * Triggers are updated first, so the refresh and any pending click are evaluated against the new
   * set.
   */
  fun createTriggersSubscriber() = IEventSubscriber<TriggersUpdateEvent> { message ->
    triggerManager.updateTriggers(message.triggers)
    dispatchTriggerRefreshEvent()
    publishPendingTriggerMessage()
  }

  private fun createTriggerEventSubscriber() = IEventSubscriber<TriggerEventReceived> { message ->
    triggerManager.processTriggerEvent(message.triggerEvent)
  }

  /**
   * Locking triggerReEligibilityManager makes the eligibility check and the last-triggered update
   * one step for all code locking that object, so two messages for one action cannot both pass.
   * Ineligible messages are only logged.
   */
  fun createInAppMessageSubscriber() = IEventSubscriber<InAppMessageReceivedEvent> { message ->
    val triggerEvent = message.triggerEvent
    val triggerAction = message.triggerAction
    val inAppMessage = message.inAppMessage
    val postStarDustSessionKey = message.sessionKey
    synchronized(triggerReEligibilityManager) {
      if (triggerReEligibilityManager.isEligible(triggerAction)) {
        externalEventPublisher.publish(InAppMessageEvent(triggerEvent, triggerAction, inAppMessage, postStarDustSessionKey), InAppMessageEvent::class.java)
        // Each timestamp is read with its own nowInSeconds call.
        triggerReEligibilityManager.updateLastTriggered(triggerAction, DateTimeUtils.nowInSeconds())
        triggerManager.updateLastInAppMessageTime(DateTimeUtils.nowInSeconds())
      } else {
        brazelog { "Could not publish in-app message with trigger action id: ${triggerAction.id}" }
      }
    }
  }

  /**
   * Hands the original event and the failed action back to the trigger manager for another
   * eligibility check.
   */
  private fun createTriggerEligibilitySubscriber() = IEventSubscriber<TriggeredActionRetryEvent> { message ->
    val triggerEvent = message.originalTriggerEvent
    val triggerAction = message.failedTriggeredAction
    triggerManager.processTriggerEligibilityEvent(triggerEvent, triggerAction)
  }

  /**
   * Exceptions are caught and logged, so a failed refresh never propagates back into the
   * messenger.
   */
  private fun createContentCardRefreshSubscriber() = IEventSubscriber<ContentCardRefreshEvent> {
    try {
      brazeManager.sendContentCardsRefresh(contentCardsStorageProvider.lastSyncTime, contentCardsStorageProvider.lastSyncId, isBackgroundUpdate = false)
    } catch (e: Exception) {
      brazelog(Priority.E, e) { "Failed to request a content card refresh." }
    }
  }

  /**
   * Cancelling before launching keeps one job alive. Example: retries for 1000 ms then 2000 ms
   * arriving before the first fires leave only the 2000 ms job, sending the second retryCount.
   */
  private fun createContentCardRetrySubscriber() = IEventSubscriber<ContentCardRetryEvent> { event ->
    val timeInMs = event.timeInMs
    val retryCount = event.retryCount
    brazelog(Priority.V) { "ContentCardRetryEvent received. timeInMS: $timeInMs, retryCount: $retryCount" }
    contentCardRetryJob?.cancel()
    contentCardRetryJob = BrazeCoroutineScope.launchDelayed(timeInMs) {
      brazeManager.sendContentCardsRefresh(contentCardsStorageProvider.lastSyncTime, contentCardsStorageProvider.lastSyncId, retryCount)
    }
  }

  /**
   * Clearing the reference lets a later cancel event pass through as a no-op.
   */
  private fun createContentCardRetryCancelSubscriber() = IEventSubscriber<ContentCardRetryCancelEvent> {
    contentCardRetryJob?.cancel()
    contentCardRetryJob = null
  }

  /**
   * Failures while reporting are logged instead of thrown.
   */
  private fun createStorageExceptionSubscriber() = IEventSubscriber<StorageExceptionEvent> { storageException ->
    try {
      brazeManager.reportStorageException(storageException)
    } catch (e: Exception) {
      brazelog(Priority.E, e) { "Failed to log the storage exception." }
    }
  }

  /**
   * A null throwable is skipped. The finally block releases one permit per event even when logging
   * fails, so a thread waiting on the semaphore is not left blocked; subscribe passes null, so
   * nothing is released there.
   */
  fun createThrowableSubscriber(semaphore: Semaphore?) = IEventSubscriber<Throwable> { throwable: Throwable? ->
    try {
      if (throwable != null) {
        brazeManager.logThrowable(throwable)
      }
    } catch (e: Exception) {
      brazelog(Priority.E, e) { "Failed to log error." }
    } finally {
      semaphore?.release()
    }
  }

  /**
   * Registers one subscriber for each of the nineteen event classes handled here; call it once per
   * messenger.
   */
  fun subscribe(eventMessenger: EventMessenger) {
    eventMessenger.subscribe(UserDataUpdateEvent::class.java, createUserDataSubscriber())
    eventMessenger.subscribe(SdkMetadataUpdateEvent::class.java, createSdkMetadataSubscriber())
    eventMessenger.subscribe(SessionCreatedEvent::class.java, createSessionCreatedSubscriber())
    eventMessenger.subscribe(SessionStartedEvent::class.java, createSessionStartedSubscriber())
    eventMessenger.subscribe(PushClickEvent::class.java, createPushClickSubscriber())
    eventMessenger.subscribe(TriggerEligiblePushClickEvent::class.java, createPushClickTriggerSubscriber())
    eventMessenger.subscribe(ServerConfigUpdateEvent::class.java, createServerConfigSubscriber())
    eventMessenger.subscribe(Throwable::class.java, createThrowableSubscriber(null))
    eventMessenger.subscribe(StorageExceptionEvent::class.java, createStorageExceptionSubscriber())
    eventMessenger.subscribe(TriggersUpdateEvent::class.java, createTriggersSubscriber())
    eventMessenger.subscribe(SessionRefreshEvent::class.java, createSessionRefreshSubscriber())
    eventMessenger.subscribe(GeofencesUpdateEvent::class.java, createGeofenceSubscriber())
    eventMessenger.subscribe(FeatureFlagsUpdateEvent::class.java, createFeatureFlagsSubscriber())
    eventMessenger.subscribe(TriggerEventReceived::class.java, createTriggerEventSubscriber())
    eventMessenger.subscribe(InAppMessageReceivedEvent::class.java, createInAppMessageSubscriber())
    eventMessenger.subscribe(TriggeredActionRetryEvent::class.java, createTriggerEligibilitySubscriber())
    eventMessenger.subscribe(ContentCardRetryEvent::class.java, createContentCardRetrySubscriber())
    eventMessenger.subscribe(ContentCardRetryCancelEvent::class.java, createContentCardRetryCancelSubscriber())
    eventMessenger.subscribe(ContentCardRefreshEvent::class.java, createContentCardRefreshSubscriber())
  }

  /**
   * Sends the last sync time and id so the refresh can build on the previous sync.
   */
  private fun requestContentCardsRefresh() {
    if (contentCardsInitialized.compareAndSet(false, true)) {
      brazelog { "Requesting Content Card refresh on session created event due to configuration." }
      brazeManager.sendContentCardsRefresh(contentCardsStorageProvider.lastSyncTime, contentCardsStorageProvider.lastSyncId)
    } else {
      brazelog { "Content Cards already initialized. Not retrieving." }
    }
  }

  /**
   * Runs the feature flags refresh only on the first call.
   */
  private fun requestFeatureFlagsRefresh() {
    if (featureFlagsInitialized.compareAndSet(false, true)) {
      brazelog { "Requesting Feature Flags refresh on session created event due to configuration." }
      featureFlagsManager.requestRefresh()
    } else {
      brazelog { "Feature Flags already initialized. Not retrieving." }
    }
  }

  /**
   * Sends the push max request only on the first call.
   */
  private fun requestPushMaxRefresh() {
    if (pushMaxInitialized.compareAndSet(false, true)) {
      brazelog { "Requesting Push Max request on session created event due to configuration." }
      brazeManager.requestPushMax()
    } else {
      brazelog { "Push Max already requested for this session. Not requesting again." }
    }
  }

  /**
   * Unconditional; called after session creation and after each push click.
   */
  private fun flushPushDeliveryEvents() {
    brazelog { "Performing push delivery event flush" }
    brazeManager.sendPushDeliveryFlush()
  }

    /**
     * Starts DUST only on the first call; a server config update after session start cannot start
     * it twice.
     */
    private fun startDustSubscription() {
        if (dustInitialized.compareAndSet(false, true)) {
            brazelog { "Starting DUST subscription due to configuration." }
            brazeManager.startDust()
        } else {
            brazelog { "DUST initial subscription already started. Not starting again." }
        }
    }
}
