/*
 * Each tap of the expand button switches one text view between the short and the full EULA string.
 * Accepting writes EULAagreed=true to the default shared preferences and closes the screen;
 * declining closes it without writing anything.
 */
package com.obralin.joe.hedzup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/**
 *
 * Display the EULA. Either full text or condensed.
 * Basic Activity UI done here.
 */
public class GetEULA extends AppCompatActivity {

    /**
     * Tracks which string is shown; it starts false, so the first tap loads the full EULA text.
     */
    private boolean showingFullText = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_eul);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mActionBarToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.mipmap.ic_launcher);
        String appTitle = getString(R.string.app_name);
        // The title is wrapped in a font tag so that Html.fromHtml colors it; setTitle gets styled
        // text, not a plain string.
        actionBar.setTitle(Html.fromHtml("<font color='#00a'>" + appTitle + "</font>"));
        mActionBarToolbar.setPadding(0,0,7,0);
        // getChildAt(1) relies on the toolbar already holding at least two child views after the
        // icon and title were set above.
        mActionBarToolbar.getChildAt(1).setPadding(0,0,44,0);

        findViewById(R.id.expandbtn_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingFullText) {
                    ((TextView)findViewById(R.id.text_dialog)).setText(getString(R.string.eula_short));
                    showingFullText = false;
                } else {
                    ((TextView)findViewById(R.id.text_dialog)).setText(getString(R.string.EULA));
                    showingFullText = true;
                }
            }
        });

        findViewById(R.id.yesbtn_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GetEULA.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("EULAagreed", true);
                // apply() writes asynchronously, so finish() does not wait for the disk write.
                editor.apply();
                finish();
            }
        });

        findViewById(R.id.nobtn_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining leaves the preference untouched, so any earlier value stays as it was.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
