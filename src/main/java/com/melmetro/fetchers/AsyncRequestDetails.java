package com.melmetro.fetchers;

import net.toddm.comm.SubmittableWork;

/**
 * Details of a fetch that is still running in the background; its response goes to the callback
 * given to the fetch, so none is held here.
 */
public class AsyncRequestDetails extends RequestDetails {

    public AsyncRequestDetails(SubmittableWork work) {
        super(work);
    }

    @Override
    public DataResponse getDataResponse() {
        return null;
    }
}
