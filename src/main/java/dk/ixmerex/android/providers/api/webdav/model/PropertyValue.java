/*
 * Wraps the raw text of one property as read from the XML.
 */
package dk.ixmerex.android.providers.api.webdav.model;

public class PropertyValue {
    public String value;

    public PropertyValue(String value) {
        this.value = value;
    }
}
