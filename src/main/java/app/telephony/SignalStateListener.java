package app.telephony;

import android.telephony.PhoneStateListener;

import java.util.ArrayList;

/**
 * SignalStateListener extends PhoneStateListener. While listening, it registers
 * with its CallStateMonitor for call state changes and forwards each new state
 * to the registered SignalMonitors.
 */

public class SignalStateListener extends PhoneStateListener {
  public ArrayList<SignalMonitor> listeners;
  public CallStateMonitor monitor;
  public boolean listening = false;

  public SignalStateListener(CallStateMonitor monitor) {
    this.monitor = monitor;
    listeners = new ArrayList<SignalMonitor>();
  }

  public int getSignalStrength() {
    if (this.monitor != null)
      return this.monitor.getCallState();
    else
      return -1;
  }

  public boolean isListening() {
    return listening;
  }

  /**
   * Adds a listener to the list of listeners. A null listener is ignored.
   *
   * @param listener the listener to be added.
   */
  public void addListener(SignalMonitor listener) {
    if (listener != null)
      listeners.add(listener);
  }

  /** Starts listening for call state changes if not already listening. */
  public void start() {
    if (listening)
      return;
    if (this.monitor != null)
      this.monitor.listen(this,
        PhoneStateListener.LISTEN_CALL_STATE);
    listening = true;
  }

  /** Stops listening for call state changes if currently listening. */
  public void stop() {
    if (!listening)
      return;
    if (this.monitor != null)
      this.monitor.listen(this, PhoneStateListener.LISTEN_NONE);
    listening = false;
  }

  /** Removes listener from the list of listeners if it is present.
   *  Otherwise, does nothing.
   */
  public void removeListener(SignalMonitor listener) {
    if (listener != null)
      listeners.remove(listener);
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    if (!listening)
      return;
    if (listeners != null) {
      for (SignalMonitor listener :
           (ArrayList<SignalMonitor>)listeners.clone())
        listener.onSignalChanged(state);
    }
  }
}
