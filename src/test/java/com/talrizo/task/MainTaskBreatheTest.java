package com.talrizo.task;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import com.evsatro.cpr.LogEvents;
import com.talrizo.event.TimerEvent;
import com.talrizo.sound.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTaskBreatheTest {

	@Test
	public void breatheEventIsLoggedWithNoValue() {
		SoundManager.initSounds(RuntimeEnvironment.getApplication());
		MainTask.stop();
		MainTask.start();
		// 3 ticks to start, 30 of compressions, 1 of breaths.
		for (int i = 0; i < 34; i++) {
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = new TimerEvent(1000 + i);
			MainTask.processMessage(msg);
		}
		// With no value (-1) it plots at 7.5; 0 plotted flat, with no bar.
		assertEquals(-1, LogEvents.load(MainTask.saveLog()).getFirstRecord(TaskInfo.Event.BREATHE), 0);
	}
}
