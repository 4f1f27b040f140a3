/*
 * Builds an AccountInfo from an account XML document streamed through SAX. Each start tag clears
 * the text buffer, characters accumulate into it, and each end tag copies the buffered text into
 * the matching field. The entry element creates the object, and a maxUploadSize element's kind
 * attribute decides which size limit its value fills. Numeric fields go through Long.parseLong, so
 * a non-numeric value throws NumberFormatException out of the parse.
 */
package dk.ixmerex.android.providers.api.google.parse;

import dk.ixmerex.android.providers.api.google.parse.model.xml.AccountInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AboutHandler extends DefaultHandler {

    /**
     * Cleared on every start tag, so at an end tag it holds only text seen since the latest
     * opening tag, which for a leaf element is its own content.
     */
    private StringBuffer text = new StringBuffer();
    private AccountInfo account;
    /**
     * Kind of the maxUploadSize element being read, kept from its start tag to its end tag; a kind
     * matching none of the six names leaves every size field untouched.
     */
    private String uploadKind = null;

    @Override
    public void startElement(String uri, String local, String name, Attributes attrs) {
        text.setLength(0);
        if (local.equalsIgnoreCase("entry")) {
            account = new AccountInfo();
        }
        else if (local.equalsIgnoreCase("maxUploadSize")) {
            if (attrs != null) {
                uploadKind = attrs.getValue("kind");
            }
        }
    }

    @Override
    public void endElement(String uri, String local, String name) {
        if (local.equalsIgnoreCase("name")) {
            account.name = text.toString();
        }
        else if (local.equalsIgnoreCase("email")) {
            account.email = text.toString();
        }
        else if (local.equalsIgnoreCase("quotaBytesTotal")) {
            account.quotaBytesTotal = Long.parseLong(text.toString());
        }
        else if (local.equalsIgnoreCase("quotaBytesUsed")) {
            account.quotaBytesUsed = Long.parseLong(text.toString());
        }
        else if (local.equalsIgnoreCase("quotaBytesUsedInTrash")) {
            account.quotaBytesUsedInTrash = Long.parseLong(text.toString());
        }
        else if (local.equalsIgnoreCase("maxUploadSize")) {
            if ("document".equalsIgnoreCase(uploadKind)) {
                account.maxDocumentSize = Long.parseLong(text.toString());
            }
            else if ("drawing".equalsIgnoreCase(uploadKind)) {
                account.maxDrawingSize = Long.parseLong(text.toString());
            }
            else if ("file".equalsIgnoreCase(uploadKind)) {
                account.maxFileSize = Long.parseLong(text.toString());
            }
            else if ("pdf".equalsIgnoreCase(uploadKind)) {
                account.maxPdfSize = Long.parseLong(text.toString());
            }
            else if ("presentation".equalsIgnoreCase(uploadKind)) {
                account.maxPresentationSize = Long.parseLong(text.toString());
            }
            else if ("spreadsheet".equalsIgnoreCase(uploadKind)) {
                account.maxSpreadsheetSize = Long.parseLong(text.toString());
            }
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        text.append(ch, start, length);
    }

    public AccountInfo getAccount() {
        return account;
    }
}
