/*
 * List of parsed responses, appended by the handler as each response element closes.
 */
package dk.ixmerex.android.providers.api.webdav.model;

import java.util.ArrayList;
import java.util.List;

public class MultiStatus {
    public List<DavResponse> responses = new ArrayList<DavResponse>();
}
