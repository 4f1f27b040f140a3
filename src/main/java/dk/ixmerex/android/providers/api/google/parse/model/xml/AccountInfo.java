/*
 * Plain holder for account name, email, quota usage and per-type size limits; its public mutable
 * fields are all longs or strings.
 */
package dk.ixmerex.android.providers.api.google.parse.model.xml;

public class AccountInfo {
    public String name;
    public String email;
    public long quotaBytesTotal;
    public long quotaBytesUsed;
    public long quotaBytesUsedInTrash;
    public long maxDocumentSize;
    public long maxDrawingSize;
    public long maxFileSize;
    public long maxPdfSize;
    public long maxPresentationSize;
    public long maxSpreadsheetSize;
}
