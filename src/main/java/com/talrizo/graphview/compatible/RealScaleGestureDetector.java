/*
 * Wraps the platform ScaleGestureDetector so that each platform onScale callback goes to the
 * package's own listener, which receives the package detector rather than the platform one.
 */
package com.talrizo.graphview.compatible;

import android.content.Context;

public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {
    public RealScaleGestureDetector(Context context, final com.talrizo.graphview.compatible.ScaleGestureDetector fakeScaleGestureDetector,
			final com.talrizo.graphview.compatible.ScaleGestureDetector.SimpleOnScaleGestureListener fakeListener) {
		super(
				context, 
				new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
					 
				    @Override
				    public boolean onScale(android.view.ScaleGestureDetector detector) {
				        return fakeListener.onScale(fakeScaleGestureDetector);
				    }

				});
	}
}
