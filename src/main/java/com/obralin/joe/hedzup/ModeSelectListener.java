/*
 * Reacts to the mode spinner by relabeling the ratio slider and starting MotorRunner with the
 * chosen position. Demo positions start the service directly. Live positions first ask
 * ObdBluetooth for a connection and may call startScan, but the service is started whatever the
 * answer.
 */
package com.obralin.joe.hedzup;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Spinner listener. Positions follow modeItems: 0 RPM, 1 Speed, 2 Throttle demo, 3 Ramp demo, 4
 * Doppler demo.
 */
final class ModeSelectListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    ModeSelectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // One intent serves every branch: its action and its extra key are both "demo_live", and
        // the extra holds the raw spinner position.
        final Intent demoLive = new Intent(activity, MotorRunner.class);
        demoLive.setAction("demo_live");
        demoLive.putExtra("demo_live", position);
        ((TextView) activity.findViewById(R.id.ratio_slider)).setText(R.string.axel_ratio);
        // The label is first reset to axle ratio, and only the throttle demo relabels it. Every
        // path ends by sending the position to MotorRunner.
        switch (position) {
            case 2:
                ((TextView) activity.findViewById(R.id.ratio_slider)).setText(R.string.throttle);
                break;
            case 3:
            case 4:
                break;
            // Positions 0 and 1 land here, and so would any position beyond 4.
            default:
                // Only live modes (0 and 1) try the OBD link. Any result, including 52 while the
                // enable prompt is up, still starts the service.
                switch (ObdBluetooth.initConnection(activity)) {
                    default:
                        activity.startService(demoLive);
                        break;

                    // No Bluetooth: after the toast, this falls through and starts the service
                    // like 53.
                    case 50:
                        AppUtils.showToast(activity, "Bluetooth not found on this device.");
                    case 53:
                        activity.startService(demoLive);
                        break;
                    // Only 51 also calls ObdBluetooth.startScan before the service starts.
                    case 51:
                        ObdBluetooth.startScan(activity);
                        activity.startService(demoLive);
                        break;
                }
                // Returning here keeps the shared startService below from running a second time.
                return;
        }
        // Only positions 2 to 4 reach this line.
        activity.startService(demoLive);
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
    }
}
