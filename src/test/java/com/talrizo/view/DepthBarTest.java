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

	@Test
	public void fillsItsShareOfTheWidthFromTheLeft() {
		DepthBar bar = new DepthBar(RuntimeEnvironment.getApplication());
		bar.setFill(0.5f, Color.BLUE, DepthBar.Style.LEFT_TO_RIGHT);
		bar.layout(0, 0, 400, 20);
		Bitmap bitmap = Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(bitmap));
		assertEquals(Color.BLUE, bitmap.getPixel(199, 10));
		assertEquals(0, bitmap.getPixel(200, 10));
	}
}
