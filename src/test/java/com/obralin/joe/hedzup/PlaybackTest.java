/*
 * Tests the demo modes and MotorRunner's playback: the service is built directly and driven by
 * intents whose action names the command, and its output is caught by a listener on the shadowed
 * AudioTrack. Results are read from AudioOutput's static fields and awaited with Host.waitUntil;
 * tearDown removes the listener and stops the runner.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioTrack;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Demo modes, playback and MotorRunner. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Filled from the audio-writing side while the test reads it, hence the synchronized blocks.
     */
    private final List<Integer> frames = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> {
        synchronized (frames) {
            // Each 4-byte write is one frame; its first two bytes read little-endian, so probe
            // frame i, written as i,0,i,0, records i.
            if (data.length == 4) frames.add((data[0] & 0xff) | (data[1] & 0xff) << 8);
        }
    };

    @After
    public void tearDown() {
        // The listener list is static on ShadowAudioTrack, so a recorder left behind would keep
        // recording during later tests.
        ShadowAudioTrack.removeAudioDataListener(recorder);
        Host.stopRunner();
    }

    private static ServiceController<MotorRunner> send(final ServiceController<MotorRunner> runner, final String action) {
        return runner.withIntent(new Intent(action)).startCommand(0, 1);
    }

    /** A MotorRunner whose player is up, with the demos idle. */
    private static ServiceController<MotorRunner> idleRunner() throws InterruptedException {
        final AudioTrack old = AudioOutput.audioTrack;
        final ServiceController<MotorRunner> runner = Robolectric.buildService(MotorRunner.class).create();
        // Mode 0 keeps the demos from driving the rate; a new audioTrack shows the player is up.
        runner.withIntent(new Intent("demo_live").putExtra("demo_live", 0)).startCommand(0, 1);
        Host.waitUntil(() -> AudioOutput.audioTrack != old);
        // Unmuted because, while muted, setVolume leaves the volume unchanged.
        send(runner, "unmute");
        return runner;
    }

    @Test
    public void demoModesDriveRateAndVolume() throws Exception {
        final MainActivity main = Host.launchMain().get();
        final Spinner modes = main.findViewById(R.id.live_or_demos);
        assertEquals(main.getString(R.string.throttle), ((TextView) main.findViewById(R.id.ratio_slider)).getText().toString());
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == 24000));

        modes.setSelection(3, false);
        Host.run();
        assertEquals(main.getString(R.string.axel_ratio), ((TextView) main.findViewById(R.id.ratio_slider)).getText().toString());
        // Mode 3 relabels the slider and the ratio must move away from both the value just read
        // and 24000.
        final int ramp = AudioOutput.ratio;
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio != ramp && AudioOutput.ratio != 24000));

        modes.setSelection(4, false);
        Host.run();
        final float far = AudioOutput.volume;
        assertTrue(Host.waitUntil(() -> AudioOutput.volume != far));
    }

    /** How many of the motor's frames are written once the loop has gone round it a few times. */
    private int framesPlayed() throws Exception {
        frames.clear();
        // Over 2000 frames means the 100-frame loop has gone round many times; the last 400 span
        // four passes.
        Host.waitUntil(() -> frames.size() > 2000);
        synchronized (frames) {
            return new HashSet<>(frames.subList(frames.size() - 400, frames.size())).size();
        }
    }

    @Test
    public void playbackWritesTheMotorsFramesAndSkipsAbove96000() throws Exception {
        final File probe = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "probe");
        try (FileOutputStream out = new FileOutputStream(probe)) {
            out.write(new byte[44]);
            // 44 zero bytes, then frames numbered 1 to 100, so each distinct value seen is a
            // distinct frame.
            for (int i = 1; i <= 100; i++) out.write(new byte[] {(byte) i, 0, (byte) i, 0});
        }
        ShadowAudioTrack.addAudioDataListener(recorder);
        final ServiceController<MotorRunner> runner = idleRunner();
        runner.withIntent(new Intent("engine").putExtra("name", "probe")).startCommand(0, 1);
        runner.withIntent(new Intent("ratio").putExtra("ratio", 26)).startCommand(0, 2);
        assertEquals("probe", AudioOutput.currentMotor);

        // At 96000 rateScale is 1 and all 100 frames play; at 192000 it is 0.5 and frames are
        // skipped, leaving 51 distinct values.
        AudioOutput.setRatio(96000);
        assertEquals(1f, AudioOutput.rateScale, 0);
        assertEquals(100, framesPlayed());
        AudioOutput.setRatio(192000);
        assertEquals(0.5f, AudioOutput.rateScale, 0);
        assertEquals(51, framesPlayed());

        send(runner, "no_motor");
        assertEquals("noMotor", AudioOutput.currentMotor);
        runner.destroy();
    }

    @Test
    public void volumeFollowsTheCurveExceptWhileMuted() throws Exception {
        final ServiceController<MotorRunner> runner = idleRunner();
        AudioOutput.setVolume(0.1f);
        // 0.1 in gives 0.01 out; muted, setVolume leaves it there; unmuted, 1 in gives over 0.5.
        assertEquals(0.01f, AudioOutput.volume, 1e-4);
        send(runner, "mute");
        AudioOutput.setVolume(1);
        assertEquals(0.01f, AudioOutput.volume, 1e-4);
        send(runner, "unmute");
        AudioOutput.setVolume(1);
        assertTrue(AudioOutput.volume > 0.5f);
        runner.destroy();
    }

    @Test
    public void motorRunnerPostsItsNotificationUntilStopped() {
        final ServiceController<MotorRunner> runner = send(Robolectric.buildService(MotorRunner.class).create(), "setup");
        final Notification notification = shadowOf(runner.get()).getLastForegroundNotification();
        // setup posts foreground notification 101, whose tap opens MainActivity.
        assertEquals(101, shadowOf(runner.get()).getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        runner.withIntent(new Intent("demo_live").putExtra("demo_live", 1)).startCommand(0, 2);
        assertEquals(1, ObdReader.mode);
        assertEquals(1, SirenPlayer.mode);

        runner.get().onStartCommand(null, 0, 3); // a sticky restart asks for nothing
        // stop must leave the foreground, stop the service and mute; destroying it then clears
        // Host.runner.
        send(runner, "stop");
        assertTrue(shadowOf(runner.get()).isForegroundStopped());
        assertTrue(shadowOf(runner.get()).isStoppedBySelf());
        assertTrue(AudioOutput.muted);
        runner.destroy();
        assertNull(Host.runner);
    }
}
