/*
 * Records a computed distance in centimetres, stamped with the current clock time at construction.
 * Constructors take a sample count, a period with a count, or the sample list itself. Period and
 * rate stay zero until a period is given, and the list stays null unless passed in.
 */
package com.talrizo.event;

import com.talrizo.task.TaskInfo;

import java.util.ArrayList;

/**
 * This class encapsulates information about a calculated distance.
 */
public class DistanceEvent extends CPREvent {

    private double mDistanceCm = 0.0;
    private int samplesNum = 0;
    private int mRate = 0;
    private int mPeriod = 0;
    private ArrayList<AccEvent> accList;

    public DistanceEvent(double dstCm, int numSamples) {
        this.mTime = System.currentTimeMillis();
        this.mDistanceCm = dstCm;
        this.samplesNum = numSamples;
    }

    public DistanceEvent(double dstCm, long period, int numSamples) {
        this.mTime = System.currentTimeMillis();
        this.mDistanceCm = dstCm;
        this.mPeriod = (int) period;
        this.samplesNum = numSamples;
        // Per-minute rate from a period in milliseconds, truncated: 600 ms gives 100, and a zero
        // period throws ArithmeticException.
        this.mRate = (int) (60000 / period);
    }

    public DistanceEvent(double dstCm,  ArrayList<AccEvent> samples) {
        this.mTime = System.currentTimeMillis();
        this.mDistanceCm = dstCm;
        this.samplesNum = samples.size();
        // Stores the caller's list by reference, so later changes to it show through getSamples.
        this.accList = samples;
    }

    public double getDistanceCm() {
        return this.mDistanceCm;
    }

    public double getTimeStamp() {
        return this.mTime;
    }

    public void setPeriod(long periodMsec) {
        this.mPeriod = (int) periodMsec;
        this.mRate = (int)(60000/periodMsec);
    }

    public int getPeriod() {
        return this.mPeriod;
    }

    public int getRate() {
        return this.mRate;
    }

    public double getSamplesNum() {
        return samplesNum;
    }

    public ArrayList<AccEvent> getSamples() {
        return accList;
    }

    @Override
    public int getType() {
        return TaskInfo.Event.DISTANCE;
    }
}
