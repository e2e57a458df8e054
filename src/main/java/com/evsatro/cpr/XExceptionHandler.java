/*
 * Turns an uncaught exception into a crash screen. uncaughtException prints the stack trace into a
 * string, hands it to the nested CrashActivity in the "crash_report" Intent extra, then kills the
 * current process. CrashActivity reads that extra back into a full-screen text view. The handler
 * needs an Activity context to start the screen from.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows the stack trace of an uncaught exception on the crash screen, then ends the process.
 */
public class XExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Activity mContext;

	public XExceptionHandler(Activity context) {
		mContext = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));

		Intent intent = new Intent(mContext, CrashActivity.class);
		// The key must match the one CrashActivity reads, or the text view stays empty.
		intent.putExtra("crash_report", stackTrace.toString());
		mContext.startActivity(intent);

		Process.killProcess(Process.myPid());
	}

	/**
	 * The crash screen, layout x_crash.
	 */
	public static class CrashActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.x_crash);

			TextView tvCrashReport = (TextView) findViewById(R.id.tvCrashReport);
			tvCrashReport.setText(getIntent().getStringExtra("crash_report"));
		}
	}
}
