package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

// PIN code screen: the LoginFragment opens the home screen when the right PIN is typed
public class LoginActivity extends ActionBarActivity {

    /**
     * Locks the screen behind a PIN. The LoginFragment takes over from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because views created there already use
        // it.
        setTheme(AppInstance.getThemeResId());
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();

        // After a recreation the fragment manager restores the LoginFragment. Adding it again here
        // would stack a second one on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
