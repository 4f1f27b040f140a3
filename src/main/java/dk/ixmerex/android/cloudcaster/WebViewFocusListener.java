package dk.ixmerex.android.cloudcaster;

import android.view.MotionEvent;
import android.view.View;

class WebViewFocusListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Give the web view focus on touch so its input fields get the keyboard
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
            default:
                break;
        }
        // Returns false so the web view still receives the touch itself.
        return false;
    }
}
