/*
 * Declares a package-private class with no members.
 */
package dk.ixmerex.android.util.battery;

class BatteryStatusHelper {
}
