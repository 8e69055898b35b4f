package network;

import net.toddm.comm.SubmittableWork;

/**
 * What a fetch hands back: the comm work that carries the request. A synchronous fetch returns
 * the ApiResponse2 itself; an asynchronous one returns a PendingApiCall and delivers the response
 * to its listener.
 */
public interface ApiCall {

    SubmittableWork getCommRequest();
}
