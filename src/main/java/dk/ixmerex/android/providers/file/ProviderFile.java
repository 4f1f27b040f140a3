/*
 * Holds the metadata of one file or folder entry in a storage account: account type, bucket, path,
 * dates, size, service links, ids and permission flags, plus a reference to its parent entry. The
 * constructors take the bucket, and optionally the account type, from the parent, so children stay
 * in the same account and bucket unless changed. Some values are derived on read: the full path
 * joins bucket and path, the extension drives isStreamable, and a null account type reads as
 * LocalStorage. setParent builds the display path from the parent's and must follow setName and
 * setDirectory. equals and hashCode cover every instance field, parent included, so both walk the
 * whole parent chain.
 */
package dk.ixmerex.android.providers.file;

import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

public class ProviderFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Extension lists checked by isStreamable. The match ignores case, so "MP3" and "mp3" both
	 * count.
	 */
	public final static String[] AUDIO_STREAMABLE = new String[] { "mp3", "mid", "midi", "wma", "aac", "wav", "aiff", "m4a", "flac", "ogg", "midi", "xmf", "mxmf", "rtttl", "imy"};
	public final static String[] VIDEO_STREAMABLE = new String[] { "mov", "3gp", "mp4", "avi", "3gpp", "3g2", "wmv", "mpeg", "flv", "m4v", "mpg", "vob", "swf", "mkv", "webm", "asf", "ts" };
	
	// Meta Data
	private AccountType fileAccountType;
	/**
	 * Optional top-level container name. getFullPath puts it in front of path, and both
	 * constructors copy it from a non-null parent.
	 */
	private String bucket;

	// File info
	private String name;
	private String path;
	private boolean isDirectory;
	private boolean isParentLink;
	private boolean isRootFile;
	private long size;
	private Date created;
	private Date modified;
	private boolean hidden;
	/**
	 * Set only by setParent, from the parent's display path and this entry's name.
	 */
	private String displayPath;

	private String contentPath;
	private String contentType;
	private String description;
	private int comments;
	private boolean commentsEnabled;
	private String owner;
	private String uploader;
	private String access;
	private String hash;

	// Links
	private String postLink;
	private String editLink;
	private String editMediaLink;
	private String resumableEditMediaLink;
	private String parentLink;
	private String thumbnailLink;
	private String pdfLink;
	private String sharedLink;
	private String privateLink;
	private String webLink;

	// Id's
	private String etag;
	private long id;
	private String stringId;
	private String category;

	// Permissions
	private boolean deletable = true;
	private boolean copyable = true;
	private boolean renamable = true;
	/**
	 * deletable, copyable and renamable start as true and readonly as false. setReadonly flips
	 * renamable and deletable together but leaves copyable alone.
	 */
	private boolean readonly;
	private boolean shared;

	// Parent file
	private ProviderFile parent;

	/**
	 * Read by both allowMultipleSelect() and isAllowMultipleSelect(); it starts true, like
	 * isSelectable.
	 */
	private boolean allowMultipleSelect = true;

	private boolean isSelectable = true;

	/**
	 * Inherits account type and bucket from a non-null parent. With a null parent both stay null,
	 * which getFileAccountType and isDeviceFile treat as local storage. The display path is not
	 * set here; setParent does that.
	 */
	public ProviderFile(ProviderFile parent) {
		this.parent = parent;

		if (parent != null)
		{
			this.fileAccountType = parent.getFileAccountType();
			this.bucket = parent.getBucket();
		}
	}
	
	/**
	 * Uses the given account type, even if it is null, and copies only the bucket from the parent.
	 */
	public ProviderFile(ProviderFile parent, AccountType type) {
		this.parent = parent;
		this.fileAccountType = type;
		if (parent != null)
			this.bucket = parent.getBucket();
	}
	
	public boolean allowMultipleSelect()
	{
		return this.allowMultipleSelect;
	}

	public String getAccess() {
		return access;
	}

	public String getBucket() {
		return bucket;
	}

	public String getCategory() {
		return category;
	}

	public int getComments() {
		return comments;
	}

	public String getContentPath() {
		return contentPath;
	}

	public String getContentType() {
		return contentType;
	}

	public Date getCreated() {
		return created;
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayPath() {
		return displayPath;
	}

	public String getEditLink() {
		return editLink;
	}

	public String getEditMediaLink() {
		return editMediaLink;
	}

	public String getEtag() {
		return etag;
	}

	/**
	 * A null type reads as LocalStorage here, but isLocalFile and isDeviceFile test the raw field,
	 * so this getter alone cannot tell an unset type from an explicit LocalStorage.
	 */
	public AccountType getFileAccountType() {
		if (fileAccountType == null)
			return AccountType.LocalStorage;
		return fileAccountType;
	}

	/**
	 * Joins bucket and path with a slash: bucket "photos" and path "trip/a.jpg" give
	 * "photos/trip/a.jpg", and a null path gives just "photos". When
	 * StringUtils.isNullOrEmpty(bucket) holds, path is returned as is, possibly null.
	 */
	public String getFullPath() {
		if (StringUtils.isNullOrEmpty(bucket))
			return this.path;
		else if (path != null)
			return bucket + "/" + path;
		else
			return bucket;
	}

	public String getHash() {
		return hash;
	}

	public long getId() {
		return id;
	}

	/**
	 * The item id is the full path, so two entries with the same bucket and path share an id
	 * whatever their other fields hold.
	 */
	public String getItemId() {
		return getFullPath();
	}

	public Date getModified() {
		return modified;
	}

	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	public ProviderFile getParent() {
		return parent;
	}

	public String getParentLink() {
		return parentLink;
	}

	public String getPath() {
		return path;
	}

	/**
	 * A null path gives "", "docs" gives "docs/", and "docs/" stays unchanged, so callers can
	 * append a child name directly.
	 */
	public String getPathWithTrailingSlash() {
		return path == null ? "" : !path.endsWith("/") ? path + "/" : path;
	}

	public String getPdfLink() {
		return pdfLink;
	}

	public String getPostLink() {
		return postLink;
	}

	public String getPrivateLink() {
		return privateLink;
	}

	public String getResumableEditMediaLink() {
		return resumableEditMediaLink;
	}

	public String getSharedLink() {
		return sharedLink;
	}

	public long getSize() {
		return size;
	}

	public String getStringId() {
		return stringId;
	}

	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public String getUploader() {
		return uploader;
	}

	public String getWebLink() {
		return webLink;
	}

	/**
	 * Takes the text after the last dot, but only if that dot is not the first character.
	 * "a.tar.gz" gives "gz", ".profile" and "readme" give "", and "file." gives "" because the
	 * substring starts at the end. Never returns null.
	 */
	public String getFileExtension() {
		String fileextension = "";
		if(name!=null && name.lastIndexOf(".") >0) {
			int ix = name.lastIndexOf(".");
			fileextension = name.substring(ix + 1, name.length());
		}
		return fileextension;
	}
	
	public boolean isAllowMultipleSelect() {
		return allowMultipleSelect;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public boolean isCopyable() {
		return copyable;
	}

	public boolean isDeletable() {
		return deletable;
	}
	
	/**
	 * True for an unset type and for LocalStorage; any other account type counts as remote.
	 */
	public boolean isDeviceFile()
	{
		if (fileAccountType == null || fileAccountType == AccountType.LocalStorage)
			return true;
		return false;
	}
	
	/**
	 * Entries on the device are never streamable. Otherwise the extension must appear in the audio
	 * or video list; an empty extension matches neither, so names without one return false.
	 */
	public boolean isStreamable()
	{
		if (isDeviceFile())
			return false;
		String fileExtension = getFileExtension();
		for (String str: AUDIO_STREAMABLE) {
			if (fileExtension.equalsIgnoreCase(str)) {
				return true;
			}
		}
		for (String str: VIDEO_STREAMABLE) {
			if (fileExtension.equalsIgnoreCase(str)) {
				return true;
			}
		}
		return false;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	/**
	 * A name starting with a dot counts as hidden regardless of the flag; otherwise the flag
	 * decides. The name must be non-null before this is called.
	 */
	public boolean isHidden() {
		if (name.startsWith("."))
			return true;
		return hidden;
	}

	/**
	 * Only an unset account type counts here; unlike isDeviceFile, an explicit LocalStorage
	 * returns false.
	 */
	public boolean isLocalFile() {
		return (fileAccountType == null);
	}

	public boolean isParentLink() {
		return isParentLink;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean isRenamable() {
		return renamable;
	}

	public boolean isSelectable() {
		return isSelectable;
	}

	public boolean isShared() {
		return shared;
	}

	public boolean isRootFile() {
		return isRootFile;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public void setAllowMultipleSelect(boolean allowMultipleSelect) {
		this.allowMultipleSelect = allowMultipleSelect;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public void setCommentsEnabled(boolean commentsEnabled) {
		this.commentsEnabled = commentsEnabled;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setCopyable(boolean copyable) {
		this.copyable = copyable;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Takes milliseconds since the epoch, as java.util.Date does, and wraps them in a new Date.
	 */
	public void setCreated(long created) {
		this.created = new Date(created);
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Call this before setParent, which appends a slash to the display path of directories.
	 */
	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setIsRootFile(boolean isRootFile) {
		this.isRootFile = isRootFile;
	}

	public void setDisplayPath(String displayPath) {
		this.displayPath = displayPath;
	}

	public void setEditLink(String editLink) {
		this.editLink = editLink;
	}

	public void setEditMediaLink(String editMediaLink) {
		this.editMediaLink = editMediaLink;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public void setFileAccountType(AccountType fileAccountType) {
		this.fileAccountType = fileAccountType;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setHidden(boolean isHidden) {
		this.hidden = isHidden;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	/**
	 * Takes the same epoch-millisecond form as setCreated(long).
	 */
	public void setModified(long modified) {
		this.modified = new Date(modified);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Rebuilds displayPath from the current name and isDirectory, so set those first; later
	 * changes to either leave displayPath unchanged. With parent display path "[SyncFolder]/docs/"
	 * and name "a.txt" the result is "[SyncFolder]/docs/a.txt", and a directory named "pics" gets
	 * "[SyncFolder]/docs/pics/". A null parent, or one with no display path, starts from
	 * "[SyncFolder]/". Account type and bucket are not copied here, unlike in the constructors.
	 */
	public void setParent(ProviderFile parent) {
		this.parent = parent;

		if (parent != null && parent.getDisplayPath() != null)
			this.displayPath = parent.getDisplayPath() + name;
		else
			this.displayPath = "[SyncFolder]/" + name;

		if (this.isDirectory)
			this.displayPath += "/";

	}

	/**
	 * Stores the parent link string. The boolean overload below sets the separate isParentLink
	 * flag instead.
	 */
	public void setParentLink(String parentLink) {
		this.parentLink = parentLink;
	}

	public void setParentLink(boolean isParentLink) {
		this.isParentLink = isParentLink;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPdfLink(String pdfLink) {
		this.pdfLink = pdfLink;
	}

	public void setPostLink(String postLink) {
		this.postLink = postLink;
	}

	public void setPrivateLink(String privateLink) {
		this.privateLink = privateLink;
	}

	/**
	 * Also sets renamable and deletable to the opposite value, so a later setRenamable or
	 * setDeletable call overrides it. setReadonly(false) re-enables both, even if they were turned
	 * off before.
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
		this.renamable = !readonly;
		this.deletable = !readonly;
	}

	public void setRenamable(boolean renamable) {
		this.renamable = renamable;
	}

	public void setResumableEditMediaLink(String resumableEditMediaLink) {
		this.resumableEditMediaLink = resumableEditMediaLink;
	}

	public void setSelectable(boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setSharedLink(String sharedLink) {
		this.sharedLink = sharedLink;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setStringId(String stringId) {
		this.stringId = stringId;
	}

	public void setThumbnailLink(String thumbnailLink) {
		this.thumbnailLink = thumbnailLink;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public void setWebLink(String webLink) {
		this.webLink = webLink;
	}

	/**
	 * Returns the bare name, which is null until setName is called.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Builds a 31-multiplier hash over every instance field. It includes parent, so hashing walks
	 * the whole parent chain. Any setter call can change the value, so an entry kept in a
	 * hash-based collection must not be modified while it is there.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((access == null) ? 0 : access.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (allowMultipleSelect ? 1231 : 1237);
		result = prime * result + ((bucket == null) ? 0 : bucket.hashCode());
		result = prime * result + ((category == null) ? 0 : category.hashCode());
		result = prime * result + comments;
		result = prime * result + (commentsEnabled ? 1231 : 1237);
		result = prime * result + ((contentPath == null) ? 0 : contentPath.hashCode());
		result = prime * result + ((contentType == null) ? 0 : contentType.hashCode());
		result = prime * result + (copyable ? 1231 : 1237);
		result = prime * result + ((created == null) ? 0 : created.hashCode());
		result = prime * result + (deletable ? 1231 : 1237);
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((displayPath == null) ? 0 : displayPath.hashCode());
		result = prime * result + ((editLink == null) ? 0 : editLink.hashCode());
		result = prime * result + ((editMediaLink == null) ? 0 : editMediaLink.hashCode());
		result = prime * result + ((etag == null) ? 0 : etag.hashCode());
		result = prime * result + ((fileAccountType == null) ? 0 : fileAccountType.hashCode());
		result = prime * result + ((hash == null) ? 0 : hash.hashCode());
		// Folds the 64-bit id into an int. With id 2^32 + 5, the high half is 1, and the XOR
		// leaves 4 in the low 32 bits.
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + (isDirectory ? 1231 : 1237);
		result = prime * result + (hidden ? 1231 : 1237);
		result = prime * result + (isParentLink ? 1231 : 1237);
		result = prime * result + (isRootFile ? 1231 : 1237);
		result = prime * result + (isSelectable ? 1231 : 1237);
		result = prime * result + ((modified == null) ? 0 : modified.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + ((parentLink == null) ? 0 : parentLink.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		result = prime * result + ((pdfLink == null) ? 0 : pdfLink.hashCode());
		result = prime * result + ((postLink == null) ? 0 : postLink.hashCode());
		result = prime * result + ((privateLink == null) ? 0 : privateLink.hashCode());
		result = prime * result + (readonly ? 1231 : 1237);
		result = prime * result + (renamable ? 1231 : 1237);
		result = prime * result + ((resumableEditMediaLink == null) ? 0 : resumableEditMediaLink.hashCode());
		result = prime * result + (shared ? 1231 : 1237);
		result = prime * result + ((sharedLink == null) ? 0 : sharedLink.hashCode());
		result = prime * result + (int) (size ^ (size >>> 32));
		result = prime * result + ((stringId == null) ? 0 : stringId.hashCode());
		result = prime * result + ((thumbnailLink == null) ? 0 : thumbnailLink.hashCode());
		result = prime * result + ((uploader == null) ? 0 : uploader.hashCode());
		result = prime * result + ((webLink == null) ? 0 : webLink.hashCode());
		return result;
	}

	/**
	 * Compares the same fields as hashCode, one by one, with null-aware checks. The getClass
	 * comparison means a subclass instance never equals a plain ProviderFile. The account type is
	 * compared by identity, which suffices for enum constants. Parent is compared with equals, so
	 * two entries match only if their whole parent chains match too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProviderFile other = (ProviderFile) obj;
		if (access == null) {
			if (other.access != null)
				return false;
		} else if (!access.equals(other.access))
			return false;
		if (allowMultipleSelect != other.allowMultipleSelect)
			return false;
		if (bucket == null) {
			if (other.bucket != null)
				return false;
		} else if (!bucket.equals(other.bucket))
			return false;
		if (category == null) {
			if (other.category != null)
				return false;
		} else if (!category.equals(other.category))
			return false;
		if (comments != other.comments)
			return false;
		if (commentsEnabled != other.commentsEnabled)
			return false;
		if (contentPath == null) {
			if (other.contentPath != null)
				return false;
		} else if (!contentPath.equals(other.contentPath))
			return false;
		if (contentType == null) {
			if (other.contentType != null)
				return false;
		} else if (!contentType.equals(other.contentType))
			return false;
		if (copyable != other.copyable)
			return false;
		if (created == null) {
			if (other.created != null)
				return false;
		} else if (!created.equals(other.created))
			return false;
		if (deletable != other.deletable)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (displayPath == null) {
			if (other.displayPath != null)
				return false;
		} else if (!displayPath.equals(other.displayPath))
			return false;
		if (editLink == null) {
			if (other.editLink != null)
				return false;
		} else if (!editLink.equals(other.editLink))
			return false;
		if (editMediaLink == null) {
			if (other.editMediaLink != null)
				return false;
		} else if (!editMediaLink.equals(other.editMediaLink))
			return false;
		if (etag == null) {
			if (other.etag != null)
				return false;
		} else if (!etag.equals(other.etag))
			return false;
		if (fileAccountType != other.fileAccountType)
			return false;
		if (hash == null) {
			if (other.hash != null)
				return false;
		} else if (!hash.equals(other.hash))
			return false;
		if (id != other.id)
			return false;
		if (isDirectory != other.isDirectory)
			return false;
		if (hidden != other.hidden)
			return false;
		if (isParentLink != other.isParentLink)
			return false;
		if (isRootFile != other.isRootFile)
			return false;
		if (isSelectable != other.isSelectable)
			return false;
		if (modified == null) {
			if (other.modified != null)
				return false;
		} else if (!modified.equals(other.modified))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (owner == null) {
			if (other.owner != null)
				return false;
		} else if (!owner.equals(other.owner))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (parentLink == null) {
			if (other.parentLink != null)
				return false;
		} else if (!parentLink.equals(other.parentLink))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		if (pdfLink == null) {
			if (other.pdfLink != null)
				return false;
		} else if (!pdfLink.equals(other.pdfLink))
			return false;
		if (postLink == null) {
			if (other.postLink != null)
				return false;
		} else if (!postLink.equals(other.postLink))
			return false;
		if (privateLink == null) {
			if (other.privateLink != null)
				return false;
		} else if (!privateLink.equals(other.privateLink))
			return false;
		if (readonly != other.readonly)
			return false;
		if (renamable != other.renamable)
			return false;
		if (resumableEditMediaLink == null) {
			if (other.resumableEditMediaLink != null)
				return false;
		} else if (!resumableEditMediaLink.equals(other.resumableEditMediaLink))
			return false;
		if (shared != other.shared)
			return false;
		if (sharedLink == null) {
			if (other.sharedLink != null)
				return false;
		} else if (!sharedLink.equals(other.sharedLink))
			return false;
		if (size != other.size)
			return false;
		if (stringId == null) {
			if (other.stringId != null)
				return false;
		} else if (!stringId.equals(other.stringId))
			return false;
		if (thumbnailLink == null) {
			if (other.thumbnailLink != null)
				return false;
		} else if (!thumbnailLink.equals(other.thumbnailLink))
			return false;
		if (uploader == null) {
			if (other.uploader != null)
				return false;
		} else if (!uploader.equals(other.uploader))
			return false;
		if (webLink == null) {
			if (other.webLink != null)
				return false;
		} else if (!webLink.equals(other.webLink))
			return false;
		return true;
	}

}
