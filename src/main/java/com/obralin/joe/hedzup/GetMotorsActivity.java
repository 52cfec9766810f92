/*
 * Downloads a motor-sound catalog from an S3 bucket, then serves broadcast requests to fetch and
 * run a sound or to buy one. onCreate registers MotorReceiver, gets storage permission before
 * startCatalogDownload, binds billing and sets up the demo spinner. startCatalogDownload must set
 * s3Client before any DownloadTask is built. A purchase goes from PurchaseTask through a buy
 * intent under request code 1001 into onActivityResult, which verifies it and records the motor.
 */
package com.obralin.joe.hedzup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.b.a_2;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Access to motor sounds downloaded from S3. Also handles motor purchases.
 */
public class GetMotorsActivity extends AppCompatActivity {

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered under both
     * filters.
     */
    protected MotorReceiver motorReceiver;
    AmazonS3Client s3Client;
    /**
     * Null until billingConnection connects, and null again after a disconnect; PurchaseTask calls
     * through it.
     */
    com.a.a.a.a billingService;

    /**
     * Order matters: onRequestPermissionsResult checks only grantResults[0], which is the read
     * permission.
     */
    private static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // A signature permission of this app's manifest: other apps can't send motor requests.
    static final String MOTORS_PERMISSION = "com.obralin.joe.hedzup.permission.MOTORS";

    SharedPreferences preferences;
    Spinner demoSpinner;

    /**
     * Shared by every DownloadTask: shown before a task runs, updated on progress and hidden on
     * completion.
     */
    private ProgressBar progressBar;

    /**
     * Handles both registered actions; the activity it holds is passed on to each DownloadTask for
     * the EngineManager calls.
     */
    public final class MotorReceiver extends BroadcastReceiver {

        private Activity activity;

        public MotorReceiver(Activity a) {
            activity = a;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            // downloads are from AWS S3. INSTALL starts a purchase
            final String motorName = intent.getStringExtra("MotorName");
            // The name becomes a file in the app's folder, so a name with path parts is ignored.
            if (motorName == null || !motorName.equals(new File(motorName).getName())) return;
            if (intent.getAction().equals("DOWNLOAD_AND_RUN")) {
                // Parameters are the S3 key, the local file name and the mode; for example, motor
                // v8 fetches motorsounds/v8.wav into a file named v8 and then runs it.
                new DownloadTask(activity).execute(new String[]{"motorsounds/" + motorName + ".wav", motorName, "RUN"});
            } else if (intent.getAction().equals("INSTALL")) {
                // The motor name is the only parameter and becomes the requested item in the
                // billing call.
                new PurchaseTask().execute(new String[]{motorName});
            }
        }
    }

    /**
     * Takes {key, fileName, mode}; the mode decides what happens once the file has arrived.
     */
    final class DownloadTask extends AsyncTask {

        private Activity activity;

        public DownloadTask(Activity a) {
            activity = a;
        }

        /**
         * Built when the task is constructed, from whatever s3Client holds at that moment.
         */
        TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());

        private Void downloadFile(final String... params) {
            final String key = params[0];
            final String filename = params[1];
            // The app-specific external folder; the file is saved under the bare file name, with
            // no extension added.
            final File cachedRootDir = getApplicationContext().getExternalFilesDir("");
            // download() only starts the transfer and returns, so doInBackground finishes at once
            // and the listener below does all further work.
            TransferObserver observer = transferUtility.download(
                    "zx-root",     /* The bucket to download from */
                    key,      /* The key for the object to download */
                    new File(cachedRootDir, filename)        /* The file to download the object to */
            );

            TransferListener listener = new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED acts here; other states are ignored, and failures go to
                    // onError.
                    if (state == TransferState.COMPLETED) {
                        progressBar.setVisibility(View.GONE);
                        // CATALOG calls EngineManager.init with "brwsr", RUN selects the
                        // downloaded file as the engine, and INSTALL just leaves the file on disk.
                        switch (params[2]) {
                            case "CATALOG":
                                EngineManager.init(activity, "brwsr");
                                break;
                            case "RUN":
                                EngineManager.selectEngine(activity, filename);
                                break;
                            case "INSTALL":
                                break;
                        }
                    };
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                    if (total > 0) {
                        // Multiplying before dividing keeps precision: 300 of 1200 bytes gives
                        // 30000 / 1200 = 25, whereas 300 / 1200 first would give 0.
                        int pct = (int) ((100L * current) / total);
                        progressBar.setProgress(pct);
                    } else {
                        // A total of zero or less gives no percentage, so the bar keeps its last
                        // value.
                        Log.i ("Progress?", "");
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Any transfer error closes the whole activity after the toast.
                    AppUtils.showToast(getBaseContext(), "Internet problem.\nPlease try again later.");
                    finish();
                }

            };
            observer.setTransferListener(listener);
            return null;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            // execute() received a String[] as its varargs array, so objects is that array and the
            // cast holds.
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the bar is visible before the
            // transfer starts.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private final class PurchaseTask extends AsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only
         * after the first has finished.
         */
        Bundle result;
        private Void requestPurchase(String... params) {
            String motorName = params[0];
            try {
                // The payload string sent here is compared with developerPayload in
                // onActivityResult, so the two must match exactly.
                result = billingService.a(3, getPackageName(), motorName, "inapp", "blaw-blaw-developerPayload String");

            } catch (RemoteException e) { e.printStackTrace(); }
            return null;
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPurchase((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only code 0 launches the buy flow; any other code ends the purchase without a
            // message.
            int response = result.getInt("RESPONSE_CODE");
            if (response == 0) {
                PendingIntent pendingIntent = result.getParcelable("BUY_INTENT");
                try {
                    // Request code 1001 routes the outcome to onActivityResult; the empty fill-in
                    // intent and zero flags leave the PendingIntent as it is.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Builds Cognito-backed credentials and the S3 client, then fetches the catalog; this must run
     * before any other DownloadTask is created.
     */
    private Void startCatalogDownload() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "us-west-2:YOUR-IDENTITY-POOL-ID", // Identity Pool ID
                Regions.US_WEST_2 // Region
        );

        s3Client = new AmazonS3Client(credentialsProvider);

        /* Note the regions are different for the credentials and transfers
         *    Setting the region to US_EAST_1 for the S3 client to resolve the bucket.
         */
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));

        // get the catalog and we'll take it from there
        new GetMotorsActivity.DownloadTask(GetMotorsActivity.this).execute(new String[]{"motorsounds/catalog.txt", "catalog.txt", "CATALOG"});
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the requestPermissions call in onCreate; an empty result array, as when
        // the request is interrupted, counts as denied.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCatalogDownload();
            } else {
                AppUtils.showToast(this, "Storage permission request was denied.");
            }
        }
    }

    /**
     * Sets billingService on connect and clears it on disconnect; onDestroy unbinds only while it
     * is set.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.a.a.a.a.a_2.a(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.get_motors_title);
        setTitleColor(a_2.a(this));
        setContentView(R.layout.activity_sound_browser);
        progressBar = (ProgressBar)findViewById( R.id.progress );

        // setup our receiver for motor catalog requests, which only this app may send
        IntentFilter installFilter = new IntentFilter("INSTALL");
        installFilter.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter downloadFilter = new IntentFilter("DOWNLOAD_AND_RUN");
        downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        motorReceiver = new MotorReceiver(this);
        // One receiver is registered under two filters, and the single unregisterReceiver in
        // onDestroy removes both; senders must hold MOTORS_PERMISSION.
        registerReceiver(motorReceiver, installFilter, MOTORS_PERMISSION, null);
        registerReceiver(motorReceiver, downloadFilter, MOTORS_PERMISSION, null);

        // Ask for storage permission before downloading the catalog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the write permission is checked, but both are requested; below Android M they
            // are granted at install, so the download starts at once.
            if (ActivityCompat.checkSelfPermission (GetMotorsActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions (GetMotorsActivity.this, storagePermissions,1);
            } else {
                startCatalogDownload();
            }
        } else {
            startCatalogDownload();
        }

        // Bind to the in-app billing service
        Intent iabIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is needed because bindService rejects implicit service intents on
        // Android L and later.
        iabIntent.setPackage("com.android.vending");
        bindService(iabIntent, billingConnection, 1);

        // Starts from the demo mode that MainActivity saved in the default preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        demoSpinner = (Spinner)findViewById(R.id.or_demos);
        // The array order is tied to the +2 offset: positions 0, 1 and 2 map to stored values 2, 3
        // and 4.
        String[] demos = {"Throttle demo", "Ramp demo", "Doppler demo"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, demos);
        demoSpinner.setAdapter(adapter);
        // The default 2 selects position 0, a stored 4 selects Doppler demo, and any value under 2
        // is clamped to position 0.
        int selected = preferences.getInt("LIVE_OR_DEMOS", 2) - 2;
        if (selected < 0) selected = 0;
        demoSpinner.setSelection(selected);
        demoSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()  {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                Intent intent = new Intent (GetMotorsActivity.this, MotorRunner.class);
                intent.setAction("demo_live");
                // The inverse of the offset above; for example, Ramp demo at position 1 sends 3.
                int val = pos + 2;
                intent.putExtra("demo_live", val); // save this offset

                ((TextView)findViewById(R.id.ratio_slider_caption)).setText(R.string.axel_ratio);
                switch (val) {
                    case 2:
                        ((TextView)findViewById(R.id.ratio_slider_caption)).setText(R.string.throttle);
                        break;
                }

                // Every selection sends a new start command to MotorRunner that carries the chosen
                // value.
                startService(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Closes the activity; it takes a View so that a layout can bind it as a click handler.
     */
    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // A missing RESPONSE_CODE defaults to 1, which falls to the default branch and
                // reports a transaction error.
                int response = dataIntent.getIntExtra("RESPONSE_CODE", 1);
                String purchaseData = dataIntent.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = dataIntent.getStringExtra("INAPP_DATA_SIGNATURE");

                String motorName = "harley"; // used for error handling

                switch (response) {
                    case 0: // Ok
                        // Checks the purchase data against its signature with Categories.publicKey
                        // before parsing it.
                        if (LicenseVerifier.verify(Categories.publicKey, purchaseData, dataSignature)) {
                            try {
                                JSONObject data = new JSONObject(purchaseData);
                                String devPayload = data.getString("developerPayload");
                                // A payload different from the one sent in PurchaseTask breaks out
                                // of the switch, so nothing is recorded or shown.
                                if (!devPayload.equals("blaw-blaw-developerPayload String")) {
                                    break;
                                }
                                // The purchased productId replaces motorName for both the
                                // recording and the toast.
                                motorName = data.getString("productId");
                            } catch (JSONException e) { e.printStackTrace(); }
                        }
                        EngineManager.markInstalled(this, motorName);
                        AppUtils.showToast(this, AppUtils.toTitleCase(motorName) + " installed!");
                        break;
                    case 4: // requested product not available
                        AppUtils.showToast(this, AppUtils.toTitleCase(motorName) + " is not available for purchase.");
                        break;
                    case 7: // user already owns it
                        AppUtils.showToast(this, "You already own " + AppUtils.toTitleCase(motorName) + ".");
                        break;
                    default:
                        AppUtils.showToast(this, AppUtils.toTitleCase(motorName) + " transaction error.");
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy () {
        // stop any motor sound still playing
        final Intent noMotor = new Intent(this, MotorRunner.class);
        noMotor.setAction("no_motor");
        startService(noMotor);
        EngineManager.cleanupCatalog(this);
        unregisterReceiver(motorReceiver);
        if (billingService != null) {
            unbindService(billingConnection);
        }
        super.onDestroy();
    }

    // Support "up" button from ActionBar on this page
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
              // Navigates to the parent activity declared for this one and consumes the event.
              NavUtils.navigateUpFromSameTask(this);
              return true;
      }
      return super.onOptionsItemSelected(item);
    }
}
