/*
 * Gathers device, OS, screen, account and telephony details and derives identifiers from them,
 * hashing several personal values before they are reported. The constructor connects a
 * GoogleApiClient with SafetyNet, and each connection runs an attestation whose payload can set
 * the shared memoryIsRooted flag; reloadCachedInfo also fills that flag from local root checks and
 * rescans for mock location apps. The advertising id is loaded on a background task and announced
 * through the notification center, so readers should wait for ADVERTISING_ID_READY or check
 * isAdvertisingInfoReady first. getKcid keeps one generated id in memory, in libPrefs and in a
 * file under external storage, and writes back whichever stored copy is missing.
 */
package com.melmetro.app.application;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.melmetro.app.util.Crypto;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the client callbacks so the constructor can register this instance; only onConnected
 * does work, and the suspend and failure handlers do nothing.
 */
public class DeviceInfo implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {
	Configuration configuration;
	DisplayMetrics displayMetrics;
	AccountManager acctMgr;
	TelephonyManager telMgr;
	PackageManager packageMgr;
	ContentResolver contentResolver;
	WifiManager wifiManager;
	BluetoothAdapter bluetoothAdapter;

	Resources resources;
	LibPreferences libPrefs;

	String deviceMake, deviceModel;
	String osName, osVersion;
	String deviceString, osString, screenString;
	/**
	 * Fallback heap size, replaced in the constructor by ActivityManager.getMemoryClass
	 * (megabytes) when an ActivityManager is passed.
	 */
	int appHeapSize = 16;

	private Context context;
	private NotificationCenter notificationCenter;
	private static final String ENCRYPT_KEY = "REPLACE_WITH_ENCRYPT_KEY";
	private static final String PREFIX = "backup=";
	private static final String GOOGLE_TYPE = "com.google";
	private static final String HASH_ALGORITHM = "SHA";
	private String deviceId;

	/**
	 * In-memory id; once getKcid sets it, later calls return it regardless of what the stored
	 * copies hold.
	 */
	String memoryKCID;
	private final String externalStorageDirectory;

	private static final int KCID_LEN = 32;
	private static final String SUPERUSER_PERMISSIONS_PACKAGE_NAME
	= "com.noshufou.android.su";
	/**
	 * Sticky for the life of this instance: reloadCachedInfo skips the local checks once it is
	 * true, and the SafetyNet result is ORed in, so nothing here resets it to false.
	 */
	boolean memoryIsRooted;
	boolean locationMockAppsInstalled;
	private GoogleApiClient googleApiClient;

	/**
	 * getAdvertisingIdInfo blocks, so it runs in doInBackground; any exception yields an
	 * AdvertisingInfo with its defaults (null id, tracking limited), so a result is always
	 * delivered.
	 */
	private class GetAdvertisingInfoTask extends AsyncTask<Void, Void, AdvertisingInfo> {
		@Override
		protected AdvertisingInfo doInBackground(Void... params) {
			AdvertisingInfo info = new AdvertisingInfo();
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				info.advertisingId = adInfo.getId();
				info.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
				Logger.getInstance().i(Area.APP_LAUNCH.getValue(), 
						"should_get_ad_id_%s", info.advertisingId);

			} catch (Exception e) {
				e.printStackTrace();
				Logger.getInstance().e(Area.APP_LAUNCH.getValue(), e, 
						"advertising_id_exception");
			}
			return info;
		}

		/**
		 * Runs on the main thread after the background work, so the field is set before listeners
		 * for ADVERTISING_ID_READY are told.
		 */
		@Override
		protected void onPostExecute(AdvertisingInfo result) {
			advertisingInfo = result;
			notificationCenter.notifyEvent(ADVERTISING_ID_READY);
		}
	}

	private boolean SHOULD_EXTRACT_ADVERTISING_ID = true;

	//region notification events
	public static final String ADVERTISING_ID_READY = "advertisingIdReady";
	//endregion

	public static class AdvertisingInfo {
		public String advertisingId = null;
		/**
		 * Defaults to limited so a failed lookup is reported as limited tracking rather than as
		 * consent.
		 */
		public Boolean isLimitAdTrackingEnabled = true;
	}

	private AdvertisingInfo advertisingInfo;

	public DeviceInfo(Configuration configuration,
			DisplayMetrics displayMetrics,
			ActivityManager activityMgr,
			AccountManager acctMgr,
			TelephonyManager telMgr,
			PackageManager packageMgr,
			ContentResolver contentResolver,
			Resources resources,
			LibPreferences libPrefs,
			WifiManager wifiManager,
			String externalStorageDirectory,
			Context context,
			NotificationCenter notificationCenter) {
		osName	= "Android";
		deviceMake = Build.MANUFACTURER;
		deviceModel = Build.MODEL;
		osVersion = Build.VERSION.RELEASE;

		this.configuration = configuration;
		this.displayMetrics = displayMetrics;
		this.acctMgr = acctMgr;
		this.telMgr = telMgr;
		this.packageMgr = packageMgr;
		this.contentResolver = contentResolver;
		this.resources = resources;
		this.libPrefs = libPrefs;
		this.wifiManager = wifiManager;
		// getDefaultAdapter gives null on devices without Bluetooth, which btEnabled handles.
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (activityMgr != null) {
			this.appHeapSize = activityMgr.getMemoryClass();
		}
		this.externalStorageDirectory = externalStorageDirectory;
		this.context = context;
		this.notificationCenter = notificationCenter;
		// connect is asynchronous; onConnected fires later and starts the first attestation.
		this.googleApiClient = new GoogleApiClient.Builder(context)
		.addApi(SafetyNet.API)
		.addConnectionCallbacks(this)
		.build();
		this.googleApiClient.connect();
	}

	/**
	 * Disconnects the client started in the constructor.
	 */
	public void onDestroy() {
		googleApiClient.disconnect();
	}

	private File getPrefsFile() {
		return new File(externalStorageDirectory + File.separator +
				"melmetro_prefs.txt");
	}

	/**
	 * Connected runs the attestation now; idle starts a connection whose onConnected will run it;
	 * while connecting, nothing is done because onConnected will follow. The local root scan,
	 * which spawns processes, is skipped once the flag is already true.
	 */
	public void reloadCachedInfo() {
		if (googleApiClient.isConnected()) {
			safetyNetSystemCheck();
		} else if (!googleApiClient.isConnecting()) {
			googleApiClient.connect();
		}
		memoryIsRooted = (memoryIsRooted) ? true : checkIsRooted();
		locationMockAppsInstalled = areThereLocationMockApps();
	}

	/**
	 * Built once and cached; make Maker and model M1 give "Maker/M1", and null stays null while
	 * either part is missing.
	 */
	public String getDeviceString(){
		if ((deviceString == null) && (deviceMake != null) &&
				(deviceModel != null)) {
			deviceString = deviceMake + "/" + deviceModel;
		}
		return (deviceString);
	}

	public String getOsString(){
		if ((osString == null) && (osName != null) && (osVersion != null)) {
			osString = osName + "/" + osVersion;
		}
		return (osString);
	}

	/**
	 * xdpi and ydpi are floats, so 1080 by 1920 at 420 dpi gives "1080,1920/420.0,420.0".
	 */
	public String getScreenString() {
		if ((screenString == null) && (displayMetrics != null)) {
			screenString =
					displayMetrics.widthPixels + "," +
							displayMetrics.heightPixels +
							"/" +
							displayMetrics.xdpi + "," +
							displayMetrics.ydpi;

		}
		return (screenString);
	}

	/**
	 * Emulator builds get a fixed id that is never cached. Otherwise the raw id needs
	 * READ_PHONE_STATE (0 is PERMISSION_GRANTED) and is read from a TelephonyManager fetched from
	 * the context, not from telMgr. It is HMACed with ENCRYPT_KEY, prefixed and cached. When no
	 * raw id is available the unknown value is returned but deviceId stays null, so the next call
	 * tries again.
	 */
	public String getDeviceId() {
		String tempDeviceId;
		// For emulator, we have different conditions to check.
		if (Build.FINGERPRINT.startsWith("generic")) {
			tempDeviceId = "SKAID000000000000000";
		} else if (deviceId == null) {
			TelephonyManager teleMgr = null;
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == 0) {
				teleMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			}

			if (teleMgr != null) {
				deviceId = teleMgr.getDeviceId();
				if (deviceId != null) {
					try {
						deviceId = "SKAID" + Crypto.hmac(deviceId, ENCRYPT_KEY);
					} catch (Exception ex) { /* unhandled */ }
					tempDeviceId = deviceId;
				} else {
					tempDeviceId = "SKAIDUnknown";
				}
			} else {
				tempDeviceId = "SKAIDUnknown";
			}
		} else {
			tempDeviceId = deviceId;
		}

		return tempDeviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDevicePhoneNumber() {
		return (telMgr != null) ? telMgr.getLine1Number() : null;
	}

	/**
	 * Returns the first Google account whose name matches the email pattern, or null when none
	 * does.
	 */
	public String getDeviceEmail() {
		Account[]	accts;
		String	email;

		accts = acctMgr.getAccountsByType(GOOGLE_TYPE);
		if (accts != null) {
			for (Account entry : accts) {
				if (entry.name != null) {
					if (Patterns.EMAIL_ADDRESS.matcher(entry.name).matches()) {
						email = entry.name;
						return email;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Returns a SHA-1 hash (via Crypto) of ANDROID_ID, or null without a content resolver.
	 */
	public String getAndroidId() {
		String tempAndroidId = null;
		if (contentResolver != null){
			String android_id = Settings.Secure.getString(contentResolver,
					Settings.Secure.ANDROID_ID);
			tempAndroidId = Crypto.sha1Hash(android_id);
		}
		return tempAndroidId;
	}

	/**
	 * Line number and account names pass through getString, so they leave as Base64 SHA digests;
	 * org.json drops a key whose value is null, so an empty number leaves out "a". A JSONException
	 * is swallowed and whatever was added so far is returned.
	 */
	public String getAdd() {
		JSONObject obj = new JSONObject();
		try {
			if (telMgr != null) {
				obj.put("a", getString(telMgr.getLine1Number()));
				obj.put("b", telMgr.getSimSerialNumber());
			}
			if (acctMgr != null) {
				Account[] accts = acctMgr.getAccountsByType(GOOGLE_TYPE);
				if (accts != null) {
					JSONArray names = new JSONArray();
					for (Account entry : accts) {
						names.put(getString(entry.name));
					}
					obj.put("c", names);
				}
			}
			obj.put("d", isLocationFaked());
			obj.put("e", getAndroidId());
			obj.put("f", isRooted());
		} catch (JSONException ex) {

		}
		return obj.toString();
	}

	/**
	 * Cached value; reloadCachedInfo and the SafetyNet callback are what update it.
	 */
	public boolean isRooted() {
		return memoryIsRooted;
	}

	public boolean isWifiEnabled() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * Each request gets a fresh random nonce; the result arrives on a callback, and any
	 * non-success status leaves memoryIsRooted unchanged.
	 */
	private void safetyNetSystemCheck() {
		byte[] nonce = getRequestNonce();
		SafetyNet.SafetyNetApi.attest(googleApiClient, nonce)
		// The attestation result type has no public name in this library version, so the
		// callback is a lambda.
		.setResultCallback(result -> {
				Status status = result.getStatus();
				if (status.isSuccess()) {
					// Indicates communication with the service was successful.
					String jwsResult = result.getJwsResult();
					processSafetyNetApiResponse(jwsResult);
				}
		});
	}

	/**
	 * Checks run cheapest first and return at the first hit: installed superuser package,
	 * test-keys build tags, known su paths, then running which.
	 */
	public boolean checkIsRooted() {
		try {
			packageMgr.getPackageInfo(SUPERUSER_PERMISSIONS_PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}

		String[] knownSuFilePaths = {
				"/system/app/Superuser.apk", "/data/data/eu.chainfire.supersu",
				SUPERUSER_PERMISSIONS_PACKAGE_NAME, "/sbin/su", "/system/bin/su",
				"/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"
		};

		for (String filePath : knownSuFilePaths) {
			try {
				File file = new File(filePath);
				if (file.exists()) {
					return true;
				}
			} catch (Exception ex) { }
		}

		// All three commands are run before the OR, each blocking until it exits; which exits 0
		// only when it finds su.
		boolean successCheck1 = canExecuteCommand("/system/xbin/which su");
		boolean successCheck2 = canExecuteCommand("/system/bin/which su");
		boolean successCheck3 = canExecuteCommand("which su");
		return successCheck1 || successCheck2 || successCheck3;
	}

	private void processSafetyNetApiResponse(String jwsResult) {
		// A compact JWS is header.payload.signature, so exactly three parts are required and only
		// the middle, base64url payload is decoded.
		String[] jwtParts = jwsResult.split("\\.");
		if (jwtParts.length == 3) {
			String jwtPayloadJson = new String(Base64.decode(jwtParts[1], Base64.URL_SAFE));
			try {
				JSONObject json = new JSONObject(jwtPayloadJson);
				if (json.has("ctsProfileMatch")) {
					boolean safetyNetCtsProfileMatches = json.getBoolean("ctsProfileMatch");
					// A false ctsProfileMatch marks the device rooted; a missing field or
					// unparsable JSON leaves the flag as it was.
					memoryIsRooted = (memoryIsRooted || !safetyNetCtsProfileMatches);
				}
			} catch (JSONException ex) {
			}
		}
	}

	/**
	 * True only for exit code 0; if the command cannot be started, exec throws and the result is
	 * false. waitFor blocks the calling thread.
	 */
	private boolean canExecuteCommand(final String command) {
		boolean executedSuccessfully;
		try {
			java.lang.Process process = Runtime.getRuntime().exec(command);
			executedSuccessfully = process.waitFor() == 0;
			process.destroy();
		} catch (Exception e) {
			executedSuccessfully = false;
		}
		return executedSuccessfully;
	}

	/**
	 * Combines the cached app scan with a live read of the system setting.
	 */
	public boolean isLocationFaked() {
		return locationMockAppsInstalled || isAllowMockLocationsSet();
	}

	private boolean isAllowMockLocationsSet() {
		if (contentResolver != null) {
			try {
				int volume = Settings.Secure.getInt(contentResolver,
						Settings.Secure.ALLOW_MOCK_LOCATION);
				// Only the value 1 counts as enabled.
				return (volume == 1); // 0 or -1 means false
			} catch (Settings.SettingNotFoundException e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Each output line reads package:<apk path>=<package name>, and the keywords are matched
	 * anywhere in it, path included. The finally block destroys the process on every path,
	 * including the early return.
	 */
	private boolean areThereLocationMockApps() {
		java.lang.Process process = null;
		try {
			process = Runtime.getRuntime().exec("pm list packages -f");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = null;
			StringBuilder log=new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				// find the line which has a mock location package
				if (line.contains("fakegps") || line.contains("mocklocation") || line.contains("fakelocation")) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return false;
	}

	public boolean btEnabled() {
		return (bluetoothAdapter == null) ? false : bluetoothAdapter.isEnabled();
	}

	public boolean isMicPermissionGranted() {
		return PermissionChecker.checkSelfPermission(this.context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isContactsPermissionGranted() {
		return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == 0;
	}

	/**
	 * "SHA" selects SHA-1, so the 20-byte digest becomes 28 Base64 characters; Base64.DEFAULT also
	 * appends a newline. Null or empty input, or a failure, returns null.
	 */
	private String getString(String source) {
		String string = null;

		if ((source != null) && (source.length() != 0)) {
			try {
				MessageDigest md;
				byte hash[];

				md = MessageDigest.getInstance(HASH_ALGORITHM);
				md.update(source.getBytes());
				hash = md.digest();
				if (hash != null) {
					byte [] hashEncode = Base64.encode(hash, Base64.DEFAULT);
					return(new String(hashEncode, "ASCII"));
				}
			} catch (NoSuchAlgorithmException ex) {
			} catch (UnsupportedEncodingException ex) {
			}
		}
		return (string);
	}

	public int getScreenLayout() {
		// 0x2 equals SCREENLAYOUT_SIZE_NORMAL, so without a configuration isTablet is false.
		return ((configuration != null) ? configuration.screenLayout : 0x2);
	}

	public int getScreenDensity() {
		// 160 dpi is the medium-density baseline, which matches the 1.0 scale fallback below.
		return (displayMetrics != null) ? displayMetrics.densityDpi : 160;
	}

	public int getScreenWidth() {
		return (displayMetrics != null) ? displayMetrics.widthPixels : 320;
	}

	public float getScreenScale() {
		return (displayMetrics != null) ? displayMetrics.density : 1.0f;
	}

	public int getHeapSize() {
		return (appHeapSize);
	}

	/**
	 * A new in-memory id is taken from prefs first, then the file, then fresh random bytes encoded
	 * as Base64 without line wrapping. Missing stored copies are then written from it. The three
	 * copies are joined with hyphens, which standard Base64 never produces, so memory A, file B
	 * and prefs A give "A-B-A". Null comes back only when no id could be obtained.
	 */
	public String getKcid(int melmetroPreferencesResourceId) {
		String tempMemoryKcid = null, fileKcid = null, preferencesKcid = null;

		fileKcid = getStoredKCID();
		preferencesKcid = libPrefs.getKCID();
		if (memoryKCID == null) {
			if (preferencesKcid != null) {
				tempMemoryKcid = preferencesKcid;
			} else if (fileKcid != null) {
				tempMemoryKcid = fileKcid;
			} else {
				byte [] iv = libPrefs.generateIV(KCID_LEN);
				if (iv != null) {
					tempMemoryKcid = new String(Base64.encode(iv, Base64.NO_WRAP));
				}
			}
			memoryKCID = tempMemoryKcid;
		} else {
			tempMemoryKcid = memoryKCID;
		}

		// The local copy is set whether or not the file write succeeds, so the final check counts
		// it either way.
		if ((fileKcid == null) && (tempMemoryKcid != null)) {
			fileKcid = tempMemoryKcid;
			setStoredKCID(fileKcid, melmetroPreferencesResourceId);
		}
		if ((preferencesKcid == null) && (tempMemoryKcid != null)) {
			preferencesKcid = tempMemoryKcid;
			libPrefs.setKCID(preferencesKcid);
		}

		if ((tempMemoryKcid != null) && (fileKcid != null) && (preferencesKcid != null)) {
			return (tempMemoryKcid + "-" + fileKcid + "-" + preferencesKcid);
		}
		return null;
	}

	/**
	 * Only the last line of the file is considered, and only when it starts with PREFIX; an
	 * unreadable file or a different last line gives null.
	 */
	private String getStoredKCID() {
		String tempLine = null, iv = null;
		File fd = getPrefsFile();
		FileReader fr;

		if (fd.canRead()) {
			try {
				fr = new FileReader(fd);
				BufferedReader iStream = new BufferedReader(fr);
				String	line;

				while ((line = iStream.readLine()) != null) {
					tempLine = line;
				}
				iStream.close();
				if ((tempLine != null) && (tempLine.startsWith(PREFIX))) {
					iv = tempLine.substring(PREFIX.length());
				}
			} catch (FileNotFoundException e) { }
			catch (IOException e) { }
		}
		return iv;
	}

	public PackageManager getPackageManager(){
		return (packageMgr);
	}

	/**
	 * Overwrites the prefs file with the raw template, appending the id to any line that is
	 * exactly PREFIX. getStoredKCID reads only the last line, so the id can be found again only
	 * when the template ends with that line.
	 */
	private boolean setStoredKCID(String kcid, int melmetroPreferencesResourceId) {
		File fd = getPrefsFile();
		InputStream iStream = null;
		FileWriter fw = null;

		try {
			iStream = resources.openRawResource(melmetroPreferencesResourceId);
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			fw = new FileWriter(fd);
			BufferedWriter bw = new BufferedWriter(fw);
			String out;
			while ((out = br.readLine()) != null) {
				if (out.equals(PREFIX)) {
					out = out + kcid;
				}
				bw.write(out);
				bw.write("\n");
			}
			bw.flush();
			bw.close();
			br.close();
			return true;
		} catch (Resources.NotFoundException e) { }
		catch (FileNotFoundException e) { }
		catch (IOException e) { }
		finally {
			// Covers failures before the buffered streams are closed; closing again after a
			// successful run has no effect.
			closeQuietly(iStream);
			closeQuietly(fw);
		}
		return false;
	}

	/**
	 * Close failures are swallowed so cleanup never throws.
	 */
	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) { }
		}
	}

	public String getCarrierName() {
		return (telMgr == null) ? null : telMgr.getNetworkOperatorName();
	}

	public String getSimCountry() {
		return (telMgr == null) ? null : telMgr.getSimCountryIso();
	}

	/**
	 * Looks at accounts of every type; a name like user@host gives "user". Accounts with no
	 * email-like name give "unknown", and null comes back only when getAccounts returns null.
	 */
	public String getPhoneName() {
		String email = null;
		Account[] accts = acctMgr.getAccounts();

		if (accts != null) {
			for (Account entry : accts) {
				if (entry.name != null) {
					if (Patterns.EMAIL_ADDRESS.matcher(entry.name).matches()) {
						email = entry.name.split("@")[0];
						return email;
					}
				}
			}
			return "unknown";
		}
		return email;
	}

	/**
	 * 16 bytes from SecureRandom, new for every attestation request.
	 */
	private byte[] getRequestNonce() {
		SecureRandom random = new SecureRandom();
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		return nonce;
	}

	@Override
	public void onConnected(Bundle bundle) {
		safetyNetSystemCheck();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * The flag is true and is never changed in this class; the else branch would set default info
	 * at once without sending ADVERTISING_ID_READY.
	 */
	public void fetchAdvertisingId() {
		if (SHOULD_EXTRACT_ADVERTISING_ID) {
			new GetAdvertisingInfoTask().execute();
		} else {
			advertisingInfo = new AdvertisingInfo();
		}
	}

	/**
	 * Becomes true once the background task has delivered its result.
	 */
	public boolean isAdvertisingInfoReady() {
		return (advertisingInfo != null);
	}

	public AdvertisingInfo getAdvertisingInfo() {
		return advertisingInfo;
	}

	/** The advertising id and its tracking limit, as the acquisition report sends them. */
	public static class AdvertisingIdInfo {
		public String id;
		public boolean limitAdTrackingEnabled = true;
	}

	/**
	 * Before the advertising info is ready this returns a null id with tracking limited; a null
	 * Boolean is also treated as limited.
	 */
	public AdvertisingIdInfo getAdvertisingIdInfo() {
		AdvertisingIdInfo info = new AdvertisingIdInfo();
		if (advertisingInfo != null) {
			info.id = advertisingInfo.advertisingId;
			info.limitAdTrackingEnabled = advertisingInfo.isLimitAdTrackingEnabled == null || advertisingInfo.isLimitAdTrackingEnabled;
		}
		return info;
	}

	public String getAdvertisingId() {
		return advertisingInfo != null ? advertisingInfo.advertisingId : null;
	}

	/**
	 * Masks the size bits, so LARGE or XLARGE count as tablet, and the NORMAL fallback does not.
	 */
	public boolean isTablet() {
		return (getScreenLayout() & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * False when there is no configuration.
	 */
	public boolean isLandscape() {
		return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
