/*
 * Turns raw touch events on a view into swipe, tap and long-press callbacks. onTouch hands each
 * MotionEvent to a GestureDetector, and the inner listener checks flings against the device's
 * scaled ViewConfiguration thresholds before calling one of the four swipe hooks. Confirmed single
 * taps and long presses call their own hooks. The hooks do nothing by default, so subclasses
 * override only the ones they need.
 */
package com.android.tv.torroza.ui.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new OnSwipeGestureListener(context));
        // Long presses must stay enabled for onLongPress, and so onLongPressed, to be reached.
        gestureDetector.setIsLongpressEnabled(true);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSingleTap() {
    }

    public void onLongPressed() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector returns true for a down event because onDown does, which keeps the rest of
        // the gesture coming to this listener.
        return gestureDetector.onTouchEvent(event);
    }

    private final class OnSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final int minSwipeDelta;
        private final int minSwipeVelocity;
        private final int maxSwipeVelocity;

        private OnSwipeGestureListener(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            // Paging touch slop is the minimum distance, in pixels, along the chosen axis for a
            // fling to count as a swipe.
            minSwipeDelta = configuration.getScaledPagingTouchSlop();
            minSwipeVelocity = configuration.getScaledMinimumFlingVelocity();
            maxSwipeVelocity = configuration.getScaledMaximumFlingVelocity();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap, so it comes a little after
            // the finger lifts.
            onSingleTap();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongPressed();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                final float deltaX = e2.getX() - e1.getX();
                final float deltaY = e2.getY() - e1.getY();

                final float absoluteVelocityX = Math.abs(velocityX);
                final float absoluteVelocityY = Math.abs(velocityY);
                final float absoluteDeltaX = Math.abs(deltaX);
                final float absoluteDeltaY = Math.abs(deltaY);

                // The larger movement picks the axis, and a tie goes vertical; for example deltaX
                // -120 and deltaY 30 test the horizontal limits and, if they pass, call
                // onSwipeLeft.
                if (absoluteDeltaX > absoluteDeltaY) {
                    if (absoluteDeltaX > minSwipeDelta && absoluteVelocityX > minSwipeVelocity && absoluteVelocityX < maxSwipeVelocity) {
                        if (deltaX < 0) {
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                    }
                } else if (absoluteDeltaY > minSwipeDelta && absoluteVelocityY > minSwipeVelocity && absoluteVelocityY < maxSwipeVelocity) {
                    // Screen Y grows downward, so a negative deltaY means upward movement.
                    if (deltaY < 0) {
                        onSwipeTop();
                    } else {
                        onSwipeBottom();

                    }
                }
                // True even when no threshold was met; only an exception while reading the events
                // leaves it false.
                result = true;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return result;
        }
    }
}
