/*
 * Pin-entry screen that inflates its layout and configures the pin field. It attaches
 * PinFocusChangeListener to keep the soft keyboard up and PinTextWatcher to compare each edit with
 * the pin stored in app preferences. On a match, the watcher opens HomeActivity and closes this
 * screen.
 */
package dk.ixmerex.android.cloudcaster;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class LoginFragment extends Fragment {

    /**
     * Package-visible so PinTextWatcher can read the typed text.
     */
    EditText pinField;

    public static LoginFragment newInstance(Bundle bundle) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the app's locale update before any view of this fragment is inflated.
        AppInstance.updateLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and no listeners
        // are set.
        if (container == null) {
            return null;
        } else {

            // The stored pin is read once here and handed to the watcher, so a pin changed later
            // is not seen until the view is created again.
            final String pin = AppInstance
                    .getPreferences()
                    .getString("security_pincode", "0");
            View view = inflater.inflate(R.layout.fragment_login, container, false);

            // Pin code field: digits only, masked, at most 9 characters. The pin is
            // checked as the user types
            pinField = (EditText) view.findViewById(R.id.pin_code);
            DigitsKeyListener pinEditListener = new DigitsKeyListener(false, false);
            pinField.setKeyListener(pinEditListener);
            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pinField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            pinField.setTypeface(Typeface.MONOSPACE);
            InputFilter filter = new InputFilter.LengthFilter(9);
            InputFilter[] filters = {filter};
            pinField.setFilters(filters);
            pinField.setOnFocusChangeListener(new PinFocusChangeListener(this));
            pinField.addTextChangedListener(new PinTextWatcher(this, pin));

            return view;
        }
    }

}
