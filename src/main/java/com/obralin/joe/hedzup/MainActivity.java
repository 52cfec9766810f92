/*
 * Main control screen. Once the terms of use are accepted it builds a colored toolbar and a mode
 * spinner; otherwise it runs the acceptance flow through GetEULA using the EULAagreed and
 * EULApending preferences. It also receives the answers that ObdBluetooth's connection steps wait
 * for: the Bluetooth enable prompt returns to onActivityResult with code 49, and the location
 * permission prompt returns to onRequestPermissionsResult with code 1001, each resuming the
 * search. onPause saves the gearing slider and mode choice, onDestroy can stop the MotorRunner
 * service, and the App Indexing client follows onStart and onStop.
 */
package com.obralin.joe.hedzup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static SharedPreferences preferences;
    ResponseReceiver responseReceiver;
    Spinner modeSpinner;
    private GoogleApiClient client;

    /*
    preferences keys:

    EULAagreed = boolean
    EULApending = boolean
    GEARING = gear ratio slider progress
    LIVE_OR_DEMOS = Spinner selected item
     */



    //Service start broadcast is received here.
    public final class ResponseReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
        }
    }

    // Builds the App Indexing view action for the main page.
    private static Action buildAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Handles result of system prompt for Bluetooth access.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 49 is the request code initConnection uses for the Bluetooth enable prompt, and only an
        // accepted prompt retries the connection.
        if (requestCode == 49 && resultCode == RESULT_OK)
            switch (ObdBluetooth.initConnection(this)) {
                default:
                    break;
                // 51 is the signal from initConnection that a search is needed, while 50, 52 and
                // 53 need nothing more here.
                case 51:
                    ObdBluetooth.startScan(this);
                    break;
            }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //Attach receiver to register for incoming broadcast events for services in this app
        IntentFilter intentFilter = new IntentFilter("PROCESS_RESPONSE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        responseReceiver = new ResponseReceiver();
        // Registered on every onCreate and unregistered in onDestroy, so the two stay paired.
        registerReceiver(responseReceiver, intentFilter);


        // App Indexing API client.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Terms already accepted, so the full control screen is built.
        if(preferences.getBoolean("EULAagreed", false)) {
            EngineManager.init(this, "main");

            Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.mipmap.ic_launcher);

            // The font tag colors the title once Html.fromHtml renders it.
            final String formattedTitle = "<font color='#ffcc00'>" + getString(R.string.app_name) + "</font>";

            actionBar.setTitle(Html.fromHtml(formattedTitle));

            myToolbar.setPadding(0, 0, 7, 0);
            myToolbar.getChildAt(1).setPadding(0, 0, 44, 0);

            final Drawable overflowIcon = myToolbar.getOverflowIcon();

            if (overflowIcon != null) {
                // mutate gives this drawable its own state, so the color filter doesn't tint other
                // users of the same icon.
                final Drawable mutated = overflowIcon.mutate();
                mutated.setColorFilter(Color.parseColor("#ffcc00"), PorterDuff.Mode.SRC_ATOP);
                myToolbar.setOverflowIcon(mutated);
            }

            modeSpinner = (Spinner) findViewById(R.id.live_or_demos);
            final String[] modeItems = new String[]{"RPM", "Speed", "Throttle demo", "Ramp demo", "Doppler demo"};
            final ArrayAdapter<String> modeArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, modeItems);
            modeSpinner.setAdapter(modeArrayAdapter);
            // With nothing saved, index 2, the throttle demo, is selected; onPause stores later
            // choices.
            modeSpinner.setSelection(preferences.getInt("LIVE_OR_DEMOS", 2));
            modeSpinner.setOnItemSelectedListener(new ModeSelectListener(this));
        } else {
            // A later onCreate that finds EULApending set without EULAagreed counts the terms as
            // declined: it clears the flag, so the next launch asks again, and then closes.
            if(preferences.getBoolean("EULApending", false)) {
                AppUtils.showToast(this, "Terms of Use declined: app closing.");
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EULApending", false);
                editor.apply();
                finish();
            } else {
                // First launch: mark the terms as pending, then show them.
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("EULApending", true);
                editor.apply();
                startActivity(new Intent(this, GetEULA.class));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_title_bar, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only when the mute box is checked are discovery and the MotorRunner service stopped.
        // unregisterReceiver throws IllegalArgumentException if the receiver isn't registered, and
        // that is caught and logged.
        if(((CheckBox) findViewById(R.id.mute)).isChecked()){
            try {unregisterReceiver(ObdBluetooth.discoveryReceiver);} catch (IllegalArgumentException e) {e.printStackTrace();}
            Intent intent = new Intent(MainActivity.this, MotorRunner.class);
            intent.setAction("stop");
            startService(intent);
        }

        unregisterReceiver(responseReceiver);//no more incoming activity.
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                Toast.makeText(getApplicationContext(), "Info Selected", Toast.LENGTH_LONG).show();
                break;
            case R.id.settings:
                Intent settings = new Intent(getApplicationContext(), Settings.class);
                startActivity(settings);
                break;
            case R.id.copyright:
                Toast.makeText(getApplicationContext(), "Credits", Toast.LENGTH_LONG).show();
                break;
            default:
                // Unknown items go to the superclass, whose result is returned, while handled ones
                // return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Values are saved only while the window has focus and after the terms were accepted;
        // LIVE_OR_DEMOS is read back when onCreate builds the spinner.
        if(hasWindowFocus()) {
            if (preferences.getBoolean("EULAagreed", false)) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("GEARING", ((SeekBar) findViewById(R.id.gearing_slider)).getProgress());
                editor.putInt("LIVE_OR_DEMOS", ((Spinner) findViewById(R.id.live_or_demos)).getSelectedItemPosition());
                editor.apply();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        /*
				Called after the location permission request made before Bluetooth discovery.
				Finishes initiating OBD Device selection.
				 */
        switch (requestCode) {
            // 1001 is the code startScan uses for its location permission request.
            case 1001:
                // Discovery starts only on a single granted result, and the receiver registered by
                // startScan then collects devices.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ObdBluetooth.adapter.startDiscovery();
                else
                    AppUtils.showToast(this, "Location permission request was denied.");
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        EngineManager.init(this, "main");
    }

    public final void onShowGetMotorBrowser(final View view) {
        if (AppUtils.isNetworkAvailable(this))
            startActivity(new Intent(getApplicationContext(), GetMotorsActivity.class));
        else
            Toast.makeText(this, "Network not available", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onStart() {
        super.onStart();

        client.connect();
        // connect is requested before the view action starts, and onStop ends the action before
        // disconnecting.
        AppIndex.AppIndexApi.start(client, buildAction());
    }

    @Override
    public final void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, buildAction());
        client.disconnect();
    }


}//main activity
