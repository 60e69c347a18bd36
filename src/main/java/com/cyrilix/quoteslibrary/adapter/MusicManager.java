package com.cyrilix.quoteslibrary.adapter;

import android.content.Context;
import android.media.MediaPlayer;

import com.cyrilix.quoteslibrary.R;

/**
 * The background music shared by the screens. Where the platform cannot play the file,
 * MediaPlayer.create returns null and the music stays silent.
 */
public class MusicManager {

	private static MediaPlayer player;

	/**
	 * Starts the music from its beginning, looping.
	 */
	public static void play(Context context) {
		// Any earlier player is released first, so at most one MediaPlayer plays and repeated
		// calls never stack tracks.
		stop();
		player = MediaPlayer.create(context, R.raw.music);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	/**
	 * Goes on where pause left it, or starts the music when nothing is playing.
	 */
	public static void resume(Context context) {
		if (player == null) {
			play(context);
		} else if (!player.isPlaying()) {
			player.start();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			player.release();
			// A released MediaPlayer cannot be started again, so the field is cleared and resume
			// creates a fresh player.
			player = null;
		}
	}
}
