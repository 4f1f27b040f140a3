/*
 * One feed page: its entries, the link to the next page and a resumable-create link; entries
 * starts as an empty list.
 */
package dk.ixmerex.android.providers.api.google.parse.model.xml;

import dk.ixmerex.android.providers.file.ProviderFile;

import java.util.ArrayList;
import java.util.List;

public class DocsFeed {

    public String nextLink;
    public String resumableCreateLink;
    public List<ProviderFile> entries = new ArrayList<ProviderFile>();
}
