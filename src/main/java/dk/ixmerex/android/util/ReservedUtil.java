/*
 * Public final class with no members; it holds no behaviour.
 */
package dk.ixmerex.android.util;

public final class ReservedUtil {
}
