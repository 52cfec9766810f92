/*
 * Read-only outcome of an asynchronous task; j is the implementation that completes it and sets
 * these values.
 */
package com.google.android.gms.d;

/**
 * A task: a() whether it succeeded, b() its result, c() its exception.
 */
public abstract class d<TResult> {
    public abstract boolean a();

    public abstract TResult b();

    public abstract Exception c();
}
