/*
 * Stand-in for the support library's DialogFragment (android.support.v4.app): the framework's.
 */
package android.support.v4.app;

/**
 * A framework fragment, unlike the support one, shown through the framework FragmentManager.
 */
public class DialogFragment extends android.app.DialogFragment {
}
