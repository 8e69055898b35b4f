package app.presence;

import android.media.AudioRecord;

/**
 * Wraps the AudioRecord a presence recording session reads its samples from.
 */
public class AudioRecordWrapper {

    private final AudioRecord recorder;

    public AudioRecordWrapper(AudioRecord recorder) {
        this.recorder = recorder;
    }

    public int getState() {
        return recorder.getState();
    }

    public void startRecording() {
        recorder.startRecording();
    }

    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return recorder.read(audioData, offsetInShorts, sizeInShorts);
    }

    public void stop() {
        recorder.stop();
    }

    public void release() {
        recorder.release();
    }
}
