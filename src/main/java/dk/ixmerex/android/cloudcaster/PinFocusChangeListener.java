/*
 * Forces the soft keyboard to stay visible for the hosting window whenever the pin field gains
 * focus; losing focus changes nothing.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;
import android.view.WindowManager;

import dk.ixmerex.android.util.AppLog;

class PinFocusChangeListener implements View.OnFocusChangeListener  {
    final LoginFragment fragment;

    PinFocusChangeListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // getActivity() can return null once the fragment is detached, so any exception here
            // is logged rather than thrown out of the focus callback.
            try {
                fragment
                        .getActivity()
                        .getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception ex) {
                AppLog
                        .error("LoginFragment", "Error when handling focus change", ex);
            }
        }
    }
}
