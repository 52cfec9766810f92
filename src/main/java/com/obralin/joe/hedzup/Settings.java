/*
 * Settings screen that renders two HTML captions and hands the idle loudness and idle RPM sliders
 * to IdleLoudnessListener and IdleRpmListener, which decide what each change does; onDone closes
 * it.
 */
package com.obralin.joe.hedzup;

import android.os.Bundle;
import android.support.v4.b.a_2;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends AppCompatActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        setTitleColor(a_2.a(this));
        // Must come before the findViewById calls, which find nothing until a layout is set.
        setContentView(R.layout.activity_settings);
        ((TextView)findViewById(R.id.idle_loud_txt)).setText(Html.fromHtml(getString(R.string.idle_loud_caption)));
        ((TextView)findViewById(R.id.idle_rpm_txt)).setText(Html.fromHtml(getString(R.string.idle_rpm_caption)));
        ((SeekBar)findViewById(R.id.idle_loud_slider)).setOnSeekBarChangeListener(new IdleLoudnessListener(this));
        ((SeekBar)findViewById(R.id.idle_rpm_slider)).setOnSeekBarChangeListener(new IdleRpmListener(this));
    }

    public void onDone(View view) {
        finish();
    }
}
