/*
 * Collects one listing page: the parent id, the token for the next page, and the files found, in a
 * list that starts empty so callers can add to it at once.
 */
package dk.ixmerex.android.providers.api.google.drive.listing;

import dk.ixmerex.android.providers.file.ProviderFile;

import java.util.ArrayList;
import java.util.List;

public class DocsFeed {

    public String parentId;
    public String nextPageToken;
    public List<ProviderFile> files = new ArrayList<ProviderFile>();
}
