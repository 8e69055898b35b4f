/*
 * Drives a native audio pipeline through one shared NativePresencePipeline object, holding this
 * instance's native handle in pipelinePtr. initialize must run first: it destroys any old native
 * instance, loads the location-list bundle, creates a new instance and pushes params into it.
 * processAudio then feeds samples and steps the pipeline in a loop, turning each step's flags into
 * ResultBroadcast or ListenerNotifier tasks posted to the handler. New codes go through
 * dispatchPresenceResult and updates through sendPresenceUpdate; both read lastResult and params
 * and may log events into presenceTracker through reportEvent. destroyPipeline, also called from
 * finalize, frees the native instance.
 */
package com.melmetro.app.presence;

import android.util.Log;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AssetBundleLoader;
import com.melmetro.app.location.SKLocation;
import com.melmetro.app.util.SKHandler;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import org.bouncycastle.util.encoders.Base64;
import eventlog.EventLog;
import app.presence.StateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A Java wrapper around the native pipeline.
 */
public class PresenceDetector {

    /**
     * When true, reportEvent logs every event whatever eventThreshold is, and the tracker is not
     * cleared after a dispatch or an update.
     */
    public boolean debugMode;
    /**
     * Used as the tracker's wait limit at each initialize, until params.ratioB replaces it in
     * applyParams.
     */
    public static final double DEFAULT_WAIT_TIME = 10.0; 
    /**
     * Zero. initialize uses it as the starting eventThreshold, so without thresholdI, reportEvent
     * outside debug mode logs only negative codes.
     */
    public static final int INITIAL_EVENT_CODE = 0;
    /**
     * Created by the first initialize and kept across later ones; applyParams sets its limits from
     * waitTime and eventThreshold.
     */
    public EventLog presenceTracker;   
    /**
     * Native instance handle; 0 means none exists, which destroyPipeline and initialize check
     * before freeing.
     */
    public long pipelinePtr;
    /**
     * The same list object is handed to every posted task, which iterates it when the task runs.
     */
    public List<StateListener> listeners;

    /**
     * Static, so all detectors share one native wrapper object and are told apart only by the
     * pointer passed to each call; updateDistances, updateLocationList, initializeLocationLists
     * and getLocationListVersion pass no pointer.
     */
    public static NativePresencePipeline nativePipeline = new NativePresencePipeline();
    /**
     * Created in initialize and drawn from when deciding whether to attach sampled data.
     */
    public Random random;
    /**
     * Set at the first newSignalDetected step and cleared only by initialize, so later payloads
     * carry the same value.
     */
    public long firstSignalTimeMs; // Timestamp of latest presence detection started. 0 means there is no presence detect at the moment.
    /**
     * Latest step result with a new code or an update, or a synthetic one from reportPresenceCode;
     * initialize sets it to null, which dispatchPresenceResult checks.
     */
    public MainPipelineResult lastResult;
    /**
     * Kept from the last applyParams and read at dispatch time for enableJ, enableK, thresholdT
     * and thresholdU.
     */
    public NativePresencePipeline.MainPipelineParams params;
    public double waitTime;
    /**
     * Outside debug mode, reportEvent logs only events whose code is below this value; it is also
     * passed to the tracker's limits.
     */
    public int eventThreshold;
    /**
     * Every broadcast is posted here, so setHandler must run before processAudio or any dispatch.
     */
    public SKHandler handler;

    /**
     * When null, initializeLocationLists makes no native call at all.
     */
    public AssetBundleLoader bundleFiles;
    /**
     * Bundle entry whose path, length and offset are handed to the native location lists.
     */
    public static final String LOCATION_FILE_NAME = "pd_location.png";
    public AppActivityManager appActivityManager;

    /**
     * This class is used to broadcast the presence detection result.
     */
    public class ResultBroadcast implements Runnable {
        /**
         * Holds one result for delivery. run picks the listener call by state: 3 calls onPayload
         * with all fields, 1 calls prepare, 2 calls setState with stepCount, and any other value
         * makes no call.
         */
        public List<StateListener> listeners;
        public String code;
        public byte[] presenceData;
        public byte[] presenceFftData;
        public long firstSigDetectionTime;
        public ArrayList<Double> presenceFactors;
        public int[] prefixCandidates;
        public int prefixMask;
        public int state;
        public int stepCount;
        public int correctedBits;
        public boolean prefixMatch;
        
        /**
         * Stores references as given, so the arrays and the list are shared with the caller, not
         * copied. processAudio passes nulls and zeros for everything except state and stepCount.
         */
        public ResultBroadcast(List<StateListener> listeners, String codeByPd, int correctedBits, byte[] presenceData,
                byte[] presenceFFTData, long firstSigDetectionTime, boolean prefixMatch,
                ArrayList<Double> presenceFactors, int[] prefixCandidates, int prefixMask, int state, int stepCount) {
            super();
            this.listeners = listeners;
            this.code = codeByPd;
            this.correctedBits = correctedBits;
            this.presenceData = presenceData;
            this.presenceFftData = presenceFFTData;
            this.firstSigDetectionTime = firstSigDetectionTime;
            this.prefixMatch = prefixMatch;
            this.presenceFactors = presenceFactors;
            this.prefixCandidates = prefixCandidates;
            this.prefixMask = prefixMask;
            this.state = state;
            this.stepCount = stepCount;
        }
        
        @Override
        public void run() {
            for (StateListener s : listeners) {
                if (state == 3){
                    s.onPayload(code, correctedBits, presenceData, presenceFftData, firstSigDetectionTime, stepCount,
                            prefixMatch, presenceFactors, prefixCandidates, prefixMask);
                }
                else if (state == 1) {
                    s.prepare();
                }
                else if (state == 2){
                    s.setState(stepCount);
                }
            }
        }
    }
    
    /**
     * Posted when a step reports pipelineFinished; calls finish on each listener in list order.
     */
    public class ListenerNotifier implements Runnable {
        
        public List<StateListener> listeners;
        
        public ListenerNotifier(List<StateListener> listeners) {
            super();
            this.listeners = listeners;
        }

        @Override
        public void run() {
            for (StateListener s : listeners) {
                s.finish();
            }
        }
        
    }

    /**
     * Leaves pipelinePtr at 0 and presenceTracker, random, params and handler null; initialize and
     * setHandler must run before audio is processed.
     */
    public PresenceDetector(AssetBundleLoader bundleFiles, boolean debugMode, AppActivityManager appActivityManager) {
        this.bundleFiles = bundleFiles;
        this.debugMode = debugMode;
        this.appActivityManager = appActivityManager;
        listeners = new ArrayList<StateListener>();
    }
    
    /**
     * Acts on the shared native object, with no instance pointer passed.
     */
    public void updateDistances(boolean doRecalc) {
        nativePipeline.updateDistances(doRecalc);
    }

    public void updateLocationList(String locationFilesFolder) {
        nativePipeline.updateLocationList(locationFilesFolder);
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    /**
     * Zeroing the pointer after freeing makes a second call, such as the one from finalize after
     * an explicit call, do nothing.
     */
    public final void destroyPipeline() {
        if (pipelinePtr != 0) {
            nativePipeline.destroyPipeline(pipelinePtr);
            pipelinePtr = 0;
        }
    }

    /**
     * Returns the data every time, unlike getFftDataSampled.
     */
    public byte [] getFftDataForServer() {
        return nativePipeline.getFFTDataForServer(pipelinePtr);
    }
    
    /**
     * Passes the result's code, codeInfo, presenceFactors and prefixMatch with the given pointer.
     * Callers pass lastResult, which must be non-null.
     */
    public final PresenceResult computeLocation(long pipelineStatePtr, MainPipelineResult pipelineResult) {
        return nativePipeline.getLocation(pipelineStatePtr, pipelineResult.code, pipelineResult.codeInfo,
                pipelineResult.presenceFactors, pipelineResult.prefixMatch);
    }
    
    public String getTrackerDescription() {
        return presenceTracker.toString();
    }
    
    /**
     * Stores params, pushes its flags to the native instance, then resets the tracker limits.
     * ratioB replaces waitTime and filterParams.thresholdI replaces eventThreshold; absent values
     * keep what was set before, which after initialize is 10.0 and 0. For example, ratioB 4.0 with
     * no thresholdI gives limits 4.0 and 0.
     */
    public final void applyParams(NativePresencePipeline.MainPipelineParams params) {
        this.params = params;
        applyPipelineFlags(params);
        if (params != null) {
            if (params.ratioB != null) {
                waitTime = params.ratioB.doubleValue();
            }
            if (params.filterParams != null) {
                if (params.filterParams.thresholdI != null) {
                    eventThreshold = params.filterParams.thresholdI;
                }
            }
        }
        presenceTracker.setLimits(waitTime, eventThreshold);
        
    }
    
    /**
    * Sets the flags of the pipeline.
    * @param params the pipeline parameters.
    */
    public final void applyPipelineFlags(NativePresencePipeline.MainPipelineParams params) {
        // Each setter runs only when its field is non-null, so a partial params object changes
        // only the settings it names. The nested groups locationParams, retryParam, windowParam
        // and filterParams are skipped entirely when null.
        if (params.dopplerCorrectionEnabled != null) {
            nativePipeline.setDopplerCorrectionEnabledParam(pipelinePtr, params.dopplerCorrectionEnabled);

        }

        if (params.enableC != null) {
            nativePipeline.setHighPassFilterEnabledParam(pipelinePtr, params.enableC);

        }

        if (params.enableE != null) {
            nativePipeline.setDeptCodesEnabledParam(pipelinePtr, params.enableE);

        }
        if (params.enableG != null) {
            nativePipeline.setWideBandDetectEnabledParam(pipelinePtr, params.enableG);

        }

        if (params.enableHFlag != null) {
            nativePipeline.setCrcDisabledParam(pipelinePtr, params.enableHFlag);
        }

        if (params.enableI != null) {
            nativePipeline.setUseAutoEqualizerIfNoFRParam(pipelinePtr, params.enableI);
        }

        if (params.enableJ != null) {
            nativePipeline.setUseLocationsInClientParam(pipelinePtr, params.enableJ);

        }
        if (params.enableK != null) {
            nativePipeline.setUsePrefixCandidatesInClientParam(pipelinePtr, params.enableK);

        }

        if (params.enableL != null) {
            nativePipeline.setUseScoringForLocationFinderParam(pipelinePtr, params.enableL);

        }

        if (params.thresholdR != null) {
            nativePipeline.setServerHighestReturnFreqParam(pipelinePtr, params.thresholdR);

        }
        if (params.thresholdS != null) {
            nativePipeline.setServerLowestReturnFreqParam(pipelinePtr, params.thresholdS);

        }

        if (params.countV != null) {
            nativePipeline.setMaxOldFFtsParam(pipelinePtr, params.countV);
        }
        if (params.maxCount != null) {
            nativePipeline.setNumPrefixBitsRequiredParam(pipelinePtr, params.maxCount);

        }

        // applyParams also reads ratioB as the tracker wait time, so one value feeds both.
        if (params.ratioB != null) {
            nativePipeline.setWaitTimeUntilServerRequestParam(pipelinePtr, params.ratioB);

        }

        if (params.locationParams != null) {
            if (params.locationParams.enableLocationA != null) {
                nativePipeline.setWideBandDetectEnabledFCParam(pipelinePtr, params.locationParams.enableLocationA);

            }
            if (params.locationParams.radiusE != null) {
                nativePipeline.setBitDetectThresholdFCParam(pipelinePtr, params.locationParams.radiusE);

            }

            if (params.locationParams.countG != null) {
                nativePipeline.setGapInSamplesBtwLowFreqAndCalibFCParam(pipelinePtr,
                        params.locationParams.countG);
            }

            if (params.locationParams.radiusF != null) {
                nativePipeline.setMaxFracOfAvgForOneFCParam(pipelinePtr, params.locationParams.radiusF);

            }
            if (params.locationParams.countH != null) {
                nativePipeline.setNumSamplesCalibrateWithFCParam(pipelinePtr, params.locationParams.countH);

            }
            if (params.locationParams.countI != null) {
                nativePipeline.setPresenceDetectMinBitsFCParam(pipelinePtr, params.locationParams.countI);

            }
            if (params.locationParams.radiusB != null) {
                nativePipeline.setPresenceDetectNarrowBandDetectThresholdFCParam(pipelinePtr,
                        params.locationParams.radiusB);

            }
            if (params.locationParams.radiusC != null) {
                nativePipeline.setPresenceStrengthRatioThresholdFCParam(pipelinePtr,
                        params.locationParams.radiusC);

            }

            if (params.locationParams.radiusD != null) {
                nativePipeline.setWideBandThresholdFCParam(pipelinePtr, params.locationParams.radiusD);

            }

            if (params.locationParams.enableLocationJ != null) {
                nativePipeline.setUseErrorCorrectionFCParam(pipelinePtr, params.locationParams.enableLocationJ);

            }
            // locationName is decoded from Base64 text into bytes before the native call.
            if (params.locationParams.locationName != null) {
                nativePipeline.setFrFactorsParam(pipelinePtr,
                        Base64.decode(params.locationParams.locationName));

            }
            if (params.locationParams.countL != null) {
                nativePipeline.setNumPrefixBitsRequiredFCParam(pipelinePtr, params.locationParams.countL);

            }
            if (params.locationParams.countM != null) {
                nativePipeline.setMinCarriersFCParam(pipelinePtr, params.locationParams.countM);

            }
            if (params.locationParams.countN != null) {
                nativePipeline.setMaxIntermediatesFCParam(pipelinePtr, params.locationParams.countN);

            }
            if (params.locationParams.freqO != null) {
                nativePipeline.setCarrierThresholdFCParam(pipelinePtr, params.locationParams.freqO);

            }

            if (params.locationParams.freqP != null) {
                nativePipeline.setDetectThresholdFCParam(pipelinePtr, params.locationParams.freqP);

            }

            if (params.locationParams.freqQ != null) {
                nativePipeline.setNoiseThresholdFCParam(pipelinePtr, params.locationParams.freqQ);

            }
        }

        if (params.enableF != null) {
            nativePipeline.setUseWindowing(pipelinePtr, params.enableF);

        }

        if (params.retryParam != null) {
            if (params.retryParam.retryCount != null) {
                nativePipeline.setSamplesUntilExpirationDCParam(pipelinePtr, params.retryParam.retryCount);

            }

        }

        if (params.windowParam != null) {
            if (params.windowParam.windowSize != null) {
                nativePipeline.setHighPassFilterTypeHPFParam(pipelinePtr, params.windowParam.windowSize);

            }

        }

        if (params.filterParams != null) {
            if (params.filterParams.enableFlagA != null) {
                nativePipeline.setUseLocationsInClientLocationParam(pipelinePtr, params.filterParams.enableFlagA);

            }

            if (params.filterParams.enableFlagB != null) {
                nativePipeline.setUseScoringForLocationFinderLocationParam(pipelinePtr,
                        params.filterParams.enableFlagB);

            }

            if (params.filterParams.thresholdC != null) {
                nativePipeline.setDistanceRecalcThresholdMetersLocationParam(pipelinePtr,
                        params.filterParams.thresholdC);

            }

            if (params.filterParams.thresholdD != null) {
                nativePipeline.setPresenceDetectCheckinRadiusMetersLocationParam(pipelinePtr,
                        params.filterParams.thresholdD);

            }

            if (params.filterParams.thresholdE != null) {
                nativePipeline.setBingErrorRadiusMetersLocationParam(pipelinePtr,
                        params.filterParams.thresholdE);

            }

            if (params.filterParams.thresholdF != null) {
                nativePipeline.setBitsToIgnoreLocationParam(pipelinePtr, params.filterParams.thresholdF);

            }

            if (params.filterParams.thresholdG != null) {
                nativePipeline.setAccuracyThresholdForErrorCorrectionMetersLocationParam(pipelinePtr,
                        params.filterParams.thresholdG);

            }
            if (params.filterParams.enableFlagH != null) {
                nativePipeline.setShouldTryErrorCorrectionLocationParam(pipelinePtr,
                        params.filterParams.enableFlagH);

            }

        }

    }

    /**
     * Inverts the manager's background flag.
     */
    public boolean isAppActive() {
        return !appActivityManager.isInBackground();
    }
    
    
    
    /**
     * Returns FFT data for the server with a probability of thresholdT on success
     * or thresholdU otherwise; returns null in the remaining cases.
     */
    public final byte [] getFftDataSampled(boolean success){
        // Example: with thresholdT 0.25, nextInt(100) yields 0 to 99 and only 0 to 24 pass, so
        // about a quarter of calls return data. A threshold of 0 never passes and 1.0 always does.
        // params and random must already be set by initialize.
        Double threshold = success ? params.thresholdT: params.thresholdU; 
        if ((random.nextInt(100)) < threshold * 100){
            return nativePipeline.getFFTDataForServer(pipelinePtr);
        }
        return null;
    }
    
    /**
     * Run runnable in the handler thread.
     * @param r the command we want to run in the handler thread.
     */
    public void postRunnable(Runnable r) {
        // A null runnable is dropped rather than posted.
        if (r == null) {
            return;
        }
        handler.post(r);
    }

    /**
     * Add a walkin history to the pipeline.
     * @param code code detected
     * @param timeMs when the code is detected.
     */
    public void recordWalkin(String code, long timeMs) {
        nativePipeline.recordWalkin(pipelinePtr, code, timeMs);
    }
    
    /**
     * Remove a listener from list of listeners.
     * @param listener the listener we want to remove
     */
    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reset PD Pipeline.
     */
    public void resetPipeline() {
        // Resets the native instance in place; pointer, firstSignalTimeMs and lastResult on this
        // side are left as they are.
        nativePipeline.resetPipeline(pipelinePtr);
    }

    /**
     * Reset the tracking info.
     */
    public void resetTracker() {
        presenceTracker.clear();
    }

    /**
     * Reports an update event for the last pipeline result.
     */
    public void sendPresenceUpdate() {
        // A status of 31 stops the update before any event is logged. This is the reverse of
        // dispatchPresenceResult, which continues only on 31. lastResult must be non-null.
        PresenceResult result = computeLocation(pipelinePtr, lastResult);
        if (result.status == 31){
            return;
        }
        String code = null;
        // The code is attached to the event only when enableJ is true; otherwise the event is
        // logged with a null code.
        if (params.enableJ != null && params.enableJ.booleanValue()){
            code= lastResult.code;
        }
        toDoubleList(lastResult.presenceFactors);
        SKLocation skLoc = nativePipeline.getCurrentLocation(pipelinePtr); // get the location
        nativePipeline.getLocationListVersion();
        // Outside debug mode, event code 24 is logged only when eventThreshold is above 24.
        reportEvent(24, code, skLoc);
        // Outside debug mode, the tracker is cleared after every update.
        if (!debugMode) {
            getTrackerDescription();
            resetTracker();
        }
        getFftDataSampled(false);
    }
    
    /**
     * Set current location of the pipeline.
     * @param latitude latitude
     * @param longitude longitude of the location
     * @param accuracy accuracy of the location.
     * @param timeMs the time this location is saved.
     */
    public void setCurrentLocation(double latitude, double longitude,
            double accuracy, long timeMs) {
        nativePipeline.setCurrentLocation(
                pipelinePtr, latitude, longitude, accuracy, timeMs);
    }

    /**
     * Wrapper for set user.
     * @param userId the id of the current user.
     */
    public void setCurrentUser(String userId) {
        nativePipeline.setCurrentUser(pipelinePtr, userId);
    }
    
    /**
     * Set the handler object used to deliver events.
     * @param handler The handler object. 
     */
    public void setHandler(SKHandler handler) {
        this.handler = handler;
    }

    /**
     * Boxes each element in order. Null input gives null, and an empty array gives an empty list.
     */
    public ArrayList<Double> toDoubleList(double [] fArray) {
        if (fArray == null){
            return null;
        }
        ArrayList<Double> newList = new ArrayList<Double>();
        
        for (double tmp : fArray) {
            newList.add(tmp);
        }
        return newList;
    }

    /**
     * Order matters. Location lists load before the native instance is created. waitTime and
     * eventThreshold are reset before applyParams so params can replace them. The tracker is
     * created only if absent, so an existing one keeps its logged events but gets new limits.
     */
    public void initialize(double sampleRate, NativePresencePipeline.MainPipelineParams params, String filename) {
        if (pipelinePtr != 0) {
            // Not zeroed here because initPipeline overwrites the pointer right after.
            nativePipeline.destroyPipeline(pipelinePtr); // Destroy the old
        }
        initializeLocationLists();
        pipelinePtr = nativePipeline.initPipeline(sampleRate, params, filename);
        waitTime = DEFAULT_WAIT_TIME;
        eventThreshold = INITIAL_EVENT_CODE;
        if (presenceTracker == null)
            presenceTracker = new EventLog(waitTime, INITIAL_EVENT_CODE, debugMode);
        applyParams(params);
        random = new Random();
        firstSignalTimeMs = 0; // No presence detection in progress.
        lastResult = null;
    }
    
    /**
     * Three outcomes: null bundleFiles makes no native call; a missing entry passes a null path
     * with zero length and offset; otherwise the entry's path, length and offset are passed. Any
     * exception is logged and not rethrown, so initialize carries on.
     */
    public final void initializeLocationLists() {
        try {
            if (bundleFiles != null) {
                AssetBundleLoader.BundleEntry locationBundle = bundleFiles.openBundle(LOCATION_FILE_NAME);
                if (locationBundle == null) {
                    // The location list file is missing, so give nothing to the pipeline.
                    nativePipeline.initializeLocationLists(null, 0, 0);
                    Log.v(PresenceDetector.class.getSimpleName(), "The location list file is missing.");
                }
                else {
                    nativePipeline.initializeLocationLists(locationBundle.getFilePath(), 
                            locationBundle.getLength(), locationBundle.getOffset());
                    Log.v(PresenceDetector.class.getSimpleName(), "Initialized location list bundle files.");
                }
            }
            
        }
        catch (Exception e) {
            Log.v(PresenceDetector.class.getSimpleName(), "Unable to initialize location lists:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * send audio to native side and handles the events.
     * @param data stores the audio.
     * @param length the length of the data.
     * @param useStereo whether the audio is stereo.
     */
    public void processAudio(short [] data, int length, boolean useStereo) {
        // Hands the whole buffer over once, then steps until a step has no result, so one call can
        // yield several results. One step can set several flags; they are handled in the order
        // signal start, signal lost, finished, then code or update. A new code wins over an update
        // in the same step. Any throwable is logged and rethrown wrapped in a RuntimeException.
        try {
            nativePipeline.consumeAudio(pipelinePtr, data, length, useStereo); // Send data.
            MainPipelineResult r = null;
            while(true) {
                r = nativePipeline.stepPipeline(pipelinePtr);
                if (!r.hasResult) {
                  break;
                }
                if (r.newSignalDetected) { //new signal detected
                    LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), "Native to Java interop [newSignalDetected]");
                    
                    // Only the first signal since initialize sets the time; later signals keep it.
                    if (firstSignalTimeMs == 0 ) {
                        // This is the first signal. Record the time.
                        firstSignalTimeMs = System.currentTimeMillis();
                    }
                    
                    // State 1 makes each listener's prepare run; all payload fields are empty.
                    handler.post(new ResultBroadcast(listeners, null, 0, null, null, 0,false, null, null, 0, 1, r.stepCount));
                }
                if (r.signalLost) { //signal lost
                	LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), "Native to Java interop [signalLost]");
                    // State 2 passes stepCount to each listener's setState.
                    handler.post(new ResultBroadcast(listeners, null, 0, null, null, 0,false, null, null, 0, 2, r.stepCount));
                }
                if (r.pipelineFinished) { //did finish pipeline
                    handler.post(new ListenerNotifier(listeners));
                }
                if (r.newCodeFound || r.updateAvailable) { // new code found or update available
                    // Stored before dispatchPresenceResult or sendPresenceUpdate runs, because
                    // both read lastResult rather than taking r.
                    this.lastResult = r; // Update the lastResult
                }
                if (r.newCodeFound) { // new code found
                    LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), "Native to Java interop [newCodeFound]");
                    dispatchPresenceResult(); // Notify listeners
                } else if (r.updateAvailable) {
                    sendPresenceUpdate(); 
                }
            }
        } catch (Throwable e) {
            LoggerManager.getInstance().getHelper().error(Area.WALKIN.getValue(), e, "audioReceived() failed");
            throw new RuntimeException(e);
        }
    }

    public void clearHistory() {
      nativePipeline.clearWalkinHistory(pipelinePtr);
    }
    
    /**
     * Notify listeners about the presence detection result.
     */
    public void dispatchPresenceResult() {
        // Returns without notifying unless there is a last result with a non-empty code and the
        // native presence status is 2.
        if (lastResult == null){
            return;
        }
        String code = lastResult.code;
        if (code == null || code.length() == 0){
            return;
        }
        if (nativePipeline.getPresenceStatus(pipelinePtr) != 2) {
            return;
        }
        boolean prefixMatch = lastResult.prefixMatch;
        int correctedBits = lastResult.correctedBits;
        PresenceResult result = new PresenceResult();
        result.code =  lastResult.code;
        // With enableJ true, the location step decides. Every status is reported: status 31 logs
        // the computed result's code, any other status logs the detected code. Only status 31 goes
        // on, with correctedBits cleared and prefixMatch false.
        if (params.enableJ != null && params.enableJ) { // use location list from the client side
            SKLocation skLoc = nativePipeline.getCurrentLocation(pipelinePtr); // get the location
            result = computeLocation(pipelinePtr, lastResult);
            if (result.status  == 31){
                reportEvent(result.status, result.code, skLoc);
            }else{
                reportEvent(result.status, code, skLoc);
            }
            if (result.status != 31) {
                return;
            }
            correctedBits = 0;
            prefixMatch = false;
        }
        int[] prefixList = null;
        // Prefix candidates are fetched only when enableK is true; otherwise the payload carries
        // null.
        if(params.enableK != null && params.enableK.booleanValue()) {
            prefixList = nativePipeline.getLastPrefixCandidates(pipelinePtr);
        }
        int prefixMask = nativePipeline.getPrefixMask(pipelinePtr);
        
        // Reset presence tracker if we are not testing. 
        if (!debugMode) {
            resetTracker();
        }
        nativePipeline.setLocationFoundSincePresenceFound(pipelinePtr, true);
        byte[] presenceData = null;
        // Raw data and FFT data use separate random draws against thresholdT, so either, both or
        // neither may be attached. For example, thresholdT 0.5 attaches both about a quarter of
        // the time.
        if ((random.nextInt(100)) < (params.thresholdT * 100)){
            presenceData = nativePipeline.getDataForServer(pipelinePtr); // get the buffer.
        }
        byte[] presenceFftData = getFftDataSampled(true);
        ArrayList<Double> presenceFactors = toDoubleList(lastResult.presenceFactors);
        nativePipeline.getLocationListVersion();
        // State 3 routes to onPayload with the detected code; the time is the stored first-signal
        // time, or 0 if no signal was seen since initialize.
        handler.post(new ResultBroadcast(listeners, code, correctedBits, presenceData,
                presenceFftData, firstSignalTimeMs, prefixMatch, presenceFactors,
                prefixList, prefixMask, 3, lastResult.stepCount));
    }
    
    /**
     * Logs when debugMode is on or the code is below eventThreshold. For example, with threshold
     * 30, code 24 is logged and 31 is not. A null tracker means nothing is logged.
     */
    public void reportEvent(int eventCode, String codeByPd, SKLocation lastLocation) {
        if (debugMode || eventCode < eventThreshold) {
            if (presenceTracker != null) {
                presenceTracker.logEvent(eventCode, codeByPd, lastLocation);
            }
        }
    }
    
    public String getWalkinHistory() {
        return nativePipeline.getWalkinHistory(pipelinePtr);
    }
    
    /**
     * Builds a synthetic result carrying presenceCode, with INITIAL_EVENT_CODE for the numeric
     * arguments and null for the last two. It is routed as an update when sendData is true, or as
     * a dispatch otherwise, which still needs native status 2.
     */
    public void reportPresenceCode(String presenceCode, boolean sendData) {
        lastResult = new MainPipelineResult(true, true, false, true, false, false, false, INITIAL_EVENT_CODE, presenceCode, INITIAL_EVENT_CODE, INITIAL_EVENT_CODE, null, null);
        if (sendData){
            sendPresenceUpdate();
        }else{
            dispatchPresenceResult();
        }
    }

    /**
     * The finalizer makes sure that the native objects get destroyed.
     */
    @Override
    public void finalize() throws Throwable {
        // destroyPipeline does nothing once the pointer is 0, so an earlier explicit call is not
        // repeated natively.
        destroyPipeline();
        super.finalize();
    }

    public int getLocationListVersion() {
       return nativePipeline.getLocationListVersion();
    }

}
