/*
 * Runs a single background thread, begun by start() and ended by stop(), that on each pass asks
 * for engine RPM (mode 0) or vehicle speed (mode 1), then for manifold pressure. It turns these
 * readings into AudioOutput's playback ratio and volume. Commands go out through send, and query
 * parses the replies that readResponse returns. mode, offset and ambientPressure are volatile and
 * can change from other threads at any moment, so each reading is applied only if live() still
 * holds after its query.
 */
package com.obralin.joe.hedzup;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
The ELM327 link that ObdBluetooth opens. One polling thread turns RPM or speed into the playback
ratio and manifold pressure into the volume.
 */
final class ObdReader implements Runnable {
    private ObdReader() {}

    /**
     * Puts idle (about 750 rpm) to red line (about 6700 rpm) in the range the demos use.
     */
    static final int SCALE = 6;
    // Turns km/h into an engine-like figure, so 0-200 km/h sweeps about idle to red line.
    static final int RPM_PER_KMH = 33;
    static final int POLL_MS = 100;
    static BluetoothSocket socket;
    static InputStream inputStream;
    static OutputStream outputStream;
    /**
     * 0 RPM, 1 speed; any other mode leaves the sound to SirenPlayer.
     */
    static volatile byte mode = 0;
    /**
     * ambientPressure defaults to 101 and divides the manifold reading; offset is added before the
     * sixfold scaling.
     */
    static volatile int ambientPressure = 101, offset = 0;
    private static volatile boolean running = false;
    private static Thread thread;

    static void send(final String command) {
        try {
            outputStream.write(command.getBytes());
            outputStream.flush();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads up to the adapter's '>' prompt and returns the text before it, or "" on an I/O error.
     */
    static String readResponse() {
        final StringBuilder response = new StringBuilder();
        try {
            int c;
            while ((c = inputStream.read()) >= 0 && c != '>') response.append((char) c);
        } catch (final IOException e) {
            return "";
        }
        return response.toString().trim();
    }

    static synchronized void start() {
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new ObdReader());
            thread.start();
        }
    }

    /**
     * Ends the polling thread and closes the link; safe when nothing runs.
     */
    static synchronized void stop() {
        running = false;
        // The interrupt ends a pending sleep, so run() returns without waiting out POLL_MS.
        if (thread != null) thread.interrupt();
        thread = null;
        try {
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
            if (socket != null) socket.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    static void setMode(final byte mode) {
        ObdReader.mode = mode;
    }

    static void setAmbientPressure(final int kPa) {
        ambientPressure = kPa;
    }

    static void setOffset(final int rpm) {
        offset = rpm;
    }

    /**
     * Asks one mode 01 PID and returns its data bytes as one number, or -1 when the reply is not
     * data ("NO DATA", "?").
     */
    static int query(final String pid, final int bytes) {
        send(pid + "\r");
        final String reply = readResponse().replaceAll("\\s", "");
        // Mode 01 replies start with 41 followed by the PID, so "010C" looks for "410C", and any
        // text before that is skipped.
        final int at = reply.indexOf("41" + pid.substring(2));
        // The reply needs four header digits plus two hex digits per data byte, so a two-byte
        // query needs eight characters from the header on.
        if (at < 0 || reply.length() < at + 4 + bytes * 2) return -1;
        try {
            // For the reply "410C1AF8", this parses "1AF8", which is 6904.
            return Integer.parseInt(reply.substring(at + 4, at + 4 + bytes * 2), 16);
        } catch (final NumberFormatException e) {
            return -1;
        }
    }

    private static boolean live() {
        return running && (mode == 0 || mode == 1);
    }

    @Override
    public void run() {
        while (running) {
            // live() is checked again after each query because a query takes time, and the mode or
            // the running flag may change meanwhile.
            if (live()) {
                final boolean rpm = mode == 0;
                final int reading = rpm ? query("010C", 2) : query("010D", 1);
                // RPM arrives in quarter steps: 6904 / 4 = 1726, giving (1726 + offset) * 6 =
                // 10356 with offset 0. A speed of 60 km/h gives 60 * 33 * 6 = 11880.
                if (reading >= 0 && live()) AudioOutput.setRatio(((rpm ? reading / 4 : reading * RPM_PER_KMH) + offset) * SCALE);
                final int manifold = query("010B", 1);
                // With the default ambient pressure, a 101 kPa reading gives volume 1.0 and a 50
                // kPa reading gives about 0.5.
                if (manifold >= 0 && live()) AudioOutput.setVolume((float) manifold / ambientPressure);
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (final InterruptedException e) {
                return;
            }
        }
    }
}
