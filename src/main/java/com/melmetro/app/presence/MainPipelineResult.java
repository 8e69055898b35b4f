package com.melmetro.app.presence;

/**
 * What one step of the native presence pipeline produced; NativePresencePipeline.stepPipeline
 * returns it and PresenceDetector reports from it.
 */
public class MainPipelineResult {
    public boolean hasResult;
    public boolean newCodeFound;
    public boolean newSignalDetected;
    public boolean updateAvailable;
    public boolean signalLost;
    public boolean pipelineFinished;
    public boolean prefixMatch;
    public int stepCount;
    public String code;
    public int codeInfo;
    public int correctedBits;
    public double[] presenceFactors;
    public double[] lateralRotations;

    public MainPipelineResult(boolean hasResult, boolean newCodeFound, boolean newSignalDetected,
            boolean updateAvailable, boolean signalLost, boolean pipelineFinished, boolean prefixMatch,
            int stepCount, String code, int codeInfo, int correctedBits, double[] presenceFactors,
            double[] lateralRotations) {
        this.hasResult = hasResult;
        this.newCodeFound = newCodeFound;
        this.newSignalDetected = newSignalDetected;
        this.updateAvailable = updateAvailable;
        this.signalLost = signalLost;
        this.pipelineFinished = pipelineFinished;
        this.prefixMatch = prefixMatch;
        this.stepCount = stepCount;
        this.code = code;
        this.codeInfo = codeInfo;
        this.correctedBits = correctedBits;
        this.presenceFactors = presenceFactors;
        this.lateralRotations = lateralRotations;
    }
}
