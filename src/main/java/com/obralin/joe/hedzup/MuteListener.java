package com.obralin.joe.hedzup;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

final class MuteListener implements CompoundButton.OnCheckedChangeListener {

    final Context context;

    MuteListener (Context context) {
        this.context = context;
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {

        Intent playback = new Intent(context, MotorRunner.class);
        // Each toggle sends exactly one action. Selecting an engine sends its own unmute only while
        // this box is unchecked.
        if (isChecked) {
            playback.setAction("mute");
            context.startService(playback);
        } else {
            playback.setAction("unmute");
            context.startService(playback);
        }
    } // on mute change
}
