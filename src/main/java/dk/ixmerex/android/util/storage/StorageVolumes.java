package dk.ixmerex.android.util.storage;

import android.os.Environment;

import dk.ixmerex.android.providers.bitcasa.LocalStorageProvider;

import java.util.List;

// The device's storage roots, the first one being the primary storage
public class StorageVolumes {
	public static List<String> getStoragePaths() {
		// Passes true only when external storage is mounted for reading and writing.
		return LocalStorageProvider.getStorageLocations(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}
}
