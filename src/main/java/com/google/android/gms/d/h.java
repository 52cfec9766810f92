/*
 * Callback queued in j.Listeners and invoked once the task completes.
 */
package com.google.android.gms.d;

/**
 * Completion listener: told of a task once it is complete.
 */
interface h<TResult> {
    void a(d<TResult> task);
}
