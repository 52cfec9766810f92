/*
 * Owns one j: a() sets its fields while holding its lock field, then calls b_3.a on it outside
 * that lock; a(Exception) just delegates.
 */
package com.google.android.gms.d;

public final class e<TResult> {
    public final j<TResult> a = new j<>();

    public final void a() {
        final j<TResult> taskImpl = this.a;
        synchronized (taskImpl.a) {
            taskImpl.d();
            taskImpl.c = true;
            taskImpl.d = null;
        }
        taskImpl.b_3.a(taskImpl);
    }

    public final boolean a(Exception exception) {
        return this.a.a(exception);
    }
}
