/*
 * Shared setup for the Robolectric tests. Before each test the server is started (startOnce) and
 * reset to its initial data. After each test the app's Volley queue is stopped so no late answer
 * lands in the next test. The static helpers check the requests the server logged and pump the
 * main looper until a condition holds.
 */
package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stub.ExamServer;
import valderia.android.hanb.com.valderia.app.MyApplication;

/** What the tests share: the stand-in server, fresh for each test, and waiting for its answers. */
public abstract class AppTest {

    @Before
    public void startServer() {
        ExamServer.startOnce();
        ExamServer.reset();
    }

    @After
    public void stopQueue() {
        // Skipped when getInstance returns null.
        if (MyApplication.getInstance() != null) {
            MyApplication.getInstance().getRequestQueue().stop();
        }
    }

    /** The app sent its requests to the path over https, with the secret out of their addresses. */
    public static void sentSafely(String path, String secret) {
        // n counts the logged requests whose line contains the path. The final assert fails when
        // none matched, so a path the app never called cannot pass unchecked.
        int n = 0;
        for (String r : ExamServer.requests()) {
            if (!r.contains(path)) continue;
            n++;
            // Each matching log line must begin with "https " and must not contain the given
            // string anywhere.
            assertTrue(r, r.startsWith("https ") && !r.contains(secret));
        }
        assertTrue(path, n > 0);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Fails after 15 seconds. A condition that already holds returns at once, without idling.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs tasks posted to the main thread, such as Volley's response deliveries. The
            // sleep gives the network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
