/*
 * Runs the CPR coaching state machine on its own looper thread. start creates the thread, whose
 * handler passes every message to processMessage, and TIMER messages count as ticks for the cycle
 * READY → CHEST_COMPRESSION → HEADCHIN → READY. During compressions, DISTANCE events from AccTask
 * update streak counters for depth and push period. On each timer tick, a correction prompt, a
 * praise prompt or a plain tick is played, and prompts and distances are forwarded to the
 * activity's handler. Events go into a LogEvents log; stop appends good-rate and good-depth
 * percentages, and saveLog writes the log out and clears it.
 */
package com.talrizo.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talrizo.event.AccEvent;
import com.talrizo.event.CPREvent;
import com.talrizo.event.DistanceEvent;
import com.talrizo.event.PromptMessage;
import com.talrizo.sound.SoundManager;
import com.evsatro.cpr.LogEvent;
import com.evsatro.cpr.LogEvents;
import com.evsatro.cpr.PerformCPRActivity;

public class MainTask {

	/**
	 * Counted in timer ticks, not in pushes: after 30 ticks of compressions the machine switches
	 * to breathing.
	 */
	private static final int MAX_PUSHES = 30;
	/**
	 * Ticks within HEADCHIN: ventilation sounds play at ticks 3 and 5, and tick 7 returns to
	 * READY.
	 */
	private static final int BREATHING_TICKS_NUM1 = 3;
	private static final int BREATHING_TICKS_NUM2 = 5;
	private static final int BREATHING_TICKS_NUM3 = 7;
	/**
	 * READY moves to CHEST_COMPRESSION on its third tick.
	 */
	private static final int START_CPR_DELAY_TICKS = 3;
	
	private static final int BPM_GOOD = 110;
	private static final int BPM_MIN = 100;
	private static final int BPM_MAX = 120;
	
	/**
	 * A period of 500–600 ms between pushes counts as a good rate, which is 100–120 pushes per
	 * minute (60000/600 and 60000/500).
	 */
	private static final int PERIOD_MAX_MSEC = 600;
	private static final int PERIOD_MIN_MSEC = 500;
	public static final int PERIOD_GOOD_MSEC = 545;
	
	// min/max depth in cm
	private static final double DEPTH_MIN_CM = 4.7;
	/**
	 * Depths from 4.7 to 6.1 cm, both included, count as good.
	 */
	private static final double DEPTH_MAX_CM = 6.1;
	
	/**
	 * Length a streak must reach before its voice prompt fires.
	 */
	private static final int MAX_COUNT_DEPTH_GOOD = 10;   // increase to 20?
	private static final int MAX_COUNT_DEPTH_MIN = 8;   // increase to 20?
	private static final int MAX_COUNT_DEPTH_MAX = 8;   // increase to 20?

	private static final int MAX_COUNT_FRECV_GOOD = 10;  // increase to 20?
	private static final int MAX_COUNT_FRECV_MIN = 10;  // increase to 20?
	private static final int MAX_COUNT_FRECV_MAX = 10;  // increase to 20?

	private static MainTask mInstance = null;
	private static Thread mThread = null;

	static Handler mHandler = null;

	private static int mState = State.READY;

	/**
	 * Streak counters: a push adds one to its own category and sets the other two of the same kind
	 * back to zero.
	 */
	private static byte mCountLowerFreq = 0;
	private static byte mCountFastFreq = 0;
	private static byte mCountGoodFreq = 0;

	private static byte mCountLowerDepth = 0;
	private static byte mCountHigherDepth = 0;
	private static byte mCountGoodDepth = 0;

	private static byte mTickCounter = 0;

	/**
	 * Set when compressions begin and after each distance event; the period of a push is its time
	 * minus this value.
	 */
	private static long mLastPushTimestamp = 0;
	
	/**
	 * Session totals, cleared in start and turned into percentages in stop.
	 */
	private static int mGoodFreqTotal = 0;
	private static int mGoodDepthTotal = 0;
	private static int mPushesTotal = 0;
	
	private static LogEvents mLogEvents = null;

	// FSM states
	private class State {
		static final int READY = 10;
		static final int CHEST_COMPRESSION = 11;
		static final int HEADCHIN = 12;
	}

	private MainTask() {

	}

	// getInstance() method is used to get instance
	public static synchronized MainTask getInstance(PerformCPRActivity act) {
		if (mInstance == null) {
			mInstance = new MainTask();
		}

		return mInstance;
	}

	/**
	 * Returns null until the looper thread has created the handler, and again after stop.
	 */
	public static Handler getHandler() {
		return mHandler;
	}

	/**
	 * Clears the session totals and reuses the log. A thread is created only when none exists,
	 * which is again the case after stop.
	 */
	public static void start() {
		mTickCounter = 0;
		mPushesTotal = 0;
		mGoodDepthTotal = 0;
		mGoodFreqTotal = 0;
		
		if (mLogEvents == null) {
			mLogEvents = new LogEvents();
		} else {
			mLogEvents.clear();
		}
		
		if (mThread == null) {
			mThread = new Thread("MainTask") {
				@Override
				public void run() {
					Looper.prepare();

					mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							processMessage(msg);
						}
					};

					Looper.loop();
				}
			};

			mThread.start();
		}
	}

	public static void stop() {
		// Add good push rate and depth percentage events in the log
		if ((mLogEvents != null) && (mLogEvents.size() > 0)) {
			double goodRatePercentage = 0;
			double goodDepthPercentage = 0;
			if (mPushesTotal != 0) {
				// For example, 18 good-rate pushes out of 24 give 75.0; with no pushes, both
				// percentages stay 0.
				goodRatePercentage = mGoodFreqTotal * 100.0d / mPushesTotal;
				goodDepthPercentage = mGoodDepthTotal * 100.0d / mPushesTotal;
			}
			AddLogEvent(TaskInfo.Event.RATE_GOOD_PERCENT, System.currentTimeMillis(), goodRatePercentage);
			AddLogEvent(TaskInfo.Event.DEPTH_GOOD_PERCENT, System.currentTimeMillis(), goodDepthPercentage);
			Log.d("statistics:", "Main: mGoodDepthTotal: "+mGoodDepthTotal+"; mGoodFreqTotal: "+mGoodFreqTotal+"; mPushesTotal: "+mPushesTotal);
		}
		
		// Quitting the looper ends the thread; clearing the fields lets the next start create a
		// new thread and handler.
		if (mHandler != null)
			mHandler.getLooper().quit();
		mInstance = null;
		mThread = null;
		mHandler = null;
		mState = State.READY;
	}

	public static String saveLog() {
		// Returns the literal text "null" when the log is empty or missing.
		String fileName = "null";
		
		if ((mLogEvents != null) && (mLogEvents.size() > 0)) {
			fileName = mLogEvents.saveToFile();		
			mLogEvents.clear();
		}
		
		return fileName;
	}

	private static void refreshDepthStatistics(DistanceEvent distEv) {
		double depthCm = distEv.getDistanceCm();
		// For the first push, the period is measured from the moment compressions began.
		long periodMsec = distEv.getTime() - mLastPushTimestamp;
		
		distEv.setPeriod(periodMsec);
		mPushesTotal++;

		// Update counters based on the actual depth
		if (depthCm < DEPTH_MIN_CM) {
			mCountLowerDepth += 1;
			mCountGoodDepth = 0;
			mCountHigherDepth = 0;
		} else if (depthCm > DEPTH_MAX_CM) {
			mCountHigherDepth += 1;
			mCountGoodDepth = 0;
			mCountLowerDepth = 0;
		} else {
			mCountGoodDepth += 1;
			mGoodDepthTotal++;
			mCountHigherDepth = 0;
			mCountLowerDepth = 0;
		}

		// Update counters based on the actual frequency
		if (periodMsec < PERIOD_MIN_MSEC) {
			mCountFastFreq += 1;
			mCountGoodFreq = 0;
			mCountLowerFreq = 0;
		} else if (periodMsec > PERIOD_MAX_MSEC) {
			mCountLowerFreq += 1;
			mCountGoodFreq = 0;
			mCountFastFreq = 0;
		} else {
			mCountGoodFreq += 1;
			mGoodFreqTotal++;
			mCountLowerFreq = 0;
			mCountFastFreq = 0;
		}
		
		mLastPushTimestamp = distEv.getTime();
	}

	/**
	 * Plays at most one sound per tick. Depth streaks are checked first, and rate streaks only
	 * when no depth prompt fired; the streak that fires is set back to zero, so another prompt
	 * needs a full streak again. With no prompt, a tick plays.
	 */
	private static void playSoundOrTick() {
		boolean didSoundPlay = false;
		int promptMessageId = PerformCPRActivity.MESSAGE_NONE_ID;
		// Hear sound if one criterion was met
		// Depth has priority over period
		if (mCountLowerDepth >= MAX_COUNT_DEPTH_MIN) {
			didSoundPlay = true;
			mCountLowerDepth = 0;
			promptMessageId = PerformCPRActivity.PUSH_HARDER_ID;
			SoundManager.playSound(SoundManager.Sounds.PUSH_HARDER);
		} else if (mCountHigherDepth >= MAX_COUNT_DEPTH_MAX) {
			mCountHigherDepth = 0;
			didSoundPlay = true;
			promptMessageId = PerformCPRActivity.PUSH_SOFTER_ID;
			SoundManager.playSound(SoundManager.Sounds.PUSH_SOFTER);
		} else 	if (mCountGoodDepth >= MAX_COUNT_DEPTH_GOOD) {
			mCountGoodDepth = 0;
			didSoundPlay = true;
			promptMessageId = PerformCPRActivity.GOOD_DEPTH_ID;
			SoundManager.playSound(SoundManager.Sounds.GOOD_DEPTH);
		}
		
		if (!didSoundPlay) {
			if (mCountLowerFreq >= MAX_COUNT_FRECV_MIN) {
				mCountLowerFreq = 0;
				didSoundPlay = true;
				promptMessageId = PerformCPRActivity.PUSH_FASTER_ID;
				SoundManager.playSound(SoundManager.Sounds.FASTER_RATE);
			} else if (mCountFastFreq >= MAX_COUNT_FRECV_MAX) {
				mCountFastFreq = 0;
				didSoundPlay = true;
				promptMessageId = PerformCPRActivity.PUSH_SLOWER_ID;
				SoundManager.playSound(SoundManager.Sounds.SLOWER_RATE);
			} else 	if (mCountGoodFreq >= MAX_COUNT_FRECV_GOOD) {
				mCountGoodFreq = 0;
				didSoundPlay = true;
				promptMessageId = PerformCPRActivity.GOOD_RATE_ID;
				SoundManager.playSound(SoundManager.Sounds.GOOD_RATE);
			}
			
			if (!didSoundPlay) {
				SoundManager.playSound(SoundManager.Sounds.TICK);
			}
		}
		
		// Only voice prompts reach the activity; plain ticks do not.
		if (didSoundPlay) {
			sendMessageToCprHandler(new PromptMessage(promptMessageId));
		}
	}
	
	static void processMessage(final Message msg) {
		// Each task module has an internal tick counter. 
		// This counter is incremented each time a Ticker message is received.
		if (msg.what == TaskInfo.Event.TIMER) {
			mTickCounter++;
		}	
		
		switch (mState) {
			case State.READY: 
			{
				// On the first tick, the start prompt plays, AccTask resumes and the correction
				// streaks are cleared; the state changes on the third tick.
				if ((mTickCounter == 1) &&
					(msg.what == TaskInfo.Event.TIMER)) {
					SoundManager.playSound(SoundManager.Sounds.START_CPR);
					sendMessageToCprHandler(new PromptMessage(PerformCPRActivity.START_CPR_ID));
					// send signal to start processing ACC and DIST events
					AccTask.resume();
					mLastPushTimestamp = System.currentTimeMillis();
					// reset depth/rate counters
					mCountFastFreq = 0;
					mCountLowerFreq = 0;
					mCountHigherDepth = 0;
					mCountLowerDepth = 0;
				} else if (mTickCounter == START_CPR_DELAY_TICKS) {
					mState = State.CHEST_COMPRESSION;
					mTickCounter = 0;
				}
				break;
			}

			case State.CHEST_COMPRESSION:
			{
				// The distance goes to the activity for display before it is scored.
				if (msg.what == TaskInfo.Event.DISTANCE) {
					sendMessageToCprHandler(((DistanceEvent)msg.obj));

					// refresh counters based on depth/rate statistics
					refreshDepthStatistics(((DistanceEvent)msg.obj));
				} else if (msg.what == TaskInfo.Event.TIMER) {
					playSoundOrTick();
				}

				// AccTask.suspend also clears its buffered samples, so no partial cycle carries
				// over into the next compression round.
				if (mTickCounter == MAX_PUSHES) {
					// pause Accelerometer and Distance events if active
					AccTask.suspend();
					mState = State.HEADCHIN;
					mTickCounter = 0;
				}
				
				// Every message in this state is logged, including timer ticks.
				AddLogEvent((CPREvent)msg.obj);
				break;
			}

			case State.HEADCHIN: 
			{
				// Each message in this state, whatever its type, is logged as BREATHE at its own
				// time. At tick 7 the counter goes back to 0, so the next timer tick is tick 1 of
				// READY and the cycle starts again.
				if (mTickCounter == 1) {
					sendMessageToCprHandler(new PromptMessage(PerformCPRActivity.GIVE_2_BREATHS_ID));
					SoundManager.playSound(SoundManager.Sounds.BREATHE);
				} else if (mTickCounter == BREATHING_TICKS_NUM1) {
					SoundManager.playSound(SoundManager.Sounds.VENTILATION);
				} else if (mTickCounter == BREATHING_TICKS_NUM2) {
					SoundManager.playSound(SoundManager.Sounds.VENTILATION);
				} else if (mTickCounter == BREATHING_TICKS_NUM3) {
					// return to initial state
					mTickCounter = 0;
					mState = State.READY;
				}
				
				// Add ventilation log event
				AddLogEvent(TaskInfo.Event.BREATHE, ((CPREvent)msg.obj).getTime(), -1);
				break;
			}
		}
	}

	// Add event to the log events 
	private static void AddLogEvent(int id, long time, double value) {
		// mLogEvents is created in start, so start must run before any message is processed.
		mLogEvents.addEvent(new LogEvent(id, time, value));
	}
	
	// Translate task event to log event and add it to the log events
	private static void AddLogEvent(CPREvent ev) {
		// Event types other than ACC and DISTANCE are logged with -1.
		double value = -1;
		
		// Only acceleration events carry a value; others are logged with -1
		switch (ev.getType()) {
			case TaskInfo.Event.TIMER:
				value = -1;
				break;
				
			case TaskInfo.Event.ACC:
				value = ((AccEvent)ev).getAccVectorValue();
				break;
				
			// A distance event adds two entries, depth and sample count, and returns early so the
			// generic entry below is not added as well.
			case TaskInfo.Event.DISTANCE:
				// Get the Depth and add it to the log
				DistanceEvent distEv = ((DistanceEvent)ev);
				mLogEvents.addEvent(new LogEvent(TaskInfo.Event.DISTANCE, distEv.getTime(), distEv.getDistanceCm()));
				
				// Get the number of samples of the chest compression cycle and add it to the log
				mLogEvents.addEvent(new LogEvent(TaskInfo.Event.DISTANCE_SAMPLES_NUM, distEv.getTime(), distEv.getSamplesNum()));
				return;
		}
		// Add log event corresponding to the input event id
		mLogEvents.addEvent(new LogEvent(ev.getType(), ev.getTime(), value));
	}
	
	// Send message to the CPR activity for displaying it in the GUI
	private static void sendMessageToCprHandler(CPREvent event) {
		Message msg;
		Handler cprHandler;
		// When the activity has no handler, the event is dropped.
		cprHandler = PerformCPRActivity.getHandler();
		
		if (cprHandler != null) {
			msg = cprHandler.obtainMessage();
			msg.what = event.getType();
			msg.obj = event;
			cprHandler.sendMessage(msg);
		}
	}
}
