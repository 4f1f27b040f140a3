package dk.ixmerex.android.util.common.helper;

// Only the type of AppInstance.helper, which nothing assigns or reads
public class AppHelper {
}
