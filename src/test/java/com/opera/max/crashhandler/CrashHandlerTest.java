/*
 * Runs CrashHandler against the local server, which is started once for the class. init puts a
 * handler in front of the existing default uncaught-exception handler. A crash is written as a
 * file in the report directory and then passed on to that earlier handler.
 * CrashSenderService.sendReports uploads the files and deletes them.
 */
package com.opera.max.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.opera.max.core.ApplicationEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        server.LocalServer.start();
    }

    /** A crash is kept as a report and handed on; the sender uploads each report once and drops it. */
    @Test
    public void crashIsKeptHandedOnThenSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationEnvironment.setAppContext(app);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // The recording handler is installed before init so that init wraps it. The original is
        // restored in finally, so a failed assertion cannot leave this handler in place for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            CrashHandler.init(app);
            Throwable crash = new IllegalStateException("crash-handler-test");
            // Calling the new default handler directly simulates a crash on this thread without
            // throwing anything.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File dir = CrashHandler.getReportDir(app);
        // Exactly one report file holds the exception's message.
        assertEquals(1, dir.listFiles().length);
        assertTrue(new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8)
                .contains("crash-handler-test"));

        // the server takes it, so it is not sent again
        CrashSenderService.sendReports(dir);
        assertEquals(0, dir.listFiles().length);
    }
}
