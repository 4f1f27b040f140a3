/*
 * Value holder for a remote file or quota entry: name, URL, MIME type, size, modification time and
 * duration, all set only through constructors. Writable defaults to true unless the two-argument
 * constructor passes false, and numeric fields a constructor does not take stay 0.
 */
package dk.ixmerex.android.providers;

public class RemoteFileInfo {
	
	private String name;
	private String url;
	private boolean writable = true;
	private long size;
	private long modified;
	private long durationMillis;
	private String mimeType;
	
	public RemoteFileInfo(String name, boolean writable) {
		this.name = name;
		this.writable = writable;
	}	
	
	public RemoteFileInfo(String name) {
		this.name = name;
	}

	public RemoteFileInfo(String name, String url, String mimeType,
			long size, long modified) {
		this.name = name;
		this.url = url;
		this.mimeType = mimeType;
		this.size = size;
		this.modified = modified;		
	}
	
	public RemoteFileInfo(String name, String url, String mimeType,
			long size, long modified, long durationMillis) {
		this.name = name;
		this.url = url;
		this.mimeType = mimeType;
		this.size = size;
		this.modified = modified;
		this.durationMillis = durationMillis;		
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean isWritable() {
		return writable;
	}

	public long getSize() {
		return size;
	}

	public long getModified() {
		return modified;
	}

}
