/*
 * Holds a sample rate, audio format and preferred buffer size, and builds a microphone AudioRecord
 * from them. The buffer is the larger of the platform minimum and the preferred size, and the
 * recorder is returned wrapped together with that buffer size in a RecordSession.
 */
package com.melmetro.app.presence;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.presence.AudioRecordWrapper;

public class AudioRecordConfig {
	
	/**
	 * When the parameters are rejected, recorder stays null and bufferSize stays 0.
	 */
	public static class RecordSession {
		public AudioRecordWrapper recorder;
		public int bufferSize;
	}

	public int sampleRate;
    public int channelConfig;
    public int audioFormat;
    /**
     * A lower bound on the recording buffer, in bytes.
     */
    public int preferredBufferSize;
	
	public AudioRecordConfig(int sampleRate, int channelConfig,
			int audioFormat, int prefBuffSize) {
		
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		this.preferredBufferSize = prefBuffSize;
	}

    public RecordSession createRecordSession(boolean useStereo) {
    	
        RecordSession recordSession = new RecordSession();
		// The channel layout comes from the argument on each call.
		int channelConfig = useStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		
		int bufferSize = AudioRecord.getMinBufferSize( this.sampleRate, 
				channelConfig,
				this.audioFormat);
		
		// A parameter combination the platform rejects returns the empty session instead of
		// constructing a recorder.
		if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
			return recordSession;
		}

		// For example, a minimum of 3584 bytes with a preferred size of 8192 gives 8192; with a
		// preferred size of 0 it gives 3584.
		bufferSize = Math.max(bufferSize, this.preferredBufferSize);
		
		// The AudioRecord constructor does not throw for every failure; its getState reports
		// whether the recorder initialized.
		AudioRecord recorder = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				this.sampleRate,
				channelConfig, 
				this.audioFormat, 
				bufferSize);
        recordSession.recorder = new AudioRecordWrapper(recorder);

        // Reports the size actually passed to AudioRecord, not the preferred size.
        recordSession.bufferSize = bufferSize;
        return recordSession;
    }
}
