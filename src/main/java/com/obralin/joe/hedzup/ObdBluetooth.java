package com.obralin.joe.hedzup;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/*
Start a search for a Bluetooth device and connect, if found.
 */
final class ObdBluetooth {
    private ObdBluetooth() {}
    /**
     * Set by each entry point; toasts and the stored address go through it.
     */
    private static MainActivity activity;
    /*
    Standard UUID for Bluetooth serial connections.
     */
    final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Filled by openStreams and copied to ObdReader, which does the actual I/O.
     */
    private static InputStream inputStream = null;
    private static OutputStream outputStream = null;

    static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    static BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        /*
		Used when need to make connection after discovery.
		 */
        private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();
        ProgressDialog pd;

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Each scan starts from an empty list. The dialog is created here and dismissed on
                // the finished event.
                foundDevices.clear();
                pd = new ProgressDialog(context, R.style.DialogStyle);
                pd.setCancelable(true);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setTitle("OBD2 Search");
                pd.setMessage("...Scanning...");
                pd.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && pd != null) {
                // Only a scan that started here is finished: cancelling a running discovery in
                // startScan sends a finished event before any started one.
                pd.dismiss();
                pd = null;
                adapter.cancelDiscovery();
                final ArrayList<BluetoothDevice> devices = new ArrayList<>(foundDevices);
                // Connecting and asking the adapter block, so they run off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean foundOne = false;
                        String address;
                        // Devices are tried in discovery order. The first one that connects, opens
                        // streams and answers as an ELM adapter is kept, and its address is stored.
                        for (BluetoothDevice device : devices)
                            if ((address = device.getAddress()).length() == 17 &&//BT address requisite length
                                    connectDevice(address) &&// device found
                                    openStreams()) {//this app can open I/O streams with it
                                if (initAdapter()) {// and it is an OBD device!
                                    foundOne = true;
                                    final SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                                    editor.putString("bluetooth", device.getAddress());//store for future use.
                                    editor.apply();
                                    break;
                                } else ObdReader.stop();// closes the socket of a device that did not answer
                            }
                        final boolean found = foundOne;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!found) {//bluetooth not found
                                    AppUtils.showToast(activity, "Couldn't find OBD bluetooth.");
                                    ObdReader.stop();
                                }
                                AppUtils.showToast(activity, "foundOne: " + found);
                            }
                        });
                    }
                }).start();
                // The receiver removes itself after each scan; startScan registers it again.
                context.unregisterReceiver(discoveryReceiver);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // 17 characters is the colon-separated form of a six-byte address; anything else
                // is ignored.
                if (device.getAddress().length() == 17)
                    foundDevices.add(device);
            }
        }
    };


    /**
     * Returns status code indicating results of a search or attempt to initialize device.
     */
    static byte initConnection(final MainActivity activity) {
        ObdBluetooth.activity = activity;
        String associatedBT;
        if (adapter == null) {//show message and stop if report no bluetooth potential
            return 50;
        } else if (!adapter.isEnabled()) {//Request user to enable bluetooth if necessary
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ObdBluetooth.activity.startActivityForResult(enableBtIntent, 49);
            return 52;//this will re-call upon return.
        } else if (ObdReader.socket != null) {
            // Non-short-circuit or; both null checks run, and either missing stream reopens both.
            if (ObdReader.inputStream == null | ObdReader.outputStream == null) {//streams not opened yet
                // A socket that can't open its streams, or no adapter answering, leads to a search.
                if (!openStreams() || !initAdapter()) {
                    ObdReader.stop();
                    return 51;
                }
            }
            return 53;//started with device already associated.
        } else if ((associatedBT = ObdBluetooth.activity.getPreferences(Context.MODE_PRIVATE).getString("bluetooth", "")).length() == 17) {
            try {//reestablish connection with the stored device.
                if (connectDevice(associatedBT)) {//device found and open in sock
                    if (openStreams()) {//result connected to and wrapped in filter streams
                        if (initAdapter()) {
                            return 53;//assoc device found. connected.
                        }
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
        }
        return 51;//signal for search.
    }

    /**
     * Each AT step needs "OK" in its reply before the next is sent. The first failure stops the
     * sequence with false, and ObdReader is not started.
     */
    public static boolean initAdapter() {
        boolean success = false;
        final String reportedVersion;
        ObdReader.send("ATZ\r");//Reset
        reportedVersion = ObdReader.readResponse().toUpperCase();
        if (reportedVersion.indexOf("ELM32") >= 0) {
            ObdReader.send("ATL0\r");//Turn off line feeds
            if (ObdReader.readResponse().toUpperCase().indexOf("OK") >= 0) {
                ObdReader.send("ATH0\r");//Turn off headers
                if (ObdReader.readResponse().toUpperCase().indexOf("OK") >= 0) {
                    ObdReader.send("ATSP0\r");//Automatic protocol discovery.
                    if (ObdReader.readResponse().toUpperCase().indexOf("OK") >= 0) {
                        ObdReader.send("ATE0\r");//Turn off echo.
                        if (ObdReader.readResponse().toUpperCase().indexOf("OK") >= 0) {
                            // The reply to this request is read only to drain it.
                            ObdReader.send("0100\r");//Send dummy so we can get protocol, then disregard.
                            ObdReader.readResponse();
                            ObdReader.start();//initialized adapter.
                            success = true;
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * Connect to a BluetoothDevice using the Serial Port Profile (SPP).
     */
    public static boolean connectDevice(String address) {
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // This socket replaces any earlier ObdReader.socket, even if connect then fails.
            ObdReader.socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            ObdReader.socket.connect();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Start scan for a device and initialize connection.
     */
    public static void startScan(final MainActivity activity) {
        /*
				Intent filter for Bluetooth devices discovered or completion report.

				ACTION_FOUND fires once for each device, adding to list of
				available SPP devices
				 */
        ObdBluetooth.activity = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before discovery starts, so the started event, which creates the dialog, is
        // not missed.
        ObdBluetooth.activity.registerReceiver(discoveryReceiver, filter);
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // From API 23, discovery results need coarse location. Without it, discovery resumes in
        // MainActivity.onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23)
            adapter.startDiscovery();//does not require GPS permission
        else
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                adapter.startDiscovery();//permission already granted
            else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        //on API 23+ devices, re-entrant code happens. See onRequestPermissionsResult in main activity.
    }

    public static boolean openStreams() {
        try {
            inputStream = ObdReader.socket.getInputStream();
            outputStream = ObdReader.socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        ObdReader.inputStream = inputStream;
        ObdReader.outputStream = outputStream;
        return true;
    }
}
