/*
 * Seek-bar listener for the Settings screen that sets ObdReader's ambient pressure, the divisor
 * for manifold readings, so position 101 maps a 101 kPa reading to volume 1.0. Touch start and end
 * do nothing.
 */
package com.obralin.joe.hedzup;

import android.widget.SeekBar;

final class IdleLoudnessListener implements SeekBar.OnSeekBarChangeListener {
    final Settings activity;

    IdleLoudnessListener(Settings activity) {
        this.activity = activity;
    }

    @Override
    public  final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, user-made or not, is passed on unscaled as ambient pressure.
        ObdReader.setAmbientPressure(progress);
    }

    @Override
    public  final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public  final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
