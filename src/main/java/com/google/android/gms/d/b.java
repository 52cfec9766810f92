/*
 * Callback with one method, which g invokes when task.a() returns true.
 */
package com.google.android.gms.d;

public interface b<TResult> {
    void a();
}
