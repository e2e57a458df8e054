/*
 * Robolectric tests that drive RecordsActivity through its list of files in a folder on external
 * storage, creating the files before the activity is built. Synthetic touch gestures on list rows
 * check that a tap starts GraphActivity with the row's item as "log_path". A rightward fling marks
 * a row and enables the delete button, and a leftward fling unmarks it. Other tests check that the
 * delete and clear buttons remove both files and rows, and that only .log names are listed. The
 * last test calls the default uncaught-exception handler directly, so the default in place at
 * construction is saved and put back after every test.
 */
package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
	/**
	 * Captured when the test object is created, before any activity is set up, so restoreHandler
	 * puts back the default that was there before the crash test's handler took over.
	 */
	private final Thread.UncaughtExceptionHandler mDefault = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * The folder the records list is expected to show, under external storage.
	 */
	private final File mDir = new File(Environment.getExternalStorageDirectory(), CPRMobileActivity.DIRECTORY);
	private RecordsActivity mActivity;
	private ListView mList;

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(mDefault);
	}

	/**
	 * The folder and empty files exist before setupActivity runs the activity's create, start and
	 * resume, so the list built during setup can include them.
	 */
	private void open(String... names) throws Exception {
		mDir.mkdirs();
		for (String name : names) {
			new File(mDir, name).createNewFile();
		}
		mActivity = Robolectric.setupActivity(RecordsActivity.class);
		mList = (ListView) mActivity.findViewById(R.id.lvRecords);
	}

	private void touch(int action, long downTime, float x, float y) {
		// Every event of one gesture shares the same downTime, so the list sees a single gesture;
		// the event time is the current uptime.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		mList.dispatchTouchEvent(event);
		event.recycle();
		// Advancing the paused main looper's clock by 10 ms spaces successive events 10 ms apart,
		// giving the list a speed to measure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** A finger on row pos moving dx to the side: 0 is a tap, 200 a fling right, -200 a fling left. */
	private TextView swipe(int pos, float dx) {
		View row = mList.getChildAt(pos);
		// Centres the gesture on x = 150: dx = 200 runs from 50 to 250, dx = -200 from 250 to 50,
		// and dx = 0 stays at 150; y is the row's vertical middle.
		float x = 150 - dx / 2, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x, y);
		// Four equal steps: for dx = 200, the moves land at 100, 150, 200 and 250.
		for (int i = 1; i <= 4; i++) {
			touch(MotionEvent.ACTION_MOVE, down, x + dx * i / 4, y);
		}
		touch(MotionEvent.ACTION_UP, down, x + dx, y);
		// A further second of looper time lets delayed callbacks run before the row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return (TextView) mList.getChildAt(pos).findViewById(R.id.tvLogName);
	}

	/**
	 * An enabled delete button stands for at least one marked row.
	 */
	private boolean deleteOn() {
		return mActivity.findViewById(R.id.btnDeleteSelected).isEnabled();
	}

	@Test
	public void tapOpensGraphWithTheFileName() throws Exception {
		open("1700000000000.log", "1700000001000.log");
		swipe(1, 0);
		Intent next = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(GraphActivity.class.getName(), next.getComponent().getClassName());
		// The extra must equal the list item itself, as the adapter holds it.
		assertEquals(mList.getItemAtPosition(1), next.getStringExtra("log_path"));
	}

	@Test
	public void flingRightMarksAndFlingLeftUnmarks() throws Exception {
		open("1700000000000.log", "1700000001000.log");
		swipe(0, 200);
		// flung right twice, the row is still marked once
		TextView name = swipe(0, 200);
		// Red text with a strike-through is the marked look.
		assertEquals(Color.RED, name.getCurrentTextColor());
		assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertTrue(deleteOn());
		// A fling must not open the graph the way a tap does.
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());

		name = swipe(0, -200);
		// Yellow without a strike-through is the unmarked look.
		assertEquals(Color.YELLOW, name.getCurrentTextColor());
		assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertFalse(deleteOn());
	}

	@Test
	public void deleteSelectedThenClearAll() throws Exception {
		open("1700000000000.log", "1700000001000.log", "1700000002000.log");
		// Names are read back by position, so the test does not depend on the order the list sorts
		// them in.
		String first = (String) mList.getItemAtPosition(0), kept = (String) mList.getItemAtPosition(1);
		String last = (String) mList.getItemAtPosition(2);
		swipe(0, 200);
		swipe(2, 200);
		mActivity.findViewById(R.id.btnDeleteSelected).performClick();
		assertFalse(new File(mDir, first).exists());
		assertFalse(new File(mDir, last).exists());
		assertTrue(new File(mDir, kept).exists());
		// Only the unmarked middle row remains, and with nothing marked the delete button turns
		// off.
		assertEquals(1, mList.getCount());
		assertFalse(deleteOn());

		// Clear all removes the remaining file even though it was never marked.
		mActivity.findViewById(R.id.btnClearAll).performClick();
		assertFalse(new File(mDir, kept).exists());
		assertEquals(0, mList.getCount());
	}

	@Test
	public void listsOnlyLogFilesAndNothingWithoutTheFolder() throws Exception {
		// Built before open creates any files, so the list starts empty.
		mActivity = Robolectric.setupActivity(RecordsActivity.class);
		assertEquals(0, ((ListView) mActivity.findViewById(R.id.lvRecords)).getCount());

		open("notes.txt", "1700000000000.log", "log");
		// Neither a .txt name nor a bare "log" passes, leaving the single .log file.
		assertEquals(1, mList.getCount());
		assertEquals("1700000000000.log", mList.getItemAtPosition(0));
	}

	@Test
	public void uncaughtExceptionShowsItsTraceAndEndsTheProcess() throws Exception {
		open();
		// Calling the handler directly instead of throwing keeps the JUnit run alive.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		// ShadowProcess records the kill rather than ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		Intent crash = shadowOf(mActivity).getNextStartedActivity();
		XExceptionHandler.CrashActivity screen = Robolectric.buildActivity(
				XExceptionHandler.CrashActivity.class, crash).setup().get();
		String report = ((TextView) screen.findViewById(R.id.tvCrashReport)).getText().toString();
		assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
		// The trace holds this method's name because the exception was created here.
		assertTrue(report.contains("uncaughtExceptionShowsItsTraceAndEndsTheProcess"));
	}
}
