package com.talrizo.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrizo.event.AccEvent;
import com.talrizo.event.DistanceEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccTaskTest {
	private final List<Double> depths = new ArrayList<Double>();

	// 3 s of gravity and a 3.317 m/s^2 sine swing, a sample every 10 ms
	private void compress(double perMinute) {
		depths.clear();
		MainTask.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				depths.add(((DistanceEvent) msg.obj).getDistanceCm());
			}
		};
		AccTask.getInstance(null);
		AccTask.suspend();
		AccTask.resume();
		for (int i = 0; i < 300; i++)
			AccTask.processMessage(new AccEvent(0, 0, 9.8 + 3.317 * Math.sin(perMinute * Math.PI * i / 3000), 10L * i));
		shadowOf(Looper.getMainLooper()).idle();
		MainTask.mHandler = null;
	}

	@Test
	public void cyclesOfUpTo100SamplesGiveTheirDepth() {
		// 110 a minute: 55 samples a cycle, 2A/w^2 = 5 cm
		compress(110);
		assertEquals(5, depths.size());
		for (double depth : depths.subList(1, 5))
			assertEquals(5.0, depth, 0.5);
		// 50 a minute: 120 samples a cycle
		compress(50);
		assertEquals("[0.0, 0.0]", depths.toString());
	}

	// MainTask suspends the task from its own thread while samples still arrive on AccTask's
	@Test
	public void suspendsFromAnotherThreadWhileSamplesArrive() throws Exception {
		AccTask.getInstance(null);
		Thread mainTask = new Thread() {
			@Override
			public void run() {
				while (!isInterrupted()) {
					AccTask.suspend();
					AccTask.resume();
				}
			}
		};
		mainTask.start();
		try {
			for (int i = 0; i < 200000; i++)
				AccTask.processMessage(new AccEvent(0, 0, 9.8 + 3.317 * Math.sin(110 * Math.PI * i / 3000), 10L * i));
		} finally {
			mainTask.interrupt();
			mainTask.join();
		}
	}
}
