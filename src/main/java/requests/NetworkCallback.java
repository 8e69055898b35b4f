package requests;

import com.melmetro.app.fetchers.api.IAPIObject;

import network.NetworkRequest2;

/** Turns the bytes of a response into the API object of its request (or of an auth error). */
public interface NetworkCallback {

    IAPIObject parseResponse(NetworkRequest2 request, byte[] responseBytes);

    IAPIObject parseAuthError(byte[] responseBytes);
}
