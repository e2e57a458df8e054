/*
 * Holds one accelerometer reading with its sample time. The vector magnitude is computed once in
 * the constructor and reused by the getters and toString.
 */
package com.talrizo.event;

import com.talrizo.task.TaskInfo;

/**
 * This class encapsulates value produced by the accelerometer.
 */
public class AccEvent extends CPREvent {

    private double mAccX = 0d;
    private double mAccY = 0d;
    private double mAccZ = 0d;
    private double mRes = 0d;

    public AccEvent(double accX, double accY, double accZ, long time) {
        this.mAccX = accX;
        this.mAccY = accY;
        this.mAccZ = accZ;
        this.mTime = time;
        // Euclidean magnitude, e.g. (3, 4, 0) gives 5.0.
        mRes = Math.sqrt(accX*accX+accY*accY+accZ*accZ);
    }

    public double getAccVectorValue() {
        return mRes;
    }

    public double[] getValues() {
        // New array per call, ordered x, y, z, magnitude.
        return new double[] {mAccX, mAccY, mAccZ, mRes};
    }

    @Override
    public int getType() {
        return TaskInfo.Event.ACC;
    }

    @Override
    public String toString() {
        return String.format("acc-event:  x: %.3f, y: %.3f, z: %.3f, avg: %.3f", mAccX, mAccY, mAccZ, getAccVectorValue());
    }
}
