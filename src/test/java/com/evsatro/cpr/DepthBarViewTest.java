package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepthBarViewTest {

	@Test
	public void drawsTheFillForTheDepth() {
		DepthBarView bar = new DepthBarView(RuntimeEnvironment.getApplication());
		bar.measure(MeasureSpec.makeMeasureSpec(220, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 220, 100);
		Bitmap bitmap = Bitmap.createBitmap(220, 100, Bitmap.Config.ARGB_8888);
		// Below 5: yellow over green, its edge at the centre 110 less ceil(100 * 3 / 10).
		bar.updateDepth(3);
		bar.draw(new Canvas(bitmap));
		assertEquals(0xFF88FF00, bitmap.getPixel(79, 50));
		assertEquals(Color.GREEN, bitmap.getPixel(81, 50));
	}
}
