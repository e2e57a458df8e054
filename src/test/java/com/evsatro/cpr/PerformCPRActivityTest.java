/*
 * Robolectric tests of the CPR session screen. They start sessions with the start button, then
 * either feed accelerometer samples through the shadow SensorManager or post timer (what 3) and
 * distance (what 4) messages to MainTask's handler. They then check texts, visibility, prompts,
 * sounds, the depth bar, the wake lock, the lock gesture and saved logs. Scripted tests call
 * ready(), which stops the real ticker so that the test's own ticks and timestamps drive the
 * session.
 */
package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrizo.event.DistanceEvent;
import com.talrizo.event.TimerEvent;
import com.talrizo.sound.SoundManager;
import com.talrizo.sound.SoundManager.Sounds;
import com.talrizo.task.MainTask;
import com.talrizo.task.TickTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PerformCPRActivityTest {
	private SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	private ActivityController<PerformCPRActivity> controller;
	private PerformCPRActivity activity;
	/**
	 * Simulated clock in ms: ready() sets it to MainTask's last push time, and each push moves it
	 * on by its period.
	 */
	private long time;

	@Before
	public void setUp() {
		// Added before the activity is built, so the sensor already exists during onCreate.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller = Robolectric.buildActivity(PerformCPRActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void assertShown(int visibility, int... ids) {
		for (int id : ids)
			assertEquals(visibility, activity.findViewById(id).getVisibility());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void drag(float y) {
		View lock = activity.findViewById(R.id.ivLock);
		// ACTION_DOWN is 0, so only the down event sits at y 10; the move and up events go to y,
		// all at x 10.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == 0 ? 10 : y, 0));
	}

	// started since the last look?
	private static boolean played(int sound) {
		// Looks up the MediaPlayer that SoundManager keeps for this sound in its static map and
		// takes its Robolectric shadow.
		ShadowMediaPlayer player = shadowOf(ReflectionHelpers.<SparseArray<MediaPlayer>>getStaticField(SoundManager.class, "mMediaPlayerMap").get(sound));
		boolean started = player.getState() == ShadowMediaPlayer.State.STARTED;
		// Resetting to PREPARED makes the next call report only a newer start.
		player.setState(ShadowMediaPlayer.State.PREPARED);
		return started;
	}

	// as TickTask and AccTask do, once the last prompt has cleared
	private void send(int what, Object event) {
		// Moves the main looper's clock 1.5 s on first, running everything posted with a delay up
		// to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Handler handler = MainTask.getHandler();
		handler.sendMessage(handler.obtainMessage(what, event));
		// Runs the message on the handler's looper, then whatever it posted to the main thread,
		// before the test reads the screen.
		shadowOf(handler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tick(int n) {
		for (int i = 0; i < n; i++)
			send(3, new TimerEvent(time));
	}

	private String prompt() {
		tick(1);
		return text(R.id.tvPrompt);
	}

	private void push(int n, double cm, long period) {
		for (int i = 0; i < n; i++) {
			// The period is added before the event is sent, so the first push lands one period
			// after the base time; t is a final copy for the subclass initializer that sets mTime.
			final long t = time += period;
			send(4, new DistanceEvent(cm, 50) {{ mTime = t; }});
		}
	}

	// the test ticks instead of TickTask; pushes are timed from the first tick
	private void ready() throws InterruptedException {
		click(R.id.btnStartCPR);
		Thread.sleep(100);
		TickTask.stop();
		tick(3);
		time = ReflectionHelpers.getStaticField(MainTask.class, "mLastPushTimestamp");
	}

	@Test
	public void startLocksAndStartsCpr() throws Exception {
		click(R.id.btnStartCPR);
		assertShown(View.INVISIBLE, R.id.btnStartCPR, R.id.btnStopCPR, R.id.btnLogs);
		assertShown(View.VISIBLE, R.id.llLocking, R.id.tvDepth, R.id.tvRate, R.id.tvPrompt);
		assertEquals("Depth: 0.0 cm  Rate: 0", text(R.id.tvDepth) + text(R.id.tvRate) + text(R.id.tvPrompt));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Polls up to 100 times, 20 ms apart, idling the main looper until the prompt appears.
		for (int i = 0; i < 100 && text(R.id.tvPrompt).isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("START CPR", text(R.id.tvPrompt));
	}

	@Test
	public void compressionsShowDepthRateAndBar() throws Exception {
		click(R.id.btnStartCPR);
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 110 a minute, 2A/w^2 = 5.4 cm
		double w = 2 * Math.PI * 110 / 60;
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < 800 && text(R.id.tvDepth).equals("Depth: 0.0 cm"); i++) {
			float a = (float) (9.8 + 0.027 * w * w * Math.sin(w * (System.currentTimeMillis() - t0) / 1000));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, a }).build());
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Characters 7 to 9 are the number after "Depth: ", e.g. "5.4".
		double depth = Double.parseDouble(text(R.id.tvDepth).substring(7, 10));
		assertEquals(5.4, depth, 1);
		assertTrue(text(R.id.tvRate).matches("  Rate: [1-9][0-9]*"));
		View bar = activity.findViewById(R.id.llDepthBar);
		View fill = activity.findViewById(R.id.llDepthBarFill);
		// After the measured depth, a 4.6 cm push and a 9 cm push both turn the fill red; the min
		// caps the 9 cm fill at the full bar height.
		double[] cms = { depth, 4.6, 9 };
		int[] colors = { Color.GREEN, Color.RED, Color.RED };
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				push(1, cms[i], 550);
			assertEquals(colors[i], ((GradientDrawable) fill.getBackground()).getColor().getDefaultColor());
			// The text rounds the first depth to 0.1 cm and the fill truncates to whole pixels.
			assertEquals(bar.getHeight() * Math.min(cms[i] / 7.5, 1), fill.getHeight(), 3);
		}
	}

	@Test
	public void promptsCoachDepthRateAndBreaths() throws Exception {
		// Gives each sound source media info, a duration of 1,000,000 ms and no preparation delay,
		// so the shadow players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000000, 0);
			}
		});
		// Loaded before the session starts, so the start sound already has a player.
		SoundManager.initSounds(activity);
		ready();
		assertTrue(played(Sounds.START_CPR));
		// the fast first push ends good streaks left from earlier sessions
		push(1, 4.69, 499);
		// A period of 601 ms is about 99.8 pushes a minute and 499 ms about 120.2; 500 ms and 600
		// ms give exactly 120 and 100.
		push(6, 4.69, 601);
		assertEquals("", prompt());
		assertTrue(played(Sounds.TICK));
		push(1, 4.69, 601);
		assertEquals("PUSH HARDER", prompt());
		assertTrue(played(Sounds.PUSH_HARDER));
		// a depth prompt goes first, the rate's follows
		push(8, 6.11, 601);
		assertEquals("PUSH SOFTER", prompt());
		assertEquals("PUSH FASTER", prompt());
		push(5, 4.7, 499);
		push(5, 6.1, 499);
		assertEquals("GOOD DEPTH", prompt());
		assertEquals("PUSH SLOWER", prompt());
		push(5, 4.0, 500);
		push(5, 7.0, 600);
		assertEquals("GOOD RATE", prompt());
		// Twenty-three ticks pass first; then the breath prompt shows on the first checked tick,
		// the ventilation sound plays on the third and fifth, and the eighth brings back START
		// CPR.
		tick(23);
		for (int i = 1; i <= 7; i++) {
			assertEquals(i == 1 ? "GIVE 2 BREATHS" : "", prompt());
			assertEquals(i == 3 || i == 5, played(Sounds.VENTILATION));
		}
		assertEquals("START CPR", prompt());
	}

	private static List<Thread> tickers() {
		List<Thread> tickers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("TimerTask") && thread.isAlive())
				tickers.add(thread);
		return tickers;
	}

	// a dialog over the screen pauses it without stopping it
	@Test
	public void aPauseWithoutStopLeavesTheSessionRunningWithOneTicker() throws Exception {
		click(R.id.btnStartCPR);
		controller.pause().resume();
		Thread.sleep(100);
		assertTrue(MainTask.getHandler() != null);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// a start right after a stop: the old ticker ends all the same
		List<Thread> before = tickers();
		TickTask.stop();
		TickTask.start();
		for (Thread old : before) {
			old.join(1000);
			assertFalse(old.isAlive());
		}
		assertEquals(1, tickers().size());
	}

	@Test
	public void lockBlocksBackUntilDraggedDown() {
		click(R.id.btnStartCPR);
		activity.onBackPressed();
		// A 190 px drag from y 10 does not unlock, so the activity stays open and Stop stays
		// hidden.
		drag(200);
		assertFalse(activity.isFinishing());
		assertShown(View.INVISIBLE, R.id.btnStopCPR);
		drag(300);
		assertShown(View.INVISIBLE, R.id.llLocking);
		assertShown(View.VISIBLE, R.id.btnStopCPR, R.id.btnLogs);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stopSavesLogAndOpensGraph() throws Exception {
		click(R.id.btnStartCPR);
		drag(300);
		click(R.id.btnStopCPR);
		// Stopping this first, unscripted session sends "null" as the log path.
		assertEquals("null", shadowOf(activity).getNextStartedActivity().getStringExtra("log_path"));
		ready();
		push(1, 5.0, 550);
		push(1, 3.0, 550);
		drag(300);
		click(R.id.btnStopCPR);
		Intent graph = shadowOf(activity).getNextStartedActivity();
		assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
		// The log is named after the first push: time now holds the second push, one 550 ms period
		// later.
		assertEquals((time - 550) + ".log", graph.getStringExtra("log_path"));
		LogEvents log = LogEvents.load(graph.getStringExtra("log_path"));
		assertEquals(6, log.size());
		assertEquals(100, log.getFirstRecord(9), 0);
		assertEquals(50, log.getFirstRecord(10), 0);
	}

	@Test
	public void logsEndsSessionAndOpensRecords() throws Exception {
		ready();
		push(1, 5.0, 550);
		drag(300);
		click(R.id.btnLogs);
		// After a single push, time is that push's timestamp, which names the log.
		assertEquals(4, LogEvents.load(time + ".log").size());
		assertEquals(RecordsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void malformedLogLineNamesItsField() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), CPRMobileActivity.DIRECTORY + "bad.log");
		file.getParentFile().mkdirs();
		// Pairs of a malformed line and the field its error must name; each line breaks one part
		// of the time, id and value layout.
		String[] lines = { "x \t 3:", "time=x", "5 \t y:", "id=y", "5 \t 3:z", "value=z" };
		for (int i = 0; i < 6; i += 2) {
			Files.write(file.toPath(), lines[i].getBytes());
			try {
				LogEvents.load("bad.log");
				fail();
			} catch (IllegalArgumentException e) {
				assertEquals("-> strDebug: " + lines[i + 1], e.getMessage());
			}
		}
	}
}
