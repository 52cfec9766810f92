/*
 * Callback that receives the exception of a task once that task has failed.
 */
package com.google.android.gms.d;

/**
 * Failure listener: told the exception of a task that failed.
 */
public interface a {
    void a(Exception exception);
}
