/*
 * Plays recorded voice prompts and a tick sound, using one MediaPlayer per clip in a static map
 * keyed by the Sounds constants. initSounds must run before playSound, because it stores the
 * context, creates the map and loads every clip. stop stops and releases each player and drops the
 * map, so initSounds has to run again before more playback. All of this state is static, and the
 * instance returned by getInstance holds none of it.
 */
package com.talrizo.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.evsatro.cpr.R;

public class SoundManager implements MediaPlayer.OnCompletionListener {
	private static SoundManager mInstance = null;
	private static Context mContext = null;

	/**
	 * Keys are appended in ascending order 0..9, which suits SparseArray.append.
	 */
	private static SparseArray<MediaPlayer> mMediaPlayerMap = null;

	private static final int SOUNDS_DELAY = 1000;
	private static long mPrevMsgSoundFinished = 0;

	// sound constants
	public class Sounds {
		public static final int TICK = 0;
		public static final int START_CPR = 1;
		public static final int BREATHE = 2;
		public static final int GOOD_RATE = 3;
		public static final int FASTER_RATE = 4;
		public static final int SLOWER_RATE = 5;
		public static final int GOOD_DEPTH = 6;
		public static final int PUSH_HARDER = 7;
		public static final int PUSH_SOFTER = 8;
		public static final int VENTILATION = 9;
	}

	private SoundManager() {

	}

	@Override
	public void onCompletion(MediaPlayer ml) {
		System.out.println("MediaPlayer completed!");
	}

	// getInstance() method is used to get instance
	public static synchronized SoundManager getInstance() {
		if (mInstance == null) {
			mInstance = new SoundManager();
		}
		return mInstance;
	}

	public static void initSounds(Context context) {
		mContext = context;

		mMediaPlayerMap = new SparseArray<MediaPlayer>();

		loadSounds();
	}

	public static void loadSounds() {
		// MediaPlayer.create returns null when a clip cannot be prepared; playSound and stop both
		// skip null entries.
		mMediaPlayerMap.append(Sounds.TICK,
				(MediaPlayer.create(mContext, R.raw.tick)));
		mMediaPlayerMap.append(Sounds.START_CPR,
				(MediaPlayer.create(mContext, R.raw.start_cpr)));
		mMediaPlayerMap.append(Sounds.BREATHE,
				(MediaPlayer.create(mContext, R.raw.give_two_breaths)));
		mMediaPlayerMap.append(Sounds.GOOD_RATE,
				(MediaPlayer.create(mContext, R.raw.good_rate)));
		mMediaPlayerMap.append(Sounds.FASTER_RATE,
				(MediaPlayer.create(mContext, R.raw.push_faster)));
		mMediaPlayerMap.append(Sounds.SLOWER_RATE,
				(MediaPlayer.create(mContext, R.raw.push_slower)));
		mMediaPlayerMap.append(Sounds.GOOD_DEPTH,
				(MediaPlayer.create(mContext, R.raw.good_depth)));
		mMediaPlayerMap.append(Sounds.PUSH_HARDER,
				(MediaPlayer.create(mContext, R.raw.push_harder)));
		mMediaPlayerMap.append(Sounds.PUSH_SOFTER,
				(MediaPlayer.create(mContext, R.raw.push_softer)));
		mMediaPlayerMap.append(Sounds.VENTILATION,
				(MediaPlayer.create(mContext, R.raw.ventilation)));
	}

	public static void playSound(int idx) {
		// An index with no entry gives null, and nothing is played.
		final MediaPlayer mp = mMediaPlayerMap.get(idx);

		// Seeking to 0 first makes a repeated prompt play from its start, whether the earlier
		// playback finished or is still running.
		if (mp != null) {
			// seek sound to the starting point
			mp.seekTo(0);
			// play sound
			mp.start();
		}
	}

	public static void stop() {
		if (mMediaPlayerMap != null) {
			// Walks the entries by position and looks each one up through keyAt.
			for (int i = 0; i < mMediaPlayerMap.size(); i++) {
	            int key = mMediaPlayerMap.keyAt(i);
	            // get the object by the key.
	            MediaPlayer mp = mMediaPlayerMap.get(key);
				if (mp == null)
					continue;
				mp.stop();
				mp.release();
	     	}
			
			// Once the map is set to null, initSounds must run again before playSound can be used.
			mMediaPlayerMap.clear();
			mMediaPlayerMap = null;
		}
	}
}
