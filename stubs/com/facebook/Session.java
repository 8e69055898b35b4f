// Stand-in for the Facebook SDK 3.x session (com.facebook.Session): a session that is never signed in.
package com.facebook;

public class Session {
    /** Told of each change of a session's state. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private SessionState state = SessionState.CREATED;

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    void close(StatusCallback callback) {
        state = SessionState.CLOSED;
        if (callback != null) {
            callback.call(this, state, null);
        }
    }
}
