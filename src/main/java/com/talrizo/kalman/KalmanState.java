package com.talrizo.kalman;

public class KalmanState {
	  private double q; //process noise covariance
	  private double r; //measurement noise covariance
	  private double p; //estimation error covariance
	  private double k; //kalman gain
	  private double x; //value

	  //additional data
	  //relative variation around the value
	  private double VARIATION;
	  //additional value for filtering the signal, the base signal
	  private double SIGNAL;
	  
	  public KalmanState(double qi, double ri, double pi, double xi) {
	    q = qi;
	    r = ri;
	    p = pi;
	    x = xi;
	    
	    //values for kalman algorithm
	    VARIATION = 0.2;
	    SIGNAL = 1.1;
	  }
	    
	  //return baseline signal for comparison
	  public double baseline(double in_val)
	  {
	      return SIGNAL + in_val;
	  }
	  
	  //return minimum value of the IN_VAL
	  public double minimum(double in_val) 
	  {
	      // With VARIATION 0.2, minimum(10) is 8 and maximum(10) is 12.
	      return in_val*(1-VARIATION);
	  }
	  
	  //return maximum value of IN_VAL
	  public double maximum(double in_val) 
	  {
	      return in_val*(1+VARIATION);
	  }
	  
	  
	  //process data
	  public void update(double input) {
	    //prediction update
	    p = p + q;

	    //measurement update
	    k = p / (p + r);
	    // For positive p and r, k lies between 0 and 1; with p 1, q 0 and r 1, k is 0.5 and x
	    // moves halfway to the input.
	    x = x + k * (input - x);
	    p = (1 - k) * p;
	  }
	  
	  
	  //return current value
	  public double value(){
	      return x;
	  }
}
