/*
 * Holds the client configuration flags read from a JSON payload and fills in built-in defaults for
 * the ones the payload leaves out. fromJson parses a string with the shared GsonUtils.gson, routed
 * through New Relic's GsonInstrumentation. When asked, it then calls postProcess, which replaces
 * null scalar fields with fixed values and calls postProcess on any nested objects that are
 * present. cloneObject copies an instance by feeding its toString() text back into fromJson. Every
 * field is a public boxed type, so null means the payload did not supply it. Defaults exist only
 * after postProcess has run, and any failure while parsing or defaulting comes back as null
 * instead of an exception.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;
import java.util.Map;

/**
 * Carries New Relic's Instrumented marker, matching the GsonInstrumentation call in fromJson. The
 * class has no constructor and no field initializers, so a new instance has every field null until
 * Gson fills some of them and postProcess fills most of the rest. As a PostProcessable it shares
 * the defaulting contract with its nested EntityToken, ClientAppUIFlags, ImageDimension and
 * CountdownBonusDetails values, whose own postProcess this class calls.
 */
@Instrumented
public class ClientFlags extends IAPIObject implements PostProcessable{

  /**
   * Every flag uses a boxed type, so a key that is missing from the payload or sent as JSON null
   * stays null after parsing. postProcess treats only null as unset and keeps an explicit false, 0
   * or 0.0 from the server. No field carries a serialized-name annotation, so GsonUtils.gson
   * derives the JSON key from the Java name, odd spellings included, and renaming a field changes
   * which key it reads. Unboxing any field before postProcess throws NullPointerException when the
   * payload omitted it. This one defaults to 10.0.
   */
  public Double maxLocationStaleness;
  public Double maxGpsSearchTime;
  public Double maxGpsRefineTime;
  /**
   * Defaults to 500.0, while maxAcceptableAccuracy on the next line defaults to 2500.0. Each is
   * filled on its own, so a payload that sends only one of them can leave this value above the
   * other; nothing here compares them.
   */
  public Double desiredCallbackAccuracy;
  public Double maxAcceptableAccuracy;
  /**
   * Defaults to false, while pdDopplerCorrectionEnabled on the next line defaults to true. An
   * empty payload therefore leaves these two neighbouring switches in opposite states.
   */
  public Boolean pdWideBandDetectEnabled;
  public Boolean pdDopplerCorrectionEnabled;
  public Double pdWaitTimeUntilServerRequest;
  /**
   * Defaults to 22050.0, and pdServerLowestReturnFrequency defaults to 18000.0, which leaves a gap
   * of 4050.0 between them. Because each is defaulted on its own, a payload that sets only the
   * lowest to 23000.0 ends with the lowest above the highest, and postProcess accepts that as it
   * is.
   */
  public Double pdServerHighestReturnFrequency;
  public Double pdServerLowestReturnFrequency;
  /**
   * Integer count that defaults to 32. Like every numeric flag here, it gets no range check in
   * postProcess, so a 0 or a negative value from the payload passes through unchanged.
   */
  public Integer pdMaxOldFfts;
  /**
   * The frequency-coding thresholds that follow default to 6.0 for narrow-band presence, 1500.0
   * for wide-band presence, 5.0 for bit detection and 3.0 for the max frequency of average for
   * one. Their defaults span three orders of magnitude, so a value that suits one of them says
   * nothing about the others.
   */
  public Double pdFreqCodingPresenceNarrowBandDetectThreshold;
  public Double pdFreqCodingPresenceWideBandDetectThreshold;
  public Double pdFreqCodingBitDetectThreshold;
  public Double pdFreqCodingMaxFreqOfAvgForOne;
  /**
   * Calibration uses 150 samples by default, and the gap field on the next line defaults to 24
   * samples.
   */
  public Integer pdFreqCodingNumSamplesToCalibrateWith;
  public Integer pdFreqCodingGapInSamplesBetweenLowFreqAndCalibration;
  /**
   * Defaults to 0.01, the same value pdFftDataReturnRateForFailures gets further down. Both are
   * unbounded Doubles as far as postProcess is concerned.
   */
  public Double pdPresenceDetectorRandomDataReturnRate;
  public Integer pdFreqCodingPresenceDetectMinBits;
  public Double pdFreqCodingPresenceStrengthRatioThreshold;
  /**
   * Defaults to false, and the scanImageCompression value that goes with it defaults to 0.0. An
   * empty payload leaves both the switch and its companion at their zero values.
   */
  public Boolean sendScanImage;
  public Double scanImageCompression;
  /**
   * Defaults to true, one of the switches whose unset state is on rather than off.
   */
  public Boolean hideRewardponsTab;
  /**
   * Defaults to 50.0. The pdDeptCodesEnabled switch it sits near defaults to true, so this
   * threshold has a value whenever that switch does.
   */
  public Double pdDeptCoderMinAbsolutePower;
  public Double maxAcceptableStaleness;
  public Double minTimeToUpdateLocation;
  public Double minDistanceToUpdateLocation;
  public Boolean pdDeptCodesEnabled;
  /**
   * Defaults to 192 samples.
   */
  public Integer pdSmoothingSamplesUntilExpires;
  /**
   * force1XImages defaults to true and limitLargeImages to false. largeImageThreshold defaults to
   * 256000 and imageCacheSize to 1048576, which is 1024 × 1024. The threshold is filled even while
   * limitLargeImages is false, because postProcess never looks at one flag when defaulting
   * another.
   */
  public Boolean force1XImages;
  public Boolean limitLargeImages;
  public Integer largeImageThreshold;
  public Integer imageCacheSize;
  /**
   * Defaults to false. The walk-in GPS limits that follow default to 1600.0 for accuracy and 600.0
   * for staleness. The store-list staleness default is 900.0, larger than the walk-in one, and
   * delayStoreListForGps also defaults to false.
   */
  public Boolean delayWalkinForGps;
  public Double maxWalkinGpsAccuracy;
  public Double maxWalkinGpsStaleness;
  public Double maxStoreListGpsStaleness;
  public Boolean delayStoreListForGps;
  public Boolean writeCropImageToFile;
  public Boolean pdFreqCodingUseLocalSd;
  /**
   * Defaults to 25 and is not checked against any list size here.
   */
  public Integer maxFavesPerUser;
  public Boolean showStorePickerInFirstUse;
  public Boolean pdFreqCodingUseLocalSdSector;
  public Boolean pdFreqCodingUseErrorCorrection;
  /**
   * Defaults to 0.0, whereas geofenceNearbyStoresSampleProbability defaults to 100.0. postProcess
   * applies no range check to either one, so whatever scale the payload sends is kept.
   */
  public Double gpsSampleProbability;
  public Boolean buyAndCollectEnabled;
  /**
   * Defaults to false, so the unset state of this negatively named flag is the not-disabled one.
   * pdPrefixBitsRequired on the next line defaults to 0.
   */
  public Boolean pdCrcCheckDisabled;
  public Integer pdPrefixBitsRequired;
  /**
   * Defaults to 2 carriers, and pdFreqCodingMaxIntermediate defaults to 3.
   */
  public Integer pdFreqCodingMinCarriers;
  public Integer pdFreqCodingMaxIntermediate;
  /**
   * The carrier, detect and noise thresholds default to 10.0, 7.0 and 3.5. With defaults they fall
   * in strictly descending order, but a payload that sets only some of them can break that order,
   * and postProcess does not restore it.
   */
  public Double pdFreqCodingCarrierThreshold;
  public Double pdFreqCodingDetectThreshold;
  public Double pdFreqCodingNoiseThreshold;
  public Boolean watchCwEnabled;
  public Boolean pdHighPassFilterEnabled;
  /**
   * Defaults to 2 even though pdHighPassFilterEnabled defaults to false. The type is filled
   * regardless of whether the filter is on.
   */
  public Integer pdHighPassFilterType;
  public Boolean pdUseAutoEqualizerIfNoFr;
  /**
   * The watchTv numbers default to 60 for confidence, 14 for record duration, 7 for the timeout
   * and 300 for RMS chunk size. The RMS floor, norm and ceiling default to 0.0, 2500.0 and
   * 10000.0, so with defaults the norm lies between floor and ceiling.
   */
  public Integer watchTvConfidenceThreshold;
  public Boolean pdUseWindowing;
  public Integer watchTvRecordDuration;
  public Double watchTvRmsFloor;
  public Double watchTvRmsCeiling;
  public Double watchTvRmsNorm;
  public Integer watchTvRmsChunkSize;
  public Boolean watchTvLogDataInClientId;
  public Integer watchTvMufinTimeout;
  public Boolean useLocationsInClient;
  /**
   * Defaults to 1000 per batch. Contact syncing also defaults to every 7 days, with 5 retries
   * allowed and disableContactSyncing false.
   */
  public Integer contactSyncBatchSize;
  public Boolean useStereoAudio;
  public Integer daysBetweenContactsSynch;
  /**
   * Defaults to 54.0.
   */
  public Double pdMaxDopplerHz;
  /**
   * The pdLoc distances default to 100 meters for the recalc threshold and 5000 for both the
   * check-in radius and the error radius. The accuracy threshold for error correction defaults to
   * 1500, bits to ignore defaults to 0, and error correction itself defaults to off.
   */
  public Integer pdLocDistanceRecalcThresholdMeters;
  public Integer pdLocPresenceDetectCheckinRadiusMeters;
  public Integer pdLocBingErrorRadiusMeters;
  public Integer pdLocBitsToIgnore;
  public Integer pdLocAccuracyThresholdForErrorCorrectionMeters;
  public Boolean pdLocShouldTryErrorCorrection;
  public Integer numRetriesAllowedForContactSync;
  public Boolean disableContactSyncing;
  /**
   * Defaults to 60 minutes. The two alarm thresholds that follow default to 30 and 5 minutes left,
   * so the first is the larger and both lie inside the 60-minute age. The grace period defaults to
   * 5 minutes.
   */
  public Integer offlineMaxRequestAgeMins;
  public Integer offlineMinsLeftToTriggerAlarm1;
  public Integer offlineMinsLeftToTriggerAlarm2;
  public Integer offlineGracePeriodMins;
  public Boolean pdUseScoringForLocationFinder;
  /**
   * Defaults to 30 seconds, while offlineTimeoutIntervalSeconds defaults to 20. The timeout
   * default is therefore shorter than the retry interval. Retries default to at most 10, batches
   * to 10 and queued reminders shown to 3.
   */
  public Integer offlineRetryIntervalSeconds;
  public Integer offlineTimeoutIntervalSeconds;
  public Integer offlineMaxQueuedRemindersToShow;
  public Integer offlineMaxRetries;
  public Boolean updateLocationsInClient;
  public Integer offlineMaxBatchSize;
  /**
   * Defaults to 40.
   */
  public Integer pdEventLogLevel;
  /**
   * Defaults to false, while geofenceInTheBackground on the next line defaults to true.
   */
  public Boolean geofenceInTheForeground;
  public Boolean geofenceInTheBackground;
  public Double geofenceNearbyStoresSampleProbability;
  /**
   * Start hour defaults to 8 and end hour to 22. postProcess checks neither that the start
   * precedes the end nor that either lies within a day's hours.
   */
  public Integer geofenceBackgroundServiceStartHour;
  public Integer geofenceBackgroundServiceEndHour;
  /**
   * Defaults to 1600 meters, larger than the 1000-meter recording radius default further down. The
   * log upload period defaults to 10 minutes, and the three update-location factors after it each
   * default to 1.0.
   */
  public Integer geofenceNearbyStoresRadiusMeters;
  public Integer geofenceUploadLogsPeriodMin;
  public Double geofenceNearbyStoresUpdateLocationFactor;
  public Double geofenceDistantStoresUpdateLocationFactor;
  public Double geofenceBackgroundModeUpdateLocationFactor;
  /**
   * Defaults to 30.
   */
  public Integer geofenceBackgroundMinBatteryPercentage;
  /**
   * The motion threshold, quiet zone and quiet time all default to 0. The nearby-stores walk-in
   * age also defaults to 0.
   */
  public Integer geofenceNearbyStoresMotionThreshold;
  public Integer geofenceNearbyStoresQuietZoneMeters;
  public Integer geofenceNearbyStoresQuietTimeMin;
  /**
   * The daily limit defaults to 5000, while the push daily limit on the next line defaults to 2.
   */
  public Integer geofenceNearbyStoresDailyLimit;
  public Integer geofenceNearbyStoresPnsDailyLimit;
  public Integer geofenceNearbyStoresRecordingRadiusMeters;
  /**
   * Recording defaults to 5 minutes per session, 2 minutes of quiet time and a 100-minute daily
   * limit.
   */
  public Integer geofenceNearbyStoresRecordingDurationMin;
  public Integer geofenceNearbyStoresRecordingQuietTimeMin;
  public Integer geofenceNearbyStoresRecordingDailyLimitMin;
  public Integer geofenceNearbyStoresWalkinAgeMs;
  public Boolean useOnlyAccuracyForBestLocation;
  public Boolean pdLocUseThresholdForAccuracy;
  /**
   * The total background limit defaults to 300 minutes and the daily limit to 60, so the total
   * default equals five daily defaults.
   */
  public Integer geofenceBackgroundTotalLimitMin;
  public Integer geofenceBackgroundDailyLimitMin;
  /**
   * Defaults to 31.
   */
  public Integer geofenceNearbyStoresResultSetCap;
  /**
   * The locating-you defaults are a 4000 GPS timeout, an 8050 radius (the same default as
   * geofencingIosSignificantLocationRadius), at most 50 stores and a 2500 dismiss timeout.
   */
  public Integer locatingYouGpsTimeout;
  public Integer locatingYouRadius;
  public Integer locatingYouMaxNumStores;
  public Integer locatingYouDismissTimeout;
  /**
   * One of the few String fields that postProcess gives a default. The other strings, and every
   * List and Map field, stay null when the payload leaves them out.
   */
  public String melmetroVideoUrl;
  /**
   * Defaults to 1, and iosGpsRefreshInterval defaults to 180.
   */
  public Integer iosGpsAlgorithmVersion;
  public Integer iosGpsRefreshInterval;
  public Integer rewardsPickerMinimumDenominationValue;
  public Integer welcomeForegroundRefreshInterval;
  /**
   * The distance trigger defaults to 1600 and the staleness trigger to 900, the same numbers used
   * by the nearby-stores radius and the store-list staleness defaults.
   */
  public Integer oaMapRefreshDistanceTrigger;
  public Integer oaMapRefreshStalenessTrigger;
  /**
   * Defaults to true, with pdRefreshGpsTimeoutSeconds defaulting to 5 seconds.
   */
  public Boolean pdRefreshGpsIfTooFar;
  public Integer pdRefreshGpsTimeoutSeconds;
  public Boolean pdExportFftData;
  public Double pdFftDataReturnRateForFailures;
  public Integer imageCacheMaxCountIos;
  public Boolean locatingYouMessageEnabled;
  /**
   * Both coach-mark repeat counts default to 1. The hook-view display limit on the line after them
   * defaults to 10.
   */
  public Integer numTimesToRepeatTapCoachMark;
  public Integer numTimesToRepeatSwipeCoachMark;
  public Integer maxTimesToDisplayPassbookHookViewPerStoryGroup;
  public String walkinVideoUrl;
  /**
   * Gets no default, so it is null after postProcess when absent. When present, postProcess walks
   * it and post-processes each token in place.
   */
  public List<EntityToken> certificateTokens;
  /**
   * Defaults to 7, while the second-level warning defaults to 2.
   */
  public Integer buildUpFirstLevelWarning;
  public Integer buildUpSecondLevelWarning;
  /**
   * Defaults to 500, five times the 100 default of geofencingRadiusSmall.
   */
  public Integer geofencingRadiusLarge;
  public Integer geofencingRadiusSmall;
  /**
   * An Integer, not a Boolean, that defaults to 1.
   */
  public Integer geofencingServerSideMessageCreation;
  public Integer geofencingNearbyStoresMinimumBackgroundTimeBeforePnsMs;
  public Integer geofencingNearbyStoresQuietTimeMs;
  public Boolean geofencingPreventSameStoreMessagesPerDay;
  /**
   * Defaults to 5 consecutive fetches, with a minimum accuracy of 100 and a minimum freshness of
   * 0.
   */
  public Integer geofencingNumberConsecutiveGpsFetches;
  public Integer geofencingMinimumLocationAccuracy;
  public Integer geofencingMinimumLocationFreshness;
  public Boolean geofencingEnableSpeedBasedFiltering;
  public Boolean geofencingEnableVerboseMode;
  /**
   * Defaults to 60000 ms, which is one minute. geofencingMaxFastUpdates defaults to 5.
   */
  public Integer geofencingFastUpdateIntervalMs;
  public Integer geofencingMaxFastUpdates;
  /**
   * The six large- and small-radius provider switches, and the push and local-alert switches after
   * them, all default to true.
   */
  public Boolean geofencingEnableGpsLargeRadius;
  public Boolean geofencingEnableNetworkLargeRadius;
  public Boolean geofencingEnablePassiveLargeRadius;
  public Boolean geofencingEnableGpsSmallRadius;
  public Boolean geofencingEnableNetworkSmallRadius;
  public Boolean geofencingEnablePassiveSmallRadius;
  public Boolean geofencingEnablePnsMessages;
  public Boolean geofencingEnableLocalAlerts;
  public Boolean rapidGpsStartupEnable;
  public Integer rapidGpsMaxSeconds;
  public Boolean disableReportWalkinIssue;
  /**
   * Defaults to 1.
   */
  public Integer geofencingMaxUniqueNotificationAlarmIds;
  public Boolean geofencingLogServerReqRespOnClient;
  public Integer geofencingRefreshStateIntervalMs;
  public Boolean geofencingUseAccuracyAsRadiusExtender;
  public Integer savedOffersPageSize;
  /**
   * The iOS region radius defaults to 100 and the significant-location radius to 8050.
   */
  public Integer geofencingIosRegionRadius;
  public Integer geofencingIosSignificantLocationRadius;
  public Integer geofencingNotificationExpiryTimeMs;
  public Integer pullDownFaveCoachMarkShowCount;
  /**
   * Defaults to 1.0.
   */
  public Double gpsStalenessIfNoTime;
  public String savingVideoUrl;
  public Boolean showNextLookbookToast;
  public Boolean geofencingDisableSignificantLocationUpdate;
  public Boolean geofencingEnableMessagingWhenBackgroundedWithinRegion;
  /**
   * Defaults to 9.
   */
  public Integer geofencingMaxMonitoringRegions;
  /**
   * The disk cache item limit defaults to 1500, and diskCacheMaxBytes defaults to 64 × 1024 ×
   * 1024. The separate diskCacheSize field declared further down defaults to a smaller 4 × 1024 ×
   * 1024. Nothing links the two size fields.
   */
  public Integer diskCacheMaxNumItems;
  public Integer diskCacheMaxBytes;
  public Integer geofencingHeartbeatIntervalMs;
  public Boolean filterStaleLocationFixes;
  /**
   * A nested token that postProcess handles only when the payload supplies it; otherwise it stays
   * null.
   */
  public EntityToken supportOptionsToken;
  public Integer topItemsPageSize;
  /**
   * A String default that postProcess supplies as a full sentence of copy when the payload omits
   * it.
   */
  public String userListTagsTitle;
  public Integer userListTilesPageSize;
  public Integer savedUserBookTilesPageSize;
  public Integer savedBooksPageSize;
  public Boolean showExperimentalLikeButton;
  public Boolean facebookPostWalkinFeatureEnabled;
  public Boolean defaultFacebookPostWalkinValue;
  public Integer clientLogBatchSize;
  /**
   * The deck fetch size defaults to 25, and refetching is keyed to 12 remaining. The home feed
   * follows the same pattern with a page of 30 and 12 remaining. Nothing checks that the remaining
   * count stays below the page size.
   */
  public Integer offerCardDeckFetchSize;
  public Integer offerCardDeckOffersRemainingBeforeNextFetch;
  /**
   * The offer proxy cache defaults to 400 and the API memory cache to 300.
   */
  public Integer offersDataSourceOfferProxyCacheSize;
  public Integer apiMemoryCacheSize;
  public Integer homeScreenFeedTilesRemainingBeforeNextFetch;
  public Integer homeScreenFeedTilesPageSize;
  public Integer offlineShowReminderIntervalSeconds;
  public Boolean showMicrophonePermissionInFeed;
  public String supportUrl;
  public Boolean showMicPermissionReminder;
  /**
   * Forward prefetch defaults to 4 and backward to 0.
   */
  public Integer feedPrefetchForward;
  public Integer feedPrefetchBackward;
  public Integer contactPickerSizeLimitBeforeStoppingRecommendation;
  public Integer diskCacheSize;
  /**
   * The signal-strength gap defaults to 10, and the scan report interval to 3.0.
   * btleMinDetectionStrength defaults to -80, the only negative default in postProcess.
   */
  public Integer btleMaxSignalStrengthGap;
  public Double btleScanReportInterval;
  public Integer btleMinDetectionStrength;
  public Boolean btleEnableMessagingForeground;
  public Boolean btleEnableMessagingBackground;
  public Integer btleLoggingLevel;
  public Boolean btlePermissionRequest;
  /**
   * Defaults to 1000 messages per day.
   */
  public Integer btleMaxMessagesPerDay;
  public Integer btleRefreshStateIntervalMs;
  public Boolean btleClearStateOnBackground;
  public Integer btleMinGapBetweenMessagesMs;
  public Boolean btlePreventSameStoreMessagePerDay;
  /**
   * Defaults to true, even though both the foreground and background messaging switches above also
   * default to true. An empty payload therefore sets the blanket disable alongside enabled
   * messaging.
   */
  public Boolean btleBlanketDisable;
  public Integer homeFeedForegroundRefreshInterval;
  public Integer btleMinGapBetweenMessagesForSameBeaconMs;
  public Boolean btleForceOfflineMode;
  /**
   * The significance metric and the minimum attempt interval, in minutes, both default to 1.0. The
   * minimum location accuracy defaults to 3000.
   */
  public Double geofencingDynamicUpdateLocationChangeSignficanceMetric;
  public Double geofencingDynamicUpdateMinimumAttemptIntervalMinutes;
  public Integer geofencingDynamicUpdateMinimumLocationAccuracy;
  public Boolean showSeeMoreProductsOverlay;
  public Integer seeMoreProductsOverlaysToShow;
  /**
   * Defaults to 300, and the trimmed length on the next line to 250, so with defaults trimming
   * keeps 50 fewer entries than the limit. postProcess does not keep the trimmed length below the
   * max when the payload sets only one.
   */
  public Integer maxLookbookHistoryLength;
  public Integer lookbookHistoryTrimmedLength;
  public Boolean useSdCardForDiskCache;
  public Boolean allowLookbookExpandInFeed;
  /**
   * The loiter defaults are 1000 for minimum accuracy, 3.0 for the radius multiplier, 30.0 for the
   * refresh interval, 3.0 before display and 5.0 for the first-reading timeout. Loitering also
   * defaults to needing 4 readings and allowing 1 out-of-bounds reading.
   */
  public Integer minGpsAccuracyForLoiterReading;
  public Double loiterRadiusMultiplierForTracking;
  public Double trackingRadiusRefreshInterval;
  public Double loiterTimeBeforeDisplay;
  public Double firstLoiterReadingTimeout;
  public Integer minGpsReadingsDuringLoiter;
  public Boolean enableGpsCheckins;
  public Integer maxOutOfBoundsReadingsAllowed;
  /**
   * Defaults to 5.0, longer than the 3.0 default of the foreground btleScanReportInterval.
   */
  public Double btleScanReportIntervalBackground;
  public Boolean btleEnableMonitorSignificantLocationChange;
  public Integer btleMinimumLocationFreshness;
  public Boolean homeScreenKickCountEnabled;
  public Boolean displayInStoreTabbedUi;
  public Boolean alwaysInStoreFeed;
  /**
   * The offline data store memory cache defaults to 256 × 1024 bytes with a 10-entry size. Retries
   * default to 2, spaced 3.0 seconds apart, and resyncs to at least 5.0 seconds apart.
   */
  public Integer offlineDataStoreMemoryCacheMaxBytes;
  public Integer offlineDataStoreRetryLimit;
  public Double offlineDataStoreRetryIntervalSeconds;
  public Integer daysBetweenAddressBookRefresh;
  public Integer offlineDataStoreMemoryCacheSize;
  /**
   * Defaults to 1 neighbouring bucket. The bucket size defaults to 50000 meters, the decimal
   * precision to 5, and sync-on-session-start is an Integer that defaults to 1 rather than a
   * Boolean.
   */
  public Integer offlineDataStoreSearchNeighboringBuckets;
  public Integer offlineDataStoreBtleBucketSizeMeters;
  public Integer offlineDataStoreBtleBucketDecimalPrecision;
  public Integer daysBetweenFacebookContactsRefresh;
  public Integer offlineDataStoreBtleSyncOnSessionStart;
  /**
   * Defaults to 3 polls, with a polling interval of 10000 and a multiplier of 2.
   */
  public Integer rewardRedemptionMaxPolls;
  public Integer rewardRedemptionPollingInterval;
  public Integer rewardRedemptionPollingIntervalMultiplier;
  public Double offlineDataStoreMinSecondsBetweenResyncs;
  public Boolean shouldShowGpsPermissionUi;
  /**
   * Defaults to 2.
   */
  public Integer onboardingVersion;
  public Boolean promptAppRaterAfterRewardRedemption;
  public Double shareOverlayDelayOverride;
  public Boolean clientKillSwitchForInvites;
  /**
   * An Integer switch that defaults to 1.
   */
  public Integer btleManuallyUpdateLocationIfUnavailable;
  public Boolean enforceHorizontalLookbooks;
  public Integer maxOfflineUnusedRewards;
  /**
   * Nested flags that are post-processed only when present and otherwise stay null.
   */
  public ClientAppUIFlags clientAppUiFlags;
  /**
   * The initial interval defaults to 2.0 and the later interval to 5.0.
   */
  public Double promoCarouselAutoAdvanceInitialInterval;
  public Double promoCarouselAutoAdvanceInterval;
  public Boolean useStoreDetailsScreen;
  public Integer maxLinkedCardsVisa;
  public Integer maxLinkedCardsMastercard;
  public Boolean disableGeofencingWhenWifiIsDisabled;
  public Boolean geofencingUseExperimentalGeofencingAlgorithm;
  public Boolean dealDetailsV2Enabled;
  public Boolean enableBelritraCameraStandby;
  public Boolean savedOffersV3ApiEnabled;
  public Boolean geofencingMeasureVelocity;
  public Boolean visitMonitoringLoggingEnabled;
  public Boolean hideProfilePrivacyCheckbox;
  public Boolean hideEmailFieldOnPhoneZipScreen;
  public Boolean hideZipCodeFieldOnPhoneZipScreen;
  /**
   * Defaults to 5 concurrent requests.
   */
  public Integer maxConcurrentTrackingUrlRequests;
  public Boolean enablePerformanceLogging;
  public Boolean enableTrackingUrls;
  public Boolean useScansForLocationV2;
  public Boolean defaultEnableProximityNotifications;
  public Boolean alwaysUseHttps;
  public Boolean allow2XImageFetching;
  public Boolean useProductDetailsScreen;
  public Boolean geofencingIosUseVisitsMonitoring;
  public Integer geofencingVisitsMaxDelay;
  public Boolean enableNetworkRequestTimeoutLogging;
  public Boolean enableImageResponseTimeLogging;
  /**
   * Defaults to 10. It is an Integer percentage with no upper bound enforced here.
   */
  public Integer imageResponseTimeLoggingSamplePercentage;
  public Boolean hideKicksJumpAnimation;
  public Boolean enableKicksForPurchasesV2;
  /**
   * Both receipt-scan image sizes are nested objects without defaults. Each is post-processed only
   * when the payload supplies it.
   */
  public ImageDimension iosReceiptScanImageSize;
  public ImageDimension androidReceiptScanImageSize;
  public Boolean enableReceiptScan;
  public Boolean enablePresenceDetectionLogging;
  public Boolean useNearbyLocationsForPresence;
  public Boolean enableIndividualCardManagement;
  public Boolean showOldCopyForBestBuyRulesScreen;
  public Boolean showRewardDetailsV2Screen;
  public Boolean enableNewKicksActivityScreen;
  public Boolean useOldBcPostEnrollmentView;
  public Boolean useLargerK4pLayoutForBestBuy;
  public Boolean btleScanningInAndroid;
  public Boolean useNewSavingAndStoryCards;
  public Boolean useNewCollectionsScreenApi;
  public Boolean shouldShowFbInviteModal;
  public Boolean shouldShowFbMessenger;
  public Boolean enableDevLogging;
  public Boolean enableDealSharing;
  public Boolean skuLevelReceiptScanRulesEnabled;
  public Boolean enableMultiSignalWalkins;
  public Boolean bbyBarcodeFlowRequiresRegistration;
  public Boolean bbyBarcodeFlowShouldShowTwoBarcodes;
  public Boolean enableOfflineFramework;
  public Boolean enablePinchToZoomOnScanV3;
  /**
   * Defaults to 3.0.
   */
  public Double maxScanZoomScaleFactor;
  public Boolean useOldNonActivityBncFlow;
  public Boolean showScanTileReceiptKicksInBlue;
  public Boolean dealsWithProductsEnabled;
  public Boolean useShortWalkinTextAnimation;
  /**
   * Defaults to 3000 ms, which is three seconds.
   */
  public Integer blockedDuplicateCodeRetryDelayMs;
  public Boolean disableKicksForRetailerReceipts;
  public Boolean useNetworkCacheForIosImageCaching;
  public Boolean useGpsFailback;
  public Boolean useNonReceiptScanningStrings;
  public Boolean hideStoreDetailsReceiptKicksSummary;
  public Boolean enableOfflineScan;
  public Boolean skipProductSelectorScreen;
  /**
   * Defaults to 30 seconds.
   */
  public Integer scanningMinimumIntervalSec;
  public Boolean doNotUseStoreV4TileType;
  public Boolean useOldK4rLandingPage;
  /**
   * Defaults to 4838400 seconds, which is 56 × 86400, or 56 days.
   */
  public Integer ageValidationBirthdateCacheTimeSeconds;
  public Boolean useNewAuthSystem;
  public Boolean dontIncreaseBrightnessForBestBuy;
  public Boolean dontDisplayEmailBarcodeForBestBuy;
  public Boolean dontDisplayBarcodeDigitsForBestBuy;
  public Boolean shouldUseKickDetailsOverlayForScans;
  public Boolean dontShowTappableKicksActivityDetails;
  public Boolean dontUseNewTilesAndCopyForKicksTutorialScreen;
  public Boolean enableMoatTracking;
  /**
   * The only Long flag with a nonzero default: 250 ms.
   */
  public Long shoppingListSuggestionsRequestDelayMs;
  /**
   * Defaults to the string TEMP.
   */
  public String shoppingListsTempIdPrefix;
  /**
   * Defaults to 500.
   */
  public Integer maxPendingShoppingListCreationAndModifications;
  /**
   * Both bucket sizes default to 5000 meters.
   */
  public Integer taxonomyKeywordRelatedOffersBucketSizeMeters;
  public Integer nearbyLocationsBucketSizeInMeters;
  public Boolean brandedLookbookSavingEnabled;
  public Boolean useNormalJpgSize;
  public Boolean dontUseNewReceiptScanFlow;
  public Boolean allowBluetoothAlertOnStoresTab;
  /**
   * Defaults to 150 meters, with the alert shown at most 3 times.
   */
  public Integer showBluetoothAlertRadiusInMeters;
  public Integer showBluetoothAlertMaxTimes;
  /**
   * Defaults to 604800 seconds, which is 7 × 86400, a week.
   */
  public Integer missingItemClickHistoryMaxAgeSeconds;
  /**
   * Defaults to a 10-second timeout, with the shorter-timeout switch on. The failure status data
   * ages out after 86400 seconds, one day.
   */
  public Integer offlineScanFlowRequestTimeoutInSeconds;
  public Boolean useShorterRequestTimeoutForOfflineScanFlow;
  public Integer offlineScanFailureStatusDataMaxAgeInSeconds;
  public Boolean useAndroidGoogleBarcodeSdk;
  public Boolean dontUseReceiptScanInstructionFlow;
  public Boolean enforceFullFlowForReceiptScanInstruction;
  public Boolean useOldIosBtleWalkinDetection;
  /**
   * Defaults to 3600.0, with the next field's interval at 3.0. The next field's name, spelling
   * included, is the key Gson matches.
   */
  public Double notificationTurnedOffPollingDuration;
  public Double notifiactionTurnedOffPollingInterval;
  /**
   * The driving-speed threshold defaults to 20.0, the fix timeout to 5.0 and the target accuracy
   * to 25.0.
   */
  public Double notificationSuppressionDrivingSpeed;
  public Double goodLocationFixTimoutTime;
  public Double goodLocationFixTargetAccuracy;
  public Boolean disableGeofencingNotificationWhenUserDriving;
  public Boolean notificationCenterEnabled;
  public Boolean dontShowOnlyLiveReceiptKicks;
  public Boolean enableWifiScanningInForeground;
  public Boolean enableWifiScanningInBackground;
  public Boolean enableWifiScanningWithoutGeofencing;
  /**
   * Both sklogger switches default to true.
   */
  public Boolean skloggerDevloggingDisabled;
  public Boolean skloggerOnlyDevloggingDisabled;
  public Boolean dontUseWalkinButton;
  public Boolean enableOcrTest;
  public Boolean disableNewRussellButton;
  public Boolean disableOcrProcessing;
  /**
   * Defaults to 1000.
   */
  public Integer ocrImageSize;
  public Boolean disableNewGpsWalkinAlgorithm;
  public Boolean recipeSavingEnabled;
  /**
   * Defaults to 1.0, and the success delay on the next line to 30000 ms, thirty seconds.
   */
  public Double walkinButtonDistanceMultiplier;
  public Integer walkinButtonSuccessDelayMs;
  public Boolean showInternalFeedbackButton;
  public Boolean disableBeaconNotMatchedToZoneFallback;
  public Boolean walkinButtonDisableAutomaticWalkins;
  public Boolean disableUltrasonicWalkins;
  public Boolean disableLocationAccuracyPrompting;
  public Boolean storeDetailsGroceryOffersWidgetEnabled;
  public Boolean disableNewBarcodeScannerWithTips;
  public Boolean newBarcodeScannerTipsInitiallyHidden;
  public Boolean showChallengesInTodayTab;
  public Boolean disableKicksForClick;
  public Boolean keepAllPromoUnitOnTop;
  public Boolean shouldUsePromoCodeFlow;
  public Boolean disableOnlineOffersV2TileCells;
  public Boolean shouldDisplayRewardWidget;
  public Boolean shouldShowInviteAsTab;
  public Boolean disableNewProductSelectorScreen;
  public Boolean disableOffersDetailScreen;
  public Boolean sendLocationHeaderAndroid;
  public Boolean sendLocationHeaderIos;
  public Boolean reorderingOnlineOfflineStores;
  /**
   * Defaults to 3600000 ms, one hour.
   */
  public Integer maxWalkinRequestAgeMs;
  public Boolean hideQuantityInReceiptDetails;
  public Boolean handleRegexMatchForBarcodes;
  public Boolean disableLocationPermissionBanner;
  public Boolean limitBbyScans;
  public Boolean postScanNotificationEnabled;
  /**
   * Defaults to 20, while postScanNotificationInHours defaults to 1.
   */
  public Integer postScanNotificationTonightHours;
  public Integer postScanNotificationInHours;
  public Boolean enableScanMissionOdp;
  /**
   * An Integer option that defaults to 1.
   */
  public Integer defaultEarnTabToggleOption;
  public Boolean disableNewDiscoverTab;
  public Boolean showReceiptTipsOnCameraScreen;
  public Boolean enableProductSelectorForceItems;
  public Boolean enableOnlineOfferTileStartButtonTransaction;
  public Boolean enableQuickKicksWidget;
  public Boolean enableOnlineStoreDetailsScreenCategoryKicks;
  /**
   * Defaults to 3 seconds.
   */
  public Integer maxTimeForVideoRenderingIntervalSeconds;
  public Boolean disableNewOnlineKicksUnit;
  public Boolean enableInlineProgrammaticVideo;
  public Boolean enableImageRecognitionScans;
  public Boolean enableProgrammaticSurvey;
  public Boolean enableMarketingPromoCodes;
  public Boolean showLeftNavRedesign;
  public Boolean enableFtueTutorial;
  public Boolean enableFtueDiscoverTabLesson;
  public Boolean enableNotificationCenter;
  public Boolean enableSearchButton;
  public Boolean deprecateShoppingLists;
  public Boolean enableCameraControllerV3;
  public Boolean enableCountdownBonus;
  public Boolean enableRewardsProgressButton;
  public Boolean enableFtueIntroLesson;
  public Boolean enableFtueStoreDetailsLesson;
  /**
   * Defaults to 0.
   */
  public Integer kickBubbleType;
  public Boolean receiptLockingEnabled;
  /**
   * Both scan counters are Longs that default to 0. The payload supplies user-specific values
   * here, not just configuration.
   */
  public Long userScanCount;
  public Long numScansToUnlockReceipts;
  public Boolean enableShoppingTripReminders;
  public Boolean requireActionForFtueLessonCompletion;
  public Boolean enableCountdownScanBonus;
  public Boolean highlightElevatedK4pKicks;
  /**
   * A nested object that is post-processed only when present.
   */
  public CountdownBonusDetails countdownBonusDetails;
  public Boolean enableNewProfileScreens;
  public Boolean enableShoppingTripOptOutReminders;
  public Boolean userHasPersonalizedProfile;
  public Boolean inviteRewardCapReached;
  public Boolean enableStoreDetailsPageV2;
  public Boolean separateEarnTabAndHideInviteTab;
  public Integer senderPelnoNoKicks;
  public Integer receiverPelnoNoKicks;
  public Boolean enableRedesignedInviteUi;
  public Boolean enableStoreTileDesignV2;
  public Boolean enableLeftNavDrawerUx;
  public Boolean enableFavoriteChainsTile;
  public Boolean enableFtueKicksLesson;
  public Boolean enableMcommTutorial;
  /**
   * The interval days, the kicks to earn and the days before activation expires all default to 0.
   */
  public Integer showMcommTutorialIntervalInDays;
  public Boolean enableEasyInviteActivation;
  public Integer easyInviteActivationKicksToEarn;
  public Integer easyInviteActivationDaysBerforeActivationExpires;
  public Boolean enableProductLocationAssistanceExperience;
  public Boolean enableLocationInformationEndpoint;
  public Boolean shouldAllowAssistance;
  public Boolean enableBlinkOcr;
  public Boolean enableBlinkPelmedor;
  public Boolean enablePlacements;
  /**
   * These two are Booleans that default to true. The Integer vasInitialOffset and vasCadence
   * further down default to 5 and 10.
   */
  public Boolean initialOffset;
  public Boolean cadence;
  public Boolean enableAgeVerification;
  public Boolean enablePermissionBanner;
  public Integer vasInitialOffset;
  public Integer vasCadence;
  public Boolean enableDebugToolsUnlocking;
  public Integer senderPelnoNoKicksV2;
  public Integer receiverPelnoNoKicksV2;
  /**
   * The bonus type defaults to 1, the required count to 10 and the expiry to 7 days. The reward
   * cap defaults to 100, with the cap-reached flag defaulting to false.
   */
  public Integer bonusAmountType;
  public Integer numberOfKicksReceiverMustEarnToGetBonus;
  public Integer numberOfDaysBeforeActivationExpires;
  public Integer inviteRewardCap;
  public Boolean enableDiscoverPremiumVideoLayer;
  /**
   * None of the fields from here to the end of the class is touched by postProcess. Each stays
   * null when the payload omits it, whether it is a String, List, Map, Integer, Double, Long or
   * Boolean, so callers must handle null.
   */
  public String launchScreenSkLink;
  public String scanInfoSkLink;
  public List<String> aboutMelmetroUrls;
  public List<String> compStrings;
  public List<String> levelUrls;
  public List<String> messageDisclaimerUrls;
  public List<String> howItWorksUrls;
  public String pendingAwardsInstructionText;
  public String pdFreqCodingFrFactors;
  public List<String> facebookPermissions;
  public String facebookTimelineUsageDescription;
  public String facebookProfilePicUrlTemplate;
  public List<String> mastercardCertificateChain;
  public List<Long> productAssistanceWhitelistLocationIds;
  public String googlePlusServerClientId;
  public String geofencePnsNearbyStoreAwardsTitle;
  public String geofencePnsNearbyStoreAwardsMessage;
  public String geofencePnsNearbyStoreAwardsSummary;
  public String geofencePnsBackgroundWalkinTitle;
  public String geofencePnsBackgroundWalkinMessage;
  public String geofencePnsBackgroundWalkinSummary;
  public String presenceHelpText;
  public String termsOfServiceUrl;
  public String privacyPolicyUrl;
  /**
   * A map of strings that Gson builds from a JSON object. It is absent means null, not an empty
   * map.
   */
  public Map<String, String> offlineDataStoreKeyPrefixesByCategory;
  public String invitePromoCodeCtaButtonText;
  public String combinedTosPpUrl;
  public List<String> pixelUrlAdvertisingIdStrings;
  public List<String> pixelUrlRandomNumberStrings;
  public Double androidReceiptScanJpegCompression;
  public Integer bbyAvailableScansLeft;
  public String bbyScanCountdownRiderText;
  public String bbyScanLimitReachedRiderText;
  public Boolean enableInviteNearbyPlacement;
  public List<Integer> enabledBuyAndCollectProgramIds;
  public List<String> facebookReadPermissions;
  public List<String> facebookWritePermissions;
  public Integer gpsFailbackBucketSizeInMeters;
  public Integer inviteNearbyTabInitialOffset;
  public Integer inviteShareButtonType;
  public Double iosReceiptScanJpegCompression;
  /**
   * A Long with no default. Unboxing it when the payload omitted it throws NullPointerException.
   */
  public Long kickstarterBonusExpiryTimestamp;
  public Integer maxReceiptScanPages;
  public Double maxStoreListGpsAccuracy;
  public String micPermissionPromoUrl;
  public String moatPartnerCode;
  public List<Integer> navBarRightButtons;
  public Integer receiptScanReminderNotificationDelay;
  public List<String> regexBarcodeMatchList;
  public Integer rewardDetailsCtaButtonType;
  public Long shoppingTripReminderDefaultDayOfWeek;
  public Long shoppingTripReminderDefaultTimeMs;
  public Integer showOfferTileType;
  public List<UserListTag> userListTags;
  public Integer userRegistrationType;
  public List<Integer> watchTvRecStartDuration1;
  public List<Integer> watchTvRecStartDuration2;

  /**
   * This method is used to deserialize a ClientFlags instance from a JSON string.
   * @param json A JSON string representing a ClientFlags.
   * @param configureDefaults Whether or not to fill in default values for unset fields.
   * @return The deserialized ClientFlags instance, or null if parsing fails.
   */
  public static ClientFlags fromJson(String json, boolean configureDefaults) {
    // Any exception thrown while parsing or defaulting lands in the catch below, so callers get
    // null instead of an exception and must check the result.
    try {
      // Parses with the shared GsonUtils.gson, so whatever configuration that instance carries
      // decides how JSON keys map onto these fields.
      Gson gson = GsonUtils.gson;
      // For any non-null Gson the instanceof test is true, so parsing goes through New Relic's
      // GsonInstrumentation.fromJson, which wraps the same Gson call. Gson returns null for a null
      // or empty string. Malformed JSON, or a value of the wrong type for a field such as text for
      // an Integer, throws instead.
      ClientFlags result = !(gson instanceof Gson) ? gson.fromJson(json, ClientFlags.class)
          : GsonInstrumentation.fromJson(gson, json, ClientFlags.class);
      // With configureDefaults false, the result keeps null for every key the payload omitted.
      // With true, a null result from empty input makes postProcess throw NullPointerException,
      // which the catch turns into a null return. Empty input therefore yields null either way.
      if (configureDefaults) {
        result.postProcess();
      }
      return result;
    }catch (Exception e) {
      // Printing the stack trace is the only record of the failure; the null return carries no
      // reason.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Fills in default values for fields left unset after GSON initializes this instance,
   * and post-processes the nested objects.
   */
  @Override
  public void postProcess() {
    // Each block below is independent: it checks one field for null, assigns a constant and never
    // reads another flag. The block order does not matter, and a second call leaves every
    // defaulted scalar as it is. An explicit false or 0 from the payload is never replaced.
    if (maxLocationStaleness == null) {
      maxLocationStaleness = 10.0d;
    }
    if (maxGpsSearchTime == null) {
      maxGpsSearchTime = 15.0d;
    }
    if (maxGpsRefineTime == null) {
      maxGpsRefineTime = 2.0d;
    }
    if (desiredCallbackAccuracy == null) {
      desiredCallbackAccuracy = 500.0d;
    }
    if (maxAcceptableAccuracy == null) {
      maxAcceptableAccuracy = 2500.0d;
    }
    if (pdWideBandDetectEnabled == null) {
      pdWideBandDetectEnabled = false;
    }
    if (pdDopplerCorrectionEnabled == null) {
      pdDopplerCorrectionEnabled = true;
    }
    if (pdWaitTimeUntilServerRequest == null) {
      pdWaitTimeUntilServerRequest = 10.0d;
    }
    if (pdServerHighestReturnFrequency == null) {
      pdServerHighestReturnFrequency = 22050.0d;
    }
    if (pdServerLowestReturnFrequency == null) {
      pdServerLowestReturnFrequency = 18000.0d;
    }
    if (pdMaxOldFfts == null) {
      pdMaxOldFfts = 32;
    }
    if (pdFreqCodingPresenceNarrowBandDetectThreshold == null) {
      pdFreqCodingPresenceNarrowBandDetectThreshold = 6.0d;
    }
    if (pdFreqCodingPresenceWideBandDetectThreshold == null) {
      pdFreqCodingPresenceWideBandDetectThreshold = 1500.0d;
    }
    if (pdFreqCodingBitDetectThreshold == null) {
      pdFreqCodingBitDetectThreshold = 5.0d;
    }
    if (pdFreqCodingMaxFreqOfAvgForOne == null) {
      pdFreqCodingMaxFreqOfAvgForOne = 3.0d;
    }
    if (pdFreqCodingNumSamplesToCalibrateWith == null) {
      pdFreqCodingNumSamplesToCalibrateWith = 150;
    }
    if (pdFreqCodingGapInSamplesBetweenLowFreqAndCalibration == null) {
      pdFreqCodingGapInSamplesBetweenLowFreqAndCalibration = 24;
    }
    if (pdPresenceDetectorRandomDataReturnRate == null) {
      pdPresenceDetectorRandomDataReturnRate = 0.01d;
    }
    if (pdFreqCodingPresenceDetectMinBits == null) {
      pdFreqCodingPresenceDetectMinBits = 5;
    }
    if (pdFreqCodingPresenceStrengthRatioThreshold == null) {
      pdFreqCodingPresenceStrengthRatioThreshold = 5.0d;
    }
    if (sendScanImage == null) {
      sendScanImage = false;
    }
    if (scanImageCompression == null) {
      scanImageCompression = 0.0d;
    }
    if (hideRewardponsTab == null) {
      hideRewardponsTab = true;
    }
    if (pdDeptCoderMinAbsolutePower == null) {
      pdDeptCoderMinAbsolutePower = 50.0d;
    }
    if (maxAcceptableStaleness == null) {
      maxAcceptableStaleness = 180.0d;
    }
    if (minTimeToUpdateLocation == null) {
      minTimeToUpdateLocation = 30.0d;
    }
    if (minDistanceToUpdateLocation == null) {
      minDistanceToUpdateLocation = 30.0d;
    }
    if (pdDeptCodesEnabled == null) {
      pdDeptCodesEnabled = true;
    }
    if (pdSmoothingSamplesUntilExpires == null) {
      pdSmoothingSamplesUntilExpires = 192;
    }
    if (force1XImages == null) {
      force1XImages = true;
    }
    if (limitLargeImages == null) {
      limitLargeImages = false;
    }
    if (largeImageThreshold == null) {
      largeImageThreshold = 256000;
    }
    if (imageCacheSize == null) {
      // 1048576 is 1024 × 1024.
      imageCacheSize = 1048576;
    }
    if (delayWalkinForGps == null) {
      delayWalkinForGps = false;
    }
    if (maxWalkinGpsAccuracy == null) {
      maxWalkinGpsAccuracy = 1600.0d;
    }
    if (maxWalkinGpsStaleness == null) {
      maxWalkinGpsStaleness = 600.0d;
    }
    if (maxStoreListGpsStaleness == null) {
      maxStoreListGpsStaleness = 900.0d;
    }
    if (delayStoreListForGps == null) {
      delayStoreListForGps = false;
    }
    if (writeCropImageToFile == null) {
      writeCropImageToFile = false;
    }
    if (pdFreqCodingUseLocalSd == null) {
      pdFreqCodingUseLocalSd = false;
    }
    if (maxFavesPerUser == null) {
      maxFavesPerUser = 25;
    }
    if (showStorePickerInFirstUse == null) {
      showStorePickerInFirstUse = true;
    }
    if (pdFreqCodingUseLocalSdSector == null) {
      pdFreqCodingUseLocalSdSector = false;
    }
    if (pdFreqCodingUseErrorCorrection == null) {
      pdFreqCodingUseErrorCorrection = false;
    }
    if (gpsSampleProbability == null) {
      gpsSampleProbability = 0.0d;
    }
    if (buyAndCollectEnabled == null) {
      buyAndCollectEnabled = false;
    }
    if (pdCrcCheckDisabled == null) {
      pdCrcCheckDisabled = false;
    }
    if (pdPrefixBitsRequired == null) {
      pdPrefixBitsRequired = 0;
    }
    if (pdFreqCodingMinCarriers == null) {
      pdFreqCodingMinCarriers = 2;
    }
    if (pdFreqCodingMaxIntermediate == null) {
      pdFreqCodingMaxIntermediate = 3;
    }
    if (pdFreqCodingCarrierThreshold == null) {
      pdFreqCodingCarrierThreshold = 10.0d;
    }
    if (pdFreqCodingDetectThreshold == null) {
      pdFreqCodingDetectThreshold = 7.0d;
    }
    if (pdFreqCodingNoiseThreshold == null) {
      pdFreqCodingNoiseThreshold = 3.5d;
    }
    if (watchCwEnabled == null) {
      watchCwEnabled = true;
    }
    if (pdHighPassFilterEnabled == null) {
      pdHighPassFilterEnabled = false;
    }
    if (pdHighPassFilterType == null) {
      pdHighPassFilterType = 2;
    }
    if (pdUseAutoEqualizerIfNoFr == null) {
      pdUseAutoEqualizerIfNoFr = false;
    }
    if (watchTvConfidenceThreshold == null) {
      watchTvConfidenceThreshold = 60;
    }
    if (pdUseWindowing == null) {
      pdUseWindowing = false;
    }
    if (watchTvRecordDuration == null) {
      watchTvRecordDuration = 14;
    }
    if (watchTvRmsFloor == null) {
      watchTvRmsFloor = 0.0d;
    }
    if (watchTvRmsCeiling == null) {
      watchTvRmsCeiling = 10000.0d;
    }
    if (watchTvRmsNorm == null) {
      watchTvRmsNorm = 2500.0d;
    }
    if (watchTvRmsChunkSize == null) {
      watchTvRmsChunkSize = 300;
    }
    if (watchTvLogDataInClientId == null) {
      watchTvLogDataInClientId = true;
    }
    if (watchTvMufinTimeout == null) {
      watchTvMufinTimeout = 7;
    }
    if (useLocationsInClient == null) {
      useLocationsInClient = false;
    }
    if (contactSyncBatchSize == null) {
      contactSyncBatchSize = 1000;
    }
    if (useStereoAudio == null) {
      useStereoAudio = false;
    }
    if (daysBetweenContactsSynch == null) {
      daysBetweenContactsSynch = 7;
    }
    if (pdMaxDopplerHz == null) {
      pdMaxDopplerHz = 54.0d;
    }
    if (pdLocDistanceRecalcThresholdMeters == null) {
      pdLocDistanceRecalcThresholdMeters = 100;
    }
    if (pdLocPresenceDetectCheckinRadiusMeters == null) {
      pdLocPresenceDetectCheckinRadiusMeters = 5000;
    }
    if (pdLocBingErrorRadiusMeters == null) {
      pdLocBingErrorRadiusMeters = 5000;
    }
    if (pdLocBitsToIgnore == null) {
      pdLocBitsToIgnore = 0;
    }
    if (pdLocAccuracyThresholdForErrorCorrectionMeters == null) {
      pdLocAccuracyThresholdForErrorCorrectionMeters = 1500;
    }
    if (pdLocShouldTryErrorCorrection == null) {
      pdLocShouldTryErrorCorrection = false;
    }
    if (numRetriesAllowedForContactSync == null) {
      numRetriesAllowedForContactSync = 5;
    }
    if (disableContactSyncing == null) {
      disableContactSyncing = false;
    }
    if (offlineMaxRequestAgeMins == null) {
      offlineMaxRequestAgeMins = 60;
    }
    if (offlineMinsLeftToTriggerAlarm1 == null) {
      offlineMinsLeftToTriggerAlarm1 = 30;
    }
    if (offlineMinsLeftToTriggerAlarm2 == null) {
      offlineMinsLeftToTriggerAlarm2 = 5;
    }
    if (offlineGracePeriodMins == null) {
      offlineGracePeriodMins = 5;
    }
    if (pdUseScoringForLocationFinder == null) {
      pdUseScoringForLocationFinder = false;
    }
    if (offlineRetryIntervalSeconds == null) {
      offlineRetryIntervalSeconds = 30;
    }
    if (offlineTimeoutIntervalSeconds == null) {
      offlineTimeoutIntervalSeconds = 20;
    }
    if (offlineMaxQueuedRemindersToShow == null) {
      offlineMaxQueuedRemindersToShow = 3;
    }
    if (offlineMaxRetries == null) {
      offlineMaxRetries = 10;
    }
    if (updateLocationsInClient == null) {
      updateLocationsInClient = false;
    }
    if (offlineMaxBatchSize == null) {
      offlineMaxBatchSize = 10;
    }
    if (pdEventLogLevel == null) {
      pdEventLogLevel = 40;
    }
    if (geofenceInTheForeground == null) {
      geofenceInTheForeground = false;
    }
    if (geofenceInTheBackground == null) {
      geofenceInTheBackground = true;
    }
    if (geofenceNearbyStoresSampleProbability == null) {
      geofenceNearbyStoresSampleProbability = 100.0d;
    }
    if (geofenceBackgroundServiceStartHour == null) {
      geofenceBackgroundServiceStartHour = 8;
    }
    if (geofenceBackgroundServiceEndHour == null) {
      geofenceBackgroundServiceEndHour = 22;
    }
    if (geofenceNearbyStoresRadiusMeters == null) {
      geofenceNearbyStoresRadiusMeters = 1600;
    }
    if (geofenceUploadLogsPeriodMin == null) {
      geofenceUploadLogsPeriodMin = 10;
    }
    if (geofenceNearbyStoresUpdateLocationFactor == null) {
      geofenceNearbyStoresUpdateLocationFactor = 1.0d;
    }
    if (geofenceDistantStoresUpdateLocationFactor == null) {
      geofenceDistantStoresUpdateLocationFactor = 1.0d;
    }
    if (geofenceBackgroundModeUpdateLocationFactor == null) {
      geofenceBackgroundModeUpdateLocationFactor = 1.0d;
    }
    if (geofenceBackgroundMinBatteryPercentage == null) {
      geofenceBackgroundMinBatteryPercentage = 30;
    }
    if (geofenceNearbyStoresMotionThreshold == null) {
      geofenceNearbyStoresMotionThreshold = 0;
    }
    if (geofenceNearbyStoresQuietZoneMeters == null) {
      geofenceNearbyStoresQuietZoneMeters = 0;
    }
    if (geofenceNearbyStoresQuietTimeMin == null) {
      geofenceNearbyStoresQuietTimeMin = 0;
    }
    if (geofenceNearbyStoresDailyLimit == null) {
      geofenceNearbyStoresDailyLimit = 5000;
    }
    if (geofenceNearbyStoresPnsDailyLimit == null) {
      geofenceNearbyStoresPnsDailyLimit = 2;
    }
    if (geofenceNearbyStoresRecordingRadiusMeters == null) {
      geofenceNearbyStoresRecordingRadiusMeters = 1000;
    }
    if (geofenceNearbyStoresRecordingDurationMin == null) {
      geofenceNearbyStoresRecordingDurationMin = 5;
    }
    if (geofenceNearbyStoresRecordingQuietTimeMin == null) {
      geofenceNearbyStoresRecordingQuietTimeMin = 2;
    }
    if (geofenceNearbyStoresRecordingDailyLimitMin == null) {
      geofenceNearbyStoresRecordingDailyLimitMin = 100;
    }
    if (geofenceNearbyStoresWalkinAgeMs == null) {
      geofenceNearbyStoresWalkinAgeMs = 0;
    }
    if (useOnlyAccuracyForBestLocation == null) {
      useOnlyAccuracyForBestLocation = true;
    }
    if (pdLocUseThresholdForAccuracy == null) {
      pdLocUseThresholdForAccuracy = false;
    }
    if (geofenceBackgroundTotalLimitMin == null) {
      geofenceBackgroundTotalLimitMin = 300;
    }
    if (geofenceBackgroundDailyLimitMin == null) {
      geofenceBackgroundDailyLimitMin = 60;
    }
    if (geofenceNearbyStoresResultSetCap == null) {
      geofenceNearbyStoresResultSetCap = 31;
    }
    if (locatingYouGpsTimeout == null) {
      locatingYouGpsTimeout = 4000;
    }
    if (locatingYouRadius == null) {
      locatingYouRadius = 8050;
    }
    if (locatingYouMaxNumStores == null) {
      locatingYouMaxNumStores = 50;
    }
    if (locatingYouDismissTimeout == null) {
      locatingYouDismissTimeout = 2500;
    }
    if (melmetroVideoUrl == null) {
      melmetroVideoUrl = "http://cdn.example/4-0video.mp4";
    }
    if (iosGpsAlgorithmVersion == null) {
      iosGpsAlgorithmVersion = 1;
    }
    if (iosGpsRefreshInterval == null) {
      iosGpsRefreshInterval = 180;
    }
    if (rewardsPickerMinimumDenominationValue == null) {
      rewardsPickerMinimumDenominationValue = 30;
    }
    if (welcomeForegroundRefreshInterval == null) {
      welcomeForegroundRefreshInterval = 900;
    }
    if (oaMapRefreshDistanceTrigger == null) {
      oaMapRefreshDistanceTrigger = 1600;
    }
    if (oaMapRefreshStalenessTrigger == null) {
      oaMapRefreshStalenessTrigger = 900;
    }
    if (pdRefreshGpsIfTooFar == null) {
      pdRefreshGpsIfTooFar = true;
    }
    if (pdRefreshGpsTimeoutSeconds == null) {
      pdRefreshGpsTimeoutSeconds = 5;
    }
    if (pdExportFftData == null) {
      pdExportFftData = true;
    }
    if (pdFftDataReturnRateForFailures == null) {
      pdFftDataReturnRateForFailures = 0.01d;
    }
    if (imageCacheMaxCountIos == null) {
      imageCacheMaxCountIos = 100;
    }
    if (locatingYouMessageEnabled == null) {
      locatingYouMessageEnabled = false;
    }
    if (numTimesToRepeatTapCoachMark == null) {
      numTimesToRepeatTapCoachMark = 1;
    }
    if (numTimesToRepeatSwipeCoachMark == null) {
      numTimesToRepeatSwipeCoachMark = 1;
    }
    if (maxTimesToDisplayPassbookHookViewPerStoryGroup == null) {
      maxTimesToDisplayPassbookHookViewPerStoryGroup = 10;
    }
    if (walkinVideoUrl == null) {
      walkinVideoUrl = "http://cdn.example/walkin2.mp4";
    }
    // A null element inside the list makes entity.postProcess() throw NullPointerException. When
    // called from fromJson, that exception is caught and the whole result becomes null.
    if (certificateTokens != null) {
      for (EntityToken entity : certificateTokens) {
        entity.postProcess();
      }
    }
    if (buildUpFirstLevelWarning == null) {
      buildUpFirstLevelWarning = 7;
    }
    if (buildUpSecondLevelWarning == null) {
      buildUpSecondLevelWarning = 2;
    }
    if (geofencingRadiusLarge == null) {
      geofencingRadiusLarge = 500;
    }
    if (geofencingRadiusSmall == null) {
      geofencingRadiusSmall = 100;
    }
    if (geofencingServerSideMessageCreation == null) {
      geofencingServerSideMessageCreation = 1;
    }
    if (geofencingNearbyStoresMinimumBackgroundTimeBeforePnsMs == null) {
      // 600000 ms is 10 × 60 × 1000, ten minutes. The quiet-time block below and
      // geofencingHeartbeatIntervalMs use the same value.
      geofencingNearbyStoresMinimumBackgroundTimeBeforePnsMs = 600000;
    }
    if (geofencingNearbyStoresQuietTimeMs == null) {
      geofencingNearbyStoresQuietTimeMs = 600000;
    }
    if (geofencingPreventSameStoreMessagesPerDay == null) {
      geofencingPreventSameStoreMessagesPerDay = true;
    }
    if (geofencingNumberConsecutiveGpsFetches == null) {
      geofencingNumberConsecutiveGpsFetches = 5;
    }
    if (geofencingMinimumLocationAccuracy == null) {
      geofencingMinimumLocationAccuracy = 100;
    }
    if (geofencingMinimumLocationFreshness == null) {
      geofencingMinimumLocationFreshness = 0;
    }
    if (geofencingEnableSpeedBasedFiltering == null) {
      geofencingEnableSpeedBasedFiltering = true;
    }
    if (geofencingEnableVerboseMode == null) {
      geofencingEnableVerboseMode = true;
    }
    if (geofencingFastUpdateIntervalMs == null) {
      geofencingFastUpdateIntervalMs = 60000;
    }
    if (geofencingMaxFastUpdates == null) {
      geofencingMaxFastUpdates = 5;
    }
    if (geofencingEnableGpsLargeRadius == null) {
      geofencingEnableGpsLargeRadius = true;
    }
    if (geofencingEnableNetworkLargeRadius == null) {
      geofencingEnableNetworkLargeRadius = true;
    }
    if (geofencingEnablePassiveLargeRadius == null) {
      geofencingEnablePassiveLargeRadius = true;
    }
    if (geofencingEnableGpsSmallRadius == null) {
      geofencingEnableGpsSmallRadius = true;
    }
    if (geofencingEnableNetworkSmallRadius == null) {
      geofencingEnableNetworkSmallRadius = true;
    }
    if (geofencingEnablePassiveSmallRadius == null) {
      geofencingEnablePassiveSmallRadius = true;
    }
    if (geofencingEnablePnsMessages == null) {
      geofencingEnablePnsMessages = true;
    }
    if (geofencingEnableLocalAlerts == null) {
      geofencingEnableLocalAlerts = true;
    }
    if (rapidGpsStartupEnable == null) {
      rapidGpsStartupEnable = false;
    }
    if (rapidGpsMaxSeconds == null) {
      rapidGpsMaxSeconds = 10;
    }
    if (disableReportWalkinIssue == null) {
      disableReportWalkinIssue = false;
    }
    if (geofencingMaxUniqueNotificationAlarmIds == null) {
      geofencingMaxUniqueNotificationAlarmIds = 1;
    }
    if (geofencingLogServerReqRespOnClient == null) {
      geofencingLogServerReqRespOnClient = true;
    }
    if (geofencingRefreshStateIntervalMs == null) {
      // 86400000 ms is 24 × 60 × 60 × 1000, one day. btleRefreshStateIntervalMs defaults to the
      // same interval.
      geofencingRefreshStateIntervalMs = 86400000;
    }
    if (geofencingUseAccuracyAsRadiusExtender == null) {
      geofencingUseAccuracyAsRadiusExtender = false;
    }
    if (savedOffersPageSize == null) {
      savedOffersPageSize = 30;
    }
    if (geofencingIosRegionRadius == null) {
      geofencingIosRegionRadius = 100;
    }
    if (geofencingIosSignificantLocationRadius == null) {
      geofencingIosSignificantLocationRadius = 8050;
    }
    if (geofencingNotificationExpiryTimeMs == null) {
      // 1800000 ms is 30 × 60 × 1000, thirty minutes.
      geofencingNotificationExpiryTimeMs = 1800000;
    }
    if (pullDownFaveCoachMarkShowCount == null) {
      pullDownFaveCoachMarkShowCount = 5;
    }
    if (gpsStalenessIfNoTime == null) {
      gpsStalenessIfNoTime = 1.0d;
    }
    if (savingVideoUrl == null) {
      savingVideoUrl = "http://cdn.example/saving_v3_5.mp4";
    }
    if (showNextLookbookToast == null) {
      showNextLookbookToast = false;
    }
    if (geofencingDisableSignificantLocationUpdate == null) {
      geofencingDisableSignificantLocationUpdate = false;
    }
    if (geofencingEnableMessagingWhenBackgroundedWithinRegion == null) {
      geofencingEnableMessagingWhenBackgroundedWithinRegion = false;
    }
    if (geofencingMaxMonitoringRegions == null) {
      geofencingMaxMonitoringRegions = 9;
    }
    if (diskCacheMaxNumItems == null) {
      diskCacheMaxNumItems = 1500;
    }
    if (diskCacheMaxBytes == null) {
      // 67108864 is 64 × 1024 × 1024.
      diskCacheMaxBytes = 67108864;
    }
    if (geofencingHeartbeatIntervalMs == null) {
      geofencingHeartbeatIntervalMs = 600000;
    }
    if (filterStaleLocationFixes == null) {
      filterStaleLocationFixes = false;
    }
    // An absent token is not created here; it stays null, so readers of supportOptionsToken must
    // check for null first.
    if (supportOptionsToken != null) {
        supportOptionsToken.postProcess();
    }
    if (topItemsPageSize == null) {
      topItemsPageSize = 30;
    }
    if (userListTagsTitle == null) {
      userListTagsTitle = "Tag your collections for better recommendations.";
    }
    if (userListTilesPageSize == null) {
      userListTilesPageSize = 30;
    }
    if (savedUserBookTilesPageSize == null) {
      savedUserBookTilesPageSize = 30;
    }
    if (savedBooksPageSize == null) {
      savedBooksPageSize = 30;
    }
    if (showExperimentalLikeButton == null) {
      showExperimentalLikeButton = false;
    }
    if (facebookPostWalkinFeatureEnabled == null) {
      facebookPostWalkinFeatureEnabled = false;
    }
    if (defaultFacebookPostWalkinValue == null) {
      defaultFacebookPostWalkinValue = false;
    }
    if (clientLogBatchSize == null) {
      clientLogBatchSize = 20;
    }
    if (offerCardDeckFetchSize == null) {
      offerCardDeckFetchSize = 25;
    }
    if (offerCardDeckOffersRemainingBeforeNextFetch == null) {
      offerCardDeckOffersRemainingBeforeNextFetch = 12;
    }
    if (offersDataSourceOfferProxyCacheSize == null) {
      offersDataSourceOfferProxyCacheSize = 400;
    }
    if (apiMemoryCacheSize == null) {
      apiMemoryCacheSize = 300;
    }
    if (homeScreenFeedTilesRemainingBeforeNextFetch == null) {
      homeScreenFeedTilesRemainingBeforeNextFetch = 12;
    }
    if (homeScreenFeedTilesPageSize == null) {
      homeScreenFeedTilesPageSize = 30;
    }
    if (offlineShowReminderIntervalSeconds == null) {
      // 600 seconds is ten minutes.
      offlineShowReminderIntervalSeconds = 600;
    }
    if (showMicrophonePermissionInFeed == null) {
      showMicrophonePermissionInFeed = false;
    }
    if (supportUrl == null) {
      supportUrl = "https://app.example/api/v1/support/support_url";
    }
    if (showMicPermissionReminder == null) {
      showMicPermissionReminder = true;
    }
    if (feedPrefetchForward == null) {
      feedPrefetchForward = 4;
    }
    if (feedPrefetchBackward == null) {
      feedPrefetchBackward = 0;
    }
    if (contactPickerSizeLimitBeforeStoppingRecommendation == null) {
      contactPickerSizeLimitBeforeStoppingRecommendation = 20000;
    }
    if (diskCacheSize == null) {
      // 4194304 is 4 × 1024 × 1024, one sixteenth of the diskCacheMaxBytes default.
      diskCacheSize = 4194304;
    }
    if (btleMaxSignalStrengthGap == null) {
      btleMaxSignalStrengthGap = 10;
    }
    if (btleScanReportInterval == null) {
      btleScanReportInterval = 3.0d;
    }
    if (btleMinDetectionStrength == null) {
      btleMinDetectionStrength = -80;
    }
    if (btleEnableMessagingForeground == null) {
      btleEnableMessagingForeground = true;
    }
    if (btleEnableMessagingBackground == null) {
      btleEnableMessagingBackground = true;
    }
    if (btleLoggingLevel == null) {
      btleLoggingLevel = 1;
    }
    if (btlePermissionRequest == null) {
      btlePermissionRequest = false;
    }
    if (btleMaxMessagesPerDay == null) {
      btleMaxMessagesPerDay = 1000;
    }
    if (btleRefreshStateIntervalMs == null) {
      btleRefreshStateIntervalMs = 86400000;
    }
    if (btleClearStateOnBackground == null) {
      btleClearStateOnBackground = false;
    }
    if (btleMinGapBetweenMessagesMs == null) {
      btleMinGapBetweenMessagesMs = 0;
    }
    if (btlePreventSameStoreMessagePerDay == null) {
      btlePreventSameStoreMessagePerDay = true;
    }
    if (btleBlanketDisable == null) {
      btleBlanketDisable = true;
    }
    if (homeFeedForegroundRefreshInterval == null) {
      homeFeedForegroundRefreshInterval = 21600;
    }
    if (btleMinGapBetweenMessagesForSameBeaconMs == null) {
      // 60000 ms is one minute, while the general gap between messages defaults to 0.
      btleMinGapBetweenMessagesForSameBeaconMs = 60000;
    }
    if (btleForceOfflineMode == null) {
      btleForceOfflineMode = false;
    }
    if (geofencingDynamicUpdateLocationChangeSignficanceMetric == null) {
      geofencingDynamicUpdateLocationChangeSignficanceMetric = 1.0d;
    }
    if (geofencingDynamicUpdateMinimumAttemptIntervalMinutes == null) {
      geofencingDynamicUpdateMinimumAttemptIntervalMinutes = 1.0d;
    }
    if (geofencingDynamicUpdateMinimumLocationAccuracy == null) {
      geofencingDynamicUpdateMinimumLocationAccuracy = 3000;
    }
    if (showSeeMoreProductsOverlay == null) {
      showSeeMoreProductsOverlay = false;
    }
    if (seeMoreProductsOverlaysToShow == null) {
      seeMoreProductsOverlaysToShow = 3;
    }
    if (maxLookbookHistoryLength == null) {
      maxLookbookHistoryLength = 300;
    }
    if (lookbookHistoryTrimmedLength == null) {
      lookbookHistoryTrimmedLength = 250;
    }
    if (useSdCardForDiskCache == null) {
      useSdCardForDiskCache = true;
    }
    if (allowLookbookExpandInFeed == null) {
      allowLookbookExpandInFeed = false;
    }
    if (minGpsAccuracyForLoiterReading == null) {
      minGpsAccuracyForLoiterReading = 1000;
    }
    if (loiterRadiusMultiplierForTracking == null) {
      loiterRadiusMultiplierForTracking = 3.0d;
    }
    if (trackingRadiusRefreshInterval == null) {
      trackingRadiusRefreshInterval = 30.0d;
    }
    if (loiterTimeBeforeDisplay == null) {
      loiterTimeBeforeDisplay = 3.0d;
    }
    if (firstLoiterReadingTimeout == null) {
      firstLoiterReadingTimeout = 5.0d;
    }
    if (minGpsReadingsDuringLoiter == null) {
      minGpsReadingsDuringLoiter = 4;
    }
    if (enableGpsCheckins == null) {
      enableGpsCheckins = false;
    }
    if (maxOutOfBoundsReadingsAllowed == null) {
      maxOutOfBoundsReadingsAllowed = 1;
    }
    if (btleScanReportIntervalBackground == null) {
      btleScanReportIntervalBackground = 5.0d;
    }
    if (btleEnableMonitorSignificantLocationChange == null) {
      btleEnableMonitorSignificantLocationChange = true;
    }
    if (btleMinimumLocationFreshness == null) {
      btleMinimumLocationFreshness = 0;
    }
    if (homeScreenKickCountEnabled == null) {
      homeScreenKickCountEnabled = false;
    }
    if (displayInStoreTabbedUi == null) {
      displayInStoreTabbedUi = false;
    }
    if (alwaysInStoreFeed == null) {
      alwaysInStoreFeed = false;
    }
    if (offlineDataStoreMemoryCacheMaxBytes == null) {
      // 262144 is 256 × 1024.
      offlineDataStoreMemoryCacheMaxBytes = 262144;
    }
    if (offlineDataStoreRetryLimit == null) {
      offlineDataStoreRetryLimit = 2;
    }
    if (offlineDataStoreRetryIntervalSeconds == null) {
      offlineDataStoreRetryIntervalSeconds = 3.0d;
    }
    if (daysBetweenAddressBookRefresh == null) {
      daysBetweenAddressBookRefresh = 7;
    }
    if (offlineDataStoreMemoryCacheSize == null) {
      offlineDataStoreMemoryCacheSize = 10;
    }
    if (offlineDataStoreSearchNeighboringBuckets == null) {
      offlineDataStoreSearchNeighboringBuckets = 1;
    }
    if (offlineDataStoreBtleBucketSizeMeters == null) {
      offlineDataStoreBtleBucketSizeMeters = 50000;
    }
    if (offlineDataStoreBtleBucketDecimalPrecision == null) {
      offlineDataStoreBtleBucketDecimalPrecision = 5;
    }
    if (daysBetweenFacebookContactsRefresh == null) {
      daysBetweenFacebookContactsRefresh = 14;
    }
    if (offlineDataStoreBtleSyncOnSessionStart == null) {
      offlineDataStoreBtleSyncOnSessionStart = 1;
    }
    if (rewardRedemptionMaxPolls == null) {
      rewardRedemptionMaxPolls = 3;
    }
    if (rewardRedemptionPollingInterval == null) {
      rewardRedemptionPollingInterval = 10000;
    }
    if (rewardRedemptionPollingIntervalMultiplier == null) {
      rewardRedemptionPollingIntervalMultiplier = 2;
    }
    if (offlineDataStoreMinSecondsBetweenResyncs == null) {
      offlineDataStoreMinSecondsBetweenResyncs = 5.0d;
    }
    if (shouldShowGpsPermissionUi == null) {
      shouldShowGpsPermissionUi = true;
    }
    if (onboardingVersion == null) {
      onboardingVersion = 2;
    }
    if (promptAppRaterAfterRewardRedemption == null) {
      promptAppRaterAfterRewardRedemption = false;
    }
    if (shareOverlayDelayOverride == null) {
      shareOverlayDelayOverride = 10.0d;
    }
    if (clientKillSwitchForInvites == null) {
      clientKillSwitchForInvites = false;
    }
    if (btleManuallyUpdateLocationIfUnavailable == null) {
      btleManuallyUpdateLocationIfUnavailable = 1;
    }
    if (enforceHorizontalLookbooks == null) {
      enforceHorizontalLookbooks = false;
    }
    if (maxOfflineUnusedRewards == null) {
      maxOfflineUnusedRewards = 60;
    }
    // Only a present clientAppUiFlags is post-processed. Its own defaults never appear when the
    // payload leaves the object out.
    if (clientAppUiFlags != null) {
        clientAppUiFlags.postProcess();
    }
    if (promoCarouselAutoAdvanceInitialInterval == null) {
      promoCarouselAutoAdvanceInitialInterval = 2.0d;
    }
    if (promoCarouselAutoAdvanceInterval == null) {
      promoCarouselAutoAdvanceInterval = 5.0d;
    }
    if (useStoreDetailsScreen == null) {
      useStoreDetailsScreen = true;
    }
    if (maxLinkedCardsVisa == null) {
      maxLinkedCardsVisa = 3;
    }
    if (maxLinkedCardsMastercard == null) {
      maxLinkedCardsMastercard = 3;
    }
    if (disableGeofencingWhenWifiIsDisabled == null) {
      disableGeofencingWhenWifiIsDisabled = false;
    }
    if (geofencingUseExperimentalGeofencingAlgorithm == null) {
      geofencingUseExperimentalGeofencingAlgorithm = true;
    }
    if (dealDetailsV2Enabled == null) {
      dealDetailsV2Enabled = true;
    }
    if (enableBelritraCameraStandby == null) {
      enableBelritraCameraStandby = false;
    }
    if (savedOffersV3ApiEnabled == null) {
      savedOffersV3ApiEnabled = true;
    }
    if (geofencingMeasureVelocity == null) {
      geofencingMeasureVelocity = false;
    }
    if (visitMonitoringLoggingEnabled == null) {
      visitMonitoringLoggingEnabled = false;
    }
    if (hideProfilePrivacyCheckbox == null) {
      hideProfilePrivacyCheckbox = false;
    }
    if (hideEmailFieldOnPhoneZipScreen == null) {
      hideEmailFieldOnPhoneZipScreen = false;
    }
    if (hideZipCodeFieldOnPhoneZipScreen == null) {
      hideZipCodeFieldOnPhoneZipScreen = false;
    }
    if (maxConcurrentTrackingUrlRequests == null) {
      maxConcurrentTrackingUrlRequests = 5;
    }
    if (enablePerformanceLogging == null) {
      enablePerformanceLogging = true;
    }
    if (enableTrackingUrls == null) {
      enableTrackingUrls = true;
    }
    if (useScansForLocationV2 == null) {
      useScansForLocationV2 = true;
    }
    if (defaultEnableProximityNotifications == null) {
      defaultEnableProximityNotifications = false;
    }
    if (alwaysUseHttps == null) {
      alwaysUseHttps = true;
    }
    if (allow2XImageFetching == null) {
      allow2XImageFetching = true;
    }
    if (useProductDetailsScreen == null) {
      useProductDetailsScreen = true;
    }
    if (geofencingIosUseVisitsMonitoring == null) {
      geofencingIosUseVisitsMonitoring = false;
    }
    if (geofencingVisitsMaxDelay == null) {
      geofencingVisitsMaxDelay = 600;
    }
    if (enableNetworkRequestTimeoutLogging == null) {
      enableNetworkRequestTimeoutLogging = true;
    }
    if (enableImageResponseTimeLogging == null) {
      enableImageResponseTimeLogging = true;
    }
    if (imageResponseTimeLoggingSamplePercentage == null) {
      imageResponseTimeLoggingSamplePercentage = 10;
    }
    if (hideKicksJumpAnimation == null) {
      hideKicksJumpAnimation = false;
    }
    if (enableKicksForPurchasesV2 == null) {
      enableKicksForPurchasesV2 = false;
    }
    // The iOS and Android image sizes are handled separately, so either one can be present while
    // the other stays null.
    if (iosReceiptScanImageSize != null) {
        iosReceiptScanImageSize.postProcess();
    }
    if (androidReceiptScanImageSize != null) {
        androidReceiptScanImageSize.postProcess();
    }
    if (enableReceiptScan == null) {
      enableReceiptScan = false;
    }
    if (enablePresenceDetectionLogging == null) {
      enablePresenceDetectionLogging = false;
    }
    if (useNearbyLocationsForPresence == null) {
      useNearbyLocationsForPresence = true;
    }
    if (enableIndividualCardManagement == null) {
      enableIndividualCardManagement = false;
    }
    if (showOldCopyForBestBuyRulesScreen == null) {
      showOldCopyForBestBuyRulesScreen = true;
    }
    if (showRewardDetailsV2Screen == null) {
      showRewardDetailsV2Screen = false;
    }
    if (enableNewKicksActivityScreen == null) {
      enableNewKicksActivityScreen = false;
    }
    if (useOldBcPostEnrollmentView == null) {
      useOldBcPostEnrollmentView = true;
    }
    if (useLargerK4pLayoutForBestBuy == null) {
      useLargerK4pLayoutForBestBuy = true;
    }
    if (btleScanningInAndroid == null) {
      btleScanningInAndroid = false;
    }
    if (useNewSavingAndStoryCards == null) {
      useNewSavingAndStoryCards = false;
    }
    if (useNewCollectionsScreenApi == null) {
      useNewCollectionsScreenApi = false;
    }
    if (shouldShowFbInviteModal == null) {
      shouldShowFbInviteModal = false;
    }
    if (shouldShowFbMessenger == null) {
      shouldShowFbMessenger = false;
    }
    if (enableDevLogging == null) {
      enableDevLogging = false;
    }
    if (enableDealSharing == null) {
      enableDealSharing = false;
    }
    if (skuLevelReceiptScanRulesEnabled == null) {
      skuLevelReceiptScanRulesEnabled = false;
    }
    if (enableMultiSignalWalkins == null) {
      enableMultiSignalWalkins = false;
    }
    if (bbyBarcodeFlowRequiresRegistration == null) {
      bbyBarcodeFlowRequiresRegistration = false;
    }
    if (bbyBarcodeFlowShouldShowTwoBarcodes == null) {
      bbyBarcodeFlowShouldShowTwoBarcodes = false;
    }
    if (enableOfflineFramework == null) {
      enableOfflineFramework = false;
    }
    if (enablePinchToZoomOnScanV3 == null) {
      enablePinchToZoomOnScanV3 = false;
    }
    if (maxScanZoomScaleFactor == null) {
      maxScanZoomScaleFactor = 3.0d;
    }
    if (useOldNonActivityBncFlow == null) {
      useOldNonActivityBncFlow = false;
    }
    if (showScanTileReceiptKicksInBlue == null) {
      showScanTileReceiptKicksInBlue = false;
    }
    if (dealsWithProductsEnabled == null) {
      dealsWithProductsEnabled = false;
    }
    if (useShortWalkinTextAnimation == null) {
      useShortWalkinTextAnimation = true;
    }
    if (blockedDuplicateCodeRetryDelayMs == null) {
      // 3000 ms is three seconds.
      blockedDuplicateCodeRetryDelayMs = 3000;
    }
    if (disableKicksForRetailerReceipts == null) {
      disableKicksForRetailerReceipts = false;
    }
    if (useNetworkCacheForIosImageCaching == null) {
      useNetworkCacheForIosImageCaching = true;
    }
    if (useGpsFailback == null) {
      useGpsFailback = false;
    }
    if (useNonReceiptScanningStrings == null) {
      useNonReceiptScanningStrings = false;
    }
    if (hideStoreDetailsReceiptKicksSummary == null) {
      hideStoreDetailsReceiptKicksSummary = false;
    }
    if (enableOfflineScan == null) {
      enableOfflineScan = false;
    }
    if (skipProductSelectorScreen == null) {
      skipProductSelectorScreen = false;
    }
    if (scanningMinimumIntervalSec == null) {
      scanningMinimumIntervalSec = 30;
    }
    if (doNotUseStoreV4TileType == null) {
      doNotUseStoreV4TileType = false;
    }
    if (useOldK4rLandingPage == null) {
      useOldK4rLandingPage = false;
    }
    if (ageValidationBirthdateCacheTimeSeconds == null) {
      // 4838400 is 56 × 86400, so the default is 56 days in seconds.
      ageValidationBirthdateCacheTimeSeconds = 4838400;
    }
    if (useNewAuthSystem == null) {
      useNewAuthSystem = false;
    }
    if (dontIncreaseBrightnessForBestBuy == null) {
      dontIncreaseBrightnessForBestBuy = true;
    }
    if (dontDisplayEmailBarcodeForBestBuy == null) {
      dontDisplayEmailBarcodeForBestBuy = true;
    }
    if (dontDisplayBarcodeDigitsForBestBuy == null) {
      dontDisplayBarcodeDigitsForBestBuy = true;
    }
    if (shouldUseKickDetailsOverlayForScans == null) {
      shouldUseKickDetailsOverlayForScans = false;
    }
    if (dontShowTappableKicksActivityDetails == null) {
      dontShowTappableKicksActivityDetails = false;
    }
    if (dontUseNewTilesAndCopyForKicksTutorialScreen == null) {
      dontUseNewTilesAndCopyForKicksTutorialScreen = true;
    }
    if (enableMoatTracking == null) {
      enableMoatTracking = false;
    }
    if (shoppingListSuggestionsRequestDelayMs == null) {
      // The field is a Long, so the long literal 250l is required; a plain int literal would not
      // compile against a Long field.
      shoppingListSuggestionsRequestDelayMs = 250l;
    }
    if (shoppingListsTempIdPrefix == null) {
      shoppingListsTempIdPrefix = "TEMP";
    }
    if (maxPendingShoppingListCreationAndModifications == null) {
      maxPendingShoppingListCreationAndModifications = 500;
    }
    if (taxonomyKeywordRelatedOffersBucketSizeMeters == null) {
      taxonomyKeywordRelatedOffersBucketSizeMeters = 5000;
    }
    if (nearbyLocationsBucketSizeInMeters == null) {
      nearbyLocationsBucketSizeInMeters = 5000;
    }
    if (brandedLookbookSavingEnabled == null) {
      brandedLookbookSavingEnabled = false;
    }
    if (useNormalJpgSize == null) {
      useNormalJpgSize = false;
    }
    if (dontUseNewReceiptScanFlow == null) {
      dontUseNewReceiptScanFlow = false;
    }
    if (allowBluetoothAlertOnStoresTab == null) {
      allowBluetoothAlertOnStoresTab = true;
    }
    if (showBluetoothAlertRadiusInMeters == null) {
      showBluetoothAlertRadiusInMeters = 150;
    }
    if (showBluetoothAlertMaxTimes == null) {
      showBluetoothAlertMaxTimes = 3;
    }
    if (missingItemClickHistoryMaxAgeSeconds == null) {
      // 604800 is 7 × 86400, one week in seconds.
      missingItemClickHistoryMaxAgeSeconds = 604800;
    }
    if (offlineScanFlowRequestTimeoutInSeconds == null) {
      offlineScanFlowRequestTimeoutInSeconds = 10;
    }
    if (useShorterRequestTimeoutForOfflineScanFlow == null) {
      useShorterRequestTimeoutForOfflineScanFlow = true;
    }
    if (offlineScanFailureStatusDataMaxAgeInSeconds == null) {
      // 86400 seconds is one day.
      offlineScanFailureStatusDataMaxAgeInSeconds = 86400;
    }
    if (useAndroidGoogleBarcodeSdk == null) {
      useAndroidGoogleBarcodeSdk = false;
    }
    if (dontUseReceiptScanInstructionFlow == null) {
      dontUseReceiptScanInstructionFlow = true;
    }
    if (enforceFullFlowForReceiptScanInstruction == null) {
      enforceFullFlowForReceiptScanInstruction = true;
    }
    if (useOldIosBtleWalkinDetection == null) {
      useOldIosBtleWalkinDetection = true;
    }
    if (notificationTurnedOffPollingDuration == null) {
      notificationTurnedOffPollingDuration = 3600.0d;
    }
    if (notifiactionTurnedOffPollingInterval == null) {
      notifiactionTurnedOffPollingInterval = 3.0d;
    }
    if (notificationSuppressionDrivingSpeed == null) {
      notificationSuppressionDrivingSpeed = 20.0d;
    }
    if (goodLocationFixTimoutTime == null) {
      goodLocationFixTimoutTime = 5.0d;
    }
    if (goodLocationFixTargetAccuracy == null) {
      goodLocationFixTargetAccuracy = 25.0d;
    }
    if (disableGeofencingNotificationWhenUserDriving == null) {
      disableGeofencingNotificationWhenUserDriving = false;
    }
    if (notificationCenterEnabled == null) {
      notificationCenterEnabled = false;
    }
    if (dontShowOnlyLiveReceiptKicks == null) {
      dontShowOnlyLiveReceiptKicks = false;
    }
    if (enableWifiScanningInForeground == null) {
      enableWifiScanningInForeground = false;
    }
    if (enableWifiScanningInBackground == null) {
      enableWifiScanningInBackground = false;
    }
    if (enableWifiScanningWithoutGeofencing == null) {
      enableWifiScanningWithoutGeofencing = false;
    }
    if (skloggerDevloggingDisabled == null) {
      skloggerDevloggingDisabled = true;
    }
    if (skloggerOnlyDevloggingDisabled == null) {
      skloggerOnlyDevloggingDisabled = true;
    }
    if (dontUseWalkinButton == null) {
      dontUseWalkinButton = true;
    }
    if (enableOcrTest == null) {
      enableOcrTest = false;
    }
    if (disableNewRussellButton == null) {
      disableNewRussellButton = true;
    }
    if (disableOcrProcessing == null) {
      disableOcrProcessing = true;
    }
    if (ocrImageSize == null) {
      ocrImageSize = 1000;
    }
    if (disableNewGpsWalkinAlgorithm == null) {
      disableNewGpsWalkinAlgorithm = true;
    }
    if (recipeSavingEnabled == null) {
      recipeSavingEnabled = false;
    }
    if (walkinButtonDistanceMultiplier == null) {
      walkinButtonDistanceMultiplier = 1.0d;
    }
    if (walkinButtonSuccessDelayMs == null) {
      // 30000 ms is thirty seconds.
      walkinButtonSuccessDelayMs = 30000;
    }
    if (showInternalFeedbackButton == null) {
      showInternalFeedbackButton = false;
    }
    if (disableBeaconNotMatchedToZoneFallback == null) {
      disableBeaconNotMatchedToZoneFallback = true;
    }
    if (walkinButtonDisableAutomaticWalkins == null) {
      walkinButtonDisableAutomaticWalkins = false;
    }
    if (disableUltrasonicWalkins == null) {
      disableUltrasonicWalkins = false;
    }
    if (disableLocationAccuracyPrompting == null) {
      disableLocationAccuracyPrompting = false;
    }
    if (storeDetailsGroceryOffersWidgetEnabled == null) {
      storeDetailsGroceryOffersWidgetEnabled = false;
    }
    if (disableNewBarcodeScannerWithTips == null) {
      disableNewBarcodeScannerWithTips = true;
    }
    if (newBarcodeScannerTipsInitiallyHidden == null) {
      newBarcodeScannerTipsInitiallyHidden = true;
    }
    if (showChallengesInTodayTab == null) {
      showChallengesInTodayTab = false;
    }
    if (disableKicksForClick == null) {
      disableKicksForClick = false;
    }
    if (keepAllPromoUnitOnTop == null) {
      keepAllPromoUnitOnTop = false;
    }
    if (shouldUsePromoCodeFlow == null) {
      shouldUsePromoCodeFlow = false;
    }
    if (disableOnlineOffersV2TileCells == null) {
      disableOnlineOffersV2TileCells = true;
    }
    if (shouldDisplayRewardWidget == null) {
      shouldDisplayRewardWidget = false;
    }
    if (shouldShowInviteAsTab == null) {
      shouldShowInviteAsTab = false;
    }
    if (disableNewProductSelectorScreen == null) {
      disableNewProductSelectorScreen = false;
    }
    if (disableOffersDetailScreen == null) {
      disableOffersDetailScreen = false;
    }
    if (sendLocationHeaderAndroid == null) {
      sendLocationHeaderAndroid = false;
    }
    if (sendLocationHeaderIos == null) {
      sendLocationHeaderIos = false;
    }
    if (reorderingOnlineOfflineStores == null) {
      reorderingOnlineOfflineStores = false;
    }
    if (maxWalkinRequestAgeMs == null) {
      // 3600000 ms is 60 × 60 × 1000, one hour.
      maxWalkinRequestAgeMs = 3600000;
    }
    if (hideQuantityInReceiptDetails == null) {
      hideQuantityInReceiptDetails = true;
    }
    if (handleRegexMatchForBarcodes == null) {
      handleRegexMatchForBarcodes = false;
    }
    if (disableLocationPermissionBanner == null) {
      disableLocationPermissionBanner = true;
    }
    if (limitBbyScans == null) {
      limitBbyScans = false;
    }
    if (postScanNotificationEnabled == null) {
      postScanNotificationEnabled = false;
    }
    if (postScanNotificationTonightHours == null) {
      postScanNotificationTonightHours = 20;
    }
    if (postScanNotificationInHours == null) {
      postScanNotificationInHours = 1;
    }
    if (enableScanMissionOdp == null) {
      enableScanMissionOdp = false;
    }
    if (defaultEarnTabToggleOption == null) {
      defaultEarnTabToggleOption = 1;
    }
    if (disableNewDiscoverTab == null) {
      disableNewDiscoverTab = true;
    }
    if (showReceiptTipsOnCameraScreen == null) {
      showReceiptTipsOnCameraScreen = false;
    }
    if (enableProductSelectorForceItems == null) {
      enableProductSelectorForceItems = false;
    }
    if (enableOnlineOfferTileStartButtonTransaction == null) {
      enableOnlineOfferTileStartButtonTransaction = false;
    }
    if (enableQuickKicksWidget == null) {
      enableQuickKicksWidget = false;
    }
    if (enableOnlineStoreDetailsScreenCategoryKicks == null) {
      enableOnlineStoreDetailsScreenCategoryKicks = false;
    }
    if (maxTimeForVideoRenderingIntervalSeconds == null) {
      maxTimeForVideoRenderingIntervalSeconds = 3;
    }
    if (disableNewOnlineKicksUnit == null) {
      disableNewOnlineKicksUnit = true;
    }
    if (enableInlineProgrammaticVideo == null) {
      enableInlineProgrammaticVideo = false;
    }
    if (enableImageRecognitionScans == null) {
      enableImageRecognitionScans = false;
    }
    if (enableProgrammaticSurvey == null) {
      enableProgrammaticSurvey = false;
    }
    if (enableMarketingPromoCodes == null) {
      enableMarketingPromoCodes = false;
    }
    if (showLeftNavRedesign == null) {
      showLeftNavRedesign = false;
    }
    if (enableFtueTutorial == null) {
      enableFtueTutorial = false;
    }
    if (enableFtueDiscoverTabLesson == null) {
      enableFtueDiscoverTabLesson = false;
    }
    if (enableNotificationCenter == null) {
      enableNotificationCenter = false;
    }
    if (enableSearchButton == null) {
      enableSearchButton = false;
    }
    if (deprecateShoppingLists == null) {
      deprecateShoppingLists = false;
    }
    if (enableCameraControllerV3 == null) {
      enableCameraControllerV3 = false;
    }
    if (enableCountdownBonus == null) {
      enableCountdownBonus = false;
    }
    if (enableRewardsProgressButton == null) {
      enableRewardsProgressButton = false;
    }
    if (enableFtueIntroLesson == null) {
      enableFtueIntroLesson = false;
    }
    if (enableFtueStoreDetailsLesson == null) {
      enableFtueStoreDetailsLesson = false;
    }
    if (kickBubbleType == null) {
      kickBubbleType = 0;
    }
    if (receiptLockingEnabled == null) {
      receiptLockingEnabled = false;
    }
    if (userScanCount == null) {
      // A long literal is needed for the same reason as shoppingListSuggestionsRequestDelayMs,
      // since userScanCount is a Long.
      userScanCount = 0l;
    }
    if (numScansToUnlockReceipts == null) {
      numScansToUnlockReceipts = 0l;
    }
    if (enableShoppingTripReminders == null) {
      enableShoppingTripReminders = false;
    }
    if (requireActionForFtueLessonCompletion == null) {
      requireActionForFtueLessonCompletion = false;
    }
    if (enableCountdownScanBonus == null) {
      enableCountdownScanBonus = false;
    }
    if (highlightElevatedK4pKicks == null) {
      highlightElevatedK4pKicks = false;
    }
    // A countdownBonusDetails object that is present is post-processed; an absent one stays null.
    if (countdownBonusDetails != null) {
        countdownBonusDetails.postProcess();
    }
    if (enableNewProfileScreens == null) {
      enableNewProfileScreens = false;
    }
    if (enableShoppingTripOptOutReminders == null) {
      enableShoppingTripOptOutReminders = false;
    }
    if (userHasPersonalizedProfile == null) {
      userHasPersonalizedProfile = false;
    }
    if (inviteRewardCapReached == null) {
      inviteRewardCapReached = false;
    }
    if (enableStoreDetailsPageV2 == null) {
      enableStoreDetailsPageV2 = false;
    }
    if (separateEarnTabAndHideInviteTab == null) {
      separateEarnTabAndHideInviteTab = false;
    }
    if (senderPelnoNoKicks == null) {
      senderPelnoNoKicks = 0;
    }
    if (receiverPelnoNoKicks == null) {
      receiverPelnoNoKicks = 0;
    }
    if (enableRedesignedInviteUi == null) {
      enableRedesignedInviteUi = false;
    }
    if (enableStoreTileDesignV2 == null) {
      enableStoreTileDesignV2 = false;
    }
    if (enableLeftNavDrawerUx == null) {
      enableLeftNavDrawerUx = false;
    }
    if (enableFavoriteChainsTile == null) {
      enableFavoriteChainsTile = false;
    }
    if (enableFtueKicksLesson == null) {
      enableFtueKicksLesson = false;
    }
    if (enableMcommTutorial == null) {
      enableMcommTutorial = false;
    }
    if (showMcommTutorialIntervalInDays == null) {
      showMcommTutorialIntervalInDays = 0;
    }
    if (enableEasyInviteActivation == null) {
      enableEasyInviteActivation = false;
    }
    if (easyInviteActivationKicksToEarn == null) {
      easyInviteActivationKicksToEarn = 0;
    }
    if (easyInviteActivationDaysBerforeActivationExpires == null) {
      easyInviteActivationDaysBerforeActivationExpires = 0;
    }
    if (enableProductLocationAssistanceExperience == null) {
      enableProductLocationAssistanceExperience = false;
    }
    if (enableLocationInformationEndpoint == null) {
      enableLocationInformationEndpoint = false;
    }
    if (shouldAllowAssistance == null) {
      shouldAllowAssistance = false;
    }
    if (enableBlinkOcr == null) {
      enableBlinkOcr = false;
    }
    if (enableBlinkPelmedor == null) {
      enableBlinkPelmedor = false;
    }
    if (enablePlacements == null) {
      enablePlacements = false;
    }
    // These two Booleans default to true, while the Integer vasInitialOffset and vasCadence blocks
    // below supply 5 and 10.
    if (initialOffset == null) {
      initialOffset = true;
    }
    if (cadence == null) {
      cadence = true;
    }
    if (enableAgeVerification == null) {
      enableAgeVerification = false;
    }
    if (enablePermissionBanner == null) {
      enablePermissionBanner = false;
    }
    if (vasInitialOffset == null) {
      vasInitialOffset = 5;
    }
    if (vasCadence == null) {
      vasCadence = 10;
    }
    if (enableDebugToolsUnlocking == null) {
      enableDebugToolsUnlocking = false;
    }
    if (senderPelnoNoKicksV2 == null) {
      // The sender and receiver V2 bonuses both default to 250. The older senderPelnoNoKicks
      // and receiverPelnoNoKicks fields default to 0.
      senderPelnoNoKicksV2 = 250;
    }
    if (receiverPelnoNoKicksV2 == null) {
      receiverPelnoNoKicksV2 = 250;
    }
    if (bonusAmountType == null) {
      bonusAmountType = 1;
    }
    if (numberOfKicksReceiverMustEarnToGetBonus == null) {
      numberOfKicksReceiverMustEarnToGetBonus = 10;
    }
    if (numberOfDaysBeforeActivationExpires == null) {
      numberOfDaysBeforeActivationExpires = 7;
    }
    // Defaults to 100, independent of inviteRewardCapReached, which defaults to false above.
    // postProcess never derives one from the other.
    if (inviteRewardCap == null) {
      inviteRewardCap = 100;
    }
    if (enableDiscoverPremiumVideoLayer == null) {
      enableDiscoverPremiumVideoLayer = false;
    }
  }

  /**
   * Clones a ClientFlags instance by using round-trip serialization.
   * @param configureDefaults Whether or not to fill in default values on the copy.
   * @return A deep copy of this ClientFlags, or null if the round trip fails.
   */
  @Override
  public ClientFlags cloneObject(boolean configureDefaults) {
    // Copies by serializing this instance with toString() and parsing that text back, so the copy
    // holds only what that text carries. If the text is not JSON that matches these fields,
    // fromJson's catch returns null. Passing true fills defaults on the copy without changing this
    // instance.
    return ClientFlags.fromJson(toString(), configureDefaults);
  }
}
