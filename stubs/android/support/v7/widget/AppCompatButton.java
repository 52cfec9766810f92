/*
 * Stand-in for the support library's AppCompatButton (android.support.v7.widget): a framework Button.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.Button;

public class AppCompatButton extends Button {
    /**
     * No AttributeSet constructor, so XML can't inflate it.
     */
    public AppCompatButton(final Context context) {
        super(context);
    }
}
