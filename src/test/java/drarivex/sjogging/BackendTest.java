package drarivex.sjogging;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.BackendStandIn;

/** Base of the tests that reach the backend stand-in: it runs for the class; the app's tasks run inline. */
public abstract class BackendTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void runTasksInline() {
        TestSupport.runTasksInline();
    }
}
