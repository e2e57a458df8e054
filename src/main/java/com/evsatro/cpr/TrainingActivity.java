/*
 * Shows guideline pages in a swipe pager whose page count depends on the chosen option. Each row
 * of pictureId holds the guideline sequence for one option, and getFragmentNum sizes the pager
 * from the row for optionChoosen. The pager, its adapter and the option are static, so
 * modifyOption can switch sequences without an instance. It then returns the pager to the first
 * page and forces all pages to be rebuilt.
 */
package com.evsatro.cpr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.talrizo.view.GuidelinesFragment;

public class TrainingActivity extends FragmentActivity {

	public static final int OPTION_NONE = 0;
	public static final int OPTION_SHOCK_ADVISED = 1;
	public static final int OPTION_NO_SHOCK_ADVISED = 2;
	
	/*
	Successive Guideline ids for each option choosen
	0 => option none -> 1, 2, 3, 4, 5, 6, 7, 13
	1 => option shock -> 8, 9, 10, 7, 13
	2 => option no_shock -> 9, 10, 7, 13
	*/
	public static final int pictureId[][] = {{1, 2, 3, 4, 5, 6, 7, 13}, {8, 9, 10, 7, 13}, {9, 10, 7, 13}};
	
	private static ViewPager mPager;

	private static PagerAdapter mPagerAdapter;
	public static int optionChoosen = OPTION_NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guidelines);

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) findViewById(R.id.vpGuideImages);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		
		// Each new screen starts on the default sequence, even if the static field still holds an
		// earlier choice.
		optionChoosen = OPTION_NONE;
	}

	/**
	 * Requires onCreate to have run, since it uses the static pager and adapter; option must be 0,
	 * 1 or 2, or getFragmentNum will index past the end of pictureId.
	 */
	public static void modifyOption(int option) {
		optionChoosen = option;
		//Set page to 0
		mPager.setCurrentItem(0);
		
		//Reset viewPager
		mPager.invalidate();
		mPagerAdapter.notifyDataSetChanged();

	}

	public ViewPager getPager() {
		return mPager;
	}

	/**
	 * Pager adapter that provides one GuidelinesFragment per guideline
	 * of the chosen option, in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			GuidelinesFragment myFragment = new GuidelinesFragment();
			Bundle args = new Bundle();
			// Only the page position is passed; the fragment gets no option, so it must read
			// optionChoosen itself.
			args.putInt("index", position);
			myFragment.setArguments(args);

			return myFragment;
		}

		@Override
		public int getCount() {
			return getFragmentNum();
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // Returning POSITION_NONE makes the pager drop and recreate every page on
		    // notifyDataSetChanged, so pages built for the old option are not reused.
		    return POSITION_NONE;
		}
	}

	public static int getFragmentNum() {
		// The page count is the length of the chosen option's row: 8 for none, 5 for shock advised
		// and 4 for no shock advised.
		return pictureId[optionChoosen].length;
	}
}
