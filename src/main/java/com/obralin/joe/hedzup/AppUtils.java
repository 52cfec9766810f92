/*
 * Static helpers for converting between snake-case file names and display titles, reading and
 * writing UTF-8 text files in internal or external app storage, and copying raw resources there.
 * Small view, toast and network checks complete the set. Every read or copy loads the whole source
 * into memory with IOUtils.toByteArray before writing anything. The class keeps no state, so its
 * calls need no order.
 */
package com.obralin.joe.hedzup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
File, text and UI helpers shared by the activities and EngineManager.
 */
public final class AppUtils {
    private AppUtils() {}

    /**
     * "big_block" -> "Big Block". toSnakeCase turns it back.
     */
    public static String toTitleCase(final String name) {
        final StringBuilder title = new StringBuilder();
        // Each empty part from doubled underscores still adds a space, so "a__b" becomes "A  B",
        // and toSnakeCase turns that back into "a__b". Trailing underscores vanish because split
        // drops trailing empty strings.
        for (final String word : name.split("_")) {
            if (title.length() > 0) title.append(' ');
            // Only the first letter changes and the rest keeps its case, so "bIG" gives "BIG".
            if (!word.isEmpty()) title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }

    /**
     * "Big Block" -> "big_block".
     */
    public static String toSnakeCase(final String title) {
        // The whole title is lowercased, so "Big Block" and "BIG BLOCK" both map to "big_block".
        return title.toLowerCase().replace(' ', '_');
    }

    /**
     * Reads a whole text file from internal storage (getFilesDir) or, when internal is false, from
     * the app's external files.
     */
    public static String readFile(final Context context, final String name, final boolean internal) throws IOException {
        final File dir = internal ? context.getFilesDir() : context.getExternalFilesDir("");
        try (InputStream in = new FileInputStream(new File(dir, name))) {
            // A missing file reaches the caller as a FileNotFoundException.
            return new String(IOUtils.toByteArray(in), "UTF-8");
        }
    }

    /**
     * Writes text to a file in internal storage, replacing it.
     */
    public static void writeFile(final Context context, final String text, final String name) throws IOException {
        // FileOutputStream truncates an existing file, so a shorter text leaves no old tail
        // behind.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Copies the default installed list (raw/installed_motors.txt) into internal storage.
     */
    public static void copyDefaultMotors(final Context context, final String name) {
        try {
            copy(context.getResources().openRawResource(R.raw.installed_motors), new File(context.getFilesDir(), name));
        } catch (final IOException e) {
            // A failed copy is only printed here, so the caller gets no sign of it.
            e.printStackTrace();
        }
    }

    /**
     * Copies a raw resource to the app's external files, where AudioOutput loads motors from.
     */
    public static void copyRawResourceToExternal(final Context context, final int id, final String name) throws IOException {
        copy(context.getResources().openRawResource(id), new File(context.getExternalFilesDir(""), name));
    }

    private static void copy(final InputStream source, final File target) throws IOException {
        // Declaring the source as a resource closes it even when the target file cannot be opened.
        try (InputStream in = source; OutputStream out = new FileOutputStream(target)) {
            out.write(IOUtils.toByteArray(in));
        }
    }

    public static void setRoundedBackground(final View view, final int fill, final int strokeWidth, final int strokeColor) {
        final GradientDrawable background = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so the corners look smaller on denser
        // screens.
        background.setCornerRadius(11);
        background.setColor(fill);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }

    public static void showToast(final Context context, final String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(final Context context) {
        final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        return network != null && network.isConnected();
    }
}
