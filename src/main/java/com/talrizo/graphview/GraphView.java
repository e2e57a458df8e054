// Base graph view: title, axis labels, legend, viewport, scrolling and pinch zoom; subclasses draw the series.
package com.talrizo.graphview;

import java.text.NumberFormat;
import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.graphview.compatible.ScaleGestureDetector;

/**
 * Subclasses only implement drawSeries; the y range, the labels and the viewport updates are all
 * worked out here.
 */
public abstract class GraphView extends View {
	/**
	 * Five labels per axis put values and grid lines at quarters of the range, so index i sits at
	 * i/4.
	 */
	private static final int NUM_LABELS = 5;

	/** One data point. */
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	/** A named, coloured set of points. */
	public static class GraphViewSeries {
		final String description;
		final int color;
		final GraphViewData[] values;

		public GraphViewSeries(String description, int color, GraphViewData[] values) {
			this.description = description;
			this.color = color;
			this.values = values;
		}
	}

	public enum LegendAlign {
		TOP
	}

	/**
	 * Shared with subclasses: onDraw sets its colour to the series colour just before each
	 * drawSeries call.
	 */
	protected final Paint paint;
	private final String title;
	private final ArrayList<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private LegendAlign legendAlign = LegendAlign.TOP;
	/**
	 * The visible x range, which setViewPort, pinch and drag all change.
	 */
	private double viewportStart;
	private double viewportSize;
	private boolean scrollable;
	private boolean scalable;
	private ScaleGestureDetector scaleDetector;
	/**
	 * NaN means no drag is under way, so the next single-finger move only records its x.
	 */
	private float lastTouchX = Float.NaN;
	private float lastGraphwidth;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
		paint = new Paint();
		paint.setAntiAlias(true);
		// At density 1 this is 12 px, which gives 20 px top and bottom margins in onDraw.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	/** Shows x values from start to start + size. */
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
		// The detector is made once, on first enable; turning scaling off keeps it, but the touch
		// handler checks the flag.
		if (scalable && scaleDetector == null) {
			scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Zoom about the centre: fingers apart (factor > 1) shows a smaller range.
					double centre = viewportStart + viewportSize / 2;
					// Example: size 10000 with factor 400/300 gives 7500, and the start then moves
					// to centre − 3750.
					viewportSize /= detector.getScaleFactor();
					viewportStart = centre - viewportSize / 2;
					invalidate();
					return true;
				}
			});
		}
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
		invalidate();
	}

	/**
	 * The canvas is already shifted to the plot's left edge, hence horstart 0; values holds only
	 * the points inside the viewport.
	 */
	public abstract void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth, float graphheight, float border, double minX, double minY, double diffX, double diffY, float horstart);

	private String formatLabel(double value, double step) {
		// Steps of 1 or more get whole numbers and smaller steps up to two decimals; e.g. with
		// step 0.25, a value of 0.25 keeps both decimals.
		numberFormat.setMaximumFractionDigits(step >= 1 ? 0 : 2);
		return numberFormat.format(value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double minX = viewportStart;
		double diffX = viewportSize;

		// Y range: from 0 (or the smallest y) to the largest y of all points.
		double minY = 0;
		double maxY = 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		double diffY = maxY - minY;
		// Flat or missing data would repeat a single label, so the labels span 1 instead (0, 0.25
		// … 1), while drawSeries still gets the real diffY.
		double labelDiffY = (diffY > 0) ? diffY : 1;

		float textSize = paint.getTextSize();
		float border = textSize + 8;
		String[] yLabels = new String[NUM_LABELS];
		float horstart = 0;
		for (int i = 0; i < NUM_LABELS; i++) {
			yLabels[i] = formatLabel(minY + labelDiffY * i / (NUM_LABELS - 1), labelDiffY / (NUM_LABELS - 1));
			horstart = Math.max(horstart, paint.measureText(yLabels[i]));
		}
		horstart += 8;
		float graphheight = getHeight() - 2 * border;
		float graphwidth = getWidth() - horstart - border;
		// Before layout, or in a tiny view, nothing is drawn, not even the title.
		if (graphheight <= 0 || graphwidth <= 0) {
			return;
		}
		lastGraphwidth = graphwidth;

		// Grid and labels: y from the bottom up, x left to right.
		paint.setStrokeWidth(0);
		for (int i = 0; i < NUM_LABELS; i++) {
			float y = border + graphheight - graphheight * i / (NUM_LABELS - 1);
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(horstart, y, horstart + graphwidth, y, paint);
			paint.setColor(Color.LTGRAY);
			paint.setTextAlign(Align.RIGHT);
			// Dropping a third of the text size below the line roughly centres the label on it.
			canvas.drawText(yLabels[i], horstart - 4, y + textSize / 3, paint);

			float x = horstart + graphwidth * i / (NUM_LABELS - 1);
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(x, border, x, border + graphheight, paint);
			paint.setColor(Color.LTGRAY);
			paint.setTextAlign(Align.CENTER);
			double step = diffX / (NUM_LABELS - 1);
			// Example: viewport 0..10000 gives step 2500, so the labels run from 0 to 10000
			// without decimals, in the default locale's format.
			canvas.drawText(formatLabel(minX + step * i, step), x, getHeight() - 4, paint);
		}

		paint.setTextAlign(Align.LEFT);
		canvas.drawText(title, horstart, border - 6, paint);

		// Series: only the points inside the viewport, drawn from the plot's left edge.
		double maxX = minX + diffX;
		canvas.save();
		// Translating once lets every subclass draw in plot coordinates; restore undoes it before
		// the legend is drawn.
		canvas.translate(horstart, 0);
		for (GraphViewSeries s : series) {
			ArrayList<GraphViewData> visible = new ArrayList<GraphViewData>();
			for (GraphViewData d : s.values) {
				if (d.valueX >= minX && d.valueX <= maxX) {
					visible.add(d);
				}
			}
			paint.setColor(s.color);
			drawSeries(canvas, visible.toArray(new GraphViewData[visible.size()]), graphwidth, graphheight, border, minX, minY, diffX, diffY, 0);
		}
		canvas.restore();

		// Legend: descriptions in their colours, right-aligned in the top margin.
		if (legendAlign == LegendAlign.TOP) {
			paint.setTextAlign(Align.LEFT);
			float x = horstart + graphwidth;
			// Walks from the last series leftwards, so the first series ends up leftmost, with one
			// text size of gap between entries.
			for (int i = series.size() - 1; i >= 0; i--) {
				GraphViewSeries s = series.get(i);
				x -= paint.measureText(s.description);
				paint.setColor(s.color);
				canvas.drawText(s.description, x, border - 6, paint);
				x -= textSize;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scalable && !scrollable) {
			return super.onTouchEvent(event);
		}
		if (scalable) {
			// The detector is fed first so that isInProgress below reflects this event.
			scaleDetector.onTouchEvent(event);
		}
		if (scrollable) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			boolean scaling = scalable && scaleDetector.isInProgress();
			if (action == MotionEvent.ACTION_DOWN) {
				lastTouchX = event.getX();
			} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaling) {
				if (!Float.isNaN(lastTouchX)) {
					// Drag right shows earlier x, like dragging the paper.
					float width = (lastGraphwidth > 0) ? lastGraphwidth : getWidth();
					if (width > 0) {
						// Example: a 100 px move right across a 300 px plot with size 10000 moves
						// the start back by about 3333.
						viewportStart -= (event.getX() - lastTouchX) * viewportSize / width;
						invalidate();
					}
				}
				lastTouchX = event.getX();
			} else {
				// Up, cancel, extra pointers or pinching: restart the drag on the next single move.
				lastTouchX = Float.NaN;
			}
		}
		// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view.
		return true;
	}
}
