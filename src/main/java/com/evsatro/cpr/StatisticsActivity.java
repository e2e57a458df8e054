/*
 * Shows two percentages passed in by the launching intent, for good depth and good rate; a missing
 * extra reads as 0.0.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class StatisticsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.statistics);
		
		double depthGoodPercentage = getIntent().getDoubleExtra("percentage_depth_good", 0.0);
		double rateGoodPercentage = getIntent().getDoubleExtra("percentage_rate_good", 0.0);
		Log.d("statistics:", "Statis: depthGoodPercentage: " + depthGoodPercentage + "; rateGoodPercentage: " + rateGoodPercentage);
		
		TextView tvDepthGood = (TextView) findViewById(R.id.tvDepthGood);
		// %.1f rounds to one decimal place, so 87.46 shows as "87.5 %"; the default locale is
		// used, so the decimal separator may be a comma.
		tvDepthGood.setText(String.format("%.1f", depthGoodPercentage) + " %");
		TextView tvRateGood = (TextView) findViewById(R.id.tvRateGood);
		tvRateGood.setText(String.format("%.1f", rateGoodPercentage) + " %");
	}

}
