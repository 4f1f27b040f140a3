/*
 * Immutable server entry whose toString, shaped as name (address:port), is the row text the list
 * adapter shows.
 */
package dk.ixmerex.android.cloudcaster;

class ServerListItem {

	final String name;
	final String address;
	final int port;

	ServerListItem(String name, String address, int port) {
		this.name = name;
		this.address = address;
		this.port = port;
	}

	@Override
	public String toString() {
		return name + " (" + address + ":" + port + ")";
	}
}
