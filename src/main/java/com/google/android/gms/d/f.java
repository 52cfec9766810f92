/*
 * Runs listener b on the given executor when task.a() is false, handing it task.c(). Lock a guards
 * b both before scheduling and again inside the runnable, so a listener set to null in between is
 * skipped.
 */
package com.google.android.gms.d;

import java.util.concurrent.Executor;

final class f<TResult> implements h<TResult> {
    final Object a = new Object();
    private final Executor c;
    a b;

    public f(Executor executor, a listener) {
        this.c = executor;
        this.b = listener;
    }

    @Override
    public final void a(final d<TResult> task) {
        if (!task.a()) {
            synchronized (this.a) {
                if (this.b == null) {
                    return;
                }
            }
            this.c.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (f.this.a) {
                        if (f.this.b != null) {
                            // The call happens while lock a is still held, so clearing b waits
                            // until the listener returns.
                            f.this.b.a(task.c());
                        }
                    }
                }
            });
        }
    }
}
