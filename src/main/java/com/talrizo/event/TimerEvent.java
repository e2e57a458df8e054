package com.talrizo.event;

import com.talrizo.task.TaskInfo;

/**
 * Class represents a common timer event.
 */
public class TimerEvent extends CPREvent {

    /**
     * Takes the time from the caller rather than reading the clock.
     */
    public TimerEvent(long time) {
        mTime = time;
    }

    @Override
    public int getType() {
        return TaskInfo.Event.TIMER;
    }
}
