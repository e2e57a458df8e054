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
	private int mStyle = Style.LEFT_TO_RIGHT;
	private int mColor = Color.BLUE;
	
	public DepthBar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Rect rect = new Rect();
		// LEFT_TO_RIGHT fills the share from the left edge, RIGHT_TO_LEFT from the right edge.
		if (mStyle == Style.LEFT_TO_RIGHT)
			rect.set(0, 0, (int) (canvas.getWidth() * mPercentage),
					canvas.getHeight());
		else if (mStyle == Style.RIGHT_TO_LEFT)
			rect.set(canvas.getWidth() - (int) (canvas.getWidth() * mPercentage), 0,
					canvas.getWidth(), canvas.getHeight());
		Paint paint = new Paint();
		paint.setColor(mColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
	}
	
	/**
	 * percentage is a fraction of the width; for example, 0.5 on a 400 px canvas fills 200 px.
	 */
	public void setFill(float percentage, int color, int style) {
		this.mPercentage = percentage;
		this.mStyle = style;
		this.mColor = color;
	}
	

}
