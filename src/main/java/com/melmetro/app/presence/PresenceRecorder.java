package com.melmetro.app.presence;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melmetro.app.application.AppConfig;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;

import app.presence.AudioRecordWrapper;
import app.telephony.SignalMonitor;
import app.telephony.SignalStateListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PresenceRecorder implements SignalMonitor {
	public static final boolean enableDebugDump = false;
	public static final boolean enableTrace = false;

	public class RecordingThread extends Thread {
		/*
		 * drainMessages - execute any Runnables posted via postMessage
		 */
		public final void drainMessages() {
			if (messageQueue != null && !messageQueue.isEmpty()) {
				Message msg = messageQueue.poll();

				while (msg != null) {
					Runnable runnable = msg.getCallback();
					if (runnable != null) {
						try {
							runnable.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					msg = messageQueue.poll();
				}
			}
		}

		/**
		 * Waits at most timeout milliseconds for run() to notify on pipeline after a successful
		 * setup. Returns the initialized flag, so false means setup failed or did not finish
		 * within the timeout.
		 */
		public boolean waitForWork(long timeout) {
			// Wait here until the recorder is initialized before we start
			// doing anything
			if (!initialized) {
				synchronized (pipeline) {
					try {
						pipeline.wait(timeout);
					} catch (InterruptedException ie) {
					}
				}
			}
			return initialized;
		}

		/*
		 * waitLoop - Wait for posted messages until recording is requested
		 */
		public final void waitLoop() {
			// recordingRequested is checked again after draining, because a drained message may
			// have started recording; without that check the thread would block in wait() while
			// recording was wanted.
			while (!recordingRequested) {
				drainMessages();
				if (recordingRequested)
					break;

				try {
					synchronized (this) {
						// Woken by notify() from postMessage, startRecording or requestStop, all
						// of which synchronize on this thread object.
						this.wait();
					}
				} catch (InterruptedException ie) {
				}
			}
		}

		public final void readRecordingFile() {
			DataInputStream inputStream = null;
			int i = 0;
			// Reads big-endian 16-bit samples from external storage into audioBuffer until
			// readShort throws, which is how end of file is detected.
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				if (sdCard.canRead()) {
					File file = new File(sdCard, rawRecordingName);
					FileInputStream in = new FileInputStream(file);
					inputStream = new DataInputStream(in);
				}
			} catch (IOException e) {
			}
			try {

				// The loop ends only on an exception, so a file longer than audioBuffer stops at
				// its length; the count i then holds only the samples already stored.
				while (true) {
					audioBuffer[i] = inputStream.readShort();
					i++;
				}
			} catch (Exception e) {

			}
			// Processes everything read as mono in a single call, whatever the recording's channel
			// count.
			pipeline.processAudio(audioBuffer, i, false);
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public final void recordAudio(boolean useStereo) {

			// Ultrasonic walkins can be disabled by flag
			if (AppConfig.getFlags().disableUltrasonicWalkins) {
				return;
			}

			// Posted messages are drained before every read, so tasks queued during recording run
			// between reads on this thread.
			while (recordingRequested) {
				// record audio from the default audio input device
				drainMessages();
				int read = detector.read(audioBuffer, 0, readSize);
				// We read something from our audio device
				if (recordingRequested) {
					if (read == AudioRecord.ERROR_INVALID_OPERATION) {
						Log.e(PresenceRecorder.class.getName(),
								"read returned ERROR_INVALID_OPERATION");
					} else if (read == AudioRecord.ERROR_BAD_VALUE) {
						Log.e(PresenceRecorder.class.getName(),
								"read returned ERROR_BAD_VALUE");
					} else if (read > 0) {
						pipeline.processAudio(audioBuffer, read, useStereo);
					}
				}
			}
		}

		public final void writeRecordingFile() {
			DataOutputStream outputStream = null;
			try {
				if (recordingDir.canWrite()) {
					File file = new File(recordingDir, filename);
					FileOutputStream out = new FileOutputStream(file);
					outputStream = new DataOutputStream(out);
				}
			} catch (IOException e) {
			}
			// Reads append at samplesWritten, so each read lands after the previous one in
			// audioBuffer. Once at least 204800 samples are held, all of them are written as
			// big-endian shorts and the loop ends.
			while (recordingRequested) {
				int read = detector.read(//
						audioBuffer, samplesWritten, readSize);
				// We read something from our audio device
				if (recordingRequested) {
					if (read == AudioRecord.ERROR_INVALID_OPERATION) {
						Log.e(PresenceRecorder.class.getName(),
								"read returned ERROR_INVALID_OPERATION");
					} else if (read == AudioRecord.ERROR_BAD_VALUE) {
						Log.e(PresenceRecorder.class.getName(),
								"read returned ERROR_BAD_VALUE");
					} else if (read > 0) {
						samplesWritten += read;
						if (samplesWritten >= 204800) {
							for (int i = 0; i < samplesWritten; i++) {
								try {
									outputStream.writeShort(audioBuffer[i]);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							break;
						}
					}
				}
			}
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/*
		 * run - The main thread of execution for audio recording, analysis, and
		 * presence detection
		 */
		@Override
		public void run() {
			// Each pass handles one recording session, then blocks in waitLoop until recording is
			// requested again or keepRunning is cleared.
			while (keepRunning) {
				// if we were requested to start recording - handle recording
				if (recordingRequested) {
					// Cleared before setup so that waitForWork callers do not see the flag from an
					// earlier session.
					initialized = false;
					finished = false;

					boolean useStereo = AppConfig.getInstance() != null
							&& AppConfig.getClientFlags() != null ? AppConfig.getClientFlags().useStereoAudio
							: false;
					AudioRecordConfig.RecordSession recordSession = sourceFactory
							.createRecordSession(useStereo);
					detector = recordSession.recorder;

					// ensure our recorder is ok before we proceed
					if (detector != null
							&& detector.getState() == AudioRecord.STATE_INITIALIZED) {

						bufferSize = recordSession.bufferSize;
						// read half the buffer size at a time
						readSize = bufferSize / 2;
						audioBuffer = new short[bufferSize];
						initialized = true;
					} else {
						// The recorder is not usable; reset the state so
						// recording can be requested again later
						initialized = false;
						audioBuffer = null;
						detector = null;
						recordingRequested = false;
						finished = true;
					}

					if (initialized) {
						detector.startRecording();
						// The sample rate passed here is fixed at 44100 Hz, matching the
						// sampleRate constant.
						pipeline.initialize(44100.0, pipelineParams, filename);

						// Tell the Pipeline we are ready to work
						synchronized (pipeline) {
							pipeline.notify();
						}

						recordAudio(useStereo);
					
						// Teardown order: stop capture, reset the pipeline, then release the
						// recorder; detector and audioBuffer are cleared last, so dumpBufferHead
						// sees null.
						detector.stop();
						pipeline.resetPipeline();
						detector.release();
						detector = null;
						audioBuffer = null;
					}
				}
				// Block on messages if we aren't recording but still running
				waitLoop();
			}
		}
	}

	public class StopRunnable implements Runnable {

		@Override
		public void run() {
			if (pipeline != null) {
				pipeline.dispatchPresenceResult();
			}
		}

	}

	/*
	 * Constants
	 */
	public static final int sampleRate = 44100;
	public static final int bitDepth = 16;
	public static final int channelCount = 2;

	public static final int frameSize = 8192;

	public RecordingThread recordingThread;
	/*
	 * State
	 */
	public boolean recordingRequested;

	public boolean keepRunning = true;
	public boolean initialized;
	public SignalStateListener phoneNotifier;
	public boolean pausedByState = false;
	public ConcurrentLinkedQueue<Message> messageQueue;

	public PresenceDetector pipeline;
	public AudioRecordConfig sourceFactory;
	public AudioRecordWrapper detector;

	public short[] audioBuffer = null; // holds the recorded audio samples
	public int bufferSize; // size of audioBuffer
	public int readSize; // how many samples we'll read at a time (typically 1/2
							// of bufferSize)

	public int samplesWritten = 0;
	public String rawRecordingName = "evoRawRecording";

	public boolean finished = false;

	/*
	 * Config
	 */
	public NativePresencePipeline.MainPipelineParams pipelineParams;
	public String filename = null;

	public File recordingDir;

	public PresenceRecorder(Context context, PresenceDetector presence,
			SignalStateListener notifier, AudioRecordConfig factory) {
		pipeline = presence;
		phoneNotifier = notifier;
		messageQueue = new ConcurrentLinkedQueue<Message>();
		sourceFactory = factory;
	}
	
	/**
	 * A minimal Future that is completed by the recording thread. An exception from the task never
	 * completes it, so get() then returns null after its wait.
	 */
	public class ResultFuture<T> implements Future<T> {
		public Object lock = new Object();
		public boolean cancelled, done;
		public T value;
		
		public void complete(T result) {
			this.value = result;
			this.done = true;

			// value and done are set before notifyAll, so a waiter that wakes under lock sees
			// both.
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			if (cancelled) {
				return false;
			}
			
			cancelled = true;
			done = true;
			return true;
		}

		@Override
		public T get() throws InterruptedException, ExecutionException {
			try {
				// A timeout of 0 makes Object.wait block until complete() is called, so this can
				// block indefinitely.
				return get(0, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				return null;
			}
		}

		@Override
		public T get(long timeout, TimeUnit unit)
				throws InterruptedException, ExecutionException,
				TimeoutException {
			// done is checked under lock, so a complete() that has already notified is not missed.
			// When the wait times out, value is still null and is returned without a
			// TimeoutException.
			synchronized (lock) {
				if (!done) {
					lock.wait(timeout);
				}
			}
			
			return value;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public boolean isDone() {
			return done;
		}
	}
	
	/**
	 * The callable runs on the recording thread between reads or while that thread is idle. If no
	 * recording thread exists, the task is never queued and the future never completes.
	 */
	public <T> Future<T> submit(final Callable<T> callable) {
		final ResultFuture<T> future = new ResultFuture<T>();
		
		postMessage(new Runnable() {
			public void run() {
				try {
					future.complete(callable.call());
				} catch (Exception e) {
				}
			}
		});
		
		return future;
	}
	
	public boolean isFinished() {
		return finished;
	}

	public final NativePresencePipeline.WindowSizeParam createHighPassParams(
			ClientFlags flags) {
		NativePresencePipeline.WindowSizeParam params = new NativePresencePipeline.WindowSizeParam();
		params.windowSize = flags.pdHighPassFilterType;
		return params;
	}

	public final NativePresencePipeline.RetryCountParam createSmoothingParams(
			ClientFlags flags) {
		NativePresencePipeline.RetryCountParam params = new NativePresencePipeline.RetryCountParam();
		params.retryCount = flags.pdSmoothingSamplesUntilExpires;
		return params;

	}

	public final NativePresencePipeline.LocationParams createFreqCodingParams(
			ClientFlags flags) {
	NativePresencePipeline.LocationParams params = new NativePresencePipeline.LocationParams();
	params.radiusE = flags.pdFreqCodingBitDetectThreshold;
	params.countG = flags.pdFreqCodingGapInSamplesBetweenLowFreqAndCalibration;
	params.radiusF = flags.pdFreqCodingMaxFreqOfAvgForOne;
	params.countH = flags.pdFreqCodingNumSamplesToCalibrateWith;
	params.countI = flags.pdFreqCodingPresenceDetectMinBits;
	
	params.radiusB =  flags.pdFreqCodingPresenceNarrowBandDetectThreshold;
	params.radiusC =  flags.pdFreqCodingPresenceStrengthRatioThreshold;
	
	
	params.radiusD = flags.pdFreqCodingPresenceWideBandDetectThreshold;
	
	params.enableLocationA = flags.pdWideBandDetectEnabled;
	params.enableLocationJ =  flags.pdFreqCodingUseErrorCorrection;
	params.locationName =  flags.pdFreqCodingFrFactors;
	params.countL =  flags.pdPrefixBitsRequired;
	params.countM = flags.pdFreqCodingMinCarriers;
	params.countN = flags.pdFreqCodingMaxIntermediate;
	params.freqO = flags.pdFreqCodingCarrierThreshold;
	params.freqP = flags.pdFreqCodingDetectThreshold;
	params.freqQ = flags.pdFreqCodingNoiseThreshold;
		return params;
	}

	public final NativePresencePipeline.FilterParams createLocationParams(
			ClientFlags flags) {
		NativePresencePipeline.FilterParams params = new NativePresencePipeline.FilterParams();

		params.enableFlagA = flags.useLocationsInClient;
		params.enableFlagB = flags.pdUseScoringForLocationFinder;
		params.thresholdC = flags.pdLocDistanceRecalcThresholdMeters;
		params.thresholdD = flags.pdLocPresenceDetectCheckinRadiusMeters;
		params.thresholdE = flags.pdLocBingErrorRadiusMeters;
		params.thresholdF = flags.pdLocBitsToIgnore;
		params.thresholdG = flags.pdLocAccuracyThresholdForErrorCorrectionMeters;
		params.enableFlagH = flags.pdLocShouldTryErrorCorrection;
		params.thresholdI = flags.pdEventLogLevel;
		return params;
	}

	public final NativePresencePipeline.MainPipelineParams createMainParams(
			ClientFlags flags) {
		NativePresencePipeline.MainPipelineParams params = new NativePresencePipeline.MainPipelineParams();
		params.enableE = flags.pdDeptCodesEnabled;
		params.dopplerCorrectionEnabled = flags.pdDopplerCorrectionEnabled;
		params.countV =  flags.pdMaxOldFfts;
		params.enableF = flags.pdUseWindowing;

		params.thresholdR = flags.pdServerHighestReturnFrequency;
		params.thresholdS = flags.pdServerLowestReturnFrequency;

		params.enableG = flags.pdWideBandDetectEnabled;
		params.thresholdT = flags.pdPresenceDetectorRandomDataReturnRate;
		params.thresholdU = flags.pdFftDataReturnRateForFailures;
		params.enableC = flags.pdHighPassFilterEnabled;
		params.enableHFlag = flags.pdCrcCheckDisabled;

		// Location configurations
		params.enableI = flags.pdUseAutoEqualizerIfNoFr;
		params.enableJ = flags.useLocationsInClient;
		params.enableK = params.useNearbyLocations = flags.useNearbyLocationsForPresence;
		params.enableL = flags.pdUseScoringForLocationFinder;
		params.ratioB = flags.pdWaitTimeUntilServerRequest;

		// Error correction params
		params.maxCount = flags.pdPrefixBitsRequired;

		params.locationParams = createFreqCodingParams(flags);
		params.retryParam = createSmoothingParams(flags);
		params.windowParam = createHighPassParams(flags);
		params.filterParams = createLocationParams(flags);

		return params;
	}

	public synchronized boolean isThreadAlive() {
		if (recordingThread != null) {
			return recordingThread.isAlive();
		}
		return false;
	}

	public boolean waitForReady() {
		if (recordingThread != null) {
			return recordingThread.waitForWork(1000);
		}
		return false;
	}

	/**
	 * Only stops the thread when it is initialized and not recording; while recording,
	 * stopRecording must be called first.
	 */
	public synchronized void requestStop() {
		if (initialized && !recordingRequested) {
			RecordingThread thread = recordingThread;
			if (thread != null) {
				keepRunning = false;
				synchronized (thread) {
					recordingThread.notify();
				}
			}
		}
	}

	/**
	 * The message only wraps the runnable; drainMessages runs its callback on the recording
	 * thread.
	 */
	public void postMessage(Runnable runnable) {
		if (recordingThread != null && messageQueue != null) {
			Message msg = android.os.Message.obtain(null, runnable);
			messageQueue.offer(msg);
			synchronized (recordingThread) {
				recordingThread.notify();
			}
		}
	}

	public void dumpBufferHead(int size) {
		if (audioBuffer != null) {
			System.out.println("FIRST 10 SHORTS IN BUFFER:");

			// Always prints the first 10 entries and ignores size, so audioBuffer must hold at
			// least 10 samples.
			for (int i = 0; i < 10; i++)
				System.out.print(audioBuffer[i] + " ");
			System.out.println("\n----------------------\n");
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Asks the recording thread to report the last detected code again.
	 */
	public void triggerSendPresenceCode() {
		postMessage(new StopRunnable());
	}

	public void postPipelineTask(final Runnable runnable) {
		postMessage(new Runnable() {
			@Override
			public void run() {
				pipeline.postRunnable(runnable);
			}
		});
	}

	public synchronized void start() {
		startRecording(null);
	}

	/**
	 * Ignored while already recording or before the notifier and thread are set. Params are built
	 * here on the caller's thread, so flag changes apply at the next start.
	 */
	public synchronized void startRecording(String filename) {
		if (!recordingRequested && phoneNotifier != null
				&& recordingThread != null) {

			// no recording while a call is off-hook
			if (phoneNotifier.getSignalStrength() == TelephonyManager.CALL_STATE_OFFHOOK)
				return;

			recordingRequested = true;
			keepRunning = true;
			this.filename = filename;

			if (AppConfig.getInstance() != null) {
				pipelineParams = createMainParams(AppConfig.getClientFlags());
			}

			synchronized (recordingThread) {
				recordingThread.notify();
			}
		}
	}

	public synchronized void stopRecording() {
		// Only clears the request; the recording thread notices the change after its current read
		// returns and then tears the recorder down.
		if (initialized && recordingRequested) {

			recordingRequested = false;
		}
	}

	public void postStopTask() {
		postMessage(new StopRunnable());
	}

	@Override
	public void onSignalChanged(int signal) {
		// Recording resumes when a call ends, but only if it was this listener that paused it.
		if (lastState == TelephonyManager.CALL_STATE_OFFHOOK
				&& signal != TelephonyManager.CALL_STATE_OFFHOOK) {
			if (pausedByState) {
				start();
				pausedByState = false;
			}
		}
		// we're on a call
		else if (signal == TelephonyManager.CALL_STATE_OFFHOOK
				&& recordingRequested) {
			stopRecording();
			pausedByState = true;
		}
		lastState = signal;
	}

	/**
	 * -1 matches no call state, so the first callback cannot be read as leaving a call.
	 */
	public int lastState = -1;

}
