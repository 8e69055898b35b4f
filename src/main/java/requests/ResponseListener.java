package requests;

import network.ApiResponse2;
import network.NetworkRequest2;

/** Receives the result of every request that a RequestQueue sent asynchronously. */
public interface ResponseListener {

    void handleResult(NetworkRequest2 request, ApiResponse2 result);
}
