/*
 * User account info: username, nickname, storage limit and usage as longs, plus string fields
 * named after account areas such as workspaces, albums and receivedShares.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

public class UserInfo {
	public String username;
	public String nickname;
	public long limit;
	public long usage;
	public String workspaces;
	public String syncFolders;
	public String deleted;
	public String magicBriefcase;
	public String webArchive;
	public String mobilePhotos;
	public String albums;
	public String recentActivities;
	public String receivedShares;
	public String publicLinks;
}
