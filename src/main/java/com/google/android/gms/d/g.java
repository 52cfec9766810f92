/*
 * Mirrors f for the opposite case: when task.a() is true, it schedules listener b on the executor.
 * Lock a guards b both before scheduling and inside the runnable, so a listener cleared in the
 * meantime is never called.
 */
package com.google.android.gms.d;

import java.util.concurrent.Executor;

final class g<TResult> implements h<TResult> {
    final Object a = new Object();
    private final Executor c;
    b<? super TResult> b;

    public g(Executor executor, b<? super TResult> listener) {
        this.c = executor;
        this.b = listener;
    }

    @Override
    public final void a(final d<TResult> task) {
        if (task.a()) {
            synchronized (this.a) {
                if (this.b == null) {
                    return;
                }
            }
            this.c.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (g.this.a) {
                        if (g.this.b != null) {
                            b<? super TResult> listener = g.this.b;
                            // task.b() runs first and its value is dropped; the listener itself
                            // gets no argument.
                            task.b();
                            listener.a();
                        }
                    }
                }
            });
        }
    }
}
