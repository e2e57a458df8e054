/*
 * Holds a session's events in memory, writes them as a text log on external storage, and reads
 * such a log back for graphing. saveToFile turns each event into a line timed relative to the
 * first event and appends the lines to a file named after that first time. load parses lines back
 * into events. getGraphViewData and getFirstRecord then query the loaded list by event id.
 */
package com.evsatro.cpr;

import android.os.Environment;
import android.util.Log;

import com.talrizo.graphview.GraphView.GraphViewData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public class LogEvents {
	private static NumberFormat nfDouble = NumberFormat.getNumberInstance();
	private String mLogFilename = "";
	private long startTime = 0L;
	
	private ArrayList<LogEvent> _list = new ArrayList<LogEvent>();
	
    
	public void addEvent(LogEvent ev){
		if (_list == null)
			_list = new ArrayList<LogEvent>();
		if (ev != null)
			_list.add(ev);
    }
	
    public int size(){
    	return (_list == null) ? 0 :_list.size();
    }
    
    public Iterator<LogEvent> iterator (){
    	return (_list == null) ? null :_list.iterator();
    }
    
    public void clear(){
    	if (_list != null)
    		_list.clear();
    }

    /**
     * Times are written relative to the first event's time, which also names the file. For
     * example, a first event at 1700000 writes "1700000.log" with that event at 0. The list is not
     * cleared here, and an empty list writes an empty "0.log".
     */
    public String saveToFile(){
    	StringBuilder contents = new StringBuilder();
    	for (int i = 0; i < _list.size(); i++) {
    		LogEvent logEv = _list.get(i);
    		if (i==0 && startTime == 0){
    			startTime = logEv.getTime();
    		}
    		contents.append(logEv.prepareLog(startTime) + "\n");
		}
    	// write to file
        mLogFilename = startTime  + ".log";
		writeLog(mLogFilename,  contents.toString());
		// Resetting lets the next save take its start time from its own first event.
		startTime = 0L;
    	return mLogFilename;
    }

	private void writeLog(String filename , String text) {
		File sdCard = Environment.getExternalStorageDirectory();
		BufferedWriter out;
		FileWriter logWriter;
		boolean canWrite = sdCard.canWrite();

		try {
			if (canWrite) {
				File logFile = new File(sdCard, CPRMobileActivity.DIRECTORY + filename);
				Log.d("path:","LogEvents: "+ logFile.getAbsolutePath());
				// mkdirs also returns false when the directory already exists, so "not created" is
				// not by itself an error.
				if (logFile.getParentFile().mkdirs()) {
					Log.d("path", "dir created: "+logFile.getParentFile().getAbsolutePath());
				} else { 
						Log.d("path", "dir not created: "+logFile.getParentFile().getAbsolutePath());

				}
				// The true flag opens the file in append mode, so saving twice under the same name
				// adds to it rather than replacing it. Nothing is written when storage is not
				// writable, and an IOException is only printed.
				logWriter = new FileWriter(logFile, true);
				out = new BufferedWriter(logWriter);
				out.write(text);
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	
	/**
	 * Returns an empty LogEvents, never null, when storage is unreadable or the file is missing. A
	 * bad number throws IllegalArgumentException, and its message carries strDebug, the token that
	 * was being parsed.
	 */
	public static LogEvents load(String filename) {
		LogEvents logEvents = new LogEvents();
		String strLine;
		File sdCard = Environment.getExternalStorageDirectory();
		BufferedReader in;
		FileReader logReader;
		boolean canRead = sdCard.canRead();
		String strDebug = "none";

		if (canRead) {
			try {
				File logFile = new File(sdCard, CPRMobileActivity.DIRECTORY
						+ filename);
				logReader = new FileReader(logFile);
				in = new BufferedReader(logReader);
				while ((strLine = in.readLine()) != null) {
					
					// Splitting on runs of spaces, tabs and colons turns "500 \t 4:5.250" into
					// ["500", "4", "5.250"]. A line with no value gives only two tokens and loads
					// with value -1.
					String[] split = strLine.split("[ \t:]+");

					strDebug = "time=" + split[0];
					long time = Long.parseLong(split[0], 10);
					strDebug = "id=" + split[1];
					int id = Integer.parseInt(split[1], 10);
					double value = -1;

					if (split.length == 3) {
						strDebug = "value=" + split[2];
						// The default-locale NumberFormat matches String.format in prepareLog,
						// which also writes with the default locale, so a decimal comma reads back
						// correctly.
						nfDouble = NumberFormat.getNumberInstance();
						Number n = nfDouble.parse(split[2]);
						value = n.doubleValue();
					}
					logEvents.addEvent(new LogEvent(id, time, value));
				}
				in.readLine();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("-> strDebug: " + strDebug);
			} catch (ParseException p) {
				throw new IllegalArgumentException("-> strDebug: " + strDebug);
			}
		}
		return logEvents;
	}
	
    /**
     * Each matching event becomes three points at the same time: (t, 0), (t, value), (t, 0). For
     * example, an event at 1200 with value 5 adds (1200,0), (1200,5) and (1200,0). Returns null
     * only when the list is null.
     */
    public GraphViewData[] getGraphViewData(int eventID){
    	if (_list !=null){
    		ArrayList<GraphViewData> dataList = new ArrayList<GraphViewData>();
    		for (LogEvent logEv : _list) {
    			if (logEv.getID() == eventID){
    				double time = logEv.getTime();
    				double value = logEv.getValue(); 
    				// Events without a value plot at the full 7.5 cm depth scale.
    				if (value == -1)
    					value = PerformCPRActivity.DEPTH_MAX_SIZE_CM;
    				dataList.add(new GraphViewData(time, 0f));
    				dataList.add(new GraphViewData(time, value));
    				dataList.add(new GraphViewData(time, 0f));
    			}
    		}
    		GraphViewData[] data = new GraphViewData[dataList.size()];
    		dataList.toArray(data);
    		return data;
    	}
    	return null;
    }
    /**
     * The loop keeps overwriting, so it returns the value of the last event with this id. It
     * returns 0 if there is none, and -1 if that event had no value.
     */
    public double getFirstRecord(int eventID){
    	double result = 0;
    	if (_list ==null)
    		return 0;
   		for (LogEvent logEv : _list) {
			if (logEv.getID() == eventID) {
				result = logEv.getValue();
			}
		}
		return result;
	}
}
