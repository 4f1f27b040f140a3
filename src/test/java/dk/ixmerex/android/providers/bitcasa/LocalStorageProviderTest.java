/*
 * Runs LocalStorageProvider against a temporary directory that holds three files of known size and
 * modification time and two folders. createFiles rebuilds the directory, the provider and the root
 * before each test. The tests cover listing order, folder-only listing, reading a file, creating
 * and finding child folders, and sorting with the shared comparators.
 */
package dk.ixmerex.android.providers.bitcasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.ixmerex.android.providers.file.ModifiedDescComparator;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.providers.file.ReverseFoldersFirstComparator;
import dk.ixmerex.android.providers.file.SizeDescComparator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageProviderTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private LocalStorageProvider provider;
    private ProviderFile root;

    @Before
    public void createFiles() throws Exception {
        // The sizes (300, 20, 10) and the times (3000, 2000, 1000) both rank b.mp3, then c.jpg,
        // then A.txt, while by name the order is A, b, c.
        write("b.mp3", 300, 3000L);
        write("A.txt", 10, 1000L);
        write("c.jpg", 20, 2000L);
        storage.newFolder("Zfolder");
        storage.newFolder("music");
        provider = new LocalStorageProvider(null, RuntimeEnvironment.getApplication());
        root = provider.getFileByPath(storage.getRoot().getAbsolutePath(), true);
    }

    private void write(String name, int size, long modified) throws Exception {
        File file = storage.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        // The time is set after close, so the write cannot move it. The values are milliseconds
        // since the epoch.
        file.setLastModified(modified);
    }

    private static List<String> names(List<ProviderFile> files) {
        List<String> names = new ArrayList<String>();
        for (ProviderFile file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void listsFoldersFirstByNameAndReadsFiles() throws Exception {
        List<ProviderFile> files = provider.listFiles(root, false);
        // Names compare without case: music comes before Zfolder and A.txt before b.mp3, although
        // a plain String order would put 'Z' (90) before 'm' (109).
        assertEquals("[music, Zfolder, A.txt, b.mp3, c.jpg]", names(files).toString());
        assertTrue(files.get(0).isDirectory());
        // Index 3 is b.mp3, written with 300 bytes.
        assertEquals(300, files.get(3).getSize());
        // With true, only the two folders are listed.
        assertEquals("[music, Zfolder]", names(provider.listFiles(root, true)).toString());

        InputStream in = provider.openInputStream(files.get(3));
        // The stream is expected to have all 300 bytes of b.mp3 available.
        assertEquals(300, in.available());
        in.close();
    }

    @Test
    public void getChildFileCreatesOrReturnsTheFolder() throws Exception {
        ProviderFile created = provider.getChildFile(root, "new");
        assertTrue(created.isDirectory());
        // A second call for the same name gives the same path, instead of a second folder or an
        // error.
        assertEquals(created.getPath(), provider.getChildFile(root, "new").getPath());
        assertEquals("music", provider.findChild(root, "music", true).getName());
        // The third argument chooses folders or files, so "music" is not found when looking for a
        // file.
        assertNull(provider.findChild(root, "music", false));
        assertNull(provider.findChild(root, "missing.mp3", false));
    }

    @Test
    public void sortsFoldersFirstByNameSizeAndTime() throws Exception {
        List<ProviderFile> files = provider.listFiles(root, false);
        // Folders still come first, but names run backwards within each group: Zfolder, music,
        // then c, b, A.
        Collections.sort(files, new ReverseFoldersFirstComparator());
        assertEquals("[Zfolder, music, c.jpg, b.mp3, A.txt]", names(files).toString());
        Collections.sort(files, new SizeDescComparator());
        // subList(2, 5) holds only the three files. Sizes run from 300 to 20 to 10.
        assertEquals("[b.mp3, c.jpg, A.txt]", names(files.subList(2, 5)).toString());
        Collections.sort(files, new ModifiedDescComparator());
        // The times run from 3000 to 2000 to 1000 ms.
        assertEquals("[b.mp3, c.jpg, A.txt]", names(files.subList(2, 5)).toString());
    }
}
