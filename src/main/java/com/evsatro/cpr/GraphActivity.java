/*
 * Shows a recorded training session as a scrollable, zoomable line graph. onCreate loads the log
 * file named by the "log_path" extra through LogEvents.load and turns timer, distance and breathe
 * events into three coloured series. It also gives the matching legend swatches the same colours.
 * It reads the stored rate and depth success percentages from the log and keeps them in fields, so
 * the statistics button can pass them on to StatisticsActivity. The back button just finishes the
 * activity.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrizo.graphview.GraphView.GraphViewData;
import com.talrizo.graphview.GraphView.GraphViewSeries;
import com.talrizo.graphview.GraphView.LegendAlign;
import com.talrizo.graphview.LineGraphView;
import com.talrizo.task.TaskInfo;

public class GraphActivity extends Activity {
	private double rateGoodPercentage = 0d;
	private double depthGoodPercentage = 0d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls must come before setContentView, because requestWindowFeature throws
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.graph);

		String logFilename = getIntent().getStringExtra("log_path");
		LogEvents logEvents = LogEvents.load(logFilename);

		if (logEvents != null) {
			GraphViewSeries timerSeries;
			GraphViewSeries distSeries;
			GraphViewSeries breatheSeries;
			GraphViewData[] timerEventsData;
			GraphViewData[] distEventsData;
			GraphViewData[] breatheEventsData;
	
			LineGraphView graphView = new LineGraphView(this, "");
			// Each array holds three points per event, so each event is drawn as a vertical spike
			// at its time.
			timerEventsData = logEvents
					.getGraphViewData(TaskInfo.Event.TIMER);
			distEventsData = logEvents
					.getGraphViewData(TaskInfo.Event.DISTANCE);
			breatheEventsData = logEvents
					.getGraphViewData(TaskInfo.Event.BREATHE);

			timerSeries = new GraphViewSeries("Timer events", Color.WHITE,
					timerEventsData);
			// The series colour and the swatch colour are passed separately, so they have to be
			// changed together to keep the legend matching.
			initView(R.id.viewTimerEvents, Color.WHITE);

			distSeries = new GraphViewSeries("Acc events", Color.RED,
					distEventsData);
			initView(R.id.viewAccEvents, Color.RED);

			breatheSeries = new GraphViewSeries("Breathe Events", Color.GREEN,
					breatheEventsData);
			initView(R.id.viewBreatheEvents, Color.GREEN);

			graphView.addSeries(timerSeries);
			graphView.addSeries(distSeries);
			graphView.addSeries(breatheSeries);
			// Opens on x from 0 to 10000 in the log's relative time units. Scrolling and scaling
			// reach the rest of the session.
			graphView.setViewPort(0, 10000);
			graphView.setScrollable(true);
			graphView.setScalable(true);
			graphView.setLegendAlign(LegendAlign.TOP);

			LinearLayout layout = (LinearLayout) findViewById(R.id.graph);
			layout.addView(graphView);

			ImageButton btnBack = (ImageButton) findViewById(R.id.btnGraphBack);

			if (btnBack != null) {
				btnBack.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
			}

			// getFirstRecord returns 0 when the log has no such event, so the statistics screen
			// then receives 0.
			rateGoodPercentage = logEvents.getFirstRecord(TaskInfo.Event.RATE_GOOD_PERCENT);
			depthGoodPercentage = logEvents.getFirstRecord(TaskInfo.Event.DEPTH_GOOD_PERCENT);
			Log.d("statistics:" ,"Graphics: rateGoodPercentage: " + rateGoodPercentage+ "; depthGoodPercentage: " +depthGoodPercentage);

			
			ImageButton btnStatistics = (ImageButton) findViewById(R.id.btnStatistics);

			if (btnStatistics != null) {
				btnStatistics.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						
						Intent intent = new Intent(GraphActivity.this, StatisticsActivity.class);
						intent.putExtra("percentage_depth_good",depthGoodPercentage);
						intent.putExtra("percentage_rate_good",rateGoodPercentage);
						startActivity(intent);
					}
				});
			}			
		}
	}

	/**
	 * Precondition: the view's background must be a GradientDrawable, such as a shape drawable, or
	 * the cast throws ClassCastException. A missing view is skipped.
	 */
	private void initView(int resourceId, int color) {
		View view = findViewById(resourceId);
		if (view != null) {
			GradientDrawable bgShape = (GradientDrawable) view.getBackground();
			bgShape.setColor(color);
		}
	}

}
