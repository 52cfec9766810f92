package com.obralin.joe.hedzup;

import android.content.Context;

/**
 * <p>Singleton playing various siren sounds.</p>
 */
enum SirenPlayer implements Runnable {

    /**
     * Enum with a single constant, so only one instance of this Runnable can exist; all of its
     * state is held in static fields.
     */
    INSTANCE;

    static Context context;
    /**
     * The loop in run() checks this only before each turn, so run() returns at once unless start()
     * has already set it.
     */
    static boolean running = false;
    /**
     * Only 2, 22, 3 and 4 make sound. Any other value falls into the idle branch.
     */
    static byte mode = 0;
    static int delayMs = 100;
    static int freqStep = 1111;
    static int sweepStep = -333;

    /**
     * <p>Stores the context and lets the run loop go on.</p>
     *
     * @param ctx - e.g. an activity
     */
    public static void start (Context ctx) {

        context = ctx;
        running = true;
    }

    @Override
    public final void run () {

        while (running) {
            switch (mode) {
                case 2:
                    AudioOutput.setRatio(24000);
                    // Mode 2 sets the frequency once, then hands over to 22, which only keeps the
                    // volume at 1 on each later turn.
                    mode = 22;
                    break;
                case 22:
                    AudioOutput.setVolume(1);
                    break;
                case 3: // constant rise
                    AudioOutput.setVolume(1);
                    AudioOutput.setRatio(freqStep * 4);
                    // Grows by about 1.3% plus 1 per turn, e.g. 1111 -> 1111 + 14 + 1 = 1126,
                    // giving 4444 Hz then 4504 Hz, until it wraps back to 1111 at 10000.
                    freqStep += (freqStep / 77) + 1;
                    if (freqStep >= 10000) freqStep = 1111;
                    break;
                case 4: // pigtail sweep
                    // doppler-like frequency shift of a passing source, 343 m/s being the speed of sound;
                    // volume falls off with the squared distance
                    float distanceSq = sweepStep * sweepStep + 484;
                    // With no change in distance this gives 6097168 / 343 = 17776 Hz. While
                    // approaching, the previous distance is larger, so the denominator shrinks and
                    // the pitch rises; while receding it falls.
                    AudioOutput.setRatio((int) (6097168.0 / (343.0 - (Math.sqrt((sweepStep - 22) * (sweepStep - 22) + 484) - Math.sqrt(distanceSq)))));
                    // Peaks near 4840 / 484 = 10 when sweepStep is close to 0. At -333 it is about
                    // 4840 / 111373 = 0.043.
                    AudioOutput.setVolume(4840.0F / distanceSq);
                    sweepStep += 22;
                    // Steps -333, -311, ... 327, then 349 wraps back to -333. The value -3 is the
                    // closest approach reached.
                    if (sweepStep >= 333) sweepStep = -333;
                    break;
                case 0: // fall through
                case 1: // fall through
                default:
                    try {
                        // Idle turns sleep here and then also take the delayMs pause below, about
                        // 433 ms in all.
                        Thread.sleep(333); // idle mode
                    } catch (Exception e) {
                    }
                    break;
            } // on mode switch

            try {
                // Applies to every mode, so the sound parameters change at most once every
                // delayMs.
                Thread.sleep(delayMs); // pause between turns
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // until running
    }
}
