/*
 * Turns a touch gesture into one of four swipe callbacks by comparing where the finger went down
 * with where it lifted. The hooks are empty, so a subclass overrides those it needs. The
 * horizontal axis is checked first, so a diagonal swipe past the threshold on both axes reports
 * only the horizontal direction.
 */
package com.weltavan.Chats_View;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

public class RelativeLayoutTouchListener implements View.OnTouchListener {
    static final String logTag = "ActivitySwipeDetector";
    /**
     * Down coordinates are kept from ACTION_DOWN until ACTION_UP uses them.
     */
    private float downX, downY, upX, upY;
    private FragmentActivity activity;
    /**
     * Distance in pixels that the absolute change on an axis must exceed to count as a swipe.
     */
    static final int MIN_DISTANCE = 100;
    public RelativeLayoutTouchListener(FragmentActivity instance) {
        activity = instance;
    }

    public void onRightToLeftSwipe(){
    }

    public void onLeftToRightSwipe(){

    }

    public void onTopToBottomSwipe() {

    }

    public void onBottomToTopSwipe(){

    }

    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            // Returning true on down is required for the view to keep receiving the rest of the
            // gesture, including ACTION_UP.
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Down minus up: a finger from x=300 to x=150 gives 150, which is above 100 and
                // positive, so it is a right-to-left swipe.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE){
                    // left or right
                    if(deltaX < 0) { this.onLeftToRightSwipe(); return true; }
                    if(deltaX > 0) { this.onRightToLeftSwipe(); return true; }
                }

                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) { this.onTopToBottomSwipe(); return true; }
                    if(deltaY > 0) { this.onBottomToTopSwipe(); return true; }
                }

                // Movement of 100 pixels or less on both axes is not consumed.
                return false;
            }
        }
        return false;
    }

}
