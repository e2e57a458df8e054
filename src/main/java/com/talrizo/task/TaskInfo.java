/*
 * Integer codes grouped in two nested classes: State lists task states and Event lists event ids.
 * LogEvent stores the event ids, the log file writes them, and LogEvents matches them when
 * filtering. The two groups are separate code spaces, so the same number, such as 10, means
 * different things in each.
 */
package com.talrizo.task;

public class TaskInfo {
	
	
	public class State{
		public final static int WAITING					=  0;
		public final static int CPR_IDLE				=  1;
		public final static int CPR_LISTEN				=  2;
		public final static int CPR_BREATHE				=  3;
		public final static int INITIAL					= 10;
		public final static int PUSHING					= 11;
		public final static int VENTILATION				= 12;
	}
	
	
	public class Event {
		final public static int DUMMY				= 0;
		final public static int ERROR				= 1;
		final public static int ACC					= 2;
		final public static int TIMER				= 3;
		final public static int DISTANCE			= 4;
		final public static int BREATHE				= 5;
		final public static int DISTANCE_ACC		= 6;
		final public static int DISTANCE_SAMPLES_NUM	= 7;
		final public static int PROMPT_MESSAGE		= 8;
		final public static int RATE_GOOD_PERCENT	= 9;
		final public static int DEPTH_GOOD_PERCENT	= 10;
	}
}
