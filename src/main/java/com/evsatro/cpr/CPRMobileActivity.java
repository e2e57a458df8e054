/*
 * Full-screen main menu: onCreate strips the title bar, goes full screen, inflates main_menu and
 * gives its two image buttons click listeners that start PerformCPRActivity and TrainingActivity.
 * The menu itself is not finished, so Back returns to it.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * The main menu, the app's launcher.
 */
public class CPRMobileActivity extends Activity {
	/**
	 * Folder of the session logs under external storage; a file name follows it directly.
	 */
	public static final String DIRECTORY = "CPRMobile/logs/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main_menu);

		ImageButton btn = (ImageButton) findViewById(R.id.btnCPRTraining);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CPRMobileActivity.this, PerformCPRActivity.class));
			}
		});

		btn = (ImageButton) findViewById(R.id.btnGuidelines);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(CPRMobileActivity.this, TrainingActivity.class));
			}
		});
	}
}
