package network;

import net.toddm.comm.SubmittableWork;

/**
 * A fetch that is still running (or parked behind a session request); its response goes to the
 * listener given to the fetch.
 */
public class PendingApiCall implements ApiCall {

    private final SubmittableWork commRequest;

    public PendingApiCall(SubmittableWork commRequest) {
        this.commRequest = commRequest;
    }

    @Override
    public SubmittableWork getCommRequest() {
        return commRequest;
    }
}
