/*
 * Lists the servers that network discovery finds and returns the one the user taps. Discovery runs
 * only while the screen is resumed: onResume registers the listener and starts a search for
 * networkType, and onPause undoes both. Results arrive on a discovery thread and reach addServer
 * and onDiscoveryStopped on the UI thread through ServerDiscoveryListener. A tap goes through
 * ServerClickListener to selectServer, which ends the activity with the server's name, address and
 * port.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.ixmerex.android.providers.util.Discovery;
import dk.ixmerex.android.providers.util.DiscoveryListener;
import dk.ixmerex.android.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SelectServerActivity extends ActionBarActivity {

	/**
	 * Backing list of the adapter; it is changed only in addServer, which runs on the UI thread
	 * and calls notifyDataSetChanged after each add.
	 */
	private final List<ServerListItem> servers = new ArrayList<ServerListItem>();
	private final DiscoveryListener discoveryListener = new ServerDiscoveryListener(this);
	private ArrayAdapter<ServerListItem> serverAdapter;
	private TextView statusView;
	private String networkType;
	private String networkFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(AppInstance.getThemeResId());
		super.onCreate(savedInstanceState);
		AppInstance.updateLocale();

		// Protocol to search for, and an optional server name filter
		networkType = getIntent().getStringExtra("networkType");
		networkFilter = getIntent().getStringExtra("network_filter");

		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_select_server);
		getSupportActionBar().setTitle(R.string.select_server);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		statusView = (TextView) findViewById(R.id.server_search_status);
		ListView serverList = (ListView) findViewById(R.id.server_list);
		serverAdapter = new ArrayAdapter<ServerListItem>(this,
				android.R.layout.simple_list_item_1, servers);
		serverList.setAdapter(serverAdapter);
		// The status text doubles as the empty view, so it shows only while no server is listed.
		serverList.setEmptyView(statusView);
		serverList.setOnItemClickListener(new ServerClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppInstance.enforcePinLock(this);

		statusView.setText(R.string.msg_searching_servers);
		setSupportProgressBarIndeterminateVisibility(true);
		Discovery.addListener(discoveryListener);
		Discovery.startDiscovery(getApplicationContext(), networkType, "SelectServerActivity");
	}

	@Override
	protected void onPause() {
		Discovery.removeListener(discoveryListener);
		Discovery.stopDiscovery();
		setSupportProgressBarIndeterminateVisibility(false);
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds a resolved server to the list, unless it is already listed or its
	 * name does not match the network filter.
	 */
	void addServer(ServerListItem server) {
		// A null filter accepts every server. Otherwise the name must contain the filter text,
		// case-sensitively: filter "media" accepts "Home media" but not "Media box", and an
		// unnamed server is dropped.
		if (networkFilter != null && (server.name == null || !server.name.contains(networkFilter))) {
			return;
		}
		// Duplicates are judged by address and port alone, so the same host and port under another
		// name is dropped, while a second service on another port is kept.
		for (ServerListItem s : servers) {
			if (s.address.equals(server.address) && s.port == server.port) {
				return;
			}
		}
		if (AppLog.isLoggingAll()) {
			AppLog.debug("SelectServerActivity", "Found server " + server);
		}
		servers.add(server);
		serverAdapter.notifyDataSetChanged();
	}

	void onDiscoveryStopped() {
		setSupportProgressBarIndeterminateVisibility(false);
		statusView.setText(R.string.msg_no_servers_found);
	}

	/**
	 * Returns the chosen server to the account editor.
	 */
	void selectServer(int position) {
		ServerListItem server = servers.get(position);
		Intent result = new Intent();
		result.putExtra("serverName", server.name);
		result.putExtra("serverAddress", server.address);
		result.putExtra("serverPort", server.port);
		setResult(RESULT_OK, result);
		finish();
	}
}
