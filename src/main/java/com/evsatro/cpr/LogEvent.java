/*
 * One logged event: an id, a timestamp and up to four values, with -1 marking an unset value.
 * prepareLog renders the event as one text line of a log file.
 */
package com.evsatro.cpr;

public class LogEvent {
	private int mID = -1;
	private long mTime = -1;
	private double mValue = -1;
	private double mValue1 = -1;
	private double mValue2 = -1;
	private double mValue3 = -1;
	
	public LogEvent(int id, long time, double value){
		mID = id;
		mTime = time;
		mValue = value;
	}
	
	public LogEvent(int id, long time, double[] value){
		mID = id;
		mTime = time;
		mValue = value[0];
		mValue1 = value[1];
		mValue2 = value[2];
		mValue3 = value[3];
	}
	
	public long getTime(){
		return mTime;
	}
	
	public void setTime(long time){
		 mTime = time;
	}

	public int getID(){
		 return mID;
	}
	
	public double getValue(){
		 return mValue;
	}
	
	/**
	 * The format depends on which values are set. For example, time 1500, startTime 1000, id 4 and
	 * value 5.25 with no extra values give "500 \t 4:5.250", and an unset value gives "500 \t 4:".
	 */
	public String prepareLog(long startTime){
		String log;
		if (mValue == -1){
			log = String.format("%d \t %d:%s", (mTime - startTime), mID, "");
		} else if (mValue1 == -1){
			log = String.format("%d \t %d:%.3f", (mTime - startTime), mID, mValue);
		} else {
			log = String.format("%d \t %d:%.3f, %.3f, %.3f, %.3f", (mTime - startTime), mID, mValue,
																	mValue1, mValue2, mValue3);
		}
		return log;
	}

	
	@Override
	public String toString() {
		return String.format("%d \t %d:%s", mTime, mID, (mValue != -1 ? mValue : ""));
	}
}
