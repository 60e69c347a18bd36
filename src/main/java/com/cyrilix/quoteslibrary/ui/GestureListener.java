/*
 * Turns touch gestures into quote navigation on a QuotesActivity. A mostly horizontal, fast enough
 * fling moves to the next or previous quote, and a double tap sends the current quote. onDown
 * answers true so that the detector goes on tracking the gesture that the fling and double-tap
 * callbacks need.
 */
package com.cyrilix.quoteslibrary.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyrilix.quoteslibrary.activity.QuotesActivity;

public class GestureListener extends GestureDetector.SimpleOnGestureListener{
	/**
	 * Distances are compared against MotionEvent coordinates in pixels, and the velocity limit
	 * against the fling velocity in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 130;
	    
    private QuotesActivity quotesActivity;
    
    public GestureListener(QuotesActivity quotesActivity){
    	this.quotesActivity = quotesActivity;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
    	Log.d("---onDown----", e.toString());
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
     Log.d("---onFling---", e1.toString()+ e2.toString());
       try {
            // A fling that drifts more than 250 px vertically, e.g. from y=100 to y=400, is not
            // treated as a horizontal swipe and is left unhandled.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            	return false;
            }
            // right to left swipe
            if((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	// For a finger moving left, e.g. from x=400 to x=200, the distance is 200 > 120,
            	// so with |velocityX| > 130 the next quote is shown.
            	quotesActivity.nextQuote(null);
            	return true;
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	quotesActivity.prevQuote(null);
                return true;
            }
        } catch (Exception e) {
          System.out.println(e);
          throw new RuntimeException(e);
        }
        return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) {
    	// Returning true consumes the double tap once the quote has been handed to sendQuote.
    	quotesActivity.sendQuote(null);
     Log.d("---onDoubleTap---", e.toString());
     return true;
    }
}
