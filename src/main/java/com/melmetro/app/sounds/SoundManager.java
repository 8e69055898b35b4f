/*
 * Plays raw sound resources through short-lived MediaPlayer instances, only when the sound
 * preference is on; each started player stays in a list until its completion callback releases and
 * removes it.
 */
package com.melmetro.app.sounds;

import android.content.Context;
import android.media.MediaPlayer;

import com.melmetro.app.application.AppPreferences;

import java.util.ArrayList;

public class SoundManager implements MediaPlayer.OnCompletionListener {

	private AppPreferences appPrefs;
	ArrayList<MediaPlayer> playerList;

	public SoundManager(AppPreferences appPrefs) {
		this.appPrefs = appPrefs;
        playerList = new ArrayList<MediaPlayer>();
 	}

	public void play(Context context, String resourceName) {
		if(!appPrefs.isSoundEnabled()) return;

		// Keeps the text before the first dot, so "tap.ogg" becomes "tap"; getIdentifier returns 0
		// for an unknown name, and that sound is silently skipped.
		String shortName = resourceName.split("\\.")[0];
		int resourceId = context.getResources().getIdentifier(shortName, "raw", "com.melmetro.app");
		if(resourceId != 0)
			play(context, resourceId);
	}

	public void play(Context context, int resourceId) {
		if(!appPrefs.isSoundEnabled()) return;

		// create returns null when the resource cannot be prepared, and nothing is played then.
		MediaPlayer player = MediaPlayer.create(context, resourceId);
		if(player != null) {
			player.setOnCompletionListener(this);
            playerList.add(player);
			player.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
        playerList.remove(mp);
	}
}
