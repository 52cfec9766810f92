/*
 * Stand-in for the support library's AppCompatActivity (android.support.v7.app), which is served only
 * as an AAR needing its own R and resources. It back-ports nothing: the framework Activity already
 * has the action bar, toolbar and fragment calls that this app makes.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(final Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        final android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    /**
     * Returns the framework FragmentManager, not the support one.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
