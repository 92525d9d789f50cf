package cn.selvetra.travel;

import android.os.Looper;

import cn.selvetra.travel.server.BackendStandIn;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once per test class loader and points the app at it before anything
 * reads selvetra.host; waits for replies that come back from the request pool.
 */
public final class TestSupport {

    public static BackendStandIn server() throws Exception {
        BackendStandIn server = BackendStandIn.start(0);
        System.setProperty("selvetra.host", server.baseHost());
        return server;
    }

    /** Idles the main looper, where pool threads post their callbacks, until the condition holds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    private TestSupport() {
    }
}
