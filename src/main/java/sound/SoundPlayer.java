package sound;

import android.content.Context;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.sounds.SoundManager;

/**
 * The app's short-sound player under the names the overlays call it by: every method plays through
 * SoundManager (a raw resource by id, or by file name without its extension), and nothing plays
 * while sounds are turned off in the settings.
 */
public class SoundPlayer extends SoundManager {

    public SoundPlayer(AppPreferences appPrefs) {
        super(appPrefs);
    }

    public void playSoundResource(Context context, int resourceId) {
        play(context, resourceId);
    }

    public void playSoundFile(Context context, String fileName) {
        play(context, fileName);
    }

    public void playSound(Context context, String fileName) {
        play(context, fileName);
    }
}
