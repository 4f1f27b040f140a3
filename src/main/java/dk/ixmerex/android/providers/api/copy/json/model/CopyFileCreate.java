/*
 * Gson model whose JSON objects array is exposed through getChildren.
 */
package dk.ixmerex.android.providers.api.copy.json.model;

import java.util.List;

public class CopyFileCreate {
    List<CopyFile> objects;

    public List<CopyFile> getChildren() {
        return objects;
    }
}
