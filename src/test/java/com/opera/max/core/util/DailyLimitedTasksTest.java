package com.opera.max.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opera.max.core.ApplicationEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyLimitedTasksTest {
    /** The package usage check runs twice a day at most; the login guide's one daily allowance is used up once shown. */
    @Test
    public void eachTaskRunsItsDailyAllowanceOnly() {
        ApplicationEnvironment.setAppContext(RuntimeEnvironment.getApplication());
        DailyLimitedTasks tasks = DailyLimitedTasks.getInstance();
        assertTrue(tasks.shouldRun("test.twice", 2));
        assertTrue(tasks.shouldRun("test.twice", 2));
        assertFalse(tasks.shouldRun("test.twice", 2));
        assertTrue(tasks.isAllowed("test.once", 1));
        assertFalse(tasks.isAllowed("test.once", 1));
    }
}
