/*
 * Hosts the player fragment, adds the cast route button to the action bar, and turns flings on the
 * screen into track changes through PlayerFlingListener and PlaybackControl. onCreate first
 * refreshes the package-visible static state (the cast manager and an image loader). It then
 * either adds a new fragment or finds the one the system restored. Every resume checks the PIN
 * lock.
 */
package dk.ixmerex.android.cloudcaster;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.androidquery.AQuery;

import dk.ixmerex.android.cloudcaster.cast.CastPlayerManager;

public class PlayerActivity extends ActionBarActivity {

	/**
	 * Static, so these outlive any one activity instance; onCreate replaces castController and
	 * imageLoader each time it runs.
	 */
	static CastPlayerManager castController;
	static PlaybackState playbackState = PlaybackState.IDLE;
	static StorageLocation playLocation = StorageLocation.LOCAL;
	static MediaType mediaType;
	static AQuery imageLoader;

	PlaybackControl playbackControl;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppInstance.getThemeResId());
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();

		castController = CloudCaster.getCastManager(this);
		imageLoader = new AQuery(this);

		setContentView(R.layout.activity_fragment_container);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// On a restore the fragment manager has already re-added the fragment, so it is looked up
		// here; adding it again would stack a second player.
		PlayerFragment fragment;
		if (savedInstanceState == null) {
			fragment = PlayerFragment.newInstance(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment).commit();
		} else {
			fragment = (PlayerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
		}
		playbackControl = new PlaybackControl(fragment);

		// Swipe left for the next track, right for the previous one
		gestureDetector = new GestureDetector(this, new PlayerFlingListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppInstance.enforcePinLock(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item carries the route id so addMediaRouterButton can attach the cast button to it.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.media_route_menu_item,
				Menu.NONE, R.string.cast_to_device_menu), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		castController.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return true;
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
