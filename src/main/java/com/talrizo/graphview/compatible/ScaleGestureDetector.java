// Compat pinch detector: wraps the platform detector and reports to a compat listener.
package com.talrizo.graphview.compatible;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleGestureDetector {
	private final RealScaleGestureDetector realScaleGestureDetector;

	/**
	 * Listener for pinch events; onScale gets this compat detector, not the platform one.
	 */
	public abstract static class SimpleOnScaleGestureListener {
		public abstract boolean onScale(ScaleGestureDetector detector);
	}

	public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
		realScaleGestureDetector = new RealScaleGestureDetector(context, this, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return realScaleGestureDetector.onTouchEvent(event);
	}

	/** Span change since the previous scale event; above 1 when the fingers move apart. */
	public float getScaleFactor() {
		return realScaleGestureDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return realScaleGestureDetector.isInProgress();
	}
}
