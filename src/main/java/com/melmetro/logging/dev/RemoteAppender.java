package com.melmetro.logging.dev;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

/* package */ class RemoteAppender extends AppenderBase {

	// *****************************************************************************************************************
	// Limits
	//

	public final static int MaxSendingBatchSize = 100;
	private final static int MaxEnqueuingBufferSize = 1000;
	private final static int MaxSendingBufferSize = 10000;
	private final static int MaxExitTimeInMilliseconds = 3000;

	// *****************************************************************************************************************
	// Internal Constants
	//

	private static final String LOG_TAG = RemoteAppender.class.getSimpleName();

	// *****************************************************************************************************************
	// Singleton Pattern Fields
	//

	private static volatile RemoteAppender Instance = null;
	private static final Object InstanceLock = new Object();

	// *****************************************************************************************************************
	// Fields
	//

	private final Object startStopLock = new Object();
	private final Context context;
	private ConcurrentLinkedQueue<Message> messagesToEnqueue = new ConcurrentLinkedQueue<Message>();

	// Enqueuing consumer fields
	private final Object enqueuingWaitMonitor = new Object();
	private volatile boolean requestEnqueuingThreadExit = false;
	private volatile ThreadState enqueuingThreadState = ThreadState.STOPPED;
	private volatile EnqueuingThread enqueuingConsumerThread = null;
	private long maxEnqueuingWaitIntervalInMilliseconds = 60000L;

	// Sending consumer fields
	private final Object sendingWaitMonitor = new Object();
	private volatile boolean requestSendingThreadExit = false;
	private volatile ThreadState sendingThreadState = ThreadState.STOPPED;
	private volatile SendingThread sendingConsumerThread = null;
	private volatile long approximateSendingBufferSize = 0;
	private long maxSendingWaitIntervalInMilliseconds = 60000L;

	private String loggingEndPoint = null;

	// *****************************************************************************************************************
	// Singleton initialization
	//

	private RemoteAppender(Context context, boolean isOn, Level logLevel, long logAreas) {
		// The constructor starts both consumers, so DbMessagePersistence must be initialized
		// before startLogging().
		super(isOn, logLevel, logAreas);

		// Set fields
		this.context = context;
		this.loggingEndPoint = "https://logging.example/sdk/v1/log/client_log";

		// Initialize DbMessagePersistence
		DbMessagePersistence.initialize(context);

		// Start the consumer threads
		startLogging();
	}

	public static void initialize(Context context, boolean isOn, Level logLevel, long logAreas) {
		if (context == null) throw new IllegalArgumentException("'context' cannot be null");
		if (logLevel == null) throw new IllegalArgumentException("'level' cannot be null");
		// logAreas acts as a bit set, so zero or negative would select nothing.
		if (logAreas <= 0) throw new IllegalArgumentException("'areas' cannot be zero or less");

		// Double-checked locking on the volatile Instance: only the first call builds the
		// appender, and later calls with other arguments have no effect.
		if (Instance == null) {
			synchronized (InstanceLock) {
				if (Instance == null) {
					Instance = new RemoteAppender(context, isOn, logLevel, logAreas);
				}
			}
		}
	}

	public static RemoteAppender getInstance() {
		if (Instance == null) {
			throw new IllegalStateException("RemoteAppender.initialize() must be called before RemoteAppender.getInstance()");
		}

		return Instance;
	}

	@Override
	public boolean isEnabled() {
		// Logging is disabled whenever the endpoint is empty or null, regardless of the base
		// settings.
		return super.isEnabled() && !TextUtils.isEmpty(loggingEndPoint);
	}

	// *****************************************************************************************************************
	// Logger interface implementation
	//

	@Override
	public void log(Message message) {
		if (message == null) throw new IllegalArgumentException("'message' cannot be null");

		// Messages are filtered by level and area before queuing, and nothing is queued when no
		// endpoint is set.
		if (isEnabled() && this.shouldLog(message.getLevel(), message.getAreas())) {
			// Add the message to the queue
			if (this.messagesToEnqueue.size() < MaxEnqueuingBufferSize) {
				// The queue is bounded at 1000 messages, which protects memory if the enqueuing
				// consumer stalls; the size check is not atomic with add, so the bound may be
				// slightly exceeded under concurrency.
				this.messagesToEnqueue.add(message);
			} else { // Enqueuing buffer exceeded the maximum; drop this message
				Log.w(LOG_TAG, String.format(Locale.US, "Enqueuing queue of length %1$d exceeds max of %2$d, dropping message [thread:%3$d]",
						this.messagesToEnqueue.size(), MaxEnqueuingBufferSize, Thread.currentThread().getId()));
			}

			// Kick the consumer threads if they aren't already running
			if (this.enqueuingThreadState == ThreadState.STOPPED) {
				// A consumer that died from an exception is restarted lazily by the next logged
				// message.
				this.startLogging();
			}

			// Wake the enqueuing consumer thread
			synchronized (this.enqueuingWaitMonitor) {
				// notify() is taken under the monitor as Java requires; without it the consumer
				// would wait up to the full idle interval.
				this.enqueuingWaitMonitor.notify();
			}
		}
	}

	// *****************************************************************************************************************
	// Enqueuing consumer + other utils
	//

	/**
	 * Starts asynchronous logging. All messages enqueued prior to this will be processed.
	 * This has no effect if already logging.
	 *
	 * @return whether new threads were started
	 *         If false is returned, at least one thread was already running
	 */
	public boolean startLogging() {
		// Returns false if either consumer was already running, even when the other one was
		// started.
		boolean result = true;

		synchronized (this.startStopLock) {
			Log.v(LOG_TAG, String.format(Locale.US, "Attempting to start sending consumer [state:%1$s] [thread:%2$d]",
					this.sendingThreadState.name(), Thread.currentThread().getId()));

			// The state becomes STARTING before the thread runs, under startStopLock, so
			// concurrent callers cannot start a second consumer; the thread itself sets STARTED
			// once running.
			if (this.sendingThreadState == ThreadState.STOPPED) {
				this.sendingThreadState = ThreadState.STARTING;
				requestSendingThreadExit = false;
				this.sendingConsumerThread = new SendingThread();
				this.sendingConsumerThread.start();

				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer started [thread:%1$d] [sending_thread:%2$d]",
						Thread.currentThread().getId(), this.sendingConsumerThread.getId()));
			} else {
				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer found already running [thread:%1$d]",
						Thread.currentThread().getId()));
				result = false;
			}

			Log.v(LOG_TAG, String.format(Locale.US, "Attempting to start enqueuing consumer [state:%1$s] [thread:%2$d]",
					this.enqueuingThreadState.name(), Thread.currentThread().getId()));

			// The sending consumer is started first, so the enqueuing consumer can wake it as soon
			// as it fills a batch.
			if (this.enqueuingThreadState == ThreadState.STOPPED) {
				this.enqueuingThreadState = ThreadState.STARTING;
				requestEnqueuingThreadExit = false;
				this.enqueuingConsumerThread = new EnqueuingThread();
				this.enqueuingConsumerThread.start();

				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer started [thread:%1$d] [enqueuing_thread:%2$d]",
						Thread.currentThread().getId(), this.enqueuingConsumerThread.getId()));
			} else {
				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer found already running [thread:%1$d]",
						Thread.currentThread().getId()));
				result = false;
			}
		}		

		return result;
	}

	/**
	 * Stops asynchronous logging. Once called, all enqueued messages may be lost.
	 * This has no effect if already stopped.
	 *
	 * @return   whether the threads were stopped
	 */
	public boolean stopLogging() {
		boolean result = true;

		synchronized (this.startStopLock) {
			Log.v(LOG_TAG, String.format(Locale.US, "Attempting to stop enqueuing consumer [state:%1$s] [thread:%2$d]",
					this.enqueuingThreadState.name(), Thread.currentThread().getId()));

			// A STARTED thread, or one still in STARTING and not yet running, is stopped; the
			// exit request set here is seen as soon as it runs.
			if (this.enqueuingThreadState == ThreadState.STARTED || this.enqueuingThreadState == ThreadState.STARTING) {
				this.enqueuingThreadState = ThreadState.STOPPING;
				this.requestEnqueuingThreadExit = true;

				// Tell the enqueuing consumer thread to wakeup, so it can exit
				synchronized (this.enqueuingWaitMonitor) {
					this.enqueuingWaitMonitor.notify();
				}

				// Wait for the thread to exit
				long enqueuingThreadId = this.enqueuingConsumerThread.getId();
				try {
					// Shutdown is bounded: wait up to 3000 ms for a clean exit, interrupt to break
					// a wait() or blocking call, then wait up to 2000 ms more, so about 5000 ms
					// per thread at most.
					this.enqueuingConsumerThread.join(MaxExitTimeInMilliseconds);
					this.enqueuingConsumerThread.interrupt();
					this.enqueuingConsumerThread.join(MaxExitTimeInMilliseconds - 1000);
				} catch (Exception e) {
					Log.e(LOG_TAG, String.format(Locale.US, "join()/interrupt()/join() failed [thread:%1$d]", Thread.currentThread().getId()), e);
				}

				this.enqueuingConsumerThread = null;

				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer stopped [thread:%1$d] [logging_thread:%2$d]",
						Thread.currentThread().getId(), enqueuingThreadId));
			} else {
				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer found already stopped [thread:%1$d]",
						Thread.currentThread().getId()));
				result = false;
			}

			Log.v(LOG_TAG, String.format(Locale.US, "Attempting to stop sending consumer [state:%1$s] [thread:%2$d]",
					this.sendingThreadState.name(), Thread.currentThread().getId()));

			if (this.sendingThreadState == ThreadState.STARTED || this.sendingThreadState == ThreadState.STARTING) {
				this.sendingThreadState = ThreadState.STOPPING;
				this.requestSendingThreadExit = true;

				// Tell the sending consumer thread to wakeup, so it can exit
				synchronized (this.sendingWaitMonitor) {
					this.sendingWaitMonitor.notify();
				}

				// Wait for the thread to exit
				long loggingThreadId = this.sendingConsumerThread.getId();
				try {
					// Same bounded join/interrupt/join as the enqueuing thread, so stopping both
					// threads can block the caller for up to about 10 seconds.
					this.sendingConsumerThread.join(MaxExitTimeInMilliseconds);
					this.sendingConsumerThread.interrupt();
					this.sendingConsumerThread.join(MaxExitTimeInMilliseconds - 1000);
				} catch (Exception e) {
					Log.e(LOG_TAG, String.format(Locale.US, "join()/interrupt()/join() failed [thread:%1$d]", Thread.currentThread().getId()), e);
				}

				this.sendingConsumerThread = null;

				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer stopped [thread:%1$d] [logging_thread:%2$d]",
						Thread.currentThread().getId(), loggingThreadId));
			} else {
				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer found already stopped [thread:%1$d]",
						Thread.currentThread().getId()));
				result = false;
			}

		}

		return result;
	}

	// *****************************************************************************************************************
	// Sending Consumer intelligence
	//

	// This must be called by a thread running our consumer, i.e. it will call DbMessagePersistence methods
	private boolean pushLogMessages(TreeMap<Long, String> messagesToSend) {
		boolean result = false;

		// Get other details
		long tid = Thread.currentThread().getId();
		AndroidHttpClient httpClient = null;

		try {
			// A batch leaves the database only after a 200 response, so any failure or exception
			// here keeps the messages unsynced and they are retried in a later batch.
			Log.v(LOG_TAG, String.format(Locale.US, "pushLogMessages() starting [thread:%1$d]", tid));

			// Step 1: Validate our parameters
			if ((messagesToSend == null) || (messagesToSend.size() <= 0)) {
				throw new IllegalArgumentException("'messagesToSend' cannot be NULL or empty");
			}

			// Step 2: Build our post body
			httpClient = AndroidHttpClient.newInstance(this.resolveUserAgent(), this.context);
			HttpPost httpRequest = new HttpPost(this.loggingEndPoint);
			httpRequest.setHeader("Content-Language", "en-US");
			httpRequest.setHeader("Content-Type", "application/octet-stream");
			httpRequest.setHeader("Cache-Control", "no-transform");
			httpRequest.setHeader("Content-Encoding", "gzip");

			StringBuilder postBodyBuffer = new StringBuilder();
			// TreeMap iterates in ascending id order, so the body holds messages in storage order,
			// one per line with a trailing newline.
			for (String msg : messagesToSend.values()) {
				postBodyBuffer.append(msg);
				postBodyBuffer.append("\n");
			}

			// Step 3: Gzip our post data
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); // Gzipped data will be so small, we are storing in memory
			byte[] postDataBytes = postBodyBuffer.toString().getBytes("UTF-8");
			GZIPOutputStream outStream = null;
			try {
				outStream = new GZIPOutputStream(byteArrayOutputStream);
				outStream.write(postDataBytes);
			} finally {
				// Closing the gzip stream writes its trailer, so it must happen before
				// toByteArray() is read or the body would be a truncated gzip stream.
				if (outStream != null) try {outStream.close();} catch (Exception e) {}
			}
			byte[] gzippedPostData = byteArrayOutputStream.toByteArray();
			String logMsg = String.format(Locale.US, "pushLogMessages() GZipped POST data [Original length: %1$d | Gzipped Length: %2$d]", postDataBytes.length, gzippedPostData.length);
			Log.v(LOG_TAG, logMsg);

			// Validate the length. This should result in an error only if we have a structural problem.
			if ((postDataBytes.length <= 0) || (gzippedPostData.length <= 0)) {
				// Delete the messages from the database.
				this.doCleanupAfterSuccessfulPush(messagesToSend.keySet());
				throw new IllegalStateException(logMsg);
			}

			httpRequest.setEntity(new ByteArrayEntity(gzippedPostData));
			// Clears the text copy once the compressed entity holds the data, so large batches are
			// not kept twice.
			postBodyBuffer.setLength(0); // So we don't hold on to a huge string

			// Step 4: Send our logging request over a connection. Note that HttpClient implicitly throws ConnectTimeoutException on a connect timeout.
			Log.v(LOG_TAG, String.format(Locale.US, "pushLogMessages() sending messages [URL:%1$s] [thread:%2$d] [message_count:%3$d]", this.loggingEndPoint, tid, messagesToSend.size()));

			// Execute request
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse == null) { // Send request failed?
				Log.w(LOG_TAG, String.format(Locale.US, "pushLogMessages() failed [URL:%1$s] [thread:%2$d]", this.loggingEndPoint, tid));
			} else { // Success. Save the result code.
				Integer responseCode = null;
				if (httpResponse.getStatusLine() != null) responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == null) {
					Log.w(LOG_TAG, String.format(Locale.US, "pushLogMessages() failed to get result code [thread:%1$d]", tid));
				} else {
					// Verify the response code. We consider any response code other than 200 to be an error.
					if (responseCode == 200) {
						this.doCleanupAfterSuccessfulPush(messagesToSend.keySet());
						result = true;
						Log.v(LOG_TAG, String.format(Locale.US, "pushLogMessages() result code: %1$d [thread:%2$d]", responseCode, tid));
					} else {
						Log.w(LOG_TAG, String.format(Locale.US, "pushLogMessages() result code: %1$d [thread:%2$d]", responseCode, tid));
					}

					Log.v(LOG_TAG, String.format(Locale.US, "pushLogMessages() logged [URL:%1$s] [thread:%2$d]",
							this.loggingEndPoint, tid));
				}
			}
		} catch (ConnectTimeoutException e) { // This is a custom exception extension by HttpClient
			Log.w(LOG_TAG, String.format(Locale.US, "pushLogMessages() failed [thread:%1$d] [ConnectTimeoutException:%2$s]", tid, e.getMessage()));
		} catch (Throwable e) {		
			Log.e(LOG_TAG, String.format(Locale.US, "pushLogMessages() failed [thread:%1$d]", tid), e);
		} finally {
			// The client must always be closed, on success or failure, to release its connections.
			if (httpClient != null) try {httpClient.close();}catch(Exception e){} // Note: We do have to execute this!!!
			Log.v(LOG_TAG, String.format(Locale.US, "pushLogMessages() finished [thread:%1$d]", tid));
		}

		return result;
	}

	/**
	 * Marks each message synced and then purges all synced rows, so messages from an earlier
	 * partial update are removed as well.
	 */
	private void doCleanupAfterSuccessfulPush(Set<Long> messageIds) {
		// Update status of the messages in our buffer, then purge the buffer
		for (long id : messageIds) {
			DbMessagePersistence.getInstance().setMessageAsSynced(id);
		}

		DbMessagePersistence.getInstance().purgeSyncedMessages();
	}

	/**
	 * The user-agent to use when making the server request. This is a process wide constant string.
	 *
	 * @return The user-agent to use when making the server request, currently always "UNRESOLVED"
	 */
	private String resolveUserAgent() {
		return "UNRESOLVED";
	}

	// *****************************************************************************************************************
	// Private data type definitions
	//

	private enum ThreadState {
		STARTING,
		STARTED,
		STOPPING,
		STOPPED,
	}

	private class SendingThread extends Thread {
		@Override
		public void run() {
			try {
				RemoteAppender.this.sendingThreadState = ThreadState.STARTED;
				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer running [thread:%1$d]", Thread.currentThread().getId()));

				// requestSendingThreadExit is volatile, so a stop request from another thread is
				// seen on the next check.
				while (!RemoteAppender.this.requestSendingThreadExit) {
					boolean lastPushSucceeded = true;

					// Get and push some log messages, if the approximate count says any are available.
					if (RemoteAppender.this.approximateSendingBufferSize > 0) {
						// Get the next batch of messages
						TreeMap<Long, String> messagesToSend = DbMessagePersistence.getInstance().getUnsyncedMessages(MaxSendingBatchSize);
						// The count is reduced by the fetched batch right away, then replaced
						// below with the real database count; the field stays an estimate and can
						// be briefly off.
						RemoteAppender.this.approximateSendingBufferSize = RemoteAppender.this.approximateSendingBufferSize - messagesToSend.size();
						if (messagesToSend.size() > 0) {
							lastPushSucceeded = pushLogMessages(messagesToSend);
						}
					}

					// Get a fresh count of the number of messages in our database
					RemoteAppender.this.approximateSendingBufferSize = DbMessagePersistence.getInstance().getUnsyncedMessageCount();

					if (!RemoteAppender.this.requestSendingThreadExit) {
						// Sleep if the database holds less than a full batch OR if the last push didn't succeed
						if ((RemoteAppender.this.approximateSendingBufferSize < MaxSendingBatchSize) || (!lastPushSucceeded)) {
							// Wait for some messages to arrive or idle timeout
							synchronized (RemoteAppender.this.sendingWaitMonitor) {
								// Woken by the enqueuing consumer once at least 100 messages are
								// stored, by stopLogging(), or after the idle interval of 60000
								// ms, so small batches still go out about once a minute.
								RemoteAppender.this.sendingWaitMonitor.wait(RemoteAppender.this.maxSendingWaitIntervalInMilliseconds);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format(Locale.US, "Sending consumer failed [thread:%1$d]", Thread.currentThread().getId()), e);
			} finally {
				// Set in finally so any exit, including an exception or interrupt, returns to
				// STOPPED and log() or the enqueuing consumer can start the thread again.
				RemoteAppender.this.sendingThreadState = ThreadState.STOPPED;
				Log.v(LOG_TAG, String.format(Locale.US, "Sending consumer exiting [thread:%1$d]", Thread.currentThread().getId()));
			}
		}
	}

	private class EnqueuingThread extends Thread {
		@Override
		public void run() {
			try {
				RemoteAppender.this.enqueuingThreadState = ThreadState.STARTED;
				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer running [thread:%1$d]", Thread.currentThread().getId()));

				while (!RemoteAppender.this.requestEnqueuingThreadExit) {

					// Step 1: Drain the queue by transferring messages into the DB
					while (!RemoteAppender.this.requestEnqueuingThreadExit && !RemoteAppender.this.messagesToEnqueue.isEmpty()) {
						Message msg = RemoteAppender.this.messagesToEnqueue.remove();
						// The database buffer is capped by the estimated count at 10000; beyond
						// that, messages are removed from the queue and dropped rather than
						// stored.
						if (RemoteAppender.this.approximateSendingBufferSize < MaxSendingBufferSize) {

							DbMessagePersistence.getInstance().add(msg);
							RemoteAppender.this.approximateSendingBufferSize++;
						} else { // Sending buffer exceeded the maximum; drop this message
							Log.w(LOG_TAG, String.format(Locale.US, "Sending queue of length %1$d exceeds max of %2$d, dropping message [thread:%3$d]",
									RemoteAppender.this.approximateSendingBufferSize, MaxSendingBufferSize, Thread.currentThread().getId()));
						}

						// Kick the sending consumer thread if it isn't already running
						if (RemoteAppender.this.sendingThreadState == ThreadState.STOPPED) {
							// A sending consumer that exited after an error is restarted from here
							// while messages keep arriving.
							RemoteAppender.this.startLogging();
						}

						// Wake the sending consumer if we have at least a full batch of messages
						if (RemoteAppender.this.approximateSendingBufferSize >= MaxSendingBatchSize) {
							synchronized (RemoteAppender.this.sendingWaitMonitor) {
								RemoteAppender.this.sendingWaitMonitor.notify();
							}
						}
					}

					// Step 2: Sleep if the queue is empty
					if (!RemoteAppender.this.requestEnqueuingThreadExit && (RemoteAppender.this.messagesToEnqueue.size() <= 0)) {
						// Wait for some messages to arrive or idle timeout
						synchronized (RemoteAppender.this.enqueuingWaitMonitor) {
							// Woken by log() for each message, by stopLogging(), or after 60000
							// ms; a message added between the empty check and wait() is picked up
							// on the next wake.
							RemoteAppender.this.enqueuingWaitMonitor.wait(RemoteAppender.this.maxEnqueuingWaitIntervalInMilliseconds);
						}
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format(Locale.US, "Enqueuing consumer failed [thread:%1$d]", Thread.currentThread().getId()), e);
			} finally {
				// As with the sending consumer, STOPPED in finally lets the next log() call
				// restart this thread.
				RemoteAppender.this.enqueuingThreadState = ThreadState.STOPPED;
				Log.v(LOG_TAG, String.format(Locale.US, "Enqueuing consumer exiting [thread:%1$d]", Thread.currentThread().getId()));
			}
		}

	}
}
