/*
 * Lists the app stores the update flow can target, plus direct sale.
 */
package dk.ixmerex.android.util;

public  enum AppStore
{
	GooglePlay,
	AmazonAppStore,
	AndroidPit,
	DirectSale
}
