/*
 * Stand-in for an ELM327 OBD2 Bluetooth adapter (a device that can't be had here). It answers the
 * commands read from one stream on the other, from its own engine readings: ATZ gives its version,
 * other AT commands OK, 0100 the supported PIDs, 010C/010D/010B the rpm, speed and manifold
 * pressure, anything else NO DATA or ?. With the engine off, every PID answers NO DATA. Each reply
 * ends with the prompt "\r\r>".
 */
package elm327;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Elm327 {
    public volatile int rpm = 800, speed = 0, manifoldKpa = 30;
    public volatile boolean engineOn = true;

    /**
     * Serves the two streams on a daemon thread until either of them fails.
     */
    public Thread start(final InputStream commands, final OutputStream replies) {
        final Thread thread = new Thread(() -> {
            try {
                final StringBuilder command = new StringBuilder();
                int c;
                while ((c = commands.read()) >= 0) {
                    if (c != '\r') {
                        command.append((char) c);
                        continue;
                    }
                    // Unlike a real ELM327, which echoes each command until ATE0 turns echo off,
                    // this sends no echo before the reply.
                    replies.write((answer(command.toString().trim().toUpperCase()) + "\r\r>").getBytes());
                    replies.flush();
                    command.setLength(0);
                }
            } catch (final IOException e) {
                // the app closed the link
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    protected String answer(final String command) {
        if (command.equals("ATZ")) return "ELM327 v1.5";
        if (command.startsWith("AT")) return "OK";
        if (!command.startsWith("01")) return "?";
        if (!engineOn) return "NO DATA";
        switch (command) {
            case "0100": return "41 00 98 38 00 00";
            case "010C": return String.format("41 0C %02X %02X", (rpm * 4) >> 8 & 0xff, rpm * 4 & 0xff);
            case "010D": return String.format("41 0D %02X", speed & 0xff);
            case "010B": return String.format("41 0B %02X", manifoldKpa & 0xff);
            default: return "NO DATA";
        }
    }
}
