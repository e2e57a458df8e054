package com.talrizo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class DepthBar extends View {
	public class Style{
		public final static int LEFT_TO_RIGHT = 0;
		public final static int RIGHT_TO_LEFT = 1;
	}
	private float mPercentage = 0f;
	private int mStyle = 0;
	
	public DepthBar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Rect rect = new Rect();
		// Only LEFT_TO_RIGHT sets the rectangle; any other style draws an empty Rect.
		if (mStyle == Style.LEFT_TO_RIGHT)
			rect.set(0, 0, (int) (canvas.getWidth() * mPercentage),
					canvas.getHeight());
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}
	
	/**
	 * mPercentage is a fraction of the width; for example, 0.5 on a 400 px canvas fills 200 px.
	 */
	public void setFill(float mPercentage, int mColor, int mStyle) {
		this.mPercentage = mPercentage;
		this.mStyle = mStyle;
	}
	

}
