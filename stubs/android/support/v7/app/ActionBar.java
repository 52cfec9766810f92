/*
 * Stand-in for the support library's ActionBar (android.support.v7.app): wraps the framework's
 * action bar for the calls this app makes.
 */
package android.support.v7.app;

/**
 * Passes on only three calls; the support class offers many more.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(final android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayShowHomeEnabled(final boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setIcon(final int resId) {
        actionBar.setIcon(resId);
    }

    public void setTitle(final CharSequence title) {
        actionBar.setTitle(title);
    }
}
