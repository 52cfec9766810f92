/*
 * Drives MainActivity under Robolectric and checks what each user action leaves in the views, in
 * the default preferences and in static fields such as AudioOutput.currentMotor. Each test seeds
 * preferences or files, launches through Host.launchMain, acts on a widget and calls Host.run so
 * queued work lands before the assertions. Robolectric gives each test a fresh application, but
 * the app's static fields carry over, which is why tearDown stops the runner.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** The main screen, its engine list, sliders, mute box and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The store MainActivity reads and writes; tests commit keys here before launching, so each
     * write lands first, and read back what the activity saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // Runs even after a failed test, so playback started by one test can't keep changing
        // AudioOutput's fields during the next.
        Host.stopRunner();
    }

    @Test
    public void showsTitleIconAndTheSavedMode() throws Exception {
        // Mode 3 is saved before launch; the spinner and SirenPlayer.mode must both come back at
        // 3.
        prefs.edit().putInt("LIVE_OR_DEMOS", 3).commit();
        final MainActivity main = Host.launchMain().get();
        final Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        assertEquals("HEDZUP", toolbar.getTitle().toString());
        assertNotNull(toolbar.getLogo());
        assertEquals(3, ((Spinner) main.findViewById(R.id.live_or_demos)).getSelectedItemPosition());
        assertEquals(3, SirenPlayer.mode);
    }

    @Test
    public void listsTheDefaultMotorsByCategory() throws Exception {
        final MainActivity main = Host.launchMain().get();
        // The first launch installs the defaults: the installed list goes to internal storage and
        // each engine's sound file to external storage.
        assertTrue(new File(main.getFilesDir(), "installed_motors.txt").exists());
        // More than 44 bytes means data past the 44-byte header that playback skips, as the probe
        // file in PlaybackTest shows.
        assertTrue(new File(main.getExternalFilesDir(""), "harley").length() > 44);
        assertTrue(new File(main.getExternalFilesDir(""), "turbine").length() > 44);
        assertEquals(Collections.singletonList("Harley"), Host.titles(main));

        final Spinner categories = main.findViewById(R.id.categories);
        // Selecting without animation, then Host.run, lets the selection callback rebuild the list
        // before titles are read.
        categories.setSelection(Arrays.asList(Categories.TITLES).indexOf("Thrust"), false);
        Host.run();
        assertEquals(Collections.singletonList("Turbine"), Host.titles(main));
        categories.setSelection(Arrays.asList(Categories.TITLES).indexOf("Techno"), false);
        Host.run();
        assertEquals(Collections.emptyList(), Host.titles(main));
    }

    @Test
    public void anUnreadableInstalledListShowsNoEngines() throws Exception {
        // An unparsable list written before launch must give an empty list, not a crash or a
        // reinstall of the defaults.
        AppUtils.writeFile(RuntimeEnvironment.getApplication(), "{", "installed_motors.txt");
        assertEquals(Collections.emptyList(), Host.titles(Host.launchMain().get()));
    }

    @Test
    public void titlesRoundTripToEngineNames() {
        // Words split on underscores are capitalised and joined by spaces; toSnakeCase must undo
        // it exactly.
        assertEquals("Big Block", AppUtils.toTitleCase("big_block"));
        for (final String name : new String[] {"harley", "big_block", "two_stroke"}) {
            assertEquals(name, AppUtils.toSnakeCase(AppUtils.toTitleCase(name)));
        }
    }

    @Test
    public void recentKeepsTheLastSevenInstalledEngines() throws Exception {
        final StringBuilder installed = new StringBuilder(), recent = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            // Nine installed engines, e1 to e9, as JSON entries; substring(1) drops the leading
            // comma.
            installed.append(",\"e").append(i).append("\":{\"credit\":\"c\",\"tags\":2,\"installed_ts\":1,\"uploaded_ts\":1}");
            recent.append('e').append(i).append('\t');
        }
        AppUtils.writeFile(RuntimeEnvironment.getApplication(), "{" + installed.substring(1) + "}", "installed_motors.txt");
        prefs.edit().putString("recentmain", recent + "gone\t").commit();
        final MainActivity main = Host.launchMain().get();
        // Of the ten recent names, gone is dropped as not installed and the last seven remain, E3
        // to E9; had the cap come first, only E4 to E9 would show.
        assertEquals(Arrays.asList("E3", "E4", "E5", "E6", "E7", "E8", "E9"), Host.titles(main));
    }

    @Test
    public void tappingAnEngineSelectsAndPlaysIt() throws Exception {
        final MainActivity main = Host.launchMain().get();
        ((Spinner) main.findViewById(R.id.categories)).setSelection(Arrays.asList(Categories.TITLES).indexOf("Thrust"), false);
        Host.run();
        final TextView turbine = Host.engine(main, "Turbine");
        turbine.performClick();
        Host.run();
        // A tap highlights the engine, saves it as current, appends it to the tab-separated recent
        // list after Harley, plays it and unmutes.
        assertNotNull(turbine.getBackground());
        assertEquals("turbine", prefs.getString("currentEnginemain", ""));
        assertEquals("harley\tturbine\t", prefs.getString("recentmain", ""));
        assertEquals("turbine", AudioOutput.currentMotor);
        assertFalse(AudioOutput.muted);
    }

    /**
     * Long-presses an engine, checks the dialog text and accepts; the Host.run after each step
     * lets the dialog appear and then the acceptance take effect.
     */
    private static void confirm(final TextView engine, final String message) {
        engine.performLongClick();
        Host.run();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
    }

    @Test
    public void theBoneyardHidesAndRestoresEnginesAcrossLaunches() throws Exception {
        ActivityController<MainActivity> main = Host.launchMain();
        confirm(Host.engine(main.get(), "Harley"), "Send Harley to the Boneyard?");
        assertEquals(Collections.emptyList(), Host.titles(main.get()));
        assertEquals("noMotor", AudioOutput.currentMotor);
        // Destroying and relaunching shows the Boneyard outlasts a launch: Harley is absent from
        // Piston and listed only under Boneyard.
        main.pause().stop().destroy();

        main = Host.launchMain();
        final Spinner categories = main.get().findViewById(R.id.categories);
        categories.setSelection(Arrays.asList(Categories.TITLES).indexOf("Piston"), false);
        Host.run();
        assertEquals(Collections.emptyList(), Host.titles(main.get()));
        categories.setSelection(Arrays.asList(Categories.TITLES).indexOf("Boneyard"), false);
        Host.run();
        assertEquals(Collections.singletonList("Harley"), Host.titles(main.get()));

        // Restoring leaves boneyardmain empty rather than removed and makes Harley the playing
        // motor again.
        confirm(Host.engine(main.get(), "Harley"), "Restore Harley to the engine lists?");
        assertEquals(Collections.emptyList(), Host.titles(main.get()));
        assertEquals("", prefs.getString("boneyardmain", null));
        assertEquals("harley", AudioOutput.currentMotor);
    }

    @Test
    public void theGearingSliderIsSavedAndSetsThePlaybackRate() throws Exception {
        final MainActivity main = Host.launchMain().get();
        ((SeekBar) main.findViewById(R.id.gearing_slider)).setProgress(50);
        Host.run();
        assertEquals(50, prefs.getInt("ratiomain", 0));
        // Progress 50 must be saved as 50 and give a gearRatio of 56.
        assertEquals(56f, AudioOutput.gearRatio, 0);
    }

    @Test
    public void theMuteBoxMutesAndStopsTheRunnerOnLeaving() throws Exception {
        final ActivityController<MainActivity> main = Host.launchMain();
        final CheckBox mute = main.get().findViewById(R.id.mute);
        mute.setChecked(true);
        Host.run();
        assertTrue(AudioOutput.muted);
        ((Spinner) main.get().findViewById(R.id.categories)).setSelection(Arrays.asList(Categories.TITLES).indexOf("Piston"), false);
        Host.run();
        assertTrue(AudioOutput.muted);
        mute.setChecked(false);
        Host.run();
        assertFalse(AudioOutput.muted);

        // Leaving with mute on must stop the runner; Host.run after destroy lets the stop be
        // processed before Host.runner is checked.
        mute.setChecked(true);
        main.pause().stop().destroy();
        Host.run();
        assertNull(Host.runner);
    }

    @Test
    public void theMenuToastsAndOpensSettings() throws Exception {
        final MainActivity main = Host.launchMain().get();
        shadowOf(main).clickMenuItem(R.id.info);
        assertEquals("Info Selected", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.copyright);
        assertEquals("Credits", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
