/*
 * Runs a CPR session screen: Start launches three background tasks, and each accelerometer sample
 * is forwarded to the accelerometer task's handler, while depth, rate and prompt results come back
 * as messages on a main-thread handler. Each shown value and the depth bar is cleared again after
 * a fixed delay. While a session runs, Back is ignored and a lock must be dragged down past its
 * panel before Stop and Logs show. Stop, Logs and onStop end the session, save the log and release
 * the wake lock; onPause and onResume halt and restart part of it.
 */
package com.evsatro.cpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talrizo.event.AccEvent;
import com.talrizo.event.CPREvent;
import com.talrizo.event.DistanceEvent;
import com.talrizo.event.PromptMessage;
import com.talrizo.sound.SoundManager;
import com.talrizo.task.AccTask;
import com.talrizo.task.MainTask;
import com.talrizo.task.TaskInfo;
import com.talrizo.task.TickTask;

public class PerformCPRActivity extends Activity implements SensorEventListener,
        OnTouchListener {

    private static final boolean EMU = false;

    /**
     * These ids are indexes into PROMPT_MESSAGE, so each must stay in step with that array's
     * order; id 0 stands for no prompt.
     */
    public static final int MESSAGE_NONE_ID = 0;
    public static final int START_CPR_ID = 1;
    public static final int PUSH_HARDER_ID = 2;
    public static final int PUSH_SOFTER_ID = 3;
    public static final int GOOD_DEPTH_ID = 4;
    public static final int PUSH_FASTER_ID = 5;
    public static final int PUSH_SLOWER_ID = 6;
    public static final int GOOD_RATE_ID = 7;
    public static final int GIVE_2_BREATHS_ID = 8;

    /**
     * Depth readings are divided by DEPTH_MAX_SIZE_CM to get the bar fill, and the good range
     * becomes the fractions 4.7/7.5 ≈ 0.627 and 6.1/7.5 ≈ 0.813 in updateDepthBar.
     */
    public static final double DEPTH_MAX_SIZE_CM = 7.5;
    public static final double DEPTH_GOOD_MIN_CM = 4.7;
    public static final double DEPTH_GOOD_MAX_CM = 6.1;

    private static final String START_CPR = "START CPR";
    private static final String PUSH_HARDER = "PUSH HARDER";
    private static final String PUSH_SOFTER = "PUSH SOFTER";
    private static final String GOOD_DEPTH = "GOOD DEPTH";
    private static final String PUSH_FASTER = "PUSH FASTER";
    private static final String PUSH_SLOWER = "PUSH SLOWER";
    private static final String GOOD_RATE = "GOOD RATE";
    private static final String GIVE_2_BREATHS = "GIVE 2 BREATHS";

    /**
     * Entry i is the text for id i, so setPromptMessage with an id outside 0..8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] PROMPT_MESSAGE = { "", START_CPR,
            PUSH_HARDER, PUSH_SOFTER, GOOD_DEPTH, PUSH_FASTER, PUSH_SLOWER,
            GOOD_RATE, GIVE_2_BREATHS };

    /**
     * Each text set through setDepth, setRate or setPromptMessage is reset this long after it was
     * set; the bar uses the shorter DEPTH_BAR_REFRESH_DELAY_MS.
     */
    public static final int TEXT_MESSAGE_REFRESH_DELAY_MS = 1500; /*
                                                                     * msec, 1.5
                                                                     * sec
                                                                     */
    public static final int DEPTH_BAR_REFRESH_DELAY_MS = 450; /*
                                                               * msec, 0.45
                                                               * sec
                                                               */

    private static Handler mHandler = null;
    /**
     * Static, so it outlives one instance of the activity; onCreate and onDestroy both reset it to
     * false. It records whether a session is running, and onResume reads it to decide whether to
     * restart the tasks.
     */
    private static boolean isStarted = false;

    private SensorManager mSensorMgr;
    private Sensor mAccelerometer;
    /**
     * True from Start until the lock is slid off in onTouch; while true, Back does nothing and
     * touches on the lock image move it.
     */
    private boolean isLocked = false;

    /**
     * Pixel height of the whole bar, read on the first layout pass; it stays 0 until then, so
     * updates before layout give a fill of 0.
     */
    private int mDepthBarHeight = 0;
    private RelativeLayout llLocking;
    private ImageView ivLockArrows;
    private ImageView ivUnlock;
    private ImageView ivLock;
    /**
     * Touch state for the slide lock: thresholdY is the lock panel's height, and originY, lastY
     * and y are raw screen Y values of the finger.
     */
    int thresholdY;
    float originY;
    float y;
    float lastY;
    int offsetY;
    /**
     * Shared with onTouch, which changes topMargin on this same object to move the lock image down
     * and sets it back to 0 on release.
     */
    ViewGroup.MarginLayoutParams lockingMarginParam;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout must be set before initControls runs, because every findViewById below
        // depends on it.
        setContentView(R.layout.perform_cpr);

        isStarted = false;
        isLocked = false;

        // Get an instance of the SensorManager
        mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Find the accelerometer sensor (type_accelerometer)
        mAccelerometer = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // init all controls
        initControls();

        // init handler for normal flow (when user pushes button Start)
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CPREvent event = (CPREvent) msg.obj;
                if (event != null) {
                    switch (event.getType()) {
                    // A distance event drives all three outputs: the depth text, the rate text and
                    // the bar, whose fill is depth over 7.5 cm; for example 5.0 cm gives 0.667.
                    case TaskInfo.Event.DISTANCE:
                        DistanceEvent distEv = (DistanceEvent) msg.obj;
                        setDepth(distEv.getDistanceCm());
                        setRate(distEv.getRate());
                        updateDepthBar(distEv.getDistanceCm() / DEPTH_MAX_SIZE_CM);
                        break;
                    case TaskInfo.Event.PROMPT_MESSAGE:
                        setPromptMessage(((PromptMessage) msg.obj)
                                .getPromptMessage());
                        break;
                    default:
                        break;
                    }
                }
            }
        };
    }

    private void initControls() {
        Log.d("isStarted: ", "initControls: " + isStarted);
        llLocking = (RelativeLayout) findViewById(R.id.llLocking);
        ivLockArrows = (ImageView) findViewById(R.id.ivLockArrows);
        ivUnlock = (ImageView) findViewById(R.id.ivUnlock);
        ivLock = (ImageView) findViewById(R.id.ivLock);

        // The activity is the lock image's touch listener; onTouch consumes every touch on it.
        ivLock.setOnTouchListener(this);
        originY = 0;
        lastY = 0;
        y = 0;
        offsetY = ivLock.getHeight() / 2;

        lockingMarginParam = (ViewGroup.MarginLayoutParams) ivLock
                .getLayoutParams();
        lockingMarginParam.topMargin = 0;
        ivLock.setLayoutParams(lockingMarginParam);

        // Height is 0 before layout, so the panel height is read on the first layout pass, and
        // then the listener removes itself so that later passes do not run it.
        ViewTreeObserver vto = llLocking.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                thresholdY = llLocking.getHeight();
                Log.d("lock", "threshold: " + thresholdY);
                ViewTreeObserver obs = llLocking.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
        // Keeps the lock image drawn above the arrow and unlock images when it slides over them.
        llLocking.bringChildToFront(ivLock);
        // hide llLocking
        llLocking.setVisibility(View.INVISIBLE);

        TextView tvDepth = (TextView) findViewById(R.id.tvDepth);
        tvDepth.setVisibility(View.INVISIBLE);
        TextView tvRate = (TextView) findViewById(R.id.tvRate);
        tvRate.setVisibility(View.INVISIBLE);
        TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvPrompt.setVisibility(View.INVISIBLE);

        // init Depth bar
        initDepthBar();

        // set click listeners for buttons
        ImageButton btn = (ImageButton) findViewById(R.id.btnStartCPR);
        // Start hides Start, Stop and Logs and shows the lock panel, so while the session runs the
        // only way back to Stop and Logs is sliding the lock.
        btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d("isStarted: ", "Start click: " + isStarted);
                // set message_mobile to start listening from UI handler
                isStarted = true;
                // Locking here makes onBackPressed ignore Back until stopLock clears it.
                isLocked = true;

                ImageButton btn = (ImageButton) v;
                btn.setVisibility(View.INVISIBLE);

                btn = (ImageButton) findViewById(R.id.btnStopCPR);
                btn.setVisibility(View.INVISIBLE);

                llLocking.setVisibility(View.VISIBLE);
                btn = (ImageButton) findViewById(R.id.btnLogs);
                btn.setVisibility(View.INVISIBLE);

                // The tasks start before the displays are reset, so results can already arrive
                // while the texts are still hidden.
                MainTask.start();
                TickTask.start();
                AccTask.start();

                // reset values
                setDepth(0);
                setRate(0);
                setPromptMessage(MESSAGE_NONE_ID);

                // make texts visible
                TextView tvDepth = (TextView) findViewById(R.id.tvDepth);
                tvDepth.setVisibility(View.VISIBLE);
                TextView tvRate = (TextView) findViewById(R.id.tvRate);
                tvRate.setVisibility(View.VISIBLE);
                TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);
                tvPrompt.setVisibility(View.VISIBLE);

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Create a bright wake lock
                wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                        "evsatro_wake_lock");
                wl.acquire();
            }
        });

        btn = (ImageButton) findViewById(R.id.btnStopCPR);
        btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d("isStarted: ", "Stop click: " + isStarted);
                // set message_mobile to stop listening from UI handler
                isStarted = false;

                ImageButton btn = (ImageButton) v;
                btn.setVisibility(View.INVISIBLE);

                btn = (ImageButton) findViewById(R.id.btnStartCPR);
                btn.setVisibility(View.VISIBLE);

                // hide texts
                TextView tvDepth = (TextView) findViewById(R.id.tvDepth);
                tvDepth.setVisibility(View.INVISIBLE);
                TextView tvRate = (TextView) findViewById(R.id.tvRate);
                tvRate.setVisibility(View.INVISIBLE);
                TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);
                tvPrompt.setVisibility(View.INVISIBLE);

                // saveLog returns the log file name, which goes to GraphActivity as the "log_path"
                // extra.
                MainTask.stop();
                String logFileName = MainTask.saveLog();

                TickTask.stop();
                AccTask.stop();
                if (wl != null) {
                    wl.release();
                    wl = null;
                }
                System.out.println("Stop pressed, cpr_mobile stopped!");

                Intent intent = new Intent(PerformCPRActivity.this,
                        GraphActivity.class);
                intent.putExtra("log_path", logFileName);
                startActivity(intent);
            }
        });

        btn = (ImageButton) findViewById(R.id.btnLogs);
        btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d("isStarted: ", "Log click: " + isStarted);
                // Logs is only visible after unlocking, so a session may still be running here; if
                // so it is ended as Stop does, but the log name is not passed on. In either case
                // RecordsActivity opens with a slide animation.
                if (isStarted) {
                    // set message_mobile to stop listening from UI handler
                    isStarted = false;

                    ImageButton btn = (ImageButton) findViewById(R.id.btnStartCPR);
                    btn.setVisibility(View.VISIBLE);

                    // hide texts
                    TextView tvDepth = (TextView) findViewById(R.id.tvDepth);
                    tvDepth.setVisibility(View.INVISIBLE);
                    TextView tvRate = (TextView) findViewById(R.id.tvRate);
                    tvRate.setVisibility(View.INVISIBLE);
                    TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);
                    tvPrompt.setVisibility(View.INVISIBLE);

                    MainTask.stop();
                    MainTask.saveLog();

                    TickTask.stop();
                    AccTask.stop();
                    if (wl != null) {
                        wl.release();
                        wl = null;
                    }
                    System.out.println("Logs pressed, cpr_mobile stopped!");
                }

                // start RecordsActivity
                Intent intent = new Intent(PerformCPRActivity.this,
                        RecordsActivity.class);
                startActivity(intent);
                PerformCPRActivity.this.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    private void initDepthBar() {
        // The bar backgrounds are GradientDrawables; the casts here and in updateDepthBar depend
        // on the layout using them.
        final LinearLayout llDepthBar = (LinearLayout) findViewById(R.id.llDepthBar);
        ((GradientDrawable) llDepthBar.getBackground()).setColor(Color.DKGRAY);

        final LinearLayout llDepthBarFill = (LinearLayout) findViewById(R.id.llDepthBarFill);
        ((GradientDrawable) llDepthBarFill.getBackground()).setColor(Color.RED);

        // at the beginning llDepthBarFill is empty
        ViewTreeObserver vto = llDepthBar.getViewTreeObserver();
        // The bar height is read on the first layout pass; the listener then removes itself, so
        // later passes leave the fill as updateDepthBar set it.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mDepthBarHeight = llDepthBar.getHeight();
                llDepthBarFill.getLayoutParams().height = 0;
                llDepthBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }
        });
    }

    /**
     * Every call posts its own reset, and none of the earlier ones is cancelled. A value set 1.0 s
     * after another is cleared by the first reset 0.5 s later, so a depth stays shown only while
     * new readings keep coming.
     */
    public void setDepth(double depthCm) {
        final TextView tvDepth = (TextView) findViewById(R.id.tvDepth);
        // Uses the default locale, so some locales show a decimal comma, as in 5,3 cm.
        tvDepth.setText("Depth: " + String.format("%.1f", depthCm) + " cm");

        // return depth to 0cm after delay
        mHandler.postDelayed(new Runnable() {
            // returns Depth to Zero after time delay
            @Override
            public void run() {
                tvDepth.setText("Depth: 0 cm");
            }
        }, TEXT_MESSAGE_REFRESH_DELAY_MS);
    }

    /**
     * Shows the rate as given; like setDepth, it falls back to 0 after 1.5 s by its own posted
     * reset.
     */
    public void setRate(int rateBpm) {
        final TextView tvRate = (TextView) findViewById(R.id.tvRate);
        tvRate.setText("  Rate: " + rateBpm);

        // return rate to 0 after delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvRate.setText("  Rate: 0");
            }
        }, TEXT_MESSAGE_REFRESH_DELAY_MS);
    }

    /**
     * Id 0 gives an empty string, which clears the prompt; the delayed reset uses that same entry.
     */
    public void setPromptMessage(int messageId) {
        final TextView tvPrompt = (TextView) findViewById(R.id.tvPrompt);
        tvPrompt.setText(PROMPT_MESSAGE[messageId]);

        // return prompt message to empty string after delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvPrompt.setText(PROMPT_MESSAGE[MESSAGE_NONE_ID]);
            }
        }, TEXT_MESSAGE_REFRESH_DELAY_MS);
    }

    /**
     * Sets Depth Bar and automatic color
     * 
     * @param percentage
     *            fill of Depth Bar [0..1]
     */
    private void updateDepthBar(double percentage) {

        final LinearLayout llDepthBarFill = (LinearLayout) findViewById(R.id.llDepthBarFill);

        final LayoutParams llParams = (LayoutParams) llDepthBarFill
                .getLayoutParams();
        // Fill height is the bar height times the fraction, capped at 1. With a 300 px bar, 5.0 cm
        // gives 0.667 and 200 px, green because it lies between 0.627 and 0.813. A depth of 9 cm
        // gives 1.2, capped to 1, so the bar fills completely and turns red. A negative fraction
        // leaves the height and colour as they were.
        if (percentage >= 0) {
            if (percentage > 1)
                percentage = 1;
            llParams.height = (int) (mDepthBarHeight * percentage);
            if ((percentage < (DEPTH_GOOD_MIN_CM / DEPTH_MAX_SIZE_CM))
                    || (percentage > (DEPTH_GOOD_MAX_CM / DEPTH_MAX_SIZE_CM)))
                ((GradientDrawable) llDepthBarFill.getBackground())
                        .setColor(Color.RED); // RED
            else
                ((GradientDrawable) llDepthBarFill.getBackground())
                        .setColor(Color.GREEN); // GREEN
        }
        // The params are set again even when unchanged, and the reset below is posted in every
        // case.
        llDepthBarFill.setLayoutParams(llParams);

        // make Depth Bar empty with delay
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                llParams.height = 0;
                llDepthBarFill.setLayoutParams(llParams);
            }
        }, DEPTH_BAR_REFRESH_DELAY_MS);
    }

    /*
     * When the application is resumed register listener and initialize
     * evsatro3
     * 
     * @see android.app.Activity#onResume()
     */
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_FASTEST asks for the highest sample rate; each sample becomes one message
        // for AccTask in onSensorChanged.
        mSensorMgr.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_FASTEST);
        // getInstance receives this activity each time it resumes; SoundManager gets this activity
        // through initSounds.
        MainTask.getInstance(this);
        TickTask.getInstance(this);
        AccTask.getInstance(this);
        SoundManager.getInstance();
        SoundManager.initSounds(this);
        // onPause stops a running session's tasks and wake lock; a pause without a stop (a
        // dialog over the screen) leaves the session shown, so it runs again here. The log that
        // onPause closed is saved first, as start clears it.
        if (isStarted) {
            MainTask.saveLog();
            MainTask.start();
            TickTask.start();
            wl = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK, "evsatro_wake_lock");
            wl.acquire();
        }
    }

    /*
     * When the application is paused unregister listener
     * 
     * @see android.app.Activity#onPause()
     */
    protected void onPause() {
        super.onPause();
        // AccTask and the log are not handled here. They are stopped and saved in onStop through
        // stopCpr; onResume starts the rest again for a session still running.
        mSensorMgr.unregisterListener(this);
        // Main and tick tasks and sounds stop here, so no prompts or ticks come while the screen
        // is covered.
        MainTask.stop();
        TickTask.stop();
        SoundManager.stop();

        if (wl != null) {
            wl.release();
            wl = null;
        }
    }

    /*
     * When the activity is destroyed stop the tasks and sounds
     * 
     * @see android.app.Activity#onDestroy()
     */
    protected void onDestroy() {
        super.onDestroy();
        MainTask.stop();
        TickTask.stop();
        SoundManager.stop();
        // Cleared because the static flag would otherwise carry a running state into the next
        // instance.
        isStarted = false;
        System.out.println("cpr_mobile finished!");
    }

    /*
     * If accuracy changes - do nothing.
     * 
     * @see
     * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
     * .Sensor, int)
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /*
     * If sensor changes data create sensor event and send it to the AccTask
     * queue
     * 
     * @see
     * android.hardware.SensorEventListener#onSensorChanged(android.hardware
     * .SensorEvent)
     */
    public void onSensorChanged(SensorEvent event) {
        // The constant DATA_X, DATA_Y and DATA_Z are indexes 0, 1 and 2 of the values array. The
        // local y hides the touch field y.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // read accelerometer values
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            // The time comes from the wall clock in milliseconds, not the sensor's own timestamp.
            long t = System.currentTimeMillis();

            // create event
            AccEvent accEvent = new AccEvent(x, y, z, t);

            // send event to the AccTask queue
            Message msg = new Message();
            // Message.what holds the event's type code so that AccTask can dispatch on it without
            // casting.
            msg.what = accEvent.getType();
            msg.obj = accEvent;
            // Samples that arrive while AccTask has no handler are dropped.
            if (AccTask.getHandler() != null) {
                AccTask.getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Static so that code without a reference to the activity can post to the main-thread handler;
     * it returns null until onCreate has run.
     */
    public static Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API 5 the platform does not call onBackPressed, so the key handler calls it to
        // apply the same lock rule; repeated key events are not handled here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // While locked, Back is consumed, so the running session cannot be left by Back.
        if (!isLocked) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the activity is no longer visible, the session is fully ended and its log saved, so
        // onResume after an onStop finds isStarted false and does not restart anything.
        stopCpr();
    }

    /**
     * Undoes only the lock part of Start: it shows Stop and Logs and lets Back work again, but the
     * session keeps running.
     */
    private void stopLock() {
        // hide llLocking
        llLocking.setVisibility(View.INVISIBLE);

        ImageButton btn = (ImageButton) findViewById(R.id.btnStopCPR);
        btn.setVisibility(View.VISIBLE);
        btn = (ImageButton) findViewById(R.id.btnLogs);
        btn.setVisibility(View.VISIBLE);

        isLocked = false;

    }

    /**
     * Ends the session as the Stop button does, but stays on this screen. It also runs when no
     * session was started, and then still stops the tasks and saves the log.
     */
    private void stopCpr() {
        stopLock();
        // set message_mobile to stop listening from UI handler
        isStarted = false;

        ImageButton btn;
        btn = (ImageButton) findViewById(R.id.btnStopCPR);
        btn.setVisibility(View.INVISIBLE);
        btn = (ImageButton) findViewById(R.id.btnStartCPR);
        btn.setVisibility(View.VISIBLE);

        // hide texts
        TextView temp;
        temp = (TextView) findViewById(R.id.tvDepth);
        temp.setVisibility(View.INVISIBLE);
        temp = (TextView) findViewById(R.id.tvRate);
        temp.setVisibility(View.INVISIBLE);
        temp = (TextView) findViewById(R.id.tvPrompt);
        temp.setVisibility(View.INVISIBLE);

        MainTask.stop();
        MainTask.saveLog();

        TickTask.stop();
        AccTask.stop();
        if (wl != null) {
            wl.release();
            wl = null;
        }
    }

    /**
     * Held only while a session runs; it is null otherwise, and each release path checks for null
     * first.
     */
    WakeLock wl;

    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        // Raw screen Y is compared with the panel height, so the lock moves only between the press
        // point and that height.
        if (isLocked) {
            y = motion.getRawY();
            switch (motion.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("lock", "TOUCHED y:" + (int) y);
                originY = y;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                Log.d("lock", "UNTOUCHED y:" + (int) y);
                lockingMarginParam.topMargin = 0;
                ivLock.setLayoutParams(lockingMarginParam);
                // Releasing always snaps the image back and restores full opacity, whether or not
                // it unlocks.
                lastY = originY;
                ivLockArrows.setAlpha(255);
                ivUnlock.setAlpha(255);
                // sliding the lock past the bottom unlocks the screen
                if (y > thresholdY) {
                    stopLock();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement counts only when the finger is below its start, above the threshold and
                // more than 1 px from the last handled position, which skips jitter.
                if (y > originY && y < thresholdY
                        && Math.abs(y - lastY) > 1.0f) {

                    lockingMarginParam.topMargin = (int) (y - originY);
                    ivLock.setLayoutParams(lockingMarginParam);
                    lastY = y;
                    // Opacity falls from 255 to 0 as the finger moves from origin to threshold;
                    // with origin 100, threshold 500 and y 300 it gives 255·200/400 = 127.5, cut
                    // to 127.
                    int alpha = (int) (255 * (thresholdY - y) / (thresholdY - originY));
                    ivLockArrows.setAlpha(alpha);
                    ivUnlock.setAlpha(alpha);
                    Log.d("lock", "y:" + (int) y + ", " + "alpha: " + alpha);

                }
                break;
            default:
                break;
            }
        }
        // Returning true consumes the touch even while unlocked, so the image never passes touches
        // on.
        return true;
    }

}
