/*
 * Checks App start-up under Robolectric: the application context is kept, the first log line under
 * the startup tag begins with "init", and the launch event is reported exactly once, one second
 * after start. The fake clock of the main looper is moved 999 ms, then 1 ms, then 5 s, which pins
 * the report to the 1000 ms mark and shows that it does not repeat.
 */
package com.tencent.visualchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static long launchReports() {
        // ShadowLog keeps every line logged since start, so this count adds up over the whole
        // test.
        return ShadowLog.getLogsForTag("UserAction").stream()
                .filter(item -> item.msg.contains("key_app_launch")).count();
    }

    @Test
    public void startKeepsContextStartsReportingAndReportsLaunchOnceAfterOneSecond() {
        assertEquals(RuntimeEnvironment.getApplication(), App.getAppContext());
        assertTrue(ShadowLog.getLogsForTag("Bugly").get(0).msg.startsWith("init"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, launchReports());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, launchReports());
        // The report result line is checked only after the launch report has fired.
        assertEquals("report ret = true", ShadowLog.getLogsForTag("dengta").get(0).msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, launchReports());
    }
}
