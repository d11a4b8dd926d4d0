// Stand-in for the app's backend server, which cannot be had here: this JUnit listener starts it before the tests run.
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Registered with Surefire as a listener; starts the server unless one already listens on 127.0.0.1:443. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Backend.ensureRunning();
    }
}
