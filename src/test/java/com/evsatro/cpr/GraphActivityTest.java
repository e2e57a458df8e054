/*
 * Robolectric tests of GraphActivity and its GraphView, drawn with native graphics. open() starts
 * the activity with a "log_path" extra and returns the graph, draw() renders a view to a bitmap,
 * and rows() counts the pixel rows holding a colour, which stands in for bar height. The tests
 * cover bars, legend, statistics and back buttons, drag and pinch, and the empty graph.
 */
package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrizo.graphview.GraphView;
import com.talrizo.task.TaskInfo.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphActivityTest {
	// The plot's margins: text size 12 plus 8; the legend is in the top one.
	private static final int TOP = 20;

	@Test
	public void graphOfALogShowsItsBarsAndItsStatistics() {
		LogEvents log = new LogEvents();
		log.addEvent(new LogEvent(Event.TIMER, 1000, -1));
		log.addEvent(new LogEvent(Event.DISTANCE, 2000, 5.0));
		log.addEvent(new LogEvent(Event.BREATHE, 3000, -1));
		log.addEvent(new LogEvent(Event.RATE_GOOD_PERCENT, 4000, 80.0));
		log.addEvent(new LogEvent(Event.DEPTH_GOOD_PERCENT, 4000, 87.46));
		GraphView view = open(log.saveToFile());
		Activity activity = (Activity) view.getContext();

		// Timer and breathe bars (no value: 7.5) reach the top, less rounded ends; the depth 5, 2/3.
		Bitmap graph = draw(view);
		int green = rows(graph, Color.GREEN, TOP);
		// Green should span the plot height, which is the view height less both 20 px margins,
		// within 8 px.
		assertEquals(graph.getHeight() - 2 * TOP, green, 8);
		assertEquals(green, rows(graph, Color.WHITE, TOP));
		// A depth of 5 against a full scale of 7.5 is two thirds of the full bar height, within 3
		// rows.
		assertEquals(green * 5 / 7.5, rows(graph, Color.RED, TOP), 3);
		int[] ids = {R.id.viewTimerEvents, R.id.viewAccEvents, R.id.viewBreatheEvents};
		int[] colors = {Color.WHITE, Color.RED, Color.GREEN};
		for (int i = 0; i < 3; i++) {
			// Counting from row 0 adds the legend text in the top margin, so each colour must have
			// more rows there; each legend swatch view shows that colour at (8, 8).
			assertTrue(rows(graph, colors[i], 0) > rows(graph, colors[i], TOP));
			assertEquals(colors[i], draw(activity.findViewById(ids[i])).getPixel(8, 8));
		}

		activity.findViewById(R.id.btnStatistics).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());
		// Statistics shows the percentages it was handed with one decimal.
		Activity stats = Robolectric.buildActivity(StatisticsActivity.class, next).setup().get();
		assertEquals("87.5 %", ((TextView) stats.findViewById(R.id.tvDepthGood)).getText().toString());
		assertEquals("80.0 %", ((TextView) stats.findViewById(R.id.tvRateGood)).getText().toString());
		activity.findViewById(R.id.btnGraphBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragScrollsAndPinchZoomsTheFirstTenSeconds() {
		GraphView graph = open("null");
		assertEquals(0, viewport(graph, "viewportStart"), 0);
		assertEquals(10000, viewport(graph, "viewportSize"), 0);
		// A right drag of 100 px (of 320) shows at least 100/320 of 10 s earlier.
		touch(graph, MotionEvent.ACTION_DOWN, 100);
		touch(graph, MotionEvent.ACTION_MOVE, 200);
		touch(graph, MotionEvent.ACTION_UP, 200);
		double start = viewport(graph, "viewportStart");
		assertTrue(start < -3000);
		// Fingers spreading from 300 to 400 px apart show 3/4 of it, about the same centre.
		touch(graph, MotionEvent.ACTION_DOWN, 60);
		// A second pointer, index 1 in the action's pointer bits, goes down 200 px from the first.
		touch(graph, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 260);
		touch(graph, MotionEvent.ACTION_MOVE, 10, 310);
		// The spans go 200, 300, 400; only the last step changes the size, and 10000 × 300/400 =
		// 7500.
		touch(graph, MotionEvent.ACTION_MOVE, -40, 360);
		double size = viewport(graph, "viewportSize");
		assertEquals(7500, size, 0.01);
		// start + 5000 was the centre before the pinch, and the new centre must match it.
		assertEquals(start + 5000, viewport(graph, "viewportStart") + size / 2, 0.01);
	}

	@Test
	public void firstRecordRulesAndTheGraphOfAnEmptyLog() {
		LogEvents log = new LogEvents();
		log.addEvent(new LogEvent(Event.RATE_GOOD_PERCENT, 300, 70.0));
		log.addEvent(new LogEvent(Event.RATE_GOOD_PERCENT, 400, 80.0));
		// getFirstRecord: the last match's value, or 0.
		assertEquals(80.0, log.getFirstRecord(Event.RATE_GOOD_PERCENT), 0);
		assertEquals(0.0, log.getFirstRecord(Event.DEPTH_GOOD_PERCENT), 0);
		// No log: a graph with no bars.
		Bitmap graph = draw(open("null"));
		// Only rows below the top margin are counted, which is where bars would be.
		assertEquals(0, rows(graph, Color.WHITE, TOP) + rows(graph, Color.RED, TOP) + rows(graph, Color.GREEN, TOP));
	}

	private static GraphView open(String logPath) {
		Intent intent = new Intent().putExtra("log_path", logPath);
		Activity activity = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
		// The activity puts its GraphView in as the first child of the graph container.
		return (GraphView) ((LinearLayout) activity.findViewById(R.id.graph)).getChildAt(0);
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Rows from y down with the colour at alpha over 100 (fainter pixels lose their hue). */
	private static int rows(Bitmap bitmap, int color, int y) {
		int rows = 0;
		for (; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				// An unsigned shift by 24 gives the alpha byte, and or-ing in full alpha compares
				// only the RGB part with the colour.
				if (pixel >>> 24 > 100 && (pixel | 0xFF000000) == color) {
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	private static double viewport(GraphView graph, String name) {
		// Reads the private viewport field by reflection; the returned Double is unboxed.
		return ReflectionHelpers.getField(graph, name);
	}

	private static void touch(View view, int action, float... xs) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
		}
		// Every pointer keeps y 0; the ids array has room for two, and pointerCount takes only as
		// many as there are x values.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
	}
}
