/*
 * Stand-in for the support library's AppCompatTextView (android.support.v7.widget): a framework TextView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    /**
     * No AttributeSet constructor, so XML can't inflate it.
     */
    public AppCompatTextView(final Context context) {
        super(context);
    }
}
