/*
 * Checks the terms gate: MainActivity with no stored agreement starts GetEULA, whose expand button
 * toggles short and full text, whose yes stores EULAagreed and closes, and whose no closes without
 * storing. A launch after declining toasts and finishes without starting anything, and the launch
 * after that asks again.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The terms gate. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @After
    public void tearDown() {
        Host.stopRunner();
    }

    private static GetEULA openTerms() {
        // The started GetEULA intent is taken from the shadow and used to build that activity, so
        // it gets exactly what MainActivity sent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GetEULA.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GetEULA.class, next).setup().get();
    }

    @Test
    public void agreeingStoresTheAnswerAfterShortAndFullText() {
        final GetEULA terms = openTerms();
        final TextView text = terms.findViewById(R.id.text_dialog);
        assertEquals(terms.getString(R.string.eula_short), text.getText().toString());
        // Each click swaps between the short and the full text.
        terms.findViewById(R.id.expandbtn_dialog).performClick();
        assertEquals(terms.getString(R.string.EULA), text.getText().toString());
        terms.findViewById(R.id.expandbtn_dialog).performClick();
        assertEquals(terms.getString(R.string.eula_short), text.getText().toString());

        terms.findViewById(R.id.yesbtn_dialog).performClick();
        assertTrue(terms.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("EULAagreed", false));
    }

    @Test
    public void aLaunchAfterDecliningClosesThenAsksAgain() {
        final GetEULA terms = openTerms();
        terms.findViewById(R.id.nobtn_dialog).performClick();
        assertTrue(terms.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(terms).getBoolean("EULAagreed", false));

        final MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Terms of Use declined: app closing.", ShadowToast.getTextOfLatestToast());
        assertTrue(declined.isFinishing());
        // This launch starts no GetEULA; the openTerms call below shows the next launch starts it
        // again.
        assertEquals(null, shadowOf(declined).getNextStartedActivity());

        openTerms();
    }
}
