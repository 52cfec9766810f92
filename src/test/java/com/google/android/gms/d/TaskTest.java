/*
 * Unit tests that complete a task once with success and once with failure. They check that each
 * queued listener hears of it only through the executor, and only once. Listeners are queued
 * before completion, and the executor merely collects runnables, so delivery happens only when
 * runExecuted runs them.
 */
package com.google.android.gms.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Class e completes its task, and each queued listener hears of it through its executor. */
public class TaskTest {
    private final List<String> heard = new ArrayList<>();
    private final List<Runnable> executed = new ArrayList<>();
    /**
     * Collecting runnables instead of running them lets a test see the notification queued before
     * any listener has reacted.
     */
    private final Executor executor = executed::add;

    private e<String> queued() {
        final e<String> source = new e<>();
        source.a.b_3.a(new g<String>(executor, () -> heard.add("success")));
        source.a.b_3.a(new f<String>(executor, exception -> heard.add("failure " + exception.getMessage())));
        return source;
    }

    private void runExecuted() {
        for (final Runnable task : executed) task.run();
    }

    @Test
    public void successReachesTheSuccessListenerOnly() {
        final e<String> source = queued();
        source.a();
        assertTrue(source.a.a());
        assertEquals(1, executed.size());
        assertTrue(heard.isEmpty());
        runExecuted();
        assertEquals(List.of("success"), heard);
        // A second success throws, and a failure after a success is refused.
        try {
            source.a();
            fail("completed twice");
        } catch (final IllegalStateException expected) {
            assertFalse(source.a(new Exception("late")));
        }
    }

    @Test
    public void failureReachesTheFailureListenerOnlyOnce() {
        final e<String> source = queued();
        assertTrue(source.a(new Exception("boom")));
        // The refused second failure leaves the first exception as the task's outcome.
        assertFalse(source.a(new Exception("again")));
        assertFalse(source.a.a());
        assertEquals("boom", source.a.c().getMessage());
        runExecuted();
        assertEquals(List.of("failure boom"), heard);
    }
}
