/*
 * Empty package-private class with no members or behaviour.
 */
package dk.ixmerex.android.util;

class  Placeholder {

}
