/*
 * Seek-bar listener for the Settings screen that sets ObdReader's offset, which is added to each
 * reading before the sixfold scaling, so position 100 raises every ratio by 600. Touch start and
 * end do nothing.
 */
package com.obralin.joe.hedzup;

import android.widget.SeekBar;

final class IdleRpmListener implements SeekBar.OnSeekBarChangeListener {
    final Settings activity;

    IdleRpmListener(Settings activity) {
        this.activity = activity;
    }

    @Override
    public  final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, user-made or not, is passed on unscaled as the offset.
        ObdReader.setOffset(progress);
    }

    @Override
    public  final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public  final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
