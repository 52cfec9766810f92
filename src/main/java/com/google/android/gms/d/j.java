/*
 * Holds one task's outcome behind the lock a and tells the queued listeners once the task
 * completes. The completed flag c, the result d and the exception are read under that lock, and
 * a(Exception) sets them under it too, while the listeners run outside it. Completion happens at
 * most once: a later failure attempt returns false and leaves the first outcome in place.
 */
package com.google.android.gms.d;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The task that e completes, once: with a result, or with an exception.
 */
final class j<TResult> extends d<TResult> {
    final Object a = new Object();
    final Listeners<TResult> b_3 = new Listeners<>();
    boolean c;
    TResult d;
    private Exception exception;

    /**
     * Throws when the task is already complete.
     */
    final void d() {
        if (c) throw new IllegalStateException("Task is already complete");
    }

    /**
     * Completes the task with the exception, unless it is already complete; true if it did.
     */
    final boolean a(final Exception exception) {
        synchronized (a) {
            if (c) return false;
            c = true;
            this.exception = exception;
        }
        // Listeners are told only after the lock is released, and only by the one call that
        // completed the task.
        b_3.a(this);
        return true;
    }

    @Override
    public final boolean a() {
        synchronized (a) {
            return c && exception == null;
        }
    }

    @Override
    public final TResult b() {
        synchronized (a) {
            return d;
        }
    }

    @Override
    public final Exception c() {
        synchronized (a) {
            return exception;
        }
    }

    /**
     * Listeners waiting for the task; a(task) tells each of them once.
     */
    static final class Listeners<TResult> {
        private final Queue<h<TResult>> queue = new ArrayDeque<>();

        void a(final h<TResult> listener) {
            synchronized (queue) {
                queue.add(listener);
            }
        }

        void a(final d<TResult> task) {
            h<TResult> next;
            while (true) {
                // Only the poll is locked. Each listener is removed before it is called, so it is
                // told once, and a listener queued during the drain is still reached.
                synchronized (queue) {
                    next = queue.poll();
                }
                if (next == null) return;
                next.a(task);
            }
        }
    }
}
