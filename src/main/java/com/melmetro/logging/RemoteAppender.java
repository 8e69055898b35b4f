/*
 * Takes log messages from callers, buffers them in memory, and uses two background threads to move
 * them into a persistent store and then post them in gzip-compressed batches to a remote endpoint.
 * log() adds to messageQueue and wakes the EnqueuingConsumer through queueLock. That thread writes
 * each message through DbMessagePersistence, counts it in pendingCount, and wakes the
 * SendingConsumer through sendLock once a batch's worth is pending. The sender reads unsynced rows
 * and posts them, and only an HTTP 200 reply marks and deletes them. A one-thread scheduler also
 * wakes the sender after a quiet period so small remainders get sent. initialize() must run before
 * getInstance().
 */
package com.melmetro.logging;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

public class RemoteAppender extends BaseLogFilter {

   /**
    * Guards the double-checked creation in initialize(); instance is volatile so other threads see
    * the fully built object.
    */
   public static final Object INSTANCE_LOCK = new Object();
   public static volatile RemoteAppender instance = null;

   public static final String TAG = "RemoteAppender";
   private static final String UNKNOWN_VALUE = "UNRESOLVED";

   public static final String CLASS_NAME = "com.melmetro.logging.RemoteAppender";
   /**
    * The sender asks the store for up to this many rows per post, and it sleeps only when fewer
    * than this many are pending.
    */
   public static final int MAX_BATCH_SIZE = 100;
   /**
    * Limit on messageQueue checked in log(); messages past it are dropped with a warning, and the
    * caller never blocks.
    */
   public static final int MAX_QUEUE_SIZE = 1000;
   /**
    * Limit on pendingCount checked by the enqueuer before it persists a message; past it, messages
    * are dropped after leaving the queue.
    */
   public static final int MAX_SEND_QUEUE_SIZE = 10000;
   /**
    * First join wait before a consumer is interrupted; a second 2000 ms join follows, so stopping
    * each consumer can block for about five seconds.
    */
   public static final int JOIN_TIMEOUT_MS = 3000;

   /**
    * Serializes startConsumers() and stopConsumers() so thread fields and state changes come from
    * one caller at a time.
    */
   public final Object controlLock = new Object();

   public ConcurrentLinkedQueue<LogMessage> messageQueue = new ConcurrentLinkedQueue<LogMessage>();
   public final Object queueLock = new Object();
   /**
    * STOPPED to STARTING is set under controlLock, STARTED by the thread itself, STOPPING by
    * stopConsumers(), and STOPPED again in each thread's finally block.
    */
   public enum ThreadState { STARTING, STARTED, STOPPING, STOPPED }
   public volatile boolean enqueueStopRequested = false;
   public volatile ThreadState enqueueState = ThreadState.STOPPED;

   public volatile EnqueuingConsumer enqueuingThread = null;
   /**
    * Longest idle wait of the enqueuer on queueLock; after it, the thread checks the queue again
    * even without a notify.
    */
   public long enqueueWaitMs = 60000;
   public final Object sendLock = new Object();
   public volatile boolean sendStopRequested = false;
   public volatile ThreadState sendState = ThreadState.STOPPED;
   public volatile SendingConsumer sendingThread = null;
   /**
    * Persisted but unsent messages, raised by the enqueuer and reset from countUnsynced() on each
    * sender pass, so it returns to the store's count every round.
    */
   public volatile long pendingCount = 0;
   public long sendWaitMs = 60000;
   
   /**
    * 300000 ms, five minutes.
    */
   public final static Long FLUSH_DELAY_MS = 300000L; //wake the sender after this long without new logs
   /**
    * Written by log() on caller threads and read by flushTask on the scheduler thread.
    */
   public long lastLogTime = System.currentTimeMillis();
   
   public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
   /**
    * A one-shot task that log() cancels and schedules again for each accepted message, so it fires
    * FLUSH_DELAY_MS after the latest one and does not repeat on its own.
    */
   public ScheduledFuture flushFuture;
   public final Runnable flushTask = new Runnable() {
       @Override
       public void run() {
           try {  
               // The notify wakes the sender only if it is waiting on sendLock; if it is busy the
               // signal is lost and the sender relies on its own sendWaitMs timeout.
               if ( System.currentTimeMillis() - lastLogTime >= FLUSH_DELAY_MS ) {
                   synchronized (sendLock) {
                       sendLock.notify();
                   }
               }
               
           } catch ( Exception e ) {
               Log.e(TAG, String.format(Locale.US,"checking time elapsed since last log and notifying sending thread failed [thread:%1$d]", Thread.currentThread().getId()), e);
           }
       }
   };
   
   
   /**
    * A non-empty value is required by isEnabled2(), so clearing it disables this appender.
    */
   public String endpointUrl = null;
   public final Context appContext;

   /**
    * Constructor
    * @param context
    */
   public RemoteAppender(final Context context){

      // Persistence is initialized before startConsumers() because both consumer threads call
      // DbMessagePersistence.getInstance() as soon as they run; the first flush timer is scheduled
      // last.
      appContext = context;
      endpointUrl = "https://logging.example/sdk/v1/log/client_log";
      //
      DbMessagePersistence.initialize(appContext);
      //
      startConsumers();
      //create the flush scheduler
      flushFuture = scheduler.schedule(flushTask, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
      
   }

   /**
    * Does no lazy creation, since building an instance needs a Context; it throws until
    * initialize() has run.
    */
   public static RemoteAppender getInstance(){
      if (instance == null) {
         throw new IllegalStateException(
                 "RemoteAppender.initialize() must be called before RemoteAppender.getInstance()");
      }
      return instance;
   }

   /**
    * Double-checked creation: only the first call's context is kept, and later calls return
    * without effect.
    */
   public static void initialize(final Context context) {
      if (context == null) {
         throw new IllegalArgumentException("'context' cannot be null");
      }
      if (instance == null) {
         synchronized (INSTANCE_LOCK) {
            if (instance == null) {
               instance = new RemoteAppender(context);
            }
         }
      }
   }

   /**
    * Gzips the messages and posts them to the logging endpoint
    * @param messagesToSend
    * @return true if the server accepted the messages
    */
   public final boolean pushLogMessages2(final TreeMap<Long, String> messagesToSend) {
      //
      final long threadId = Thread.currentThread().getId();
      // Stays false on a null response, a missing status, any code other than 200, or any
      // exception; the rows then stay unsynced in the store and a later sender pass reads them
      // again.
      boolean loggedSuccessfully = false;

      AndroidHttpClient client = null;
      try {
         Log.v(TAG, String.format(Locale.US, "pushLogMessages() starting [thread:%1$d]", threadId));
         // This throw, like every one in the try, is caught by the Throwable handler, so callers
         // get false instead of an exception.
         if (messagesToSend == null || messagesToSend.size() <= 0) {
            throw new IllegalArgumentException("'messagesToSend' cannot be NULL or empty");
         }
         // A new client is made for each call and closed in the finally block.
         client = AndroidHttpClient.newInstance(getUserAgent(), appContext);
         
         //
         final HttpPost post = new HttpPost(endpointUrl);
         post.setHeader("Content-Language", "en-US");
         // The body is gzip bytes sent as octet-stream with a gzip Content-Encoding; no-transform
         // asks caches and proxies not to alter it.
         post.setHeader("Content-Type", "application/octet-stream");
         post.setHeader("Cache-Control", "no-transform");
         //
         post.setHeader("Content-Encoding", "gzip");

         // Messages are joined in ascending key order of the TreeMap, each followed by a newline;
         // keys 5 "a" and 9 "b" give "a\nb\n".
         final StringBuilder sb = new StringBuilder();
         for( final String m : messagesToSend.values() ) {
            sb.append(m).append("\n");
         }
         
         //Compress to gzip
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         GZIPOutputStream gos = null;
         final byte[] jsonBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
         try {
            gos = new GZIPOutputStream(baos); 
            gos.write(jsonBytes);
         } finally {
            // Closing the gzip stream writes its trailer, which is why toByteArray() is called
            // only after this finally block.
            if ( gos != null ) {
               try {
                  gos.close();
               } catch (Exception e) {
               }
            }
         }
         //

         final byte[] gzipedJsonBytes = baos.toByteArray();
         final String sizeInfo = String.format(Locale.US, "pushLogMessages() GZipped POST data [Original length: %1$d | Gzipped Length: %2$d]", jsonBytes.length, gzipedJsonBytes.length);
         Log.v(TAG, sizeInfo);
         // In this case the batch is deleted from the store instead of being left for retry, and
         // the thrown exception ends as a false result.
         if ( jsonBytes.length <= 0 || gzipedJsonBytes.length <= 0  ) {
            //nothing usable to send, drop these messages
            removeSentMessages(messagesToSend.keySet());
            throw new IllegalStateException(sizeInfo);
         }
         post.setEntity(new ByteArrayEntity(gzipedJsonBytes));

         // Reduce buffer length to zero.
         sb.setLength(0);

         final String uri = endpointUrl;
         Log.v(TAG, String.format(Locale.US, "pushLogMessages() sending messages [URL:%1$s] [thread:%2$d] [message_count:%3$d]", uri, threadId, messagesToSend.size()));

         // FirebasePerfHttpClient.execute runs the request on the given client while recording
         // network performance metrics.
         final HttpResponse res = FirebasePerfHttpClient.execute(client, post);

         if (res == null) {
            Log.w(TAG, String.format(Locale.US, "pushLogMessages() failed [URL:%1$s] [thread:%2$d]", uri, threadId));
         } else {
            final Integer result = (res.getStatusLine() != null) ? res.getStatusLine().getStatusCode() : null;
            if (null == result) {
               Log.w(TAG, String.format(Locale.US, "pushLogMessages() failed to get result code [thread:%1$d]", threadId));
            } else {
               // Only exactly 200 counts as success; any other code, other 2xx codes included,
               // leaves the rows for another attempt.
               if (result.intValue() != HttpURLConnection.HTTP_OK) {
                  Log.w(TAG, String.format(Locale.US, "pushLogMessages() result code: %1$d [thread:%2$d]", result, threadId));
               } else {
                  // Rows are removed from the store only after the server answered 200.
                  removeSentMessages(messagesToSend.keySet());
                  loggedSuccessfully = true;
                  Log.v(TAG, String.format(Locale.US, "pushLogMessages() result code: %1$d [thread:%2$d]", result, threadId));
               }
               Log.v(TAG, String.format(Locale.US, "pushLogMessages() logged [URL:%1$s] [thread:%2$d]", uri, threadId));
            }
         }

      } catch(final ConnectTimeoutException exc){
         Log.w(TAG, String.format(Locale.US, "pushLogMessages() failed [thread:%1$d] [ConnectTimeoutException:%2$s]", threadId, exc.getMessage() ));
      } catch (Throwable t) {
         Log.e(TAG, String.format(Locale.US, "pushLogMessages() failed [thread:%1$d]", threadId), t);
      } finally {
         if (client != null) {
            try {
               client.close();
            } catch (Exception e) {
            }
         }
         Log.v(TAG, String.format(Locale.US, "pushLogMessages() finished [thread:%1$d]", threadId));
      }
      return loggedSuccessfully;
   }

   public final String getUserAgent() {
      return UNKNOWN_VALUE;
   }


   /**
    * Start Consumer threads
    * @return true if both consumers were started
    */
   public boolean startConsumers() {
      // Each consumer is started only from STOPPED. The result is true only when both were started
      // in this call, so false may just mean one was already running.
      synchronized (controlLock) {
         boolean isStartedSender = false;
         boolean isStartedEnqueuing = false;
         Log.v(TAG, String.format(Locale.US, "Attempting to start sending consumer [state:%1$s] [thread:%2$d]", sendState.name(),
                 Thread.currentThread().getId()));

         if (sendState == ThreadState.STOPPED) {
            // STARTING is set before start() so that a later check under controlLock sees the
            // thread as live before its run() marks STARTED.
            sendState = ThreadState.STARTING;
            // The stop flag is reset first, or a thread created after an earlier stop would leave
            // its loop at once.
            sendStopRequested = false;
            sendingThread = new SendingConsumer();
            sendingThread.start();
            isStartedSender = true;
            Log.v(TAG, String.format(Locale.US,
                    "Sending consumer started [thread:%1$d] [sending_thread:%2$d]",
                    Thread.currentThread().getId(), sendingThread.getId()));
         } else {
            Log.v(TAG, String.format(Locale.US, "Sending consumer found already running [thread:%1$d]", Thread.currentThread().getId()));
         }

         Log.v(TAG, String.format(Locale.US, "Attempting to start enqueuing consumer [state:%1$s] [thread:%2$d]", enqueueState.name(),
                 Thread.currentThread().getId()));

         if (enqueueState == ThreadState.STOPPED) {
            enqueueState = ThreadState.STARTING;
            // Same order as for the sender: clear the stop request before the new thread can read
            // it.
            enqueueStopRequested = false;
            enqueuingThread = new EnqueuingConsumer();
            enqueuingThread.start();
            isStartedEnqueuing = true;
            Log.v(TAG, String.format(Locale.US,
                    "Enqueuing consumer started [thread:%1$d] [enqueuing_thread:%2$d]",
                    Thread.currentThread().getId(), enqueuingThread.getId()));
         } else {
            Log.v(TAG, String.format(Locale.US, "Enqueuing consumer found already running [thread:%1$d]", Thread.currentThread().getId()));
         }
         return isStartedSender && isStartedEnqueuing;
      }
   }


   /**
    * Stop Consumer Threads
    * @return true if both consumers were stopped
    */
   public boolean stopConsumers() {
      // The enqueuer is stopped before the sender, so no new rows reach the store while the sender
      // shuts down.
      synchronized (controlLock) {
         long jointThreadId = 0;
         boolean isStoppedEnqueuing = false;
         boolean isStoppedSender = false;
         Log.v(TAG, String.format(Locale.US, "Attempting to stop enqueuing consumer [state:%1$s] [thread:%2$d]", enqueueState.name(),
                 Thread.currentThread().getId()));

         // A thread that reached STARTED, or one still STARTING, is stopped; the stop request set
         // here is seen as soon as it runs.
         if (enqueueState == ThreadState.STARTED || enqueueState == ThreadState.STARTING) {
            enqueueState = ThreadState.STOPPING;
            enqueueStopRequested = true;
            synchronized (queueLock) {
               queueLock.notify();
            }
            jointThreadId = enqueuingThread.getId();
            try {
               // If the thread is still waiting after the first join, interrupt() makes wait()
               // throw InterruptedException; run() catches it and its finally block sets STOPPED.
               enqueuingThread.join(JOIN_TIMEOUT_MS);
               enqueuingThread.interrupt();
               enqueuingThread.join(2000);
            } catch ( Exception e ) {
               Log.e(TAG, String.format(Locale.US, "join()/interrupt()/join() failed [thread:%1$d]", Thread.currentThread().getId()), e);
            }
            // The field is cleared even if the thread outlived both joins; a new thread is created
            // only after its state is back to STOPPED.
            enqueuingThread = null;
            Log.v(TAG, String.format(Locale.US,
                    "Enqueuing consumer stopped [thread:%1$d] [logging_thread:%2$d]",
                    Thread.currentThread().getId(), jointThreadId));
            isStoppedEnqueuing = true;
         } else {
            Log.v(TAG, String.format(Locale.US, "Enqueuing consumer found already stopped [thread:%1$d]",Thread.currentThread().getId()));
         }

         Log.v(TAG, String.format(Locale.US, "Attempting to stop sending consumer [state:%1$s] [thread:%2$d]", sendState.name(),
                 Thread.currentThread().getId()));

         if (sendState == ThreadState.STARTED || sendState == ThreadState.STARTING) {
            sendState = ThreadState.STOPPING;
            sendStopRequested = true;
            synchronized (sendLock) {
               sendLock.notify();
            }
            jointThreadId = sendingThread.getId();
            try {
               sendingThread.join(JOIN_TIMEOUT_MS);
               sendingThread.interrupt();
               sendingThread.join(2000);
            } catch ( Exception e ) {
               Log.e(TAG, String.format(Locale.US,"join()/interrupt()/join() failed [thread:%1$d]", Thread.currentThread().getId()), e);
            }
            sendingThread = null;
            Log.v(TAG, String.format(Locale.US,"Sending consumer stopped [thread:%1$d] [logging_thread:%2$d]",Thread.currentThread().getId(), jointThreadId));
            isStoppedSender = true;
         } else {
            Log.v(TAG, String.format(Locale.US, "Sending consumer found already stopped [thread:%1$d]",
                    Thread.currentThread().getId()));
         }

         // True only when both consumers were running and were stopped in this call.
         return isStoppedEnqueuing && isStoppedSender;
      }
   }

   /**
    * Log Method to record logs
    * @param message
    * @param config
    */
   @Override
   public void log(final LogMessage message, final ConfigurationProvider config) {
      // A null message is rejected with an exception; other messages are filtered without one.
      if (message == null) {
         throw new IllegalArgumentException("'message' cannot be null");
      }
      // A message with an Integer EVENT param is accepted even when isEnabled2() or the area check
      // would reject it.
      final Integer logMessageId =  message.getTypedParam("EVENT", Integer.class);
      if ( (logMessageId != null) ||
              (isEnabled2(config) && isAreaActive2(message.getArea(), config))) {
    	 
    	 lastLogTime = System.currentTimeMillis();
    	 // cancel(false) lets a flushTask that is already running finish; the new schedule
    	 // restarts the idle timer from this message.
    	 flushFuture.cancel(false);
    	 flushFuture = scheduler.schedule(flushTask, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS);
    	  
         if (messageQueue.size() < MAX_QUEUE_SIZE) {
            messageQueue.add(message);
         } else {
            Log.w(TAG, String.format(Locale.US, "Enqueuing queue of length %1$d exceeds max of %2$d, dropping message [thread:%3$d]",
                    messageQueue.size(), MAX_QUEUE_SIZE, Thread.currentThread().getId()));
         }
         // Restarts the consumers if the enqueuer has exited, for example after an exception ended
         // its loop.
         if (enqueueState == ThreadState.STOPPED) {
            startConsumers();
         }
         synchronized (queueLock) {
            // Wakes the enqueuer if it is waiting; if not, it finds the message on its next check
            // of the queue.
            queueLock.notify();
         }
      }
   }

   /**
    * isEnabled
    * @param config
    */
   @Override
   public boolean isEnabled2(final ConfigurationProvider config) {
      // The endpoint check adds to the base class rule: both must hold for normal messages to be
      // accepted.
      return super.isEnabled2(config) && !TextUtils.isEmpty(endpointUrl);
   }

   /**
    * get Appender Configuration Settings
    * @param config
    */
   @Override
   public AppenderConfig getSettings(final ConfigurationProvider config) {
      // Settings are looked up by the fully qualified class name, not by the class object.
      return config.getAppenderConfig(CLASS_NAME);
   }

   /////////////////////////////////////////////////////////////////////////
   // CONSUMER HELPER CLASSES
   /////////////////////////////////////////////////////////////////////////

   /**
    * Sends persisted messages in batches
    */
   public class   SendingConsumer extends Thread {
      @Override
      public void run() {
         try {
            // The thread marks itself STARTED, moving the state on from the STARTING set by
            // startConsumers().
            sendState = ThreadState.STARTED;
            Log.v(TAG, String.format(Locale.US, "Sending consumer running [thread:%1$d]", Thread.currentThread().getId()));

            while (!sendStopRequested) {
               boolean retSuccess = true;
               // The store is read only when something is pending; subtracting the batch size is
               // temporary, since the count is reloaded from the store just below.
               if(pendingCount > 0 ){
                  final TreeMap<Long,String> messages = DbMessagePersistence.getInstance().getUnsynced(MAX_BATCH_SIZE);
                  pendingCount -= messages.size();
                  if (messages.size() > 0) {
                    retSuccess = pushLogMessages2(messages);
                  }
               }
               pendingCount = DbMessagePersistence.getInstance().countUnsynced();
               // With 250 pending after a successful post, the loop runs again at once for the
               // next 100; with 40 pending, or after a failed post, it waits up to sendWaitMs or
               // until notified, so failures are not retried in a tight loop.
               if ( !sendStopRequested && ( pendingCount < MAX_BATCH_SIZE || !retSuccess ) ) {
                  synchronized (sendLock) {
                     sendLock.wait(sendWaitMs);
                  }
               }
            }
         } catch (Exception e) {
            // Any exception, including InterruptedException from stopConsumers(), ends the thread;
            // the finally block sets STOPPED so log() or the enqueuer can start a new one.
            Log.e(TAG, String.format(Locale.US, "Sending consumer failed [thread:%1$d]", Thread.currentThread().getId()), e);
         } finally {
            sendState = ThreadState.STOPPED;
            Log.v(TAG, String.format(Locale.US, "Sending consumer exiting [thread:%1$d]", Thread.currentThread().getId()));
         }
      }
   }

   /**
    * Moves queued messages into persistent storage
    */
   public class EnqueuingConsumer extends Thread {
      @Override
      public void run() {
         try {
            enqueueState = ThreadState.STARTED;
            Log.v(TAG, String.format(Locale.US, "Enqueuing consumer running [thread:%1$d]", Thread.currentThread().getId()));
            while (!enqueueStopRequested) {
               // Drains the queue one message at a time until it is empty or a stop is requested.
               while (!enqueueStopRequested && !messageQueue.isEmpty()) {
                  final LogMessage message = messageQueue.remove();
                  // Once pendingCount reaches 10000 the message is already off the queue, so it is
                  // lost rather than kept in memory.
                  if (pendingCount < MAX_SEND_QUEUE_SIZE) {
                     DbMessagePersistence.getInstance().add2(message);
                     pendingCount++;
                  } else {
                     Log.w(TAG, String.format(Locale.US, "Sending queue of length %1$d exceeds max of %2$d, dropping message [thread:%3$d]",
                             pendingCount, MAX_SEND_QUEUE_SIZE, Thread.currentThread().getId()));
                  }
                  // Restarts the sender if it has died, so persisted messages keep draining.
                  if (sendState == ThreadState.STOPPED) {
                     startConsumers();
                  }
                  // Wakes the sender as soon as a full batch is pending, without waiting for its
                  // timeout or the flush timer.
                  if ( pendingCount >= MAX_BATCH_SIZE ) {
                     synchronized (sendLock) {
                        sendLock.notify();
                     }
                  }
               }
               // Waits only when the queue is empty; the timeout re-checks the queue even if a
               // notify from log() was missed.
               if (!enqueueStopRequested && messageQueue.size() <= 0) {
                  synchronized (queueLock) {
                     queueLock.wait(enqueueWaitMs);
                  }
               }
            }
         } catch (Exception e) {
            Log.e(TAG, String.format(Locale.US, "Enqueuing consumer failed [thread:%1$d]", Thread.currentThread().getId()), e);
         } finally {
            enqueueState = ThreadState.STOPPED;
            Log.v(TAG, String.format(Locale.US, "Enqueuing consumer exiting [thread:%1$d]", Thread.currentThread().getId()));
         }
      }
   }

   /**
    * Marks the given messages as synced and deletes them
    * @param messageIds
    */
   public final void removeSentMessages(final Set<Long> messageIds) {
      // Every id in the batch is marked synced first, then deleteSynced() is called once for the
      // whole batch.
      for(final long m : messageIds) {
        DbMessagePersistence.getInstance().markSynced(m);
      }
      DbMessagePersistence.getInstance().deleteSynced();
   }

}
