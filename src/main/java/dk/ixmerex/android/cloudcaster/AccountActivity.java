package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

public class AccountActivity extends ActionBarActivity {

    private AccountFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppInstance.getThemeResId());
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();

        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // No fragment_placeholder here: AccountFragment then sets the title and finishes on save
        setContentView(R.layout.activity_fragment_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            fragment = AccountFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        } else {
            fragment = (AccountFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppInstance.enforcePinLock(this);
    }

    @Override
    public void onBackPressed() {
        // The fragment asks before discarding changes
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
