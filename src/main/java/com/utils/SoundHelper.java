package com.utils;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/** The app's short sounds (res/raw), loaded once into one SoundPool. */
public class SoundHelper {
    private static SoundHelper instance;
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    private final Map<Integer, Integer> sounds = new HashMap<Integer, Integer>();

    public static synchronized SoundHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SoundHelper();
        }
        return instance;
    }

    /** Loads a raw sound once, so that playing it later starts at once. */
    public synchronized void loadSound(Context context, int resId) {
        if (!sounds.containsKey(resId)) {
            sounds.put(resId, soundPool.load(context, resId, 1));
        }
    }
}
