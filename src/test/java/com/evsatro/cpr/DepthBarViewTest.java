/*
 * Pixel checks of DepthBarView drawn into a 220 by 100 bitmap with native graphics. draw() lays
 * the view out at that exact size, sets a depth and renders it. The test then reads row 50 to find
 * where the fill starts and stops for a shallow and a deep value.
 */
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

	private Bitmap draw(double depth) {
		DepthBarView bar = new DepthBarView(RuntimeEnvironment.getApplication());
		bar.measure(MeasureSpec.makeMeasureSpec(220, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 220, 100);
		Bitmap bitmap = Bitmap.createBitmap(220, 100, Bitmap.Config.ARGB_8888);
		bar.updateDepth(depth);
		bar.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void fillsFromTheCentreOutByTheDepth() {
		// Below 5: yellow over green, centre 110 plus and minus ceil(100 * 3 / 10).
		Bitmap shallow = draw(3);
		// That half-width is 30, so the fill covers x 80 to 139, while 79 and 140 still show the
		// background.
		assertEquals(Color.GREEN, shallow.getPixel(79, 50));
		assertEquals(0xFF88FF00, shallow.getPixel(80, 50));
		assertEquals(0xFF88FF00, shallow.getPixel(139, 50));
		assertEquals(Color.GREEN, shallow.getPixel(140, 50));
		// 7 or more: red, pinned to 10, spanning the width less the 10 px insets.
		Bitmap deep = draw(8);
		assertEquals(Color.GREEN, deep.getPixel(9, 50));
		assertEquals(0xFF887700, deep.getPixel(10, 50));
		assertEquals(0xFF887700, deep.getPixel(209, 50));
		assertEquals(Color.GREEN, deep.getPixel(210, 50));
		// The top inset stays fully transparent: row 5 reads 0.
		assertEquals(0, deep.getPixel(110, 5));
	}
}
