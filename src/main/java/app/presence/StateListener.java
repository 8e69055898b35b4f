/*
 * Callback interface that receives integer state changes, prepare and finish calls, and presence
 * payloads carrying an id, signal strength, geofence and channel bytes, a timestamp and campus
 * ranking data.
 */
package app.presence;

import java.util.ArrayList;

/**
 * Receives state changes and payloads.
 */
public interface StateListener {
	
	public static final int STATE_ONE = 1;
	
	public static final int STATE_TWO = 2;
	
	public static final int STATE_THREE = 3;
	
	public static final int STATE_FOUR = 4;

    public static final int STATE_FIVE = 5;

	public void prepare();

    public void setState(int state);

	public void finish();
	
	public void onPayload(String presenceId, int rssi, byte[] geofence, byte[] channel, long timestamp, 
			int format, boolean isCampus, ArrayList<Double> bestRssi, int[] bestCampus, int campusPriority);

}
