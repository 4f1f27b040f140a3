/*
 * Adapts a ProviderFile to the generic list row. It picks an icon by kind, shows the name (or ".."
 * for a parent link) as title and size plus modification date as subtitle, and supplies an id used
 * to match rows. The selection rules come from the file, while the check and selection flags are
 * kept on this item. Row icons come from AppUtils' shared drawable cache, whereas getIcon loads
 * the drawable from resources on each call.
 */
package dk.ixmerex.android.cloudcaster.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import dk.ixmerex.android.cloudcaster.R;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.util.FormatUtils;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

import java.util.Locale;

/**
 * A file or folder in a file list; a parent link shows as "..".
 */
public class FileListItem implements IGenericListItemObject {

	/**
	 * Compared exactly against the lowercased extension; an extension counts only if it equals one
	 * of these strings.
	 */
	private static final String[] IMAGE_EXTENSIONS = new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	private final ProviderFile file;
	private boolean checked;
	private boolean selected;

	public FileListItem(ProviderFile file) {
		this.file = file;
	}

	public ProviderFile getFile() {
		return file;
	}

	public Drawable getIcon(Context context) {
		return context.getResources().getDrawable(getIconRes());
	}

	// Icon by kind: parent link, folder, audio, video, image or other file
	private int getIconRes() {
		if (file.isParentLink()) {
			return R.drawable.ic_file_parent;
		}
		if (file.isDirectory()) {
			return R.drawable.ic_file_folder;
		}
		// A missing content type becomes empty so that startsWith can run; the decision then falls
		// to the extension lists.
		String contentType = file.getContentType() == null ? "" : file.getContentType();
		// Locale.US keeps lowercasing stable under locales such as Turkish, where "I" would become
		// a dotless i and miss the match.
		String extension = file.getFileExtension().toLowerCase(Locale.US);
		// Either the content type or the extension decides. Audio is tested first, so a file whose
		// content type starts with audio gets the audio icon even if its extension is in the video
		// list.
		if (contentType.startsWith("audio") || contains(ProviderFile.AUDIO_STREAMABLE, extension)) {
			return R.drawable.ic_file_audio;
		}
		if (contentType.startsWith("video") || contains(ProviderFile.VIDEO_STREAMABLE, extension)) {
			return R.drawable.ic_file_video;
		}
		if (contentType.startsWith("image") || contains(IMAGE_EXTENSIONS, extension)) {
			return R.drawable.ic_file_image;
		}
		return R.drawable.ic_file_other;
	}

	private static boolean contains(String[] extensions, String extension) {
		for (String ext : extensions) {
			if (ext.equals(extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setListItemIcon(Context context, ImageView imageView) {
		imageView.setImageDrawable(AppUtils.getIconProvider().getDrawable(getIconRes()));
	}

	@Override
	public String getListItemTitle(Context context) {
		return file.isParentLink() ? ".." : file.getName();
	}

	// Size and date for files, date for folders
	@Override
	public String getListItemSubTitle(Context context) {
		if (file.isParentLink()) {
			return null;
		}
		// The date may be missing. A folder then has a null subtitle, and a file shows its size
		// alone instead of "size, date".
		String date = file.getModified() == null ? null : FormatUtils.formatDateTime(context, file.getModified());
		if (file.isDirectory()) {
			return date;
		}
		String size = FormatUtils.formatSize(file.getSize());
		return date == null ? size : size + ", " + date;
	}

	// Files without a path (the parent link, DLNA folders) are known by their display path
	@Override
	public String getItemId() {
		if (file.isParentLink()) {
			return "..";
		}
		// Otherwise the file supplies its own item id.
		return file.getPath() == null ? file.getDisplayPath() : file.getItemId();
	}

	@Override
	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean allowMultipleSelect() {
		// Both selection rules are left to the ProviderFile, unlike the flags kept on this item.
		return file.allowMultipleSelect();
	}

	@Override
	public boolean isSelectable() {
		return file.isSelectable();
	}
}
