/*
 * Lists the .log files found in the app's directory on external storage and lets the user act on
 * each row by gesture. A tap opens the file in GraphActivity, a right fling marks the row for
 * deletion and a left fling unmarks it. A GestureDetector on the list records the latest gesture
 * in mRecordAction, and the item-click handler reads it to choose the action. Marked positions
 * collect in mSelectedItems, which sets whether the delete button is enabled and is handed to the
 * adapter for removal.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class RecordsActivity extends Activity
{
	ListView lv;
	private Button mDeleteSelected;
	
	/**
	 * Positions of rows marked for deletion, each at most once; markItem enables and unmarkItem
	 * disables the delete button as this list fills and empties.
	 */
	private ArrayList<Integer> mSelectedItems;

	private enum RecordAction {
		None,
		Tap,
		FlingLeft,
		FlingRight
	}
	
	/**
	 * Latest gesture seen on the list, written by RecordsGestureListener and read by the
	 * item-click handler; it is not reset after a click.
	 */
	private RecordAction mRecordAction = RecordAction.None;

	class RecordsGestureListener extends SimpleOnGestureListener {
		
      
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	mRecordAction = RecordAction.Tap;
            return super.onSingleTapUp(e);
        }

        /**
         * Only horizontal velocity counts: positive is a right fling, negative a left one, and
         * exactly zero leaves the previous action in place.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX,
                float velocityY) {
        	if (velocityX > 0) {
        		mRecordAction = RecordAction.FlingRight;
        	} else if (velocityX < 0) {
        		mRecordAction = RecordAction.FlingLeft;
        	}         

            return super.onFling(e1, e2, velocityX, velocityY);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Installed as the default handler, so uncaught exceptions on any thread without its own
		// handler go to XExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new XExceptionHandler(this));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.records);
		
		mSelectedItems = new ArrayList<Integer>();
		
		mDeleteSelected = (Button) findViewById(R.id.btnDeleteSelected);

		ArrayList<String> items = getListOfLogFiles();

		// Fill the list with the names of the log files
		lv = (ListView) findViewById(R.id.lvRecords);
		lv.setAdapter(new RecordsAdapter(this, items));
		
		GestureDetector gestureDetector = new GestureDetector(new RecordsGestureListener());
        // Each touch goes to the detector first, so mRecordAction is set before the list reports
        // the item click that reads it.
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);             
            }
        };
        lv.setOnTouchListener(gestureListener);
		
		// Click event for single list row
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Rows are expected to be RelativeLayouts holding these three views; if any of
				// them is missing, the click does nothing.
				RelativeLayout row = (RelativeLayout) view;
				ImageView icon = (ImageView) row.findViewById(R.id.imIcon);
				TextView name = (TextView) row.findViewById(R.id.tvLogName);
				TextView date = (TextView) row.findViewById(R.id.tvLogDate);
				if (icon != null && name != null && date != null) {
					if (mRecordAction == RecordAction.Tap) {
						// Only the file name is passed, since getListOfLogFiles stores names
						// rather than full paths.
						String strFilename = (String) lv.getItemAtPosition(pos);
						Intent intent = new Intent(RecordsActivity.this, GraphActivity.class);
						intent.putExtra("log_path", strFilename);
						startActivity(intent);
					} else if (mRecordAction == RecordAction.FlingRight) {
						name.setTextColor(Color.RED);
						name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						date.setPaintFlags(date.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						markItem(pos);
					} else if (mRecordAction == RecordAction.FlingLeft) {
						name.setTextColor(Color.YELLOW);
						name.setPaintFlags(name.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						date.setPaintFlags(date.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						unmarkItem(pos);
					}
				}

			}
		});
		
		Button btnDelete = (Button) findViewById(R.id.btnDeleteSelected);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordsAdapter recAdapter = (RecordsAdapter) lv.getAdapter();
				// The button is disabled only if the selection is empty once the adapter has
				// removed the items.
				recAdapter.removeItems(mSelectedItems);
				if (mSelectedItems.size() == 0) {
					mDeleteSelected.setEnabled(false);
				}
			}
		});

		Button btnClear = (Button) findViewById(R.id.btnClearAll);
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecordsAdapter recAdapter = (RecordsAdapter) lv.getAdapter();
				recAdapter.removeAll();
				mDeleteSelected.setEnabled(false);
			}
		});

	}
	
	private void markItem(int pos) {
		// Only positions that have an item are recorded (once), and only they enable the delete button.
		if (lv.getItemAtPosition(pos) != null && !mSelectedItems.contains(pos)) {
			mSelectedItems.add(new Integer(pos));
			mDeleteSelected.setEnabled(true);
		}
	}

	private void unmarkItem(int pos) {
		// Passing an Integer calls remove(Object), which drops the matching position; a plain int
		// would call remove(int) and remove by index, so unmarking position 5 in a two-entry list
		// would throw.
		mSelectedItems.remove(new Integer(pos));
		if (mSelectedItems.size() == 0) {
			mDeleteSelected.setEnabled(false);
		}		
	}

	/**
	 * Returns the names of files ending in ".log" in CPRMobileActivity.DIRECTORY under external
	 * storage. If the directory is missing, listFiles gives null, the loop throws, and the catch
	 * returns the empty list.
	 */
	private ArrayList<String> getListOfLogFiles() {
		File root = Environment.getExternalStorageDirectory();

		// Obtain only log files from storage
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String path = pathname.getPath();
				// This takes the text after the last dot and compares it case-sensitively:
				// "run.log" yields "log" and is kept, but "run.LOG" is not; with no dot,
				// lastIndexOf gives -1, so the whole path is compared.
				String ext = path.substring(path.lastIndexOf(".") + 1);
				if (ext.equals("log")) {
					return true;
				}
				return false;
			}
		};
		ArrayList<String> list = new ArrayList<String>();
		try {
			File dirLogs = new File(root, CPRMobileActivity.DIRECTORY);
			Log.d("path:", "Records: " + dirLogs.getAbsolutePath());
			for (File f : dirLogs.listFiles(filter)) {
				list.add(f.getName());
			}

		} catch (Exception e) {
			return list;
		}
		return list;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
