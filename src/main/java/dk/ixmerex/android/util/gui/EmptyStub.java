/*
 * Declares an empty package-private class with no fields or methods.
 */
package dk.ixmerex.android.util.gui;

class EmptyStub {
	
}
