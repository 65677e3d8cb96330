/*
 * One shared instance owns a SoundPool for short raw-resource sounds and at most one MediaPlayer
 * for asset music. Sounds are loaded once and looked up by resource id. pause and resume act on
 * both players together, while stop ends only the music.
 */
package com.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** Plays the reader's short sounds (raw resources) and the background music of a book (assets). */
public class SoundHelper {

	private static SoundHelper instance = null;

	/**
	 * At most four short sounds play at the same time.
	 */
	private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	/**
	 * Maps a raw resource id to the id the pool's load returned, so each resource is loaded only
	 * once.
	 */
	private final Map<Integer, Integer> sounds = new HashMap<Integer, Integer>();
	private MediaPlayer player;

	/**
	 * context is not used; the instance is created on the first call and kept afterwards.
	 */
	public static synchronized SoundHelper getInstance(Context context) {
		if (instance == null)
			instance = new SoundHelper();
		return instance;
	}

	/** Loads a raw sound once, so that playing it later starts at once. */
	public synchronized int loadSound(Context context, int resId) {
		Integer soundId = sounds.get(resId);
		if (soundId == null) {
			// Loading through the application context keeps the pool from holding on to an
			// activity.
			soundId = soundPool.load(context.getApplicationContext(), resId, 1);
			sounds.put(resId, soundId);
		}
		return soundId;
	}

	public void play(int resId, Context context) {
		// Full left and right volume, priority 0, no repeat (loop 0) and normal rate 1.
		soundPool.play(loadSound(context, resId), 1, 1, 0, 0, 1);
	}

	/** Plays an asset file as background music. */
	public void playMusic(String fileName, boolean looping, boolean restart) {
		try {
			// With music already set up, restart false keeps it playing and ignores the new file;
			// restart true releases it before the new file starts.
			if (player != null) {
				if (!restart)
					return;
				player.release();
			}
			AssetFileDescriptor fd = com.app.MyApplication.getInstance().getAssets().openFd(fileName);
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.setLooping(looping);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A missing asset or a failed prepare is only printed, and no music plays.
			e.printStackTrace();
		}
	}

	public void pause() {
		// autoPause pauses every active pool stream and resume's autoResume restarts them, so
		// pause and resume are meant to be called as a pair.
		soundPool.autoPause();
		if (player != null && player.isPlaying())
			player.pause();
	}

	public void resume() {
		soundPool.autoResume();
		if (player != null && !player.isPlaying())
			player.start();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
