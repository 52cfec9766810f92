/*
 * Builds Settings directly, moves its two sliders and checks the values reach ObdReader's static
 * fields, then that Done finishes the activity.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Settings sliders feed ObdReader; Done closes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void slidersFeedObdReaderAndDoneCloses() {
        final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Settings", settings.getTitle().toString());
        ((SeekBar) settings.findViewById(R.id.idle_loud_slider)).setProgress(90);
        ((SeekBar) settings.findViewById(R.id.idle_rpm_slider)).setProgress(250);
        // setProgress reports straight away on this thread, so no looper run is needed before
        // reading ObdReader.
        assertEquals(90, ObdReader.ambientPressure);
        assertEquals(250, ObdReader.offset);
        settings.onDone(null);
        assertTrue(settings.isFinishing());
    }
}
