/*
 * Names the five service kinds discovery can handle.
 */
package dk.ixmerex.android.providers.util;

public enum DiscoveryProtocol {
	SMB, WebDAV, Workstation, FTP, SSH
}
