package com.melmetro.app.persistence;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This class provides an asynchronous queue of Strings backed by disk
 * storage. Calling methods should act as if all operations are being
 * handled asynchronously on a single queue.
 *
 */
public class AsyncPersistentStringQueue {

	/**
	 * The in-memory copy, read synchronously by callers; disk catches up through the task queue.
	 */
	private Queue<String> stringQueue;

	private Queue<PersistentQueueTaskInfo> persistentQueueTaskInfoQueue;

	private Context context;

	private String queueName;
	/**
	 * Set while an AsyncTask is in flight; new tasks are queued behind it so file operations never
	 * overlap.
	 */
	private boolean isRunningTask;
	/**
	 * Set by write() and destroyQueue(), so the initial disk read does not bring back replaced
	 * contents.
	 */
	private boolean contentsReplaced;
	/**
	 * Set once the initial disk read is in; until then the queue's first string is not known.
	 */
	private boolean readFromDisk;
	private static final String DIRECTORY_NAME = "AsyncPersistentQueueDirectory";

	private WeakReference<IAsyncPersistentQueueCallback> callbackRef;
	private WeakReference<IAsyncPersistentQueueCallbackForTest> testCallbackRef;

	public interface IAsyncPersistentQueueCallback {
		public void queueUpdatedFromDisk();
	}

	public interface IAsyncPersistentQueueCallbackForTest {
		public void stringAdded();
		public void stringRemoved();
	}

	/**
	 * Told once the queue's contents have been read from disk.
	 */
	public interface Listener {
		void onQueueReady();
	}

	/** Holds the adapter for a Listener, since callbackRef keeps only a weak reference. */
	private IAsyncPersistentQueueCallback listenerCallback;

	public AsyncPersistentStringQueue(Context context, String queueName, final Listener listener) {
		this(context, queueName, (IAsyncPersistentQueueCallback) null);
		listenerCallback = new IAsyncPersistentQueueCallback() {
			@Override
			public void queueUpdatedFromDisk() {
				listener.onQueueReady();
			}
		};
		callbackRef = new WeakReference<IAsyncPersistentQueueCallback>(listenerCallback);
	}

	/**
	 * The stored value when the queue is used as a single-value store: its first string, or null.
	 */
	public String read() {
		return stringQueue.peek();
	}

	/**
	 * Replaces the whole contents with the one value (none when null), in memory at once and on
	 * disk in turn.
	 */
	public void write(String value) {
		contentsReplaced = true;
		stringQueue.clear();
		if (value != null) {
			stringQueue.add(value);
		}
		PersistentQueueTaskInfo persistentQueueTaskInfo = new PersistentQueueTaskInfo();
		// REMOVE rewrites the whole file with the given strings.
		persistentQueueTaskInfo.taskType = PersistentQueueTaskType.REMOVE;
		persistentQueueTaskInfo.stringsToWrite = new LinkedList<String>(stringQueue);
		handlePersistentQueueTaskInfo(persistentQueueTaskInfo);
	}

	/**
	 * Every change is already scheduled for disk; this starts the next waiting disk task if none
	 * is running.
	 */
	public void flush() {
		if (!isRunningTask) {
			maybeHandleNextPersistentQueueTaskInfo();
		}
	}
	
	public AsyncPersistentStringQueue(Context context, String queueName, IAsyncPersistentQueueCallback callbackRef) {
		this.context = context;
		this.queueName = queueName;
		this.callbackRef = new WeakReference<IAsyncPersistentQueueCallback>(callbackRef);

		stringQueue = new LinkedList<String>();
		persistentQueueTaskInfoQueue = new LinkedList<PersistentQueueTaskInfo>();

		// We initialize the queue by reading from disk.
		PersistentQueueTaskInfo persistentQueueTaskInfo = new PersistentQueueTaskInfo();
		persistentQueueTaskInfo.taskType = PersistentQueueTaskType.READ;
		// The initial read runs first, so writes issued before it finishes are queued after it.
		handlePersistentQueueTaskInfo(persistentQueueTaskInfo);
	}

	/**
	 * This constructor is for testing purposes.
	 * 
	 * @param context
	 * @param queueName
	 * @param callbackRef
	 * @param testCallbackRef
	 */
	public AsyncPersistentStringQueue(Context context, String queueName, IAsyncPersistentQueueCallback callbackRef, IAsyncPersistentQueueCallbackForTest testCallbackRef) {
		this(context, queueName, callbackRef);
		this.testCallbackRef = new WeakReference<IAsyncPersistentQueueCallbackForTest>(testCallbackRef);
	}
	
	/**
	 * Destroys the entire queue. WARNING: Will delete entire contents of
	 * the queue and the underlying queue file.
	 */
	public void destroyQueue() {
		// The in-memory queue, pending tasks and the file are all cleared.
		stringQueue.clear();
		persistentQueueTaskInfoQueue.clear();
		contentsReplaced = true;
		File queueFile = getQueueFile();
		queueFile.delete();
		if (isRunningTask) {
			// A task already in flight may write again, so an empty rewrite is queued behind it.
			PersistentQueueTaskInfo persistentQueueTaskInfo = new PersistentQueueTaskInfo();
			persistentQueueTaskInfo.taskType = PersistentQueueTaskType.REMOVE;
			persistentQueueTaskInfo.stringsToWrite = new LinkedList<String>();
			persistentQueueTaskInfoQueue.add(persistentQueueTaskInfo);
		}
	}

	/**
	 * Gets size of underlying queue in memory. Note the queue on disk should be the same but
	 * it is uncertain as in the case of multiple threads awaiting completion in the reading
	 * from disk, there may be other writes unread to disk.
	 * 
	 * @return Queue size
	 */
	public int getQueueSize() {
		// May include strings not yet on disk, or not yet include strings still being read.
		return stringQueue.size();
	}

	/**
	 * Gets the first String in the queue. Note, this first String may or may not be on disk yet.
	 * 
	 * @return Returns a string denoting the first value in the queue
	 */
	public String getFirstString() {
		return stringQueue.peek();
	}

	private static class PersistentQueueTaskInfo {
		public PersistentQueueTaskType taskType;
		public Queue<String> stringsToWrite;
		public String stringToWrite;
	}

	private enum PersistentQueueTaskType {
		READ,
		WRITE,
		REMOVE,
	}

	private void handlePersistentQueueTaskInfo(PersistentQueueTaskInfo persistentQueueTaskInfo) {
		// TODO: Currently this only handles a queue task info one at a
		// time. Certain write/removes or read/writes order could be optimized
		// to perform different operations in parallel as long as their are no
		// read-write conflicts.

		if (isRunningTask) {
			// Tasks run strictly one at a time in arrival order, because REMOVE rewrites the whole
			// file and must not race a WRITE.
			persistentQueueTaskInfoQueue.add(persistentQueueTaskInfo);
		} else {
			AsyncTask task;
			switch (persistentQueueTaskInfo.taskType) {
				case READ:
					task = new ReadStringsTask();
					task.execute();
					isRunningTask = true;
					break;
				case REMOVE:
					task = new RemoveStringTask(persistentQueueTaskInfo.stringsToWrite);
					task.execute();
					isRunningTask = true;
					break;
				case WRITE:
					task = new WriteStringTask(persistentQueueTaskInfo.stringToWrite);
					task.execute();
					isRunningTask = true;
					break;
				default:
					break;
			}
		}
	}

	private void maybeHandleNextPersistentQueueTaskInfo() {
		// Cleared before polling so the next task can start from this method.
		isRunningTask = false;
		PersistentQueueTaskInfo persistentQueueTaskInfo = persistentQueueTaskInfoQueue.poll();
		if (persistentQueueTaskInfo != null) {
			handlePersistentQueueTaskInfo(persistentQueueTaskInfo);
		}
	}

	// Read up all the existing strings in the queue
	private class ReadStringsTask extends AsyncTask<Object, Queue<String>, Queue<String>> {

		@Override
		protected Queue<String> doInBackground(Object... params) {

			Queue<String> tempStringQueue = new LinkedList<String>();

			try {
				File queueFile = getQueueFile();
				// A missing file raises an IOException, is logged, and gives an empty queue.
				DataInputStream in = new DataInputStream(new FileInputStream(queueFile));

				try {
					// Reads until EOFException; a truncated final record also ends here, and that
					// partial record is dropped.
					while (true) {
						String line = in.readUTF();
						tempStringQueue.add(line);
					}
				} catch (EOFException e) {
					// end of file
				}

				in.close();

			} catch (java.io.IOException e) {
				Log.e(AsyncPersistentStringQueue.class.getName(), "could not open and read from request queue file");
			}

			return tempStringQueue;
		}

		@Override
		protected void onPostExecute(Queue<String> tempStringQueue) {
			// Update the string queue to contain newly read strings

			Queue<String> combinedStringQueue = AsyncPersistentStringQueue.this.stringQueue;
			// The strings read from disk go first, followed by strings added in memory before the
			// read finished. Example: disk [a,b] with c added early gives [a,b,c]. If write() or
			// destroyQueue() replaced the contents first, the disk strings are dropped.
			AsyncPersistentStringQueue.this.stringQueue = contentsReplaced
					? new LinkedList<String>() : new LinkedList<String>(tempStringQueue);
			AsyncPersistentStringQueue.this.stringQueue.addAll(combinedStringQueue);
			readFromDisk = true;

			// Started before the callback so queued writes resume even if the callback throws.
			maybeHandleNextPersistentQueueTaskInfo();

			if (AsyncPersistentStringQueue.this.callbackRef.get() != null) {
				AsyncPersistentStringQueue.this.callbackRef.get().queueUpdatedFromDisk();
			}
		}
	}

	// Write an individual string
	private class WriteStringTask extends AsyncTask<Object, Void, Void> {

		private String stringToWrite;

		/**
		 * @func Initialize a write string task with a string for queue.
		 * @param stringToWrite Input string to write
		 */
		public WriteStringTask(String stringToWrite) {
			this.stringToWrite = stringToWrite;
		}

		@Override
		protected Void doInBackground(Object... objects) {
			try {
				File queueFile = getQueueFile();
				// Opened in append mode, so each write adds one length-prefixed UTF record after
				// the ones already there.
				DataOutputStream out = new DataOutputStream(new FileOutputStream(queueFile, true));

				try {
					out.writeUTF(stringToWrite);
				} finally {
					out.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread, so the isRunningTask flag and the task queue are only
			// touched there.
			maybeHandleNextPersistentQueueTaskInfo();

			if (testCallbackRef != null && testCallbackRef.get() != null) {
				testCallbackRef.get().stringAdded();
			}

		}
	}

	// Removes the first string queue
	private class RemoveStringTask extends AsyncTask<Object, Void, Void> {

		private Queue<String> stringsToWrite;

		/**
		 * @func Initialize RemoveStringTask with an input queue of strings
		 * to write. This is used as a shortcut so we don't have to read from
		 * file in the removal task.
		 * 
		 * @param stringsToWrite
		 */
		public RemoveStringTask(Queue<String> stringsToWrite) {
			this.stringsToWrite = stringsToWrite;
		}

		@Override
		protected Void doInBackground(Object... objects) {

			try {
				File queueFile = getQueueFile();

				// The file is rewritten from the snapshot taken at pop time; strings added later
				// are appended by their own WRITE tasks, which are queued after this one.
				File tempFile = new File(queueFile.getPath() + ".tmp");
				tempFile.delete();

				// writeUTF fails on strings over 65535 encoded bytes; that IOException is only
				// printed, and the previous file is kept.
				DataOutputStream out = new DataOutputStream(new FileOutputStream(tempFile, true));

				try {
					for (String stringToWrite : stringsToWrite) {	
						out.writeUTF(stringToWrite);
					}
				} finally {
					out.close();
				}
				if (!tempFile.renameTo(queueFile)) {
					throw new IOException("could not replace request queue file");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void x) {
			maybeHandleNextPersistentQueueTaskInfo();

			if (testCallbackRef != null && testCallbackRef.get() != null) {
				testCallbackRef.get().stringRemoved();
			}
		}
	}

	/**
	 * Add a string to the queue. Note this string may or may not be written to disk yet.
	 * 
	 * @param string Input string to add the queue;
	 */
	public void addString(String string) {
		if (string != null) {
			stringQueue.add(string);
			PersistentQueueTaskInfo persistentQueueTaskInfo = new PersistentQueueTaskInfo();
			persistentQueueTaskInfo.taskType = PersistentQueueTaskType.WRITE;
			persistentQueueTaskInfo.stringToWrite = string;
			handlePersistentQueueTaskInfo(persistentQueueTaskInfo);
		}
	}

	/**
	 * Removes and returns the first string in the queue.
	 * @return Returns the next string in the queue
	 */
	public String popString() {
		// Returns null on an empty queue, or before the initial disk read is in (unless the
		// contents were replaced), and schedules no disk work.
		String firstString = (readFromDisk || contentsReplaced) ? stringQueue.poll() : null;
		if (firstString != null) {
			PersistentQueueTaskInfo persistentQueueTaskInfo = new PersistentQueueTaskInfo();
			persistentQueueTaskInfo.taskType = PersistentQueueTaskType.REMOVE;
			// A copy is taken so later changes to stringQueue do not change what this task writes.
			persistentQueueTaskInfo.stringsToWrite = new LinkedList<String>(stringQueue);
			handlePersistentQueueTaskInfo(persistentQueueTaskInfo);
		}

		return firstString;
	}

	private File getQueueFile() {
		// The directory is created on demand; queueName is used as the file name.
		File directoryFile = new File(context.getFilesDir(), DIRECTORY_NAME);
		if(!directoryFile.exists()) {
			directoryFile.mkdirs();
		}

		File queueFile = new File(directoryFile, queueName);

		return queueFile;
	}
}
