/*
 * Tests live OBD mode: a mode is picked on the live_or_demos spinner, while Robolectric's
 * Bluetooth shadows and Elm327 objects wired to each socket the app opens play the adapter's side.
 * ObdReader reads off the test thread, so results are awaited with Host.waitUntil. setUp injects
 * the shadowed adapter and fixes ObdReader's pressure and offset before launching; tearDown stops
 * the runner and ObdReader, whose statics outlive each test.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import elm327.Elm327;

/** Live OBD mode against the ELM327 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObdTest {
    /**
     * Saved as the known adapter in some tests; the scan test expects it to be stored.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private MainActivity main;
    /** A device that is no ELM327: it answers "?" to everything. */
    private final Elm327 other = new Elm327() {
        @Override
        protected String answer(final String command) {
            return "?";
        }
    };

    @Before
    public void setUp() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        ObdBluetooth.adapter = adapter;
        shadowOf(adapter).setEnabled(true);
        // Expected ratios and volumes below are worked from ambient 100 and offset 0, so both are
        // set before launch.
        ObdReader.setAmbientPressure(100);
        ObdReader.setOffset(0);
        main = Host.launchMain().get();
    }

    @After
    public void tearDown() {
        Host.stopRunner();
        ObdReader.stop();
    }

    /** Wires each new socket that the app opens to the next adapter, as its Bluetooth peer. */
    private static void wire(final Elm327... adapters) {
        final Thread wirer = new Thread(() -> {
            BluetoothSocket seen = null;
            for (final Elm327 elm : adapters) {
                // Polls every 5 ms for up to 5 s until a socket exists that wasn't wired already,
                // so each Elm327 gets its own newer socket in turn.
                for (int i = 0; i < 1000 && (ObdReader.socket == null || ObdReader.socket == seen); i++) {
                    try {
                        Thread.sleep(5);
                    } catch (final InterruptedException e) {
                        return;
                    }
                }
                seen = ObdReader.socket;
                final ShadowBluetoothSocket shadow = shadowOf(seen);
                // The app's writes reach the output sink and the input feeder supplies what it
                // reads, so the Elm327 takes commands from one and answers into the other.
                elm.start(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
            }
        });
        // A daemon, so a wirer still waiting when a test ends can't keep the JVM running.
        wirer.setDaemon(true);
        wirer.start();
    }

    private void pickMode(final int mode) {
        ((Spinner) main.findViewById(R.id.live_or_demos)).setSelection(mode, false);
        Host.run();
    }

    private void grantLocation() {
        // With coarse location granted, live mode can start discovery without asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void noBluetoothToastsAndStillSetsTheMode() {
        ObdBluetooth.adapter = null;
        pickMode(1);
        assertEquals("Bluetooth not found on this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ObdReader.mode);
    }

    @Test
    public void bluetoothOffAsksToEnableAndRetriesOnOk() {
        grantLocation();
        shadowOf(adapter).setEnabled(false);
        pickMode(0);
        final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Bluetooth off asks to enable with request code 49 and holds discovery back until
        // RESULT_OK returns.
        assertEquals(49, request.requestCode);
        assertFalse(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void aStoredAdapterDrivesRatioAndVolumeUntilStopped() throws Exception {
        // The address goes in the activity's own preferences, not the default ones, so live mode
        // connects to it without a scan.
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("bluetooth", ADDRESS).commit();
        final Elm327 elm = new Elm327();
        elm.manifoldKpa = 50;
        wire(elm);
        pickMode(0);
        final double volume = AudioOutput.baseVolume * Math.exp(AudioOutput.decayRate * 5);
        // At idle with offset 0 the ratio is 800 times SCALE, and manifold 50 kPa against ambient
        // 100 must give this volume.
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == 800 * ObdReader.SCALE && Math.abs(AudioOutput.volume - volume) < 1e-4));

        ObdReader.setOffset(200);
        elm.rpm = 3000;
        // The ratio follows rpm plus offset: 3000 + 200 gives 3200 times SCALE.
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == 3200 * ObdReader.SCALE));
        elm.speed = 90;
        pickMode(1);
        // Mode 1 uses speed instead: 90 × 33 + 200 = 3170, times SCALE.
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == (90 * 33 + 200) * ObdReader.SCALE));
        elm.speed = 130;
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == (130 * 33 + 200) * ObdReader.SCALE));

        elm.engineOn = false;
        elm.speed = 50;
        // With the engine reported off, three polls pass and the new speed never reaches the
        // ratio, which keeps its last value.
        Thread.sleep(3 * ObdReader.POLL_MS);
        assertEquals((130 * 33 + 200) * ObdReader.SCALE, AudioOutput.ratio);

        Host.stopRunner();
        // Stopping the runner must also clear the socket.
        assertNull(ObdReader.socket);
    }

    @Test
    public void demoModesTakeTheSoundFromTheAdapter() throws Exception {
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("bluetooth", ADDRESS).commit();
        final Elm327 elm = new Elm327();
        wire(elm);
        pickMode(0);
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio == 800 * ObdReader.SCALE));
        pickMode(3);
        elm.rpm = 5000;
        Thread.sleep(3 * ObdReader.POLL_MS);
        // In demo mode 3 the ratio must still move, stay under 40000, and not be the adapter's
        // 5000 rpm.
        assertTrue(Host.waitUntil(() -> AudioOutput.ratio < 40000 && AudioOutput.ratio != 800 * ObdReader.SCALE));
        assertFalse(AudioOutput.ratio == 5000 * ObdReader.SCALE);
    }

    @Test
    public void aScanStoresTheFirstElm327ThatAnswers() throws Exception {
        grantLocation();
        pickMode(0);
        assertTrue(adapter.isDiscovering());
        // The first new socket goes to a device answering "?", the second to a real Elm327, in the
        // order the two devices are found below.
        wire(other, new Elm327());
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)); // of a cancelled discovery
        // That early finish must not end the scan, since discovery only now starts.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (final String address : new String[] {"00:11:22:33:44:66", ADDRESS}) {
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
        }
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(Host.waitUntil(() -> "foundOne: true".equals(ShadowToast.getTextOfLatestToast())));
        // The device that answered "?" is skipped and the next one's address is stored.
        assertEquals(ADDRESS, main.getPreferences(Context.MODE_PRIVATE).getString("bluetooth", ""));
    }

    @Test
    public void aSocketWithoutAnAdapterLeadsToAScan() throws Exception {
        grantLocation();
        // A leftover socket to a device answering "?" must be dropped and a scan begun.
        ObdReader.socket = adapter.getRemoteDevice(ADDRESS).createInsecureRfcommSocketToServiceRecord(ObdBluetooth.SPP_UUID);
        wire(other);
        pickMode(0);
        assertNull(ObdReader.socket);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void aScanWithoutAdaptersToasts() throws Exception {
        grantLocation();
        pickMode(0);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertTrue(Host.waitUntil(() -> ShadowToast.showedToast("Couldn't find OBD bluetooth.")));
        assertEquals("", main.getPreferences(Context.MODE_PRIVATE).getString("bluetooth", ""));
    }

    @Test
    public void theLocationGrantStartsTheScan() {
        pickMode(0);
        // Without the grant, live mode asks with request code 1001 and starts discovery only when
        // the grant comes back.
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(adapter.isDiscovering());
        main.onRequestPermissionsResult(1001, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(adapter.isDiscovering());
    }
}
