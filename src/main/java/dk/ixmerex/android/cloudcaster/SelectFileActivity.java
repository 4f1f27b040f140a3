/*
 * Hosts the file chooser fragment and keeps a handle to it, so that Back and the Up arrow can move
 * up through folders before the screen closes. On a restore the fragment is looked up rather than
 * added again. Every resume checks the PIN lock.
 */
package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;

public class SelectFileActivity extends ActionBarActivity {

	private SelectFileFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppInstance.getThemeResId());
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();

		// Window features must be requested before setContentView, so the progress spinner request
		// comes first.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_fragment_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			// The fragment reads the chooser mode and account from the intent extras
			fragment = SelectFileFragment.newInstance(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment).commit();
		} else {
			fragment = (SelectFileFragment) getSupportFragmentManager()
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
		// Go up one folder; leave the chooser at the root folder
		if (!fragment.navigateUp()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up is routed through Back, so it too climbs one folder before closing.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
