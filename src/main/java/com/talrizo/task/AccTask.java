package com.talrizo.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrizo.event.AccEvent;
import com.talrizo.event.CPREvent;
import com.talrizo.event.DistanceEvent;
import com.talrizo.kalman.KalmanState;
import com.evsatro.cpr.PerformCPRActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs on its own looper thread and sends one DistanceEvent per detected compression cycle to
 * MainTask.
 */
public class AccTask {

	private static AccTask mInstance = null;
	private static Thread mThread = null;

	static Handler mHandler = null;

	private static KalmanState KSAverage;
	private static KalmanState KSModel;
	private static int mark;

	private static Boolean isAlive = false;

	private static ArrayList<AccEvent> accList = new ArrayList<AccEvent>();

	private AccTask() {

	}

	// getInstance() method is used to get instance
	public static synchronized AccTask getInstance(PerformCPRActivity act) {
		// Reset on every call, even when the instance exists. With q 0, KSAverage's gain falls as
		// 1/2, 1/3, 1/4..., a running mean of 9 and all samples.
		KSAverage = new KalmanState(0, 1, 1, 9);
		KSModel = new KalmanState(2, 100, 1, 9);
		mark = 0;

		if (mInstance == null) {
			mInstance = new AccTask();
		}

		return mInstance;
	}

	public static Handler getHandler() {
		return mHandler;
	}

	public static void start() {
		isAlive = true;

		// mHandler is assigned later on the new thread, so getHandler can return null right after
		// start.
		if (mThread == null) {
			mThread = new Thread("AccTask") {
				@Override
				public void run() {
					Looper.prepare();

					mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							processMessage((AccEvent) msg.obj);
						}
					};

					Looper.loop();
				}
			};

			mThread.start();
		}
	}
	
	public static synchronized void suspend() {
		isAlive = false;
		accList.clear();
	}
	
	public static void resume() {
		isAlive = true;
	}

	static synchronized void processMessage(final AccEvent accEvent) {
		if (isAlive) {
			double val, val_in;
			double step, min, max, avg;
			
			val_in = accEvent.getAccVectorValue();
			
			// Add the current Acceleration value to the list
			accList.add(accEvent);

			// Apply Kalman filter to compute the average acceleration vector value
			KSAverage.update(val_in);
			avg = KSAverage.value();
			min = KSAverage.minimum(avg);
			max = KSAverage.maximum(avg);
			// Only peaks above 1.2 times the average pass; with avg 10, inputs 11 and 7 become 10,
			// while 13 stays.
			if (((val_in > min) && (val_in < max)) || (val_in < avg))
				val = avg;
			else
				val = val_in;

			// Apply Kalman filter to smooth the acceleration vector value
			KSModel.update(val);
			val = KSModel.value();
			step = KSModel.baseline(avg);	

			// Detect beginning/end of chest compression cycle
			if (val < step) {
				if (mark == 1) { // end of cycle
					double dist;
					
					// Compute distance
					dist = computeDistance(accList);
					
					// Send the current event distance to the main task to 
					// further process it. 
					sendMessageToMainTask(new DistanceEvent(dist, accList.size()));
					
					// Empty acceleration values list
					accList.clear();
				}
				mark = 0;
			} else if (val > step) { // begin of cycle
				if (mark == 0) {
					mark = 1;
				}
			}
		}
	}
	
	public static void stop() {
		if (mHandler != null)
			mHandler.getLooper().quit();
		mInstance = null;
		mThread = null;
		mHandler = null;
	}
	
	// Send message to the main task for processing
	private static void sendMessageToMainTask(CPREvent event) {
		Message msg;
		Handler mainHandler;
		mainHandler = MainTask.getHandler();
		
		if (mainHandler != null) {
			msg = mainHandler.obtainMessage();
			msg.what = event.getType();
			msg.obj = event;
			mainHandler.sendMessage(msg);
		}
	}
	
	// Compute the average acceleration vector value
	private static double average(ArrayList<AccEvent> list) {
		Iterator<AccEvent> itr = list.iterator();
		AccEvent accEvent;
		double averageVal = 0;

		// Sum all acceleration vector value
		while (itr.hasNext()) {
			accEvent = itr.next();
			averageVal += accEvent.getAccVectorValue();
		}

		averageVal /= list.size();
		return averageVal;
	}

	// Compute the average of a list of values
	private static double averageDouble(ArrayList<Double> list) {
		Iterator<Double> itr = list.iterator();
		Double value;
		double averageVal = 0;

		// Sum all values
		while (itr.hasNext()) {
			value = itr.next();
			averageVal += value.doubleValue();
		}

		averageVal /= list.size();
		return averageVal;
	}

	// Compute the compression distance from the acceleration values
	// This function assumes acceleration values list is not empty
	private static double computeDistance(ArrayList<AccEvent> list) {
		int samplesNum = list.size();
		double distance;
		
		// If list contains more than 100 values don't compute distance
		if (samplesNum <= 100) {
			double avgAcc, speed, speedAvg, dist;
			double distMin, distMax;
			int i;
			ArrayList<Double> accShiftedValues = new ArrayList<Double>();
			ArrayList<Long> timestamps = new ArrayList<Long>();
			ArrayList<Double> speedValues = new ArrayList<Double>();

			// Get average acceleration value
			avgAcc = average(list);
			
			// Subtract average acceleration from each acceleration value 
			// Extract timestamps as well
			Iterator<AccEvent> itr = list.iterator();
			AccEvent accEvent;
			while (itr.hasNext()) {
				accEvent = itr.next();
				accShiftedValues.add(accEvent.getAccVectorValue() - avgAcc);
				timestamps.add(accEvent.getTime());
			}

			// Compute speed values using trapezoidal rule of integration
			speed = 0;
			speedValues.add(Double.valueOf(speed));
			for (i = 0; i < (samplesNum-1); i++) {
				// The 2000 is the halving times 1000; samples 20 apart with shifted values 1 and 3
				// add 20 * 4 / 2000 = 0.04.
				speed = speed + 
						(timestamps.get(i+1) - timestamps.get(i)) * 
						(accShiftedValues.get(i) + accShiftedValues.get(i+1)) / 2000;
				speedValues.add(Double.valueOf(speed));
			}

			// Compute average speed to eliminate trending over time
			speedAvg = averageDouble(speedValues);
			// Subtract it from each speed value
			for (i = 0; i < samplesNum; i++) {
				// Removing the mean speed keeps a constant speed offset from growing the distance.
				speedValues.set(i, speedValues.get(i) - speedAvg);
			}

			// Compute distance
			dist = 0;
			// Both start at 0 so the range includes the start position; a single sample gives 0.
			distMin = 0;
			distMax = 0;
			for (i = 0; i < (samplesNum-1); i++) {
				
				dist = dist + 
						(timestamps.get(i+1) - timestamps.get(i)) * 
						(speedValues.get(i) + speedValues.get(i+1)) / 2000;
				// Track distance smallest and biggest values
				if (dist < distMin)
					distMin = dist;
				if (dist > distMax)
					distMax = dist;
			}

			// Actual distance is the difference between biggest and smallest
			// distance values. Then convert distance to cm
			distance = (distMax - distMin) * 100;
		} else {
			distance = 0;
		}
		
		return distance;
	}
}
