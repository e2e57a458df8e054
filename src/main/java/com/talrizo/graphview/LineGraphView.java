/*
 * Draws a data series as a chain of rounded rectangles, one between each pair of neighbouring
 * points, and can first fill the area under the curve with closely spaced vertical lines. Each
 * point is mapped to pixels by scaling (value - min) / diff by the graph width or height, shifting
 * x right by horstart + 1 and flipping y so that larger values sit higher on the canvas. The
 * background pass and the segment pass each walk the values in order, carrying the previous
 * point's coordinates forward.
 */
package com.talrizo.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Line Graph View. This draws a line chart.
 */
public class LineGraphView extends GraphView {
	/**
	 * Starts false by Java default, so the background pass runs only after
	 * setDrawBackground(true).
	 */
	private boolean drawBackground;
	/**
	 * Opaque paint with a stroke width of 4, used only for the vertical background lines.
	 */
	private final Paint paintBackground;

	public LineGraphView(Context context, String title) {
		super(context, title);

		paintBackground = new Paint();
		paintBackground.setARGB(255, 20, 40, 60);
		paintBackground.setStrokeWidth(4);
	}

	@Override
	public void drawSeries(Canvas canvas, GraphViewData[] values, float graphwidth, float graphheight, float border, double minX, double minY, double diffX, double diffY, float horstart) {
        double lastEndY = 0;
        double lastEndX = 0;

		if (drawBackground) {
			// Bottom edge of the plot area; every background line runs from here up to the
			// interpolated curve.
			float startY = graphheight + border;
			for (int i = 0; i < values.length; i++) {
                double y = (graphheight*((values[i].valueY - minY) / diffY));
                double x = graphwidth*((values[i].valueX - minX) / diffX);
                float endX = (float)x+(horstart+1);
                // Flips y into screen space; the extra 2 px puts the fill top slightly below the
                // segments drawn later.
                float endY = (float)(border-y)+graphheight+2;
                if (i > 0) {
                    // About one line every 3 px of horizontal gap, endpoints included: a gap of 30
                    // px gives numSpace 11, so xi/10 steps from lastEndX to endX in 3 px
                    // increments.
                    int numSpace = (int) ((endX - lastEndX)/3) + 1;
                    for (int xi = 0; xi < numSpace; xi++) {
                        float spaceX = (float) ((endX-lastEndX)*xi/(numSpace-1) + lastEndX);
                        float spaceY = (float) ((endY-lastEndY)*xi/(numSpace-1) + lastEndY);
                        // Lines within one pixel of the left plot edge are not drawn.
                        if (spaceX-horstart > 1) {
                            canvas.drawLine(spaceX, startY, spaceX, spaceY, paintBackground);
                        }
                    }
                }

                lastEndY = endY;
                lastEndX = endX;
			}
		}

        // The segment pass keeps unshifted x and y offsets here, not screen coordinates, so both
        // must start again from zero.
        lastEndY = 0;
        lastEndX = 0;
		for (int i = 0; i < values.length; i++) {
			double valY = values[i].valueY - minY;
			double ratY;
			// When every y is equal, diffY is zero and all points go on the bottom edge instead of
			// dividing by zero.
			if (diffY == 0) {
				ratY = 0.0d;
			} else {
				ratY = valY / diffY;
			}
            double y = graphheight * ratY;

			double valX = values[i].valueX - minX;
            double ratX = valX / diffX;
            double x = graphwidth * ratX;

			if (i > 0) {
                float startX = (float) lastEndX + (horstart + 1);
                float startY = (float) (border-lastEndY)+graphheight;
                float endX = (float) x + (horstart + 1);
                float endY = (float) (border - y) + graphheight;

				// skip flat segments
                if (startY == endY) {
                    lastEndX = x;
                    continue;
                }

                int rectW = 10;
                RectF oval;
                // The top moves down 1 px, or, when the rectangle would be taller than the plot,
                // it is placed graphheight - 1 px above endY.
                if ((endY-startY) > graphheight) {
                    startY = endY - graphheight + 1;
                } else {
                    startY += 1;
                }

                // The rectangle spans from the previous x to the current x plus rectW, with 5 px
                // corner radii.
                oval = new RectF(startX, startY, endX+rectW, endY-1);
                // The inherited paint keeps alpha 200 after this call.
                paint.setAlpha(200);
                canvas.drawRoundRect(oval, 5.0f, 5.0f, paint);
			}
            lastEndY = y;
            lastEndX = x;
		}
	}

	public boolean getDrawBackground() {
		return drawBackground;
	}

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}
}
