package com.evsatro.cpr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * Lists the log file names; a row shows the name and the session's start read from it.
 */
public class RecordsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mItems;

	public RecordsAdapter(Context context, ArrayList<String> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
		}
		String fileName = mItems.get(position);
		TextView name = (TextView) row.findViewById(R.id.tvLogName);
		TextView date = (TextView) row.findViewById(R.id.tvLogDate);
		// A re-bound row shows plain again: the marks belong to positions, not to views.
		name.setTextColor(Color.YELLOW);
		name.setPaintFlags(name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		date.setPaintFlags(date.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		name.setText(fileName);
		// LogEvents names each log by the session's start in ms, e.g. 1734512345678.log
		try {
			long start = Long.parseLong(fileName.substring(0, fileName.lastIndexOf(".")));
			date.setText(DateFormat.getDateTimeInstance().format(new Date(start)));
		} catch (NumberFormatException e) {
			date.setText("");
		}
		return row;
	}

	/**
	 * Deletes the logs at these positions and empties the positions list.
	 */
	public void removeItems(ArrayList<Integer> positions) {
		// From the last position down, so the ones still to remove keep their index.
		for (Integer pos : new TreeSet<Integer>(positions).descendingSet()) {
			deleteLog(mItems.remove(pos.intValue()));
		}
		positions.clear();
		notifyDataSetChanged();
	}

	public void removeAll() {
		for (String fileName : mItems) {
			deleteLog(fileName);
		}
		mItems.clear();
		notifyDataSetChanged();
	}

	private void deleteLog(String fileName) {
		new File(Environment.getExternalStorageDirectory(), CPRMobileActivity.DIRECTORY + fileName).delete();
	}
}
