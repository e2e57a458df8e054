/*
 * Draws a DepthBar at 400 by 20 into a natively rendered bitmap and reads single pixels to check
 * how much is filled and from which side. A fill of 0.3 covers 0.3 × 400 = 120 pixels.
 */
package com.talrizo.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepthBarTest {

	private Bitmap draw(float percentage, int color, int style) {
		DepthBar bar = new DepthBar(RuntimeEnvironment.getApplication());
		bar.setFill(percentage, color, style);
		// Without a layout the bar would have no size to fill.
		bar.layout(0, 0, 400, 20);
		Bitmap bitmap = Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void fillsItsShareOfTheWidthInItsColourFromEitherSide() {
		Bitmap left = draw(0.3f, Color.RED, DepthBar.Style.LEFT_TO_RIGHT);
		assertEquals(Color.RED, left.getPixel(119, 10));
		// Pixels 0 to 119 are filled; pixel 120 keeps the cleared bitmap's value 0.
		assertEquals(0, left.getPixel(120, 10));
		Bitmap right = draw(0.3f, Color.RED, DepthBar.Style.RIGHT_TO_LEFT);
		// Filling from the right covers the last 120 pixels, 280 to 399.
		assertEquals(0, right.getPixel(279, 10));
		assertEquals(Color.RED, right.getPixel(280, 10));
		assertEquals(Color.RED, right.getPixel(399, 10));
	}
}
