/*
 * Streams an in-memory motor sound to an AudioTrack from its own thread, replaying it until
 * running is cleared. setRatio sets the pitch through the playback rate, and beyond the 96000 cap
 * the loop drops frames according to rateScale. All state is static and shared. startPlayback
 * installs a silent sound and starts the thread that creates audioTrack, which the setters then
 * use, and loadMotor may swap motorStream during playback.
 */
package com.obralin.joe.hedzup;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.amazonaws.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/*
Playback writes one stereo frame at a time, then skips frames in the file when the
playback rate is capped.
 */
public final class AudioOutput {
    private AudioOutput() {}
    static int bufferSize,
            ratio = 1111;
    static float volume = 0f /*amplitude*/, rateScale, gearRatio = 7;
    static boolean muted = false;
    static ByteArrayInputStream motorStream;
    static AudioTrack audioTrack;
    static String currentMotor;
    static Thread playerThread;
    public static volatile boolean running = false;
    static Runnable playerTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            int samplesRead, length;
            bufferSize = (AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) << 2);
            final byte[] outBuffer = new byte[bufferSize];
            final AudioTrack track = audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(0f, 0f);
            audioTrack.play();
            // running is checked only between passes, so clearing it lets the current pass through
            // the sound finish first.
            while (running) {
                length = 0;
                float pos = 0;
                int samples;

                motorStream.skip(44);

                // Play the file through once, then rewind it.
                while ((samplesRead = motorStream.read(outBuffer, 0, 4)) >= 0) {
                    // Each read takes 4 bytes, one 16-bit stereo frame.
                    audioTrack.write(outBuffer, 0, samplesRead);
                    // How many frames to skip depends on how far the written count runs ahead of
                    // pos. pos advances by the written frame and the skipped ones, times rateScale.
                    samples = (int) ((length++ - pos) / rateScale);
                    pos += (samples + 1) * rateScale;
                    if (motorStream.skip(samples << 2) <= -1) {
                        break;
                    }
                }
                // No mark is set, so reset rewinds to the first byte.
                motorStream.reset();
            }
            // Releases this thread's own track; a later startPlayback builds a new one.
            track.release();
        }
    };

    static void startPlayback() {
        playerThread = new Thread(playerTask);
        playerThread.setPriority(Thread.MAX_PRIORITY);
        loadSilentMotor();
        playerThread.start();
    }

    // Exponential volume curve.
    static final double baseVolume, decayRate = Math.log(AudioTrack.getMaxVolume()*0.01) / -9.9;
    static {baseVolume = 0.01 / Math.exp(decayRate*1);} // one is one percent amplitude

    public static void setVolume(final float throttle) {
        // While muted, volume isn't recomputed, so unmute restores the level from before mute.
        if (!muted) {
            // Throttle 0.1 makes the exponent match the one in baseVolume, giving exactly 0.01,
            // and each further 0.1 multiplies volume by exp(decayRate).
            volume = (float) (baseVolume*Math.exp(decayRate*(throttle * 10)));
            audioTrack.setStereoVolume(volume, volume);
        }
    }

    public static void setRatio(final int ratio) {
        AudioOutput.ratio = ratio;
        // Shifting right by 5 divides by 32, so the defaults 1111 and 7 give 7777 >> 5 = 243.
        final int scaledRate = (int)(ratio * gearRatio) >> 5;
        if (scaledRate > 96000) {// playback rate is capped at 96000
            // A scaledRate of 192000 gives 0.5, so every second frame is written at 96000.
            rateScale = 96000f / scaledRate;
            audioTrack.setPlaybackRate(96000);
        } else {
            rateScale = 1;
            audioTrack.setPlaybackRate(scaledRate);
        }
    }

    public static void loadMotor(final Context context, final String name) {
        // currentMotor changes only after a successful read, so a failed load keeps the old sound
        // and can be retried.
        if (!name.equals(currentMotor)) {
            final byte[] stream;
            try {
                final File file = new File(context.getExternalFilesDir(""), name);
                final FileInputStream fs = new FileInputStream(file);
                try {
                    stream = IOUtils.toByteArray(fs);
                    motorStream = new ByteArrayInputStream(stream);
                    currentMotor = name;
                } catch (final IOException e) {e.printStackTrace();} finally {fs.close();}
            } catch (final Exception e) {e.printStackTrace();}
        }
    }

    public static void loadSilentMotor() {
        // After the 44 bytes skipped each pass, 77 silent frames remain.
        final byte[] stream = new byte[352];
        for(int i = 0; i < 352; i++)
            stream[i] = 0;
        motorStream = new ByteArrayInputStream(stream);
        currentMotor = "noMotor";
    }

    public static void setGearing(final int progress) {
        // Progress 1 gives the default 7, and reapplying ratio updates the playback rate at once.
        gearRatio = progress + 6;
        setRatio(ratio);
    }

    public static void mute() {
        muted = true;
        audioTrack.setStereoVolume(0f, 0f);
    }

    public static void unmute() {
        muted = false;
        audioTrack.setStereoVolume(volume, volume);
    }
}
