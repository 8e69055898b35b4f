package network;

import java.util.List;
import java.util.Map;

import net.toddm.comm.SubmittableWork;

/**
 * Result of one API fetch as the listeners receive it: success flag, HTTP status, a client-side
 * error code (0 none, 1 network error, 2 offline, 4 unusable response, 5 request not built,
 * 6 cancelled, 7 timeout), the parsed response object, where it came from and the response headers.
 */
public class ApiResponse2 implements ApiCall {

    public static final int SOURCE_CACHE_VALID = 1;
    public static final int SOURCE_CACHE_EXPIRED = 2;
    public static final int SOURCE_NETWORK = 3;

    public boolean success;
    public int httpStatusCode;
    public int errorCode;
    public Object data;
    /** SOURCE_CACHE_VALID, SOURCE_CACHE_EXPIRED or SOURCE_NETWORK; 0 while unknown. */
    public int source;
    public Map<String, List<String>> headers;
    public SubmittableWork commRequest;

    public ApiResponse2(boolean success, int httpStatusCode, int errorCode, Object data) {
        this.success = success;
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.data = data;
    }

    /** The first value of the named header (names compared without case), or null. */
    public String getHeader(String name) {
        if (headers == null || name == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public SubmittableWork getCommRequest() {
        return commRequest;
    }

    @Override
    public String toString() {
        return "ApiResponse2[success=" + success + ", http=" + httpStatusCode + ", error=" + errorCode
                + ", source=" + source + ", data=" + (data == null ? null : data.getClass().getSimpleName()) + "]";
    }
}
