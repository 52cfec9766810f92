/*
 * Stand-in for the AWS SDK's transfer listener, under the shrunk names the app calls: a(state) on a
 * state change, a(current, total) on progress, a() on an error.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void a(TransferState state);

    void a(long current, long total);

    void a();
}
