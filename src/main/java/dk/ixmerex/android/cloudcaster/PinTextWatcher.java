/*
 * Checks the pin field after every edit against the pin given at construction. On an exact string
 * match, it marks the pin as verified app-wide, starts HomeActivity and finishes the hosting
 * activity.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import dk.ixmerex.android.util.AppLog;

class PinTextWatcher implements TextWatcher {

    final LoginFragment fragment;
    final String savedPin;

    PinTextWatcher(LoginFragment fragment, String savedPin) {
        this.fragment = fragment;
        this.savedPin = savedPin;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The field is read through the fragment rather than the Editable argument, and an
            // empty field is never compared.
            if (fragment.pinField.getText().length() > 0) {

                if (fragment.pinField.getText().toString().equals(savedPin)) {
                    AppInstance.setPinVerified(true);
                    Intent returnIntent = new Intent(fragment.getActivity(),
                            HomeActivity.class);
                    fragment.startActivity(returnIntent);
                    // Finishing the login activity means Back from HomeActivity does not return to
                    // the pin screen.
                    fragment.getActivity().finish();
                }
            }
        } catch (Exception ex) {
            AppLog
                    .error("LoginFragment", "Error when detecting text changed", ex);
        }
    }
}
