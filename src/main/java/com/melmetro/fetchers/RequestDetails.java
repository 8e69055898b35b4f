package com.melmetro.fetchers;

import net.toddm.comm.SubmittableWork;

/**
 * What a fetch hands back: the comm work that carries the request and, once it is known, the
 * response. A synchronous fetch returns the DataResponse itself; an asynchronous one returns
 * AsyncRequestDetails and delivers the response to its callback.
 */
public abstract class RequestDetails {
    protected final SubmittableWork work;

    protected RequestDetails(SubmittableWork work) {
        this.work = work;
    }

    public SubmittableWork getWork() {
        return work;
    }

    /**
     * The response, or null while it is not known yet.
     */
    public abstract DataResponse getDataResponse();
}
