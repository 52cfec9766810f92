/*
 * Stand-in for the support library's Toolbar (android.support.v7.widget): the framework's Toolbar.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
