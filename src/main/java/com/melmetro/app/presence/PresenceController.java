/*
 * Listens to a presence detector and, for each decoded payload, drops repeats and unusable
 * conditions, then picks the nearest known transmitter within a location-based radius and passes a
 * check-in request to the walk-in controller. The detector callbacks prepare, setState, finish and
 * onPayload update lastEvent and broadcast it through the notification center. Each payload
 * outcome is written to the developer log and, when a client flag allows, to a persistent log.
 * previousCodes holds prefixes already handled; location fixes, account changes, transmitter
 * updates and a delayed retry clear it and ask the recorder to resend the code. Pipeline queries
 * and commands run as tasks on the recorder, which blocks on a Future whenever a result is needed.
 */
package com.melmetro.app.presence;

import app.presence.StateListener;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.Clock;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKHandler;
import com.melmetro.app.util.StringUtils;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Level;
import com.melmetro.logging.dev.Logger;
import com.melmetro.utilities.GooglePlayServicesUtility;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.UltrasonicTransmitter;

/**
 * Connects a NativePresencePipeline to an AudioThreadController, LocationNotifier and WalkinController.
 */
public class PresenceController implements StateListener, ILocationCallback, INotificationObserver {

    /**
     * Event names posted through notificationCenter and mirrored in lastEvent: DETECTED_CODE after
     * a payload or finish, DETECTED_SIGNAL on prepare, and DETECTED_SIGNAL_LOST on setState and
     * reset.
     */
    public static final String DETECTED_CODE = "PresenceControllerDetectedCode";
    public static final String DETECTED_SIGNAL = "PresenceControllerDetectedSignal";
    public static final String DETECTED_SIGNAL_LOST = "PresenceControllerDetectedSignalLost";

    private WalkinController walkinController;
    private PresenceRecorder audioThreadController;
    private LocationNotifier locationNotifier;
    private NotificationCenter notificationCenter;
    private PresenceDetector pipeline;
    private UltrasonicTransmittersDataSource transmittersDataSource;
    private DeviceInfo deviceInfo;
    private Clock clock;
    private String debugFileName;
    private SKLogger logger;
    private UserAccount userAccount;
    private Context context;
    private ClientFlagsManager clientFlagsManager;
    /**
     * Prefixes processed since the last clear. A payload whose prefixes are all already in this
     * set is blocked as a duplicate. reset and triggerSendPresenceCode clear it, and
     * setPreviousCodes replaces it.
     */
    private HashSet<Integer> previousCodes;
    /**
     * Starts as signal lost, so getLastPresenceEvent reports that before any detector callback
     * arrives.
     */
    private String lastEvent = PresenceController.DETECTED_SIGNAL_LOST;
    /**
     * Non-null only while a duplicate retry is posted on handler, so at most one retry is pending.
     * It is set back to null when the retry runs triggerSendPresenceCode or when destroy cancels
     * it.
     */
    private TriggerSendPresenceCodeRunnable triggerCodeRunnable;
    /**
     * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
     * controller must be created on a thread that has one. Retries and the pipeline's SKHandler
     * post to it.
     */
    final Handler handler = new Handler();
	/**
	 * Gates startPresenceListening, which foreground events also call, so a disabled controller
	 * stays off after the app returns to the foreground.
	 */
	private boolean presenceEnabled = true;

    /**
     * Gzips the raw FFT bytes and Base64-encodes the result into an ASCII string. If the ASCII
     * charset is unavailable, it logs a warning and returns null.
     */
    private static String compressFFTData(byte[] presenceFFTData) {
        String encoded = null;
        byte[] zipped = StringUtils.gzip(presenceFFTData);
        try {
            encoded = new String(Base64.encode(zipped), "ASCII");
        } catch (UnsupportedEncodingException e) {
            Log.w(PresenceController.class.getName(), e.toString());
        }
        return encoded;
    }
    
    public PresenceController(Context context,
                              PresenceRecorder audioThreadController,
                              LocationNotifier locationNotifier,
                              NotificationCenter notificationCenter,
                              PresenceDetector pipeline,
                              UltrasonicTransmittersDataSource transmittersDataSource,
                              DeviceInfo deviceInfo,
                              Clock clock,
                              String debugFileName,
                              SKLogger logger,
                              UserAccount userAccount,
                              ClientFlagsManager clientFlagsManager,
                              WalkinController walkinController) {
        // The application context is kept rather than the caller's context. It serves the package
        // manager, system service and permission checks below.
        this.context = context.getApplicationContext();
        this.audioThreadController = audioThreadController;
        this.locationNotifier = locationNotifier;
        this.notificationCenter = notificationCenter;
        this.pipeline = pipeline;
        this.transmittersDataSource = transmittersDataSource;
        this.deviceInfo = deviceInfo;
        this.clock = clock;
        this.logger = logger;
        this.userAccount = userAccount;
        this.clientFlagsManager = clientFlagsManager;
        this.walkinController = walkinController;
        this.previousCodes = new HashSet<Integer>();
        this.debugFileName = debugFileName;
        // Registers this controller as the pipeline's listener and gives the pipeline a wrapper
        // around this controller's handler.
        this.pipeline.setHandler(new SKHandler(this.handler));
    	this.pipeline.addListener(this);
    	
        // When a notifier is supplied, its last known fix is replayed at once through
        // onLocationReceived, which clears duplicates and asks the recorder to resend.
        if (locationNotifier != null) {
            locationNotifier.registerListener(this);
            Location location = locationNotifier.getLastLocation();
            if (location != null) {
                onLocationReceived(location);
            }
        }

        // These three events are handled in onNotification, and destroy removes the observer.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "AppActivityManagerAppForegroundedEvent");
        notificationCenter.addObserver(this, "transmittersUpdatedEvent");
    }

    /**
     * Unregisters from the notification center and cancels any pending duplicate retry, so the
     * handler will not call triggerSendPresenceCode afterwards.
     */
    public void destroy() {
        notificationCenter.removeObserver(this);
        if (this.triggerCodeRunnable != null) {
        	this.handler.removeCallbacks(this.triggerCodeRunnable);
        	this.triggerCodeRunnable = null;
        }
    }

    /**
     * Forgets processed prefixes, so the next payload with the same prefixes is not blocked.
     * lastEvent is reverted without notifying observers.
     */
    public void reset() {
        this.previousCodes.clear();
        this.lastEvent = PresenceController.DETECTED_SIGNAL_LOST;
    }

    /**
     * Does nothing while presence is disabled. After recording starts, the last fix is replayed;
     * onLocationReceived only resends when that fix is non-null.
     */
    public void startPresenceListening() {
        if (this.presenceEnabled) {
            audioThreadController.startRecording(this.debugFileName);
            onLocationReceived(locationNotifier.getLastLocation());
        }
    }

    /**
     * Stops recording whatever presenceEnabled holds, then clears duplicate state and lastEvent
     * through reset.
     */
    public void stopPresenceListening() {
        audioThreadController.stopRecording();
        reset();
    }
    
    /**
     * The flag is set before starting, because startPresenceListening checks it.
     */
    public void enablePresence() {
    	this.presenceEnabled = true;
    	startPresenceListening();
    }
    public void disablePresence() {
    	this.presenceEnabled = false;
    	stopPresenceListening();
    }

    /**
     * True only when the device reports the BLE feature, Play services are available, and a
     * default adapter exists and is switched on. A device with no Bluetooth adapter yields false.
     */
    protected boolean isBleEnabled() {
        // check for BLE support
        boolean hasBle = this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        boolean hasClient = GooglePlayServicesUtility.isGooglePlayServicesAvailable(this.context);

        // check if bluetooth is currently enabled
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = (bta != null && bta.isEnabled());

        return hasBle && hasClient && isEnabled;
    }

    /**
     * Either the GPS provider or the network provider being enabled counts as location on.
     */
    protected boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isGpsEnabled || isNetworkEnabled;
    }

    /**
     * Fine or coarse permission alone is enough.
     */
    protected boolean isLocationPermissionAvailable() {
        boolean isFineLocationAvailable = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean isCoarseLocationAvailable = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return isFineLocationAvailable || isCoarseLocationAvailable;
    }

    public String getLastPresenceEvent() {
        return lastEvent;
    }

    /**
     * A null location adds nothing. coordAge is the fix's age in milliseconds, cast to int; for
     * example, now 10000 and a fix time of 7500 give "2500".
     */
    private void addLocationToParams(Map<String, String> params, Location location) {
        if (null != location) {
            int coordAge = (int) (this.clock.getCurrentTimeMillis() - location.getTime());
            addLocationToParams(params, location.getLatitude(), location.getLongitude(), location.getAccuracy(), coordAge);
        }
    }

    /**
     * Writes or overwrites the four location keys as decimal strings.
     */
    private void addLocationToParams(Map<String, String> params, double lat, double lng, float accuracy, int coordAge) {
        params.put("lat", Double.toString(lat));
        params.put("lng", Double.toString(lng));
        params.put("accuracy", Float.toString(accuracy));
        params.put("coordAge", Integer.toString(coordAge));
    }

    /**
     * Handles one decoded detection. It logs the raw detection, then runs checks in order (app
     * active, debug flag, duplicate prefixes, account, location, accuracy, transmitter in range).
     * The first check that fails sets a reason on logRecord and returns. The finally block always
     * emits logRecord, including after early returns.
     */
    @Override
    public void onPayload(String presenceCodeByPd,
            int correctedBits,
            byte[] presenceAcousticData,
            byte[] presenceFFTData,
            long firstSignalDetectionTime,
            int numSteps,
            boolean partialMatch,
            ArrayList<Double> presenceFactors,
            int[] prefixes,
            int prefixMask) {

        // Without prefixes there is nothing to match, so only an optional persistent record with
        // reason 15 is written. No developer log, notification or outcome record follows.
        if (null == prefixes || prefixes.length == 0) {
            if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
                ClientLogRecord logRecord = new ClientLogRecord();
                logRecord.eventType = 952;
                logRecord.source = 1;
                logRecord.checkinFailureReason = 15;
                this.logger.logPersistentEvent(logRecord);
            }
            return;
        }

        // The fix and the timestamp are read once and reused by every later check. coordAge stays
        // null when there is no fix.
        Location location = this.locationNotifier.getLastLocation();
        long currTimestamp = this.clock.getCurrentTimeMillis();
        Integer coordAge = null;
        if (null != location) {
            coordAge = (int) (currTimestamp - location.getTime());
        }

        Boolean isBleEnabled = isBleEnabled();
        
        // Developer log of the raw detection, using the first prefix as the candidate and the step
        // count as count.
        if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
           
			Map<String, String> params = new HashMap<String, String>();

            params.put("source", Integer.toString(1));
            params.put("count", Integer.toString(numSteps));

            if (isBleEnabled != null) {
                params.put("bt_enabled", Boolean.toString(isBleEnabled));
            }
            
        	params.put("presenceCandidate", Integer.toString(prefixes[0]));
        	addLocationToParams(params, location);
									
        	Logger.getInstance().i(Area.WALKIN.getValue(), 128, params);
        	
        }

        // The same raw detection goes to the persistent log when the client flag allows.
        if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
            ClientLogRecord logRecord = new ClientLogRecord();
            logRecord.eventType = 128;
            logRecord.source = 1;
            logRecord.count = numSteps;
            logRecord.btEnabled = isBleEnabled;
            logRecord.presenceCandidate = prefixes[0];
            if (null != location) {
                logRecord.lat = location.getLatitude();
                logRecord.lng = location.getLongitude();
                logRecord.accuracy = (double) location.getAccuracy();
                logRecord.coordAge = coordAge;
            }
            this.logger.logPersistentEvent(logRecord);
        }

        // Outcome record. Each branch fills eventType and, on failure, a reason before returning,
        // and the finally block logs it.
        ClientLogRecord logRecord = new ClientLogRecord();
        logRecord.source = 1;
        logRecord.presenceCandidate = prefixes[0];

        try {
            // An inactive app ends handling before observers hear of a code, with reason 11.
            if (!this.pipeline.isAppActive()) {
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 11;
                return;
            }
            SKFlags flags = SKFlags.getInstance();
            // With the debug flag set and presence factors present, the detection is dropped with
            // reason 16.
            if (null != flags && flags.isFlagEnabled("DEBUG_FLAG_IGNORE_TRANSMITTER") && null != presenceFactors && presenceFactors.size() > 0) {
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 16;
                return;
            }
            // Observers are told a code was detected even if the checks below reject it.
            this.lastEvent = PresenceController.DETECTED_CODE;
            notificationCenter.notifyEvent(PresenceController.DETECTED_CODE);

            // Duplicates among the prefixes collapse here, so the containment check compares sets.
            HashSet<Integer> prefixHashSet = new HashSet<Integer>();
            for (int pre : prefixes) {
                prefixHashSet.add(pre);
            }

            // Example: with previousCodes {3,5}, prefixes [5,3] are blocked, while [5,7] proceed
            // and leave {3,5,7}. A blocked detection posts one retry after
            // blockedDuplicateCodeRetryDelayMs; the retry clears the set and asks the recorder to
            // resend.
            if (this.previousCodes.containsAll(prefixHashSet)) {
                // previous codes contains all the current prefixes
                if (this.triggerCodeRunnable == null) {
                    int delay = this.clientFlagsManager.clientFlags.blockedDuplicateCodeRetryDelayMs;
                    this.triggerCodeRunnable = new TriggerSendPresenceCodeRunnable(this);
                    this.handler.postDelayed(this.triggerCodeRunnable, delay);
                }
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 14;
                return;
            }

            // add the current prefixes
            this.previousCodes.addAll(prefixHashSet);

            // A missing account ends handling with reason 4.
            if (!userAccount.accountExists()) {
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 4;
                return;
            }

            // With no fix, a separate failure entry is written with reason 9 if no location
            // permission is granted, or 10 if both providers are off; otherwise no separate entry
            // is written. In every case the outcome record gets reason 5.
            if (null == location) {
                if (!isLocationPermissionAvailable()) {
                    logWalkinFailure(9, presenceCodeByPd, prefixes[0]);
                } else if (!isLocationEnabled()) {
                    logWalkinFailure(10, presenceCodeByPd, prefixes[0]);
                }
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 5;
                return;
            }

            ClientFlags clientFlags = this.clientFlagsManager.clientFlags;
            boolean enableLocThresholds = clientFlags.pdLocUseThresholdForAccuracy;
            // The threshold is truncated to whole meters. For example, with a threshold of 50, an
            // accuracy of 62.3 is rejected with reason 6, but only while
            // pdLocUseThresholdForAccuracy is set.
            double locErrorThresholdMeters = clientFlags.pdLocAccuracyThresholdForErrorCorrectionMeters.intValue();
            if (enableLocThresholds && location.getAccuracy() > locErrorThresholdMeters) {
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 6;
                logRecord.lat = location.getLatitude();
                logRecord.lng = location.getLongitude();
                logRecord.accuracy = (double) location.getAccuracy();
                logRecord.coordAge = coordAge;
                return;
            }

            UltrasonicTransmitter nearestTransmitter = null;
            int numTransmitters = 0;
            float min_distance = Float.MAX_VALUE;
            int checkinRadius = clientFlags.pdLocPresenceDetectCheckinRadiusMeters;
            int errorRadius = clientFlags.pdLocBingErrorRadiusMeters;
            // The search radius is min(checkin radius, accuracy + error radius). With a checkin
            // radius of 100 and an error radius of 40, an accuracy of 30 gives 70 m, and an
            // accuracy of 80 gives 100 m.
            double radius = Math.min(checkinRadius, location.getAccuracy() + errorRadius);
            double maxRadius = radius;
            // Each prefix is looked up under the same mask, and all candidates are counted. The
            // closest transmitter within the radius wins; because the comparison is strict, the
            // first one found wins a tie.
            for (int pre : prefixes) {
                ArrayList<UltrasonicTransmitter> innerTransmitters = this.transmittersDataSource.getTransmitters(pre, prefixMask);
                if (null != innerTransmitters) {
                    numTransmitters += innerTransmitters.size();
                    for (UltrasonicTransmitter t : innerTransmitters) {
                        Location tloc = new Location("melmetro");
                        tloc.setLatitude(t.latitude);
                        tloc.setLongitude(t.longitude);
                        float distance = location.distanceTo(tloc);
                        if (distance < min_distance && distance <= maxRadius) {
                            min_distance = distance;
                            nearestTransmitter = t;
                        }
                    }
                }
            }

            // When no transmitter lies within the radius, the outcome is reason 7, with the
            // candidate count and the fix attached.
            if (null == nearestTransmitter) {
                logRecord.eventType = 952;
                logRecord.checkinFailureReason = 7;
                logRecord.numTransmitters = numTransmitters;
                logRecord.lat = location.getLatitude();
                logRecord.lng = location.getLongitude();
                logRecord.accuracy = (double) location.getAccuracy();
                logRecord.coordAge = coordAge;
            } else {
                // Create the request
                LocationsCheckinRequest request = new LocationsCheckinRequest();
                request.lat = location.getLatitude();
                request.lng = location.getLongitude();
                request.accuracy = (double) location.getAccuracy();

                request.coordTimestamp = location.getTime();
                request.currTimestamp = this.clock.getCurrentTimeMillis();

                request.add = this.deviceInfo.getAdd();
                request.kcid = this.deviceInfo.getKcid(R.raw.melmetro_prefs);
                request.carrier = this.deviceInfo.getCarrierName();
                // locationDisabled is true whenever the notifier's connection state is anything
                // other than 0.
                request.locationDisabled = this.locationNotifier.getLocationConnectionState() != 0;
                // The text after the first dash is kept, or "0" when there is no dash or the dash
                // is last. For example, "1a2b-7" gives "7", while "1a2b" and "1a2b-" give "0".
                int index = presenceCodeByPd.indexOf('-');
                String sdept;
                if (index < 0 || index >= (presenceCodeByPd.length() - 1)) {
                    sdept = "0";
                } else {
                    sdept = presenceCodeByPd.substring(index + 1);
                }

                // The detector's part before the dash is replaced by the nearest transmitter's id
                // in lowercase hex; for example, id 255 with department "7" becomes "ff-7".
                String tidStr = Integer.toHexString(nearestTransmitter.transmitterId.intValue());
                String presenceCode = tidStr + "-" + sdept;
                request.presenceCode = presenceCode;
                request.presenceCodeByPd = presenceCodeByPd;
                // A zero count leaves the request's field at its default value.
                if (correctedBits != 0) {
                    request.correctedBits = correctedBits;
                }
                // Measured against the timestamp read at the start of onPayload, not the later
                // request.currTimestamp.
                request.msSinceSigDetection = currTimestamp - firstSignalDetectionTime;
                request.partialMatch = partialMatch;
                request.presenceFactors = presenceFactors;

                // Success is recorded as event 129, with the chosen transmitter's chain and
                // location ids, before the request is handed off.
                logRecord.eventType = 129;
                logRecord.presenceCode = presenceCode;
                logRecord.chainId = nearestTransmitter.chainId;
                logRecord.locationId = nearestTransmitter.locationId;
                logRecord.lat = location.getLatitude();
                logRecord.lng = location.getLongitude();
                logRecord.accuracy = (double) location.getAccuracy();
                logRecord.coordAge = coordAge;
                // Issue the walkin request
                this.walkinController.issueWalkinRequest(request, nearestTransmitter.chainId, nearestTransmitter.locationId, 1);
            }
        } catch (Exception e) {
            // Any exception is recorded with reason 13, logged, and rethrown wrapped in a
            // RuntimeException; the finally block still emits the record.
            logRecord.eventType = 952;
            logRecord.checkinFailureReason = 13;

            Logger.getInstance().e(Area.WALKIN.getValue(), "detectWalkinFromPresence() failed", e);
            throw new RuntimeException(e);
        } finally {
            generateDevLogFromLogRecord(logRecord);
            if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
                this.logger.logPersistentEvent(logRecord);
            }
        }
    }

    /**
     * Copies only the non-null fields of the record into developer-log parameters. Location fields
     * are added only when latitude, longitude and accuracy are all set.
     */
    private void generateDevLogFromLogRecord(ClientLogRecord logRecord) {
        if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
            Map<String, String> params = new HashMap<String, String>();

            if (null != logRecord.source) {
                params.put("source", Integer.toString(logRecord.source));
            }

            if (null != logRecord.checkinFailureReason) {
                params.put("reason", Integer.toString(logRecord.checkinFailureReason));
            }

            if (null != logRecord.presenceCode) {
                params.put("presenceCode", logRecord.presenceCode);
            }

            if (null != logRecord.presenceCandidate) {
                params.put("presenceCandidate", Integer.toString(logRecord.presenceCandidate));
            }

            if (null != logRecord.chainId) {
                params.put("chainId", logRecord.chainId);
            }

            if (null != logRecord.departmentId) {
                params.put("departmentId", logRecord.departmentId);
            }

            if (null != logRecord.transmitterId) {
                params.put("transmitterId", logRecord.transmitterId);
            }

            if (null != logRecord.numTransmitters) {
                params.put("numTransmitters", Integer.toString(logRecord.numTransmitters));
            }

            if (null != logRecord.lat && null != logRecord.lng && null != logRecord.accuracy) {
                addLocationToParams(params, logRecord.lat, logRecord.lng, logRecord.accuracy.floatValue(), logRecord.coordAge);
            }

            Logger.getInstance().i(Area.WALKIN.getValue(), logRecord.eventType, params);
        }
    }

    /**
     * Writes a separate failure entry carrying the detector's own presence code. onPayload still
     * emits its outcome record with reason 5 afterwards.
     */
    private void logWalkinFailure(int reason, String presenceCode, int presenceCandidate) {
        if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {

            Map<String, String> params = new HashMap<String, String>();

            params.put("reason", Integer.toString(reason));
            params.put("source", Integer.toString(1));
				params.put("presenceCandidate", Integer.toString(presenceCandidate));

			Logger.getInstance().i(Area.WALKIN.getValue(), 952, params);
		}

        if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
            ClientLogRecord log = new ClientLogRecord();
            log.eventType = 952;
            log.checkinFailureReason = reason;
            log.presenceCode = presenceCode;
            log.source = 1;
            log.presenceCandidate = presenceCandidate;
            this.logger.logPersistentEvent(log);
        }
    }

    /**
     * Signal found: lastEvent and observers are updated first, then event 126 is logged with the
     * current fix if one exists.
     */
    @Override
    public void prepare() {
        this.lastEvent = DETECTED_SIGNAL;
        this.notificationCenter.notifyEvent(DETECTED_SIGNAL);
        Location location = this.locationNotifier.getLastLocation();

        if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
        	Map<String, String> params = new HashMap<String, String>();
        	params.put("source", Integer.toString(1));
        	addLocationToParams(params, location);
        	
        	Logger.getInstance().i(Area.WALKIN.getValue(), 126, params);
        }

        if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
            ClientLogRecord log = new ClientLogRecord();
            log.eventType = 126;
            log.source = 1;
            if (null != location) {
                log.lat = location.getLatitude();
                log.lng = location.getLongitude();
                log.accuracy = (double) location.getAccuracy();
                log.coordAge = (int) (this.clock.getCurrentTimeMillis() - location.getTime());
            }
            this.logger.logPersistentEvent(log);
        }
    }

    /**
     * Signal lost: the detector's step count is logged as count in event 127, along with the fix
     * if present.
     */
    @Override
    public void setState(int stepCount) {
        this.lastEvent = DETECTED_SIGNAL_LOST;
        this.notificationCenter.notifyEvent(DETECTED_SIGNAL_LOST);
        Location location = this.locationNotifier.getLastLocation();

        if (Logger.getInstance().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
        	Map<String, String> params = new HashMap<String, String>();
        	params.put("source", Integer.toString(1));
        	params.put("count", Integer.toString(stepCount));
        	addLocationToParams(params, location);
        	
        	Logger.getInstance().i(Area.WALKIN.getValue(), 127, params);
        }
        
        if (this.clientFlagsManager.clientFlags.enablePresenceDetectionLogging) {
            ClientLogRecord log = new ClientLogRecord();
            log.eventType = 127;
            log.source = 1;
            log.count = stepCount;
            if (null != location) {
                log.lat = location.getLatitude();
                log.lng = location.getLongitude();
                log.accuracy = (double) location.getAccuracy();
                log.coordAge = (int) (this.clock.getCurrentTimeMillis() - location.getTime());
            }
            this.logger.logPersistentEvent(log);
        }
    }

    /**
     * Only updates and broadcasts the state; no log entry is written.
     */
    @Override
    public void finish() {
        this.lastEvent = DETECTED_CODE;
        this.notificationCenter.notifyEvent(DETECTED_CODE);
    }

    /* Location update methods */

    @Override
    public void onLocationFailed(int connState) {
        // A location failure is only written to the verbose log, and this listener supplies no
        // event type and no alert message id for it.
        Log.v("ydb", "onLocationFailed");
    }

    @Override
    public Integer getLocationFailedClientLogEventType(int connState) {
        return null;
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int connState) {
        return null;
    }

    /**
     * Runs on the recorder's pipeline queue without waiting. The order is: load the list,
     * recompute distances with it, report the new version as event 21, then dispatch the presence
     * result.
     */
    public void updateLocationList(final String dir) {
        this.audioThreadController.postPipelineTask(new Runnable() {

            @Override
            public void run() {
                pipeline.updateLocationList(dir);

                // now that we have a new location list, update the distances
                pipeline.updateDistances(true);
                Log.v(getClass().getSimpleName(), "The location list is now at version " + 
                        pipeline.getLocationListVersion());
                String version = Integer.toString(pipeline.getLocationListVersion());
                pipeline.reportEvent(21, version, null);

                pipeline.dispatchPresenceResult();
            }

        });
    }

    /**
     * Blocks the caller until the recorder runs the task. Returns 0 if the recorder is not
     * initialized or the task fails or is interrupted.
     */
    public int getLocationListVersion() {
        if (!this.audioThreadController.isInitialized()) {
            return 0;
        }
        Future<Integer> future = this.audioThreadController.submit(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return pipeline.getLocationListVersion();
            }

        });
        try {
            return future.get().intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clears the retry marker and every processed prefix, so the next detection of any code passes
     * the duplicate check, then asks the recorder to resend.
     */
    public void triggerSendPresenceCode() {
        this.triggerCodeRunnable = null;
        this.previousCodes.clear();
        this.audioThreadController.triggerSendPresenceCode();
    }

    @Override
    public void onLocationReceived(Location location) {

        // A null fix is ignored.
        if (null != location && this.audioThreadController != null) {
            triggerSendPresenceCode();
        }

    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> userInfo) {
        // An account change resends only when a user id is present, a transmitter update always
        // resends, and foregrounding restarts listening subject to presenceEnabled.
        if ("UserAccountIdChangedEvent".equals(eventName) && this.audioThreadController != null) {
            if (this.userAccount != null && this.userAccount.getUserId() != null) {
                triggerSendPresenceCode();
            }
        } else if ("transmittersUpdatedEvent".equals(eventName) && this.audioThreadController != null) {
            triggerSendPresenceCode();
        } else if ("AppActivityManagerAppForegroundedEvent".equals(eventName)) {
            startPresenceListening();
        }
    }
    
    /*
     * Returns the pipeline's detected code history.
     */
    public String getWalkinHistory() {
        // Blocks on the recorder's task and returns an empty string if the recorder is not
        // initialized or the task fails.
        if (!this.audioThreadController.isInitialized()) {
            return "";
        }
        Future<String> walkinHistory = 
                this.audioThreadController.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return pipeline.getWalkinHistory();
                    }
                });
        try {
            return walkinHistory.get();
        } catch (Exception e) {
            return "";
        }
    }
    
    /*
     * Clears the pipeline's detected code history.
     */
    public void clearWalkinHistory() {
        // Posted to the recorder's queue without waiting for it to run.
        this.audioThreadController.postPipelineTask(new Runnable() {

            @Override
            public void run() {
                pipeline.clearHistory();
            }
        });
    }

    /**
     * Compression runs on the recorder's thread. The result is empty when the recorder is not
     * initialized or the task fails, and null if compressFFTData returned null.
     */
    public String getEncodedFFTData() {
        if (!this.audioThreadController.isInitialized()) {
            return "";
        }
        Future<String> future = this.audioThreadController.submit(new Callable<String>() {
            @Override
			public String call() throws Exception {
                return compressFFTData(pipeline.getFftDataForServer());
            }

        });
        try {
            return future.get();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Blocks for the pipeline's tracker description and falls back to an empty string in the same
     * cases as above.
     */
    public String getPdEvents() {
        if (!this.audioThreadController.isInitialized()) {
            return "";
        }
        Future<String> pdEvents = this.audioThreadController.submit(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return pipeline.getTrackerDescription();
            }

        });

        try {
            return pdEvents.get();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posted without waiting, so a getPdEvents call made right after may still see the old
     * tracker.
     */
    public void resetPdEvents() {
        this.audioThreadController.postPipelineTask(new Runnable() {

            @Override
            public void run() {
                pipeline.resetTracker();
            }
        });
    }

    /**
     * Written as event 121 whatever enablePresenceDetectionLogging holds.
     */
    public void logPdEvents(String pdEvents) {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.eventType = 121;
        record.pdEvents = pdEvents;
        this.logger.logPersistentEvent(record);
    }
    
    /**
     * Retries sending the presence code after a detection was blocked because all of its
     * prefixes had already been processed.
     */
    private class TriggerSendPresenceCodeRunnable implements Runnable {

    	/**
    	 * run resolves the controller through this reference and does nothing if it has been
    	 * cleared.
    	 */
    	private WeakReference<PresenceController> controllerRef;

    	public TriggerSendPresenceCodeRunnable(PresenceController controller) {
    		this.controllerRef = new WeakReference<PresenceController>(controller);
    	}

    	@Override
    	public void run() {
    		PresenceController controller = this.controllerRef.get();
    		if (controller != null) {
    			controller.triggerSendPresenceCode();
    		}
    	}
    }

	/**
	 * Returns the pending retry, or null when no duplicate retry is posted.
	 */
	public Runnable getTriggerCodeRunnable() {
		return triggerCodeRunnable;
	}

	/**
	 * The given set is used directly for later duplicate checks and is cleared in place by reset.
	 */
	public void setPreviousCodes(HashSet<Integer> previousCodes) {
		this.previousCodes = previousCodes;
	}

	/**
	 * Returns the live set, so changes by the caller affect duplicate checks.
	 */
	public HashSet<Integer> getPreviousCodes() {
		return previousCodes;
	}
}
