/*
 * Holds the client's flag set, starting from built-in defaults, then replacing it with flags
 * stored in preferences and later with flags fetched from the API. load() parses the stored JSON
 * on a single-thread executor and posts the result back through a Handler to
 * setClientFlagsFromLoad, while getClientAppUIFlags can instead block on that pending future.
 * refresh() sends a request carrying the known version, and completedResponse cancels any pending
 * local load, adopts the fetched flags, saves them and notifies observers. The future, executor,
 * clientFlags and clientAppUIFlags are shared by all these paths, and the future's being non-null
 * marks a local load still in progress.
 */
package com.melmetro.app.application;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.ClientAppUIFlags;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.ClientFlagsListRequest;
import com.melmetro.app.fetchers.api.skapi.ClientFlagsListResponse;

public class ClientFlagsManager implements IAPICallback, INotificationObserver {
	
	public static final String CLIENT_FLAGS_LOADED = "ClientFlagsLoaded";
	public static final String CLIENT_FLAGS_UPDATED = "ClientFlagsUpdated";
	public static final String CLIENT_APP_UI_FLAGS_UPDATED = "ClientAppUIFlagsUpdated";
	
	private APIManager apiManager;
	private AppPreferences appPrefs;
	private NotificationCenter notifCenter;
	private SKDiskLogger skDiskLogger;
	/**
	 * Version sent with each refresh request: read from preferences in load, replaced by a
	 * response's version, cleared to null on the account-id event, and written back in saveFlags.
	 */
	private String clientFlagsVersion;
	private ExecutorService loadClientFlagsExecutor;
	private Future loadClientFlagsFuture;
	private Handler handler;
	/**
	 * Null until a load, response or setter fills it; the getter then falls back to
	 * clientFlags.clientAppUiFlags.
	 */
	private ClientAppUIFlags clientAppUIFlags;
	
	public ClientFlags clientFlags;
	protected ClientFlagsListRequest request;
	
	
	public ClientFlagsManager(APIManager apiManager, AppPreferences appPrefs, NotificationCenter notifCenter, SKDiskLogger skDiskLogger) {
		this.apiManager = apiManager;
		this.appPrefs = appPrefs;
		this.notifCenter = notifCenter;
		this.skDiskLogger = skDiskLogger;
		
		// Defaults make clientFlags non-null from construction, which the getter's fallback and
		// the catch blocks below rely on.
		this.clientFlags = this.getNewClientFlags();
		
		notifCenter.addObserver(this, "UserAccountIdChangedEvent");
	}
	
	public ClientAppUIFlags getClientAppUIFlags() {
		// Blocks the calling thread on the pending load only when no UI flags are known yet.
		if (this.clientAppUIFlags == null && this.loadClientFlagsFuture != null) {
			try {
				ClientFlags clientFlags = (ClientFlags) this.loadClientFlagsFuture.get();
				// A null result (no preferences or unparsable JSON) leaves clientAppUIFlags null,
				// so the return falls back to the current flags.
				if (clientFlags != null) {
					this.clientFlags = clientFlags;
					this.clientAppUIFlags = this.clientFlags.clientAppUiFlags;
				}
			} catch (InterruptedException e) {
				this.clientAppUIFlags = this.clientFlags.clientAppUiFlags;
				e.printStackTrace();
			} catch (ExecutionException e) {
				this.clientAppUIFlags = this.clientFlags.clientAppUiFlags;
				e.printStackTrace();
			}
			// With the future cleared, the PostLoadRunnable that still arrives finds it null in
			// setClientFlagsFromLoad and keeps these flags, though it still sends
			// CLIENT_FLAGS_LOADED.
			this.loadClientFlagsFuture = null;
			this.loadClientFlagsExecutor.shutdown();
			this.loadClientFlagsExecutor = null;
		}
		return this.clientAppUIFlags != null ? this.clientAppUIFlags : this.clientFlags.clientAppUiFlags;
	}
	
	public void load() {
		// Calls made while a load is pending are ignored.
		if (this.loadClientFlagsFuture == null) {
			this.loadClientFlagsExecutor = Executors.newSingleThreadExecutor();
			// The Handler binds to the calling thread's Looper, so setClientFlagsFromLoad later
			// runs on that thread.
			this.handler = new Handler();
			LoadClientFlagsTask loadClientFlagsTask = new LoadClientFlagsTask(this, this.appPrefs, this.handler);
			this.loadClientFlagsFuture = this.loadClientFlagsExecutor.submit(loadClientFlagsTask);
			this.clientFlagsVersion = appPrefs.getClientFlagsVersion();
		}
	}
	
	public void setClientFlagsFromLoad(ClientFlags clientFlags) {
		// A null future means the getter or an API response already took over, so the stored copy
		// must not replace their flags.
		if (clientFlags != null && this.loadClientFlagsFuture != null) {
			this.clientFlags = clientFlags;
			this.clientAppUIFlags = this.clientFlags.clientAppUiFlags;
		}
		this.loadClientFlagsFuture = null;
		if (this.loadClientFlagsExecutor != null) {
			this.loadClientFlagsExecutor.shutdown();
			this.loadClientFlagsExecutor = null;
		}
		// Sent even when nothing was adopted, e.g. after a parse failure or a prior takeover.
		notifCenter.notifyEvent(CLIENT_FLAGS_LOADED);
	}
	
	public void refresh() {
		// Only the newest request is kept, since completedResponse accepts a response only for the
		// identical request object.
		if (this.request != null) {
			apiManager.cancel(this.request, this);
		}
		
		this.request = new ClientFlagsListRequest();
		this.request.version = clientFlagsVersion;
		
		apiManager.fetchInBackground(this.request, this);
	}
	
	public void reset() {
		if (this.request != null) {
			apiManager.cancel(this.request, this);
		}
		// Leaves clientFlagsVersion and the saved preferences unchanged.
		this.clientFlags = getNewClientFlags();
		this.clientAppUIFlags = this.clientFlags.clientAppUiFlags;
		this.request = null;
	}
	
	private ClientFlags getNewClientFlags() {
		ClientFlags flags = new ClientFlags();
		// the defaults of every flag (saveFlags reads clientLogBatchSize), then the settings below
		flags.postProcess();
		flags.clientAppUiFlags = new ClientAppUIFlags();
		
        // default frequency coding threshold setting
		final Double DEFAULT_FREQ_CODING_BIT_DETECT_THRESHOLD = 4.0;
        flags.pdFreqCodingBitDetectThreshold = Double.valueOf(DEFAULT_FREQ_CODING_BIT_DETECT_THRESHOLD);
        
        // set department code flags
        flags.pdDeptCodesEnabled = false;
                
		// error correction settings.
		boolean DEFAULT_PD_LOCATION_ECC_ENABLED = true;
		flags.pdLocShouldTryErrorCorrection = DEFAULT_PD_LOCATION_ECC_ENABLED;
		
		return flags;
	}
	
	private static class PostLoadRunnable implements Runnable {
		private ClientFlagsManager clientFlagsManager;
		private ClientFlags clientFlags;
		
		public PostLoadRunnable(ClientFlagsManager clientFlagsManager, ClientFlags clientFlags) {
			this.clientFlagsManager = clientFlagsManager;
			this.clientFlags = clientFlags;
		}
		
		@Override
		public void run() {
			clientFlagsManager.setClientFlagsFromLoad(this.clientFlags);
		}
		
	}
	
	/**
	 * Runs on the executor thread: no stored JSON yields defaults, valid JSON yields defaults
	 * populated from it, and malformed JSON yields null. The result goes both to the future and
	 * through the Handler.
	 */
	private static class LoadClientFlagsTask implements Callable {
		private ClientFlagsManager clientFlagsManager;
		private AppPreferences appPrefs;
		private Handler handler;
		
		public LoadClientFlagsTask(ClientFlagsManager clientFlagsManager, AppPreferences appPrefs, Handler handler) {
			this.clientFlagsManager = clientFlagsManager;
			this.appPrefs = appPrefs;
			this.handler = handler;
		}

		@Override
		public Object call() throws Exception {
			ClientFlags clientFlags = null;
			if (this.appPrefs != null) {
					String flagsJSONString = this.appPrefs.getClientFlagsJson();
					if (flagsJSONString == null) {
						clientFlags = this.clientFlagsManager.getNewClientFlags();
					}
					else {
						try {
							JSONObject obj = new JSONObject(flagsJSONString);
							clientFlags = this.clientFlagsManager.getNewClientFlags();
							clientFlags.populateUsingJSONObject(obj);
						} catch (JSONException e) {
							// clientFlags stays null here, so both the posted runnable and the
							// future carry null and the current flags are kept.
							Log.e(ClientFlagsManager.class.getName(), "JSONException inflating the ClientFlags from json: " + e.getMessage());
						}
					}
			}
			this.handler.post(new PostLoadRunnable(this.clientFlagsManager, clientFlags));
			return clientFlags;
		}
	}
	
	/**
	 * Writes the JSON to preferences on a background thread.
	 */
	private static class SaveClientFlagsTask extends AsyncTask<Object, Object, Object> {
		private AppPreferences appPrefs;
		private String flagsJsonString;
		
		public SaveClientFlagsTask(AppPreferences appPrefs, String flagsJsonString) {
			this.appPrefs = appPrefs;
			this.flagsJsonString = flagsJsonString;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			this.appPrefs.saveClientFlags(this.flagsJsonString);
			return null;
		}
		
	}
	
	private void saveFlags(String flagsJsonString) {
		if (flagsJsonString != null && appPrefs != null) {
			SaveClientFlagsTask saveClientFlagsTask = new SaveClientFlagsTask(appPrefs, flagsJsonString);
			saveClientFlagsTask.execute();
			// The version and log batch size are applied at once, without waiting for the
			// background write; callers assign clientFlags before calling so the batch size is the
			// new one.
			appPrefs.setClientFlagsVersion(clientFlagsVersion);
			skDiskLogger.setBatchSize(this.clientFlags.clientLogBatchSize);
		}
	}
	
	public void setClientAppUIFlags(ClientAppUIFlags clientAppUIFlags) {
		this.clientAppUIFlags = clientAppUIFlags;
		// Stored inside clientFlags too, so the saved JSON includes the new UI flags.
		this.clientFlags.clientAppUiFlags = this.clientAppUIFlags;
		try {
			this.saveFlags(this.clientFlags.toJSONObject().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifCenter.notifyEvent(CLIENT_APP_UI_FLAGS_UPDATED);
	}
		
	// IAPICallback methods

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Responses to older or cancelled requests and failed responses are ignored.
		if (request == this.request && response.success) {
			ClientFlagsListResponse resp = (ClientFlagsListResponse) response.responseData;
			// A response without a version changes nothing; one with a version but null flags
			// still cancels the pending local load without replacing anything.
			if (resp.version != null) {
				if (loadClientFlagsFuture != null) {
					// Cancelling stops the older stored flags from overwriting the fetched ones
					// when the posted load result arrives.
					loadClientFlagsFuture.cancel(true);
					loadClientFlagsFuture = null;
					
					loadClientFlagsExecutor.shutdown();
					loadClientFlagsExecutor = null;
				}
				if (resp.flags != null) {
					clientFlags = resp.flags;
					clientFlagsVersion = resp.version;
					clientAppUIFlags = clientFlags.clientAppUiFlags;
					
					try {
						this.saveFlags(clientFlags.toJSONObject().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					notifCenter.notifyEvent(CLIENT_FLAGS_UPDATED);
				}
			}
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// Noop
	}
	
	// Notification Methods
	
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event == "UserAccountIdChangedEvent") {
			try {
				// Defaults plus a null version mean the refresh below is sent with no version.
				clientFlags = getNewClientFlags();
				clientAppUIFlags = clientFlags.clientAppUiFlags;
				clientFlagsVersion = null;

                // Overwrite the saved flags with the defaults so that they
                // are re-initialized upon reinflation
                this.saveFlags(clientFlags.toJSONObject().toString());
			} catch (JSONException e) {
				Log.e(ClientFlagsManager.class.getName(), "JSONException turning ClientFlags into JSON Object: " + e.getMessage());
			}
			// Runs even when serialising the defaults failed.
			this.refresh();
		}
	}
}
