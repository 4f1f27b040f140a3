package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class FavoritesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppInstance.getThemeResId());
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();

		setContentView(R.layout.activity_fragment_container);
		getSupportActionBar().setTitle(R.string.favorites);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, FavoritesFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppInstance.enforcePinLock(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
