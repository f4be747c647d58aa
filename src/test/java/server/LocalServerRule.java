package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the local server replacement (stubs/server) once per JVM: {@code @ClassRule public static
 * LocalServerRule server = new LocalServerRule();}. await runs the main looper until the app's
 * background requests have answered.
 */
public final class LocalServerRule extends ExternalResource {
    @Override
    protected void before() throws Exception {
        LocalServer.start();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
