/*
 * Robolectric tests that page through TrainingActivity's ViewPager and check, on each page, which
 * guideline drawable the picture was created from. They also check that the two advice buttons
 * show only on the last page. Clicking either button must send the pager back to page 0 with a
 * different picture sequence, and a newly set up activity starts again with the first one. pages()
 * is the shared check and needs the adapter count to be one more than the pictures given.
 */
package com.evsatro.cpr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {
	private TrainingActivity mActivity;
	private ViewPager mPager;

	private void open() {
		mActivity = Robolectric.setupActivity(TrainingActivity.class);
		mPager = (ViewPager) mActivity.findViewById(R.id.vpGuideImages);
	}

	/**
	 * Idling the main looper lets the pager finish the switch before the fragment at that position
	 * is fetched from the adapter and its view returned.
	 */
	private View page(int page) {
		mPager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, mPager.getCurrentItem());
		return ((Fragment) mPager.getAdapter().instantiateItem(mPager, page)).getView();
	}

	/** The pages before the choice show these guideline pictures; then the choice page. */
	private View pages(int... guidelines) {
		assertEquals(guidelines.length + 1, mPager.getAdapter().getCount());
		for (int i = 0; i < guidelines.length; i++) {
			View page = page(i);
			// Looks the drawable up by name, so 7 becomes guideline_7.
			int id = mActivity.getResources().getIdentifier("guideline_" + guidelines[i], "drawable",
					mActivity.getPackageName());
			ImageView picture = (ImageView) page.findViewById(R.id.ivPicture);
			assertEquals(id, shadowOf(picture.getDrawable()).getCreatedFromResId());
			assertEquals(View.GONE, page.findViewById(R.id.btnShockAdvised).getVisibility());
		}
		View choice = page(guidelines.length);
		assertEquals(View.VISIBLE, choice.findViewById(R.id.btnShockAdvised).getVisibility());
		assertEquals(View.VISIBLE, choice.findViewById(R.id.btnNoShockAdvised).getVisibility());
		return choice;
	}

	@Test
	public void optionNonePagesSevenPicturesThenTheChoice() {
		open();
		pages(1, 2, 3, 4, 5, 6, 7);
	}

	@Test
	public void choicesRestartTheSequenceAndAReopenStartsAtNone() {
		open();
		// The shock choice must return to page 0 with the sequence 8, 9, 10, 7.
		pages(1, 2, 3, 4, 5, 6, 7).findViewById(R.id.btnShockAdvised).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mPager.getCurrentItem());
		pages(8, 9, 10, 7).findViewById(R.id.btnNoShockAdvised).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mPager.getCurrentItem());
		// After the no-shock choice the sequence shortens to 9, 10, 7.
		pages(9, 10, 7);

		// A fresh activity must start with the seven-picture sequence again, whatever was chosen
		// before.
		open();
		pages(1, 2, 3, 4, 5, 6, 7);
	}
}
