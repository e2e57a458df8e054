/*
 * Drives a periodic tick from its own thread. start launches a loop that posts a TimerEvent to
 * MainTask's handler once more than MainTask.PERIOD_GOOD_MSEC has passed since the last tick. stop
 * ends the loop and clears the static state. All state is static, so there is one tick source per
 * process. getInstance only creates the Timer object that stop cancels, and its argument is not
 * used.
 */
package com.talrizo.task;

import android.os.Handler;
import android.os.Message;

import com.talrizo.event.TimerEvent;
import com.evsatro.cpr.PerformCPRActivity;

import java.util.Timer;

public class TickTask extends Timer{
	private static final int mTimeFreq				  = MainTask.PERIOD_GOOD_MSEC;
	private static boolean mAlive				      = false;
	private static TickTask mInstance				  = null;
	private static Thread mThread					  = null;
	private static long mPrevTime					  = 0L;
	
	private TickTask() {
	}
	
	public synchronized static TickTask getInstance(PerformCPRActivity act){
		if (mInstance == null) {
			mInstance = new TickTask();
		} 
		return mInstance;
	}
	
	public static int getTimeFreq(){
		return mTimeFreq;
	}

	public static void start(){
		if (mThread == null){
			mThread = new Thread("TimerTask"){
				public void run(){
					mAlive = true;
					mPrevTime = System.currentTimeMillis();
					while (mAlive && mThread == this){
						// Between ticks the loop checks the clock and sleeps 5 ms per check, so a
						// tick fires a few milliseconds after its period ends.
						if(System.currentTimeMillis() - mPrevTime > mTimeFreq ){
							// The event carries the previous tick time, not the current one.
							TimerEvent timerEvent = new TimerEvent(mPrevTime);
							sendMessageToMainTask(timerEvent);
						}else {
							try{
								Thread.sleep(5);
							}catch(Exception ex)
							{}
						}
					}
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * Clearing the thread and instance lets a later start() create a fresh thread; the old one
	 * ends on its next pass, even if the new one has set mAlive again.
	 */
	public static void stop(){
		mAlive = false;
		if (mInstance != null)
			mInstance.cancel();
		mInstance = null;
		mThread = null;
		mPrevTime = 0L; 
	}
	
	/**
	 * Replaces the tick base, so the next tick comes one period after the given time.
	 */
	public static void synchronize(long time){
		mPrevTime = time;
	}
	
	private static void sendMessageToMainTask(TimerEvent timerEvent){
		Handler mainHandler = MainTask.getHandler();
		if (mainHandler != null){
			// The base moves only when a handler exists to receive the event.
			mPrevTime = System.currentTimeMillis();
			Message msg = mainHandler.obtainMessage();
			msg.what = timerEvent.getType();
			msg.obj = timerEvent;
			mainHandler.sendMessage(msg);
		}
	}
}
