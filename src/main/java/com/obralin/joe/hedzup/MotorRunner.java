/*
 * Service that owns the motor threads. onCreate starts the AudioOutput player, SirenPlayer and a
 * worker thread running SirenPlayer.INSTANCE, and onDestroy stops ObdReader and clears both
 * running flags. All other requests arrive through startService as intent actions, which
 * onStartCommand hands to AudioOutput, ObdReader or SirenPlayer. The setup action moves the
 * service to the foreground with an ongoing notification that opens MainActivity. START_STICKY
 * lets the system restart it with a null intent.
 */
package com.obralin.joe.hedzup;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/*
This service starts the threads that run the motor.
AudioOutput handles playback interpolation.
ObdReader gets commands from OBD interface, if any.
 */
public class MotorRunner extends Service {

    Thread workerThread;

    @Override
    public final IBinder onBind(final Intent intent) {
        return null;//This service intentionally not bindable.
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The player thread starts before any action is handled but creates the track on its own,
        // so audioTrack may still be null just after this call.
        AudioOutput.startPlayback();
        SirenPlayer.start(this);

        workerThread = new Thread(SirenPlayer.INSTANCE);
        workerThread.start();
    }

    @Override
    public final void onDestroy() {
        ObdReader.stop();
        SirenPlayer.running = false;
        AudioOutput.running = false;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart brings a null intent, which asks for nothing.
        final String action = intent == null || intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case "setup":
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setAction("main");
                // Opening from the notification starts MainActivity in a new task, clearing any
                // existing one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);


                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle("HEDZUP Motor")
                        .setTicker("HEDZUP Motor")
                        .setContentText("Tap for control panel.")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setContentIntent(contentIntent)
                        .setOngoing(true)
                        .build();

                startForeground(101, notification);
                break;
            case "unmute":
                AudioOutput.unmute();
                break;
            case "mute":
                AudioOutput.mute();
                break;
            case "stop":
                // The player sees running cleared only after its current pass, so muting first
                // silences the rest of that pass; stopSelf then leads to onDestroy.
                AudioOutput.mute();
                AudioOutput.running = false;
                stopForeground(true);
                stopSelf();
                break;
            case "engine":
                // Needs a name extra, and an unchanged name reloads nothing.
                AudioOutput.loadMotor(this, intent.getExtras().getString("name"));
                break;
            case "no_motor":
                AudioOutput.loadSilentMotor();
                break;
            case "ratio":
                // Without the extra, 256 is passed, giving a gear ratio of 262.
                AudioOutput.setGearing(intent.getIntExtra("ratio", 256));
                break;
            case "demo_live":
                try {
                    // Caught for when the player thread hasn't created the track yet.
                    AudioOutput.audioTrack.setStereoVolume(0, 0);
                } catch (final NullPointerException e) {e.printStackTrace();}
                // The cast keeps the low 8 bits, and the same mode goes to both ObdReader and
                // SirenPlayer.
                final byte mode = (byte) intent.getIntExtra("demo_live", 2);
                ObdReader.setMode(mode);
                SirenPlayer.mode = mode;
                break;
        }
        return Service.START_STICKY;
    }//all requests to do things from running activity.
}
