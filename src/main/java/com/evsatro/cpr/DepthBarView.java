/*
 * Draws a horizontal depth indicator: a green track down the middle and, once a nonzero depth is
 * set, a translucent bar that grows outward from the centre, coloured by depth band. The outer
 * layout owns the shared Paint and one child view that does the drawing. updateDepth stores the
 * value on the child and invalidates it so that onDraw runs again with the new depth.
 */
package com.evsatro.cpr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

public class DepthBarView extends LinearLayout {
	protected final Paint paint; 
	
	private DepthBarContentsView depthBarContentsView;
	
	
	public DepthBarView(Context context) {
		super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        paint = new Paint();
        
        depthBarContentsView = new DepthBarContentsView(context);
        addView(depthBarContentsView);
	}

	public void updateDepth(double depth){
		depthBarContentsView.setDepth(depth);
		depthBarContentsView.invalidate();
	}
	
	private class DepthBarContentsView extends View {
		private double mDepth = 0;
		
		public DepthBarContentsView(Context context){
			super(context);
	        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		
		protected void onDraw(Canvas canvas) {
			int width = canvas.getWidth();
	        
			// fill background
	        paint.setColor(Color.GREEN);
	        paint.setStrokeWidth(width);
	        
	        canvas.drawLine((getWidth() >> 1) , 10, (getWidth() >> 1) , getHeight() - 10, paint);
	        // Zero means no reading, so only the green track is drawn.
	        if(mDepth != 0){
		        if (mDepth < 5) {
		        	paint.setColor(0x88ffff00);			// yellow
		        } else if (mDepth < 7){
		        	paint.setColor(0x8800ff00);			// green
		        } else {
		        	paint.setColor(0x88ff0000);			// red
		        	// Depths of 7 or more draw at full width. The field itself is set to 10, so it
		        	// stays 10 until setDepth is called again.
		        	mDepth = 10;
		        }
		        
		        // Takes half the width less a 10 px margin on each side and scales it by depth/10.
		        // For example, a 220 px view at depth 6 gives ceil(100 * 6 / 10) = 60, so the bar
		        // runs from 50 to 170.
		        int _width = (int) Math.ceil(((getWidth() - 20) >> 1) * mDepth/10);
		        canvas.drawRect( (getWidth() >> 1) -_width, 10,  (getWidth() >> 1), getHeight() - 10, paint);
		        canvas.drawRect( (getWidth() >> 1), 10,  (getWidth() >> 1) + _width, getHeight() - 10, paint);
	        }
		}

		public void setDepth(double depth){
			mDepth = depth;
		}
		
	}

}
