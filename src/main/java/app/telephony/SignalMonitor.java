package app.telephony;

public interface SignalMonitor {
  /** Called with the new call state forwarded by SignalStateListener. */
  void onSignalChanged(int state);
}
