package dk.ixmerex.android.providers.bitcasa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.ProviderBase;
import dk.ixmerex.android.providers.RemoteFileInfo;
import dk.ixmerex.android.providers.file.FoldersFirstComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ProviderFileFactory;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.FileCopier;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;

public class LocalStorageProvider extends ProviderBase {

	Context context;

	public LocalStorageProvider(AccountConfig accountConfig, Context context) {
		super(accountConfig);
		this.context = context;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean closeConnection() {
		// Root shells are closed only after initialization. Failures are ignored, and the call
		// always reports success.
		if (initialized) {
			try {
				com.rootshell.lib.execution.ShellManager.closeAll();
			} catch (Exception ex) {
			}
		}
		return true;
	}

	@Override
	public ProviderFile getChildFile(ProviderFile parentFolder, String fileName) throws Exception {
		File folder = new File(parentFolder.getPath(), fileName);
		// mkdirs returns false when the folder already exists, so isDirectory tells an existing
		// folder apart from a failure. An existing regular file with this name still throws.
		if (!folder.mkdirs() && !folder.isDirectory()) {
			throw new Exception("Could not create folder: " + fileName);
		}
		return ProviderFileFactory.fromLocalFile(folder, parentFolder, accountConfig);
	}

	@Override
	public ProviderFile resolveFile(ProviderFile folder) {
		File file = new File(folder.getPath());
		// The mkdirs result is not checked.
		file.mkdirs();
		return ProviderFileFactory.fromLocalFile(file, folder.getParent(), accountConfig);
	}

	@Override
	public ProviderFile getFileByPath(String path, boolean isDirectory) {
		ProviderFile folder = ProviderFileFactory.fromLocalFile(new File(StringUtils.formatPath(path, isDirectory)), null,
				accountConfig);
		// The directory flag comes from the caller, because the path may not exist yet.
		folder.setDirectory(isDirectory);
		return folder;
	}

	@Override
	public ProviderFile findChild(ProviderFile parent, String fileName, boolean isDirectory) {
		return ProviderFileFactory.findChild(parent, fileName, isDirectory, accountConfig);
	}

	@Override
	public InputStream openInputStream(ProviderFile file) throws IOException {
		return new FileInputStream(file.getPath());
	}

	@Override
	@SuppressLint("SdCardPath")
	public List<ProviderFile> listFiles(ProviderFile folder, boolean directoriesOnly) {
		List<ProviderFile> nodes = new ArrayList<ProviderFile>();
		if (folder != null) {
			File dir = new File(folder.getPath());
			if (AppLog.isVerbose()) {
				AppLog.debug("LocalStorageProvider", "Getting filelist for folder: " + dir.getAbsolutePath());
			}
			File[] files = dir.listFiles();
			// The root listing is used only when a normal listing returned nothing and the folder
			// is unreadable. A null listing outside that case yields an empty list.
			if (requiresRoot(folder) && (files == null || files.length == 0) && !dir.canRead()) {
				nodes = FileCopier.listFilesAsRoot(folder, directoriesOnly, accountConfig == null ? null : accountConfig.getAccountType());
				Collections.sort(nodes, new FoldersFirstComparator());
			} else if (files != null) {
				Arrays.sort(files, NameFileComparator.NAME_INSENSITIVE_COMPARATOR);
				// Both sorts are stable, so this second pass groups directories first while
				// keeping the case-insensitive name order inside each group.
				Arrays.sort(files, DirectoryFileComparator.DIRECTORY_COMPARATOR);
				for (File file : files) {
					if (file.isDirectory() || !directoriesOnly) {
						nodes.add(ProviderFileFactory.fromLocalFile(file, folder, accountConfig));
					}
				}
			}
		}
		return nodes;
	}

	@Override
	public String getFileUrl(ProviderFile file) {
		return file.getPath();
	}

	@Override
	public ProviderFile getRootFolder() {
		// The first surviving candidate, in the order listed, becomes the root.
		return getFileByPath(getStorageLocations("mounted".equals(Environment.getExternalStorageState())).get(0), true);
	}

	@Override
	public RemoteFileInfo getQuota(boolean includeCacheBytes) {
		StatFs stat = new StatFs(getRootFolder().getPath());
		long blockSize = stat.getBlockSize();
		// blockSize is a long, so the product is computed in long. Example: 4096-byte blocks ×
		// 1,000,000 = 4,096,000,000, which is more than an int can hold.
		long totalBytes = stat.getBlockCount() * blockSize;
		long availableBytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();
		// Used space is total minus the blocks available to apps, so reserved blocks count as
		// used.
		return new RemoteFileInfo(null, null, null, totalBytes, totalBytes - availableBytes);
	}

	public boolean isLocalProvider() {
		return true;
	}

	// Returns the existing candidate storage roots, skipping paths that resolve to one already added
	@SuppressLint("SdCardPath")
	public static List<String> getStorageLocations(boolean externalStorageMounted) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> canonicalPaths = new ArrayList<String>();
		addStorageLocation(canonicalPaths, paths, new File("/storage/sdcard0/"));
		addStorageLocation(canonicalPaths, paths, new File("/storage/sdcard1/"));
		addStorageLocation(canonicalPaths, paths, new File("/storage/sdcard2/"));
		addStorageLocation(canonicalPaths, paths, Environment.getExternalStorageDirectory());
		addStorageLocation(canonicalPaths, paths, new File("/mnt/emmc/"));
		addStorageLocation(canonicalPaths, paths, new File("/mnt/sdcard/external_sd/"));
		addStorageLocation(canonicalPaths, paths, new File("/mnt/sdcard-ext/"));
		addStorageLocation(canonicalPaths, paths, new File("/mnt/extSdCard/"));
		addStorageLocation(canonicalPaths, paths, new File("/Removable/"));
		addStorageLocation(canonicalPaths, paths, new File("/mnt/external_sdcard/"));
		// "/" is tried last, so it only appears when no earlier candidate resolves to it. This
		// normally keeps the list non-empty.
		addStorageLocation(canonicalPaths, paths, new File("/"));
		return paths;
	}

	private static void addStorageLocation(List<String> canonicalPaths, List<String> paths, File file) {
		if (file != null && paths != null) {
			try {
				String absolutePath = file.getAbsolutePath();
				String canonicalPath = file.getCanonicalPath();
				// Entries are deduplicated by both absolute and canonical path, so a symlinked
				// mount point reached through several names is listed once. Missing paths are
				// skipped.
				if (file.exists() && !paths.contains(absolutePath) && !canonicalPaths.contains(canonicalPath)) {
					paths.add(absolutePath);
					canonicalPaths.add(canonicalPath);
				}
			} catch (IOException ex) {
			}
		}
	}

	// True for paths outside the common external storage mount points
	@SuppressLint("SdCardPath")
	private boolean requiresRoot(ProviderFile file) {
		// Always false before initialization, so the root listing is never used until then.
		return initialized && !file.getPath().startsWith("/storage") && !file.getPath().startsWith("/mnt/sdcard")
				&& !file.getPath().startsWith("/sdcard");
	}
}
