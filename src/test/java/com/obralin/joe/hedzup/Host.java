/*
 * Runs the app under Robolectric by driving the main looper, waiting for queued AsyncTasks and
 * delivering every started service intent to one MotorRunner. settle and waitUntil both rely on
 * run(), which repeats until no intent is pending. deliver creates the runner on first use and
 * destroys it once the service stops itself. stopRunner ends MotorRunner and the audio thread
 * before the next test.
 */
package com.obralin.joe.hedzup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Hosts the app under Robolectric as Android would: each intent the app sends to MotorRunner goes to
 * one real MotorRunner, created on the first and destroyed when it stops itself.
 */
final class Host {
    private Host() {}

    /**
     * Null while no MotorRunner exists; being static, it carries over between tests unless
     * destroyRunner clears it.
     */
    static ServiceController<MotorRunner> runner;

    /** Launches MainActivity after the terms were agreed, and waits for its engine list. */
    static ActivityController<MainActivity> launchMain() throws InterruptedException {
        // commit writes synchronously, so the flag is in place before the activity reads the
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("EULAagreed", true).commit();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main;
    }

    /** The line of the engine list that shows this title, or null. */
    static TextView engine(final Activity activity, final String title) {
        // Relies on each list line being a ViewGroup whose first child is the title; a repeated
        // title gives the first matching line.
        final int line = titles(activity).indexOf(title);
        if (line < 0) return null;
        return (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.engines)).getChildAt(line)).getChildAt(0);
    }

    /** The titles the engine list shows. */
    static List<String> titles(final Activity activity) {
        final List<String> titles = new ArrayList<>();
        final ViewGroup list = activity.findViewById(R.id.engines);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }
    /**
     * Only ever counts up, so each delivered intent gets a fresh start id.
     */
    private static int startId;

    /** Runs the app until the background tasks started so far have finished and their results are in. */
    static void settle() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so the latch falls only after every AsyncTask
        // queued before it. Meanwhile the looper keeps running for tasks that post to the main
        // thread.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        while (!done.await(20, TimeUnit.MILLISECONDS)) run();
        // One more pass picks up results posted as the last task ended.
        run();
    }

    /** Runs the main looper and hands the services started so far to MotorRunner, until all is done. */
    static void run() {
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Handling one intent can start further services, so the loop repeats until none is
            // pending.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent != null) deliver(intent);
        } while (intent != null);
    }

    private static void deliver(final Intent intent) {
        // The first delivered intent also serves as the one the service is created with.
        if (runner == null) runner = Robolectric.buildService(MotorRunner.class, intent).create();
        runner.withIntent(intent).startCommand(0, ++startId);
        // A service that called stopSelf is destroyed at once, as Android would do.
        if (shadowOf(runner.get()).isStoppedBySelf()) destroyRunner();
    }

    /** Runs the app until the condition holds (at most 10 s). */
    static boolean waitUntil(final BooleanSupplier condition) throws InterruptedException {
        // 500 passes with 20 ms sleeps give the 10 s limit, plus the time spent in run().
        for (int i = 0; i < 500; i++) {
            run();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Lets the background tasks finish, then stops MotorRunner. */
    static void stopRunner() {
        try {
            settle();
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        destroyRunner();
    }

    /** Destroys MotorRunner, as Android does once it has stopped, and waits for its threads. */
    private static void destroyRunner() {
        if (runner == null) return;
        // The worker thread is read before destroy, since runner is dropped right after; each join
        // waits at most 2 s.
        final Thread worker = runner.get().workerThread;
        runner.destroy();
        runner = null;
        try {
            worker.join(2000);
            AudioOutput.playerThread.join(2000);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
