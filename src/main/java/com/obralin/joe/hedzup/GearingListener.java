/*
 * Saves each slider position under EngineManager.ratioKey and sends it to MotorRunner with the
 * "ratio" action, so the value LoadTask restores is the last one set. It depends on
 * EngineManager.init having set prefs and the key.
 */
package com.obralin.joe.hedzup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;

final class GearingListener implements SeekBar.OnSeekBarChangeListener {

    final Context context;

    GearingListener (Context context) {
        this.context = context;
    }

    @Override
    public void onProgressChanged (SeekBar motorSeeker, int level, boolean fromUser) {

        // Runs for programmatic changes too, such as LoadTask's setProgress, because fromUser is
        // ignored.
        SharedPreferences.Editor updater = EngineManager.prefs.edit();
        updater.putInt(EngineManager.ratioKey, level);
        updater.apply();

        Intent ratio = new Intent(context, MotorRunner.class);
        ratio.setAction("ratio");
        ratio.putExtra("ratio", level);
        context.startService(ratio);
    } // on gearing changed

    @Override
    public void onStartTrackingTouch (SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar) {

    }
}
