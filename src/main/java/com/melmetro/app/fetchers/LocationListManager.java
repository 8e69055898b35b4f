/*
 * Refreshes location list files from the server and then has the presence controller reload its
 * list from the app files directory. installServerUpdates sends one update request, carrying the
 * controller's current list version, through the API manager. completedResponse starts a network
 * download for each listed file not already stored and tracks it in pendingRequests.
 * receivedResponse saves each download under its file name and removes it from that list.
 * maybeUpdateLocationList runs after the API reply and after each download, and triggers the
 * reload only once no downloads remain.
 */
package com.melmetro.app.fetchers;

import android.app.Application;
import android.util.Log;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.network.INetworkCallback;
import com.melmetro.app.fetchers.network.NetworkManager;
import com.melmetro.app.fetchers.network.NetworkRequest;
import com.melmetro.app.presence.PresenceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.FullLocationListFile;

public class LocationListManager implements IAPICallback, INetworkCallback {
		
	/**
	 * Key in each request's local context that carries the target file name from the fetch to its
	 * reply.
	 */
	private static final String CONTEXT_FILENAME = "filename";
	
	private boolean locationListUpdateEnabled = true;
	private SKAPI.FullLocationsListUpdateRequest locationListUpdateRequest;
	private List<NetworkRequest> pendingRequests = new ArrayList<NetworkRequest>();
	
	private Application application;
	private APIManager apiManager;
	private PresenceController presenceController;
	private NetworkManager networkManager;
	private ClientFlagsManager clientFlagsManager;
	
	public LocationListManager(Application application, APIManager apiManager, NetworkManager networkManager, 
			PresenceController presenceController, ClientFlagsManager clientFlagsManager) {
		this.application = application;
		this.apiManager = apiManager;
		this.presenceController = presenceController;
		this.networkManager = networkManager;
		this.clientFlagsManager = clientFlagsManager;
	}
	
	public void installServerUpdates() {
		// A new round starts only when neither the API request nor any download is in flight.
		if (locationListUpdateRequest == null && pendingRequests.isEmpty()) {
			sendLocationListUpdateRequest();
		}
	}
	
	private void sendLocationListUpdateRequest() {
		// With no flags manager no gating applies; otherwise both flags must be set. A version of
		// 0 or less sends nothing.
		if (locationListUpdateEnabled && (clientFlagsManager == null || (clientFlagsManager.clientFlags.useLocationsInClient && clientFlagsManager.clientFlags.updateLocationsInClient))) {
			int version = presenceController.getLocationListVersion();
			if (version > 0) {
				locationListUpdateRequest = new SKAPI.FullLocationsListUpdateRequest();
				locationListUpdateRequest.version = version;
				apiManager.fetch(locationListUpdateRequest, this);
			}
		}
	}

	public void receivedResponse(IAPIObject requestObj, DataResponse response) { 
	}
	
	public void completedResponse(IAPIObject requestObj, DataResponse response) {
		if (response.success && response.responseData != null) {
			SKAPI.FullLocationsListUpdateResponse locationListUpdateResponse = (SKAPI.FullLocationsListUpdateResponse)response.responseData;
			if (locationListUpdateResponse != null && locationListUpdateResponse.files != null && locationListUpdateResponse.files.size() > 0) {
				for (FullLocationListFile locationListFile : locationListUpdateResponse.files) {
					try {
						boolean isFileNameAvailable = true;
						try {
							// Any file already stored under this name counts as present and is not
							// downloaded again. The stream opened by the probe is closed at once.
							application.openFileInput(locationListFile.name).close();
						} catch (FileNotFoundException e) {
							isFileNameAvailable = false;
						}
						if (!isFileNameAvailable) {
							NetworkRequest networkRequest = new NetworkRequest(locationListFile.url);
							// The file name travels with the request so receivedResponse knows
							// where to write the bytes.
							networkRequest.getLocalContext().put(CONTEXT_FILENAME, locationListFile.name);
							networkManager.fetch(networkRequest, this);
							pendingRequests.add(networkRequest);
						}
					}
					catch (Exception e){
						Log.v(this.getClass().getSimpleName(), "Unable to make location list url request to " + locationListFile.url);
					}
				}
			}
		}
		
		// Runs even on failure or when no file needed downloading; with nothing pending, the
		// reload happens at once.
		maybeUpdateLocationList();
		
		// Cleared only after the reply is handled, so installServerUpdates can start the next
		// round.
		locationListUpdateRequest = null;
	}
	
	public Object parseResponse(NetworkRequest request, InputStream inputStream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[1600];
		try {
			// Reads in 1600-byte chunks until end of stream. On an I/O error no data is returned.
			while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
				buffer.write(data, 0, nRead);
			}
			buffer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}		
		
		return buffer.toByteArray();
	}	
	
	public void receivedResponse(NetworkRequest request, DataResponse response) {
		if (response.success) {
			String fileName = (String)request.getLocalContext().get(CONTEXT_FILENAME);
			try {
				if (response.responseData != null && response.responseData instanceof byte[]) {
					// MODE_PRIVATE replaces any existing file with the same name.
					FileOutputStream fos = application.openFileOutput(fileName, Application.MODE_PRIVATE);
					try {
						fos.write((byte[])response.responseData);
					} finally {
						fos.close();
					}
				}
			} catch (FileNotFoundException e) {
				Log.v(this.getClass().getSimpleName(), "Could not create location list file " + fileName);
			} catch (IOException e) {
				Log.v(this.getClass().getSimpleName(), "Could not save location list file " + fileName);
				// A partly written file is removed, because completedResponse would otherwise
				// treat it as present and never download it again.
				application.deleteFile(fileName);
			}
		}

		// Removed whether or not the download succeeded, so the reload still runs once the last
		// request finishes.
		pendingRequests.remove(request);
		maybeUpdateLocationList();
	}
	
	private void maybeUpdateLocationList() {
		if (pendingRequests.isEmpty()) {
			try {
				File cwd = application.getFilesDir();
				presenceController.updateLocationList(cwd.getAbsolutePath());
			}
			catch (Exception e) {
				Log.v(this.getClass().getSimpleName(), "Unable to update the location list.");
			}
		}
	}
}
