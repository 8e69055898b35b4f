/*
 * Exposes a native audio presence pipeline through JNI. The static initializer loads the
 * native-lib-audio library and calls initIds before any method can be used; if the library is
 * missing, loading the class fails with UnsatisfiedLinkError. initPipeline builds a pipeline from
 * a MainPipelineParams tree and returns a long handle. Most other methods take that handle as
 * their first argument until destroyPipeline is called on it. Audio goes in through consumeAudio,
 * and results come out of stepPipeline and the getters.
 */
package com.melmetro.app.presence;

import com.melmetro.app.location.SKLocation;

public class NativePresencePipeline {

    static {
        // Load native library
        System.loadLibrary("native-lib-audio");
        // Load reference to Java fields
        initIds();
    }
    
    // Parameter holders passed to native code
    public static class FilterParams {
        /**
         * Each field is a boxed type and can be left null; how null is treated is decided in
         * native code. Native code that reads these fields finds them by name and type signature,
         * so renaming or retyping a field requires the same change in native code.
         */
        public Boolean enableFlagA;
        public Boolean enableFlagB;
        public Integer thresholdC;
        public Integer thresholdD;
        public Integer thresholdE;
        public Integer thresholdF;
        public Integer thresholdG;
        public Boolean enableFlagH;
        public Integer thresholdI;
    }

    /**
     * A holder reference and its value can each be null, so this parameter can be absent at two
     * levels.
     */
    public static class RetryCountParam {
        public Integer retryCount;
    }

    public static class WindowSizeParam {
        public Integer windowSize;
    }

    /**
     * Reached only through MainPipelineParams.locationParams.
     */
    public static class LocationParams {
        public Boolean enableLocationA;
        public Double radiusB;
        public Double radiusC;
        public Double radiusD;
        public Double radiusE;
        public Double radiusF;
        public Integer countG;
        public Integer countH;
        public Integer countI;
        public Boolean enableLocationJ;
        public String locationName;
        public Integer countL;
        public Integer countM;
        public Integer countN;
        public Double freqO;
        public Double freqP;
        public Double freqQ;
    }

    /**
     * Passed whole to initPipeline, together with the nested LocationParams, FilterParams,
     * WindowSizeParam and RetryCountParam objects it references.
     */
    public static class MainPipelineParams {
        public Double thresholdM;
        public Integer countW;
        public LocationParams locationParams;
        public Integer countV;
        public Double thresholdN;
        public Double ratioB;
        public Double thresholdO;
        public Integer countC;
        public Integer countX;
        public Integer countY;
        public Double thresholdP;
        public Double thresholdQ;

        public Integer countZ;

        public FilterParams filterParams;

        public Boolean enableJ;
        public Boolean enableK;

        public Double thresholdR;
        public Double thresholdS;
        public Double thresholdT;
        public Double thresholdU;
        public Boolean enableA;
        public Boolean enableB;
        public Boolean enableC;
        public Boolean enableD;
        public Boolean enableHFlag;
        public Boolean enableE;
        public Boolean enableF;
        public Boolean enableG;

        public Boolean enableH;
        public Boolean enableI;

        public Integer maxCount;
        public Boolean enableL;
        public WindowSizeParam windowParam;
        public RetryCountParam retryParam;
        public Boolean dopplerCorrectionEnabled;
        public Boolean useNearbyLocations;
    }

    // Functions

    /** 
     * Initializes native library dependencies cached in native code.
     * Called once from the static initializer.
     */
    private static native void initIds();

    /**
     * Takes no pipeline handle, like updateLocationList, updateDistances and
     * getLocationListVersion.
     */
    public native void initializeLocationLists(String locationListName, long clientLocationListPtr, long locationListPtr);

    /**
     * @return a handle to a new presence pipeline
     */
    public native long initPipeline(double calibrationPeriodInSeconds, MainPipelineParams pipelineParams,
            String currentUserStringForLogging);
    
    /**
     * Nothing on the Java side records that a handle was destroyed, so the caller owns the
     * handle's lifetime.
     */
    public native void destroyPipeline(long pipelinePtr);
    
    public native void resetPipeline(long pipelinePtr);

    /**
     * Each set method takes a pipeline handle and one value and returns void, so a rejected value
     * is not reported back to Java.
     */
    public native void setHighPassFilterTypeHPFParam(long pipelinePtr, int HighPassFilterTypeHPF);
    public native void setGapInSamplesBtwLowFreqAndCalibFCParam(long pipelinePtr, int GapInSamplesBtwLowFreqAndCalibFC);
    public native void setCarrierThresholdFCParam(long pipelinePtr, double CarrierThresholdFC);
    public native void setWideBandThresholdFCParam(long pipelinePtr, double WideBandThresholdFC);
    public native void setMinCarriersFCParam(long pipelinePtr, int MinCarriersFC);
    public native void setMaxIntermediatesFCParam(long pipelinePtr, int MaxIntermediatesFC);
    public native void setNumPrefixBitsRequiredFCParam(long pipelinePtr, int NumPrefixBitsRequiredFC);
    public native void setNumPrefixBitsRequiredParam(long pipelinePtr, int NumPrefixBitsRequired);
    public native void setNumSamplesCalibrateWithFCParam(long pipelinePtr, int NumSamplesCalibrateWithFC);
    public native void setMaxFracOfAvgForOneFCParam(long pipelinePtr, double MaxFracOfAvgForOneFC);
    public native void setNoiseThresholdFCParam(long pipelinePtr, double NoiseThresholdFC);
    public native void setBitDetectThresholdFCParam(long pipelinePtr, double BitDetectThresholdFC);
    public native void setWaitTimeUntilServerRequestParam(long pipelinePtr, double WaitTimeUntilServerRequestParam);
    public native void setUseAutoEqualizerIfNoFRParam(long pipelinePtr, boolean bUseAutoEqualizerIfNoFR);
    /**
     * The array's length travels with it through JNI, so no separate count is passed.
     */
    public native void setFrFactorsParam(long pipelinePtr, byte[] frFactors);
    public native void setDopplerCorrectionEnabledParam(long pipelinePtr, boolean bDopplerCorrectionEnabled);
    public native void setDeptCodesEnabledParam(long pipelinePtr, boolean bDeptCodesEnabled);
    public native void setUseWindowing(long pipelinePtr, boolean bUseWindowing);
    public native void setUsePrefixCandidatesInClientParam(long pipelinePtr, boolean bUsePrefixCandidatesInClient);
    public native void setUseLocationsInClientParam(long pipelinePtr, boolean bUseLocationsInClient);
    public native void setUseLocationsInClientLocationParam(long pipelinePtr, boolean bUseLocationsInClientLocation);
    public native void setUseErrorCorrectionFCParam(long pipelinePtr, boolean bUseErrorCorrectionFC);
    public native void setBingErrorRadiusMetersLocationParam(long pipelinePtr, int BingErrorRadiusMetersLocation);
    public native void setShouldTryErrorCorrectionLocationParam(long pipelinePtr, boolean bShouldTryErrorCorrectionLocation);
    public native void setAccuracyThresholdForErrorCorrectionMetersLocationParam(long pipelinePtr, int AccuracyThresholdForErrorCorrectionMetersLocation);
    public native void setDistanceRecalcThresholdMetersLocationParam(long pipelinePtr, int DistanceRecalcThresholdMetersLocation);
    public native void setUseScoringForLocationFinderParam(long pipelinePtr, boolean bUseScoringForLocationFinder);
    public native void setUseScoringForLocationFinderLocationParam(long pipelinePtr, boolean bUseScoringForLocationFinderLocation);
    public native void setDetectThresholdFCParam(long pipelinePtr, double DetectThresholdFC);
    public native void setPresenceStrengthRatioThresholdFCParam(long pipelinePtr, double PresenceStrengthRatioThresholdFC);
    public native void setHighPassFilterEnabledParam(long pipelinePtr, boolean bHighPassFilterEnabled);
    public native void setWideBandDetectEnabledParam(long pipelinePtr, boolean bWideBandDetectEnabled);
    public native void setWideBandDetectEnabledFCParam(long pipelinePtr, boolean bWideBandDetectEnabledFC);
    public native void setCrcDisabledParam(long pipelinePtr, boolean bCrcDisabled);
    public native void setBitsToIgnoreLocationParam(long pipelinePtr, int BitsToIgnoreLocation);
    public native void setPresenceDetectCheckinRadiusMetersLocationParam(long pipelinePtr, int PresenceDetectCheckinRadiusMetersLocation);
    public native void setPresenceDetectMinBitsFCParam(long pipelinePtr, int PresenceDetectMinBitsFC);
    public native void setPresenceDetectNarrowBandDetectThresholdFCParam(long pipelinePtr, double PresenceDetectNarrowBandDetectThresholdFC);
    public native void setServerLowestReturnFreqParam(long pipelinePtr, double ServerLowestReturnFreqParam);
    public native void setServerHighestReturnFreqParam(long pipelinePtr, double ServerHighestReturnFreqParam);

    public native void setSamplesUntilExpirationDCParam(long pipelinePtr, int bitsUntilExpirationDC);
    public native void setMaxOldFFtsParam(long pipelinePtr, int MaxOldFFts);

    public native void updateLocationList(String locationListName);
    public native void updateDistances(boolean bLazy);

    /**
     * Returns a Java object built in native code, so MainPipelineResult is bound to the native
     * library in the same way as the parameter holders.
     */
    public native MainPipelineResult stepPipeline(long pipelinePtr);
    public native SKLocation getCurrentLocation(long pipelinePtr);
    public native int getPresenceStatus(long pipelinePtr);
    public native int getPrefixMask(long pipelinePtr);
    public native void setLocationFoundSincePresenceFound(long pipelinePtr, boolean v);
    /**
     * This method and getWalkinHistory and clearWalkinHistory take the same handle, so the history
     * belongs to one pipeline and is read back as a single String.
     */
    public native void recordWalkin(long pipelinePtr, String uri, long time);
    public native String getWalkinHistory(long pipelinePtr);
    public native void clearWalkinHistory(long pipelinePtr);
    public native void setCurrentUser(long pipelinePtr, String userString);
    public native int[] getLastPrefixCandidates(long pipelinePtr);
    public native byte[] getDataForServer(long pipelinePtr);

    public native byte[] getFFTDataForServer(long pipelinePtr);
    /**
     * Takes a location list name in addition to the handle.
     */
    public native PresenceResult getLocation(long pipelinePtr, String locationListName, int prefix, double[] oldLateralRotations, boolean bAllow);
    /**
     * Returns a boolean, unlike the void setters, so native code can report an outcome.
     */
    public native boolean setCurrentLocation(long pipelinePtr, double latitude, double longitude, double uncertainty, long timeStamp);
    /**
     * The length is passed separately from the array, whose own length can be larger.
     */
    public native void consumeAudio(long pipelinePtr, short[] buf, int len, boolean bIsAmplitudeStream);

    public native int getLocationListVersion();
}
