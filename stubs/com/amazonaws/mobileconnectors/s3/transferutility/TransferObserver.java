/*
 * Stand-in for the AWS SDK's TransferObserver. Once a listener is set, a worker thread copies the
 * object, and the listener hears of progress, then COMPLETED, or of the error when the object is
 * missing, on the main thread.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferObserver {
    private final int id;
    private final File source, file;
    private final Handler main = new Handler(Looper.getMainLooper());

    TransferObserver(final int id, final File source, final File file) {
        this.id = id;
        this.source = source;
        this.file = file;
    }

    /**
     * In the SDK, download starts the transfer and this call only registers the listener; here
     * each call starts a new copy on its own thread.
     */
    public void setTransferListener(final TransferListener listener) {
        new Thread(() -> copy(listener)).start();
    }

    private void copy(final TransferListener listener) {
        final long total = source.length();
        main.post(() -> listener.onStateChanged(id, TransferState.IN_PROGRESS));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                final long current = done += read;
                main.post(() -> listener.onProgressChanged(id, current, total));
            }
        } catch (final IOException e) {
            main.post(() -> listener.onError(id, e));
            return;
        }
        main.post(() -> listener.onStateChanged(id, TransferState.COMPLETED));
    }
}
