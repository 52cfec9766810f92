/*
 * Stand-in for the AWS SDK's transfer listener: told of each state change, of progress and of an
 * error, with the transfer's id.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
