/*
 * Part of the test-only stand-in server (see StandInServer): surefire's JUnit listener (pom.xml), which makes
 * the stand-in's key pair and has the test JVM trust it before the first test runs, so that every HTTPS
 * client the tests' code makes, even before StandInServer.start(), trusts the stand-in.
 */
package dk.ixmerex.android.standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StandInTrust extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.trust();
    }
}
