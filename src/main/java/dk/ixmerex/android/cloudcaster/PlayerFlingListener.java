/*
 * Gesture listener that turns horizontal flings on the player screen into next or previous
 * commands on the activity's playback control.
 */
package dk.ixmerex.android.cloudcaster;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class PlayerFlingListener extends GestureDetector.SimpleOnGestureListener {
	private static final float SWIPE_LIMIT_UD = 250.0F;
	private static final float SWIPE_LIMIT_LR = 120.0F;
	private static final float SWIPE_THRESHOLD_VELOCITY = 100.0F;

	final PlayerActivity activity;

	PlayerFlingListener(PlayerActivity playerActivity) {
		this.activity = playerActivity;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Flings that drift more than 250 pixels vertically are ignored; a leftward move over
			// 120 with speed above 100 goes next, rightward goes previous. For example x 400 to
			// 200 at speed 300 calls next.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_LIMIT_UD) {
				return false;
			}
			if ((e1.getX() - e2.getX()) > SWIPE_LIMIT_LR
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Log.d("PlayerActivity", "onFling: LEFT");
				activity.playbackControl.next();
			} else if ((e2.getX() - e1.getX()) > SWIPE_LIMIT_LR
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Log.d("PlayerActivity", "onFling: RIGHT");
				activity.playbackControl.previous();
			}
		} catch (Exception ex) {
			// Don't do anything
		}
		// Always returns false, so the fling is never reported as consumed, even when it changed
		// track.
		return false;
	}
}
