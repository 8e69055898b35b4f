// Stand-in for the video player SDK's volume observer (the SDK is not served by any registry): reports the
// media volume when the system settings change it.
package com.minevel.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeChangeObserver extends ContentObserver {
    private final AudioManager audioManager;
    private final VolumeChangedInterface listener;
    private int lastVolume;

    public VolumeChangeObserver(Context context, Handler handler, VolumeChangedInterface listener) {
        super(handler);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        this.lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume != lastVolume) {
            lastVolume = volume;
            listener.volumeChanged(volume);
        }
    }
}
