/*
 * An empty model class with no fields or methods.
 */
package dk.ixmerex.android.providers.api.bitcasa.json.model;

public class BitcasaFolder {
}
