/*
 * Builds and maintains the engine list screen, and keeps its selection state in shared preferences
 * under keys that end with the mode string. init stores those keys and starts LoadTask. LoadTask's
 * background step seeds the installed list and asks MotorRunner to set up. Its UI step reads
 * installed_motors.txt, plus catalog.txt in catalog mode, into the static engines map, restores
 * the current, recent and boneyard lists, then calls refreshList. refreshList builds one row per
 * engine for the current category: a tap goes to selectEngine, and a long press opens
 * ConfirmDialog to move the engine into or out of the boneyard. All state is static and shared,
 * and prefs and the keys are set only in init.
 */
package com.obralin.joe.hedzup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <p>Manages the engine list UI and its saved state.</p>
 */
public final class EngineManager {

    /**
     * Null until LoadTask has finished. It is empty when the installed list cannot be read or
     * parsed.
     */
    public static Map<String, EngineInfo> engines;
    /**
     * Set in init. GearingListener also uses it to save the slider level.
     */
    static SharedPreferences prefs;
    /**
     * "ratio" plus the mode key, e.g. "ratiomain". GearingListener writes the slider level under
     * it, and LoadTask reads it back with a default of 32.
     */
    static String ratioKey;
    /**
     * True only when init gets "main". Otherwise catalog mode adds the catalog's uninstalled
     * engines, the "(Installed)" notes, download broadcasts and Install buttons.
     */
    private static boolean isMainMode;
    /**
     * Built in init by appending the mode key, so the main and catalog screens keep separate saved
     * selections and lists.
     */
    private static String currentEngineKey, recentKey, boneyardKey, categoryKey;
    /**
     * Index into Categories.TITLES and also the bit tested in each engine's tags. categoriesInit
     * sets it from prefs, and EngineSelectListener sets it from the spinner.
     */
    static int category;
    /**
     * refreshList compares every shown row with it, so LoadTask must set it before the first
     * refresh.
     */
    private static String currentEngine;
    /**
     * Names in first-selection order, with new names at the end; it is capped at 7 by trimming
     * from the front and saved tab-joined under recentKey.
     */
    private static LinkedList<String> recentEngines = new LinkedList<String>();
    /**
     * Only the keys are saved, tab-joined; each value is the title-cased name.
     */
    private static Map<String, Object> boneyardEngines = new HashMap<String, Object>();

    /**
     * <p>Parses engine entries from a catalog.</p>
     *
     * @param catalog - JSON object keyed by engine name
     *
     * @return parsed info (null on failure)
     */
    private static Map<String, EngineInfo> parseEngines (JSONObject catalog) {

        // Stays null if catalog.keys() itself throws, so failure is always reported as null rather
        // than an empty map.
        Map<String, EngineInfo> parsed = null;
        try {
            Iterator<String> keys = catalog.keys();
            parsed = new HashMap<String, EngineInfo>();

            while (keys.hasNext()) {

                EngineInfo info = new EngineInfo();
                String name = keys.next();
                // An entry missing any of the four fields throws, and the catch then discards the
                // whole map, not just that entry. "hits" is never read here and keeps its default
                // of 0.
                JSONObject data = catalog.getJSONObject(name);
                info.credit = data.getString("credit");
                info.tags = data.getLong("tags");
                info.installedTs = data.getLong("installed_ts");
                info.uploadedTs = data.getLong("uploaded_ts");
                parsed.put(name, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute turns this null into an empty map. The catalog merge and markInstalled
            // hit a NullPointerException on it, which their own catch blocks absorb.
            parsed = null;
        }

        return parsed;
    } // on parseEngines

    /**
     * <p>Rebuilds the engine list for the current category.</p>
     *
     * @param activity - for context
     */
    public static void refreshList (final Activity activity) {

        // Emptied and refilled on every call.
        final LinearLayout enginesView = (LinearLayout) activity.findViewById(R.id.engines);

        List<String> filtered = null;
        // FIRST, filter by category, or take the Recent or Boneyard lists

        if (category == Arrays.asList(Categories.TITLES).indexOf("Recent")) {
            // A copy, because the performClick below calls selectEngine, which can add to
            // recentEngines while this list is still being iterated.
            filtered = new ArrayList(recentEngines);

        } else if (category == Arrays.asList(Categories.TITLES).indexOf("Boneyard")) {
            filtered = new ArrayList(boneyardEngines.keySet());

        } else {
            List<String> inCategory = new LinkedList<>();
            // Needs engines to be non-null; LoadTask guarantees at least an empty map before its
            // first refresh.
            for (String name : engines.keySet()) {
                EngineInfo info = engines.get(name);
                // Tags are a bitmask in which bit n means category n. For example, tags 5 (binary
                // 101) lists the engine under categories 0 and 2.
                BitSet tags = BitSet.valueOf(new long [] {info.tags});
                if (tags.get(category)) inCategory.add(name);
            }
            filtered = inCategory;
        }
        //
        ///////// NOW ACTUALLY UPDATE THE SCREEN:
        enginesView.removeAllViews();
        for (final String name : filtered) {
            // Boneyard engines are hidden from every list except the Boneyard one. A saved name
            // that the engine map no longer holds is not listed.
            if (engines.containsKey(name) && (category == Arrays.asList(Categories.TITLES).indexOf("Boneyard") ||
                    !boneyardEngines.containsKey(name))) {
                LinearLayout line = new LinearLayout(activity);
                enginesView.addView(line);
                line.setOrientation(LinearLayout.HORIZONTAL);
                AppCompatTextView text = new AppCompatTextView(activity);
                text.setPadding(11, 3, 11, 3);
                line.addView(text);
                // updateHighlights converts this text back with toSnakeCase to find the engine
                // key, so the title-case and snake-case conversions must round-trip.
                text.setText(AppUtils.toTitleCase(name));
                // A nonzero installed timestamp marks an installed engine; markInstalled sets it
                // to the current time.
                if (!isMainMode && engines.get(name).installedTs != 0) {
                    AppCompatTextView installedNote = new AppCompatTextView(activity);
                    installedNote.setText(" (Installed)");
                    line.addView(installedNote);
                }
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        // Whether the engine plays depends only on a file with its name existing
                        // in the external files directory, not on installedTs.
                        File installed = new File(activity.getExternalFilesDir(""), name);
                        if (installed.exists()) selectEngine(activity, name);
                        else {
                            Intent broadcast;
                            // In main mode, tapping an engine with no file does nothing. In
                            // catalog mode, a broadcast carries the name for download and play.
                            if (!isMainMode) {
                                broadcast = new Intent();
                                broadcast.setAction("DOWNLOAD_AND_RUN");
                                broadcast.addCategory("android.intent.category.DEFAULT");
                                broadcast.putExtra("MotorName", name);
                                activity.sendBroadcast(broadcast);
                            } // if attempting action on not installed
                        }
                    }
                });
                text.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick (View view) {
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        showConfirm(activity, name);
                        return true;
                    } // on long click
                });
                // Simulates a tap on the saved engine, so every rebuild re-runs the file check and
                // selectEngine, restoring the highlight and notifying the runner.
                if (currentEngine.equals(name)) text.performClick();
            } // if shown in this category
        } // for each engine by name
    } // on refreshList

    /**
     * <p>Set initial state of the UI and prefs keys that distinguish main from catalog version.</p>
     * <p>NB call from activity UI thread.</p>
     */
    public static void init (final Activity activity, String key) {

        // For key "main" the keys become "ratiomain", "currentEnginemain" and so on; any other key
        // selects catalog mode.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        isMainMode = key.equals("main");
        ratioKey = "ratio" + key;
        currentEngineKey = "currentEngine" + key;
        recentKey = "recent" + key;
        boneyardKey = "boneyard" + key;
        categoryKey = "category" + key;

        // Runs asynchronously, so engines and currentEngine stay unset until onPostExecute has
        // run.
        new LoadTask(activity).execute();
    }

    /**
     * <p>Mutes the motor, deletes catalog files that are not installed, then the catalog
     * itself.</p>
     *
     * @param context - for I/O and service start
     */
    static void cleanupCatalog (Context context) {

        // The runner is told to mute before any motor file is deleted.
        Intent mute = new Intent(context, MotorRunner.class);
        mute.setAction("mute");
        context.startService(mute);

        try {
            String catalogJson = AppUtils.readFile(context, "catalog.txt", false);
            String installedJson = AppUtils.readFile(context, "installed_motors.txt", true);
            JSONObject catalog = new JSONObject(catalogJson);
            JSONObject installed = new JSONObject(installedJson);
            Iterator<String> keys = catalog.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only files for catalog entries absent from the installed list are removed. If
                // either JSON fails to parse, the catch skips all deletions, including
                // catalog.txt.
                if (!installed.has(key)) {
                    File toDelete = new File(context.getExternalFilesDir(""), key);
                    if (toDelete.exists()) toDelete.delete();
                } // if found uninstalled
            } // for each item in catalog
            // Reached only when the whole loop finished without throwing.
            File delCat = new File(context.getExternalFilesDir(""), "catalog.txt");
            if (delCat.exists()) delCat.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits startup in two: file seeding and runner setup run off the UI thread, and all view and
     * static-state work happens in onPostExecute on the UI thread.
     */
    private static final class LoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Kept for the task's lifetime to reach views, preferences and files.
         */
        private Activity activity;

        LoadTask (Activity activity) {

            this.activity = activity;
        }

        @Override
        protected Void doInBackground (Void... params) {

            // A missing installed_motors.txt in internal storage marks a first run, so the default
            // list and its motor files are copied out of resources.
            if (!new File(activity.getFilesDir(), "installed_motors.txt").exists())
                installFromRaw(activity); // on first run, e.g.

            Intent setup = new Intent(activity, MotorRunner.class);
            setup.setAction("setup");
            activity.startService(setup);

            try {
                // A fixed pause gives the runner time to set up before onPostExecute sends the
                // ratio and selects an engine. An interruption only ends the wait early.
                Thread.sleep(2222); // give the runner time to set up
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        } // on doInBackground

        @Override
        protected final void onPostExecute (Void result) {

            ratioInit(activity);
            // Also loads the saved category, which refreshList below filters on.
            categoriesInit();
            // Reset so that a failed read or parse leaves null, which the fallback below replaces.
            engines = null;
            try {
                String installedJson = AppUtils.readFile(activity, "installed_motors.txt", true);
                try {
                    engines = parseEngines(new JSONObject(installedJson));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From here on, engines is never null for containsKey checks or refreshList.
            if (engines == null) engines = new HashMap<String, EngineInfo>();

            // FIRST, make sure selected engine is valid
            currentEngine = prefs.getString(currentEngineKey, "harley");
            // In main mode, a saved engine that is no longer installed falls back to "harley";
            // catalog mode keeps any saved name. Either way the result is written back at once.
            if (isMainMode && !engines.containsKey(currentEngine)) currentEngine = "harley";
            SharedPreferences.Editor updater = prefs.edit();
            updater.putString(currentEngineKey, currentEngine);
            updater.apply();

            recentEngines.clear();
            // The default "harley\t" splits into one name, so a first run starts with harley in
            // Recent.
            String recentList = prefs.getString(recentKey, "harley" + "\t");
            // Skipped when empty, because splitting "" would yield a single empty name.
            if (!recentList.equals("")) {
                String [] names = recentList.split("\t");
                for (String next : names) {
                    // Duplicates keep their first position. In main mode, names that are not
                    // installed are dropped.
                    if (!recentEngines.contains(next)) if (!isMainMode || engines.containsKey(next))
                        recentEngines.add(next);
                }
                while (recentEngines.size() > 7) recentEngines.removeFirst();
            } // if recent engines exist

            boneyardEngines.clear();
            String boneyardList = prefs.getString(boneyardKey, "");
            // Same empty-string guard as for Recent.
            if (!boneyardList.equals("")) {
                String [] names = boneyardList.split("\t");
                for (String next : names) if (!isMainMode || engines.containsKey(next))
                    boneyardEngines.put(next, AppUtils.toTitleCase(next));
            } // if boneyard engines exist

            // in catalog mode, also list the catalog's engines that are not installed
            if (!isMainMode) try {
                // Installed entries win over catalog entries of the same name, so their
                // installedTs is kept.
                JSONObject catalog = new JSONObject(AppUtils.readFile(activity, "catalog.txt", false));
                Map<String, EngineInfo> more = parseEngines(catalog);
                // If parseEngines returned null this throws, and the catch skips the merge.
                Set<String> toAdd = more.keySet();
                for (String name : toAdd) if (!engines.containsKey(name))
                    engines.put(name, more.get(name));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called only after engines, currentEngine and both lists are ready, since it reads
            // all of them.
            refreshList(activity);

            // The default is 32. setProgress can trigger GearingListener, which saves and sends
            // the value as well.
            int ratio = prefs.getInt(ratioKey, 32);
            SeekBar gearing = (SeekBar) activity.findViewById(R.id.gearing_slider);
            gearing.setProgress(ratio);

            Intent intent = new Intent(activity, MotorRunner.class);
            intent.setAction("ratio");
            intent.putExtra("ratio", ratio);
            activity.startService(intent);
            activity.startService(intent);
        } // on onPostExecute

        /**
         * <p>Handling for category select.</p>
         */
        private void categoriesInit () {

            Spinner categories = (Spinner) activity.findViewById(R.id.categories);
            categories.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line,
                    Categories.TITLES));
            // The saved index is applied before the listener is attached.
            category = prefs.getInt(EngineManager.categoryKey, 0);

            categories.setSelection(category);
            categories.setOnItemSelectedListener(new EngineSelectListener(activity));
        }

        /**
         * <p>Handling for gearing and mute.</p>
         *
         * @param context - for the mute listener
         */
        private void ratioInit (Context context) {

            SeekBar gearBar = (SeekBar) activity.findViewById(R.id.gearing_slider);
            // Each slider change is saved and sent by GearingListener.
            gearBar.setOnSeekBarChangeListener(new GearingListener(activity));

            CheckBox muteButton = (CheckBox) activity.findViewById(R.id.mute);
            // Each check change sends a single mute or unmute to the runner.
            muteButton.setOnCheckedChangeListener(new MuteListener(context));
        }
    } // on LoadTask

    /**
     * <p>Stamps an engine as installed, saves it to the installed list and refreshes the UI.</p>
     *
     * @param activity - for I/O and UI
     * @param name     - the key into engine map
     */
    static void markInstalled (Activity activity, String name) {

        // name must be a key of engines. The in-memory stamp stays even if the file write below
        // fails.
        engines.get(name).installedTs = System.currentTimeMillis();
        Gson gson = new Gson();
        try {
            // Re-reads the installed list from disk instead of writing all of engines, so
            // catalog-only entries are not saved as installed.
            Map<String, EngineInfo> installed =
                    parseEngines(new JSONObject(AppUtils.readFile(activity, "installed_motors.txt", true)));
            installed.put(name, engines.get(name));
            // Gson writes the fields under their SerializedName keys, the same keys parseEngines
            // reads, plus "hits".
            String json = gson.toJson(installed);
            try {
                AppUtils.writeFile(activity, json, "installed_motors.txt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshList(activity);
    } // on markInstalled

    /**
     * Seeds the installed list from defaults, then copies each listed motor into external files,
     * using the raw resource whose name equals the motor's key.
     */
    static void installFromRaw (Context context) {

        AppUtils.copyDefaultMotors(context, "installed_motors.txt");
        // THEN copy each listed motor out of the raw resources:
        try {
            String motorStr = AppUtils.readFile(context, "installed_motors.txt", true);
            JSONObject motors = new JSONObject(motorStr);
            Iterator<String> keys = motors.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getIdentifier returns 0 when no raw resource has that name.
                int id = context.getResources().getIdentifier(key, "raw", context.getPackageName());
                AppUtils.copyRawResourceToExternal(context, id, key);
            } // FOR each motor in list of installed motors
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // on installFromRaw

    /**
     * <p>Makes an engine current: updates recent list and prefs, highlights it and tells the
     * runner.</p>
     *
     * @param activity - held by referent
     * @param name     - the key into engine map
     */
    public static void selectEngine (final Activity activity, final String name) {

        // An engine already in Recent keeps its place. A new name goes to the end, and the oldest
        // is dropped past 7; for example, picking an eighth engine removes the first.
        if (!recentEngines.contains(name)) recentEngines.add(name);
        while (recentEngines.size() > 7) recentEngines.removeFirst();
        currentEngine = name;
        SharedPreferences.Editor updater = prefs.edit();

        updater.putString(currentEngineKey, name);
        StringBuilder recentBuffer = new StringBuilder();
        for (String next : recentEngines) recentBuffer.append(next + "\t");
        updater.putString(recentKey, recentBuffer.toString());
        // The category is saved only here, so the next launch returns to the category of the last
        // pick.
        updater.putInt(EngineManager.categoryKey, category);
        updater.apply();
        // Done before the runner intents, while the rows built by refreshList are present.
        updateHighlights(activity, name);

        // The engine is sent before the unmute. The unmute is sent only while the mute box is
        // unchecked.
        Intent engineIntent = new Intent(activity, MotorRunner.class);
        engineIntent.setAction("engine");
        engineIntent.putExtra("name", name);
        activity.startService(engineIntent);
        if (((CheckBox) activity.findViewById(R.id.mute)).isChecked()) return;
        Intent unmuteIntent = new Intent(activity, MotorRunner.class);
        unmuteIntent.setAction("unmute");
        activity.startService(unmuteIntent);
    } // on selectEngine

    /**
     * The name travels in the dialog's arguments so the dialog can rebuild after recreation. The
     * activity must be an AppCompatActivity for the cast.
     */
    public static void showConfirm (Activity activity, String name) {

        ConfirmDialog question = new ConfirmDialog();
        Bundle params = new Bundle();
        params.putString("n_a_m_e", name);
        question.setArguments(params);
        question.show(((AppCompatActivity) activity).getSupportFragmentManager(), "**********");
    }

    /**
     * <p>Asks whether to send an engine to the boneyard, or restore it from there.</p>
     */
    public static final class ConfirmDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final Bundle args = getArguments();
            final String name = args.getString("n_a_m_e");
            final String display = AppUtils.toTitleCase(name);
            // Chosen when the dialog is built: the Boneyard category offers restore, and every
            // other category offers sending.
            if (category == Arrays.asList(Categories.TITLES).indexOf("Boneyard"))
                builder.setMessage(getString(R.string.restore) + display + getString(R.string.to_engine_lists)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick (DialogInterface dialog, int id) {

                                // Restoring removes the name first, so selectEngine and the
                                // refresh treat it as an ordinary engine again.
                                boneyardEngines.remove(name);
                                Activity activity = getActivity();
                                selectEngine(activity, name);
                                refreshList(activity);
                                SharedPreferences.Editor updater = prefs.edit();
                                StringBuilder names = new StringBuilder();
                                for (String next : boneyardEngines.keySet())
                                    names.append(next + "\t");
                                updater.putString(boneyardKey, names.toString());
                                updater.apply();
                            } // on restore
                        });
            else
                builder.setMessage(getString(R.string.send) + display + getString(R.string.to_boneyard)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick (DialogInterface dialog, int id) {

                                // Sending also drops the name from Recent in memory; the saved
                                // recent string changes at the next selectEngine.
                                boneyardEngines.put(name, display);
                                recentEngines.remove(name);
                                // If the current engine is sent away, the runner gets "no_motor".
                                // currentEngine itself keeps the name.
                                if (name.equals(currentEngine)) {
                                    Intent noMotor = new Intent(getActivity(), MotorRunner.class);
                                    noMotor.setAction("no_motor");
                                    getActivity().startService(noMotor);
                                }
                                Activity activity = getActivity();
                                refreshList(activity);
                                SharedPreferences.Editor updater = prefs.edit();
                                StringBuilder names = new StringBuilder();
                                // Iterates a HashMap, so the saved order of names is not fixed.
                                for (String next : boneyardEngines.keySet())
                                    names.append(next + "\t");
                                updater.putString(boneyardKey, names.toString());
                                updater.apply();
                            } // on send
                        });
            // Cancel closes the dialog with no state change.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick (DialogInterface dialog, int id) {

                }
            });

            return builder.create();
        }
    }

    /**
     * Gives the row whose text maps back to name a blue rounded border on black and clears all
     * other rows. In catalog mode it also moves a single Install button to that row when its
     * engine is not installed.
     */
    private static void updateHighlights (final Activity activity, final String name) {

        ViewGroup engineLayout = (ViewGroup) activity.findViewById(R.id.engines);
        TextView active = null;
        for (int i = 0; i < engineLayout.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) engineLayout.getChildAt(i);
            View lineText = line.getChildAt(0);
            // Relies on each row's first child being the name text that refreshList adds.
            String itemName = AppUtils.toSnakeCase(((TextView) lineText).getText().toString());
            if (itemName.equals(name)) {
                AppUtils.setRoundedBackground(lineText, Color.BLACK, 3, Color.BLUE);
                active = (TextView) lineText;
            } else AppUtils.setRoundedBackground(lineText, 0, 0, 0);
        } // for engines menu children
        if (!isMainMode) {
            // FIRST, remove any Install buttons on anything not installed, then add from active engine:
            for (int i = 0; i < engineLayout.getChildCount(); i++) {
                ViewGroup line = (ViewGroup) engineLayout.getChildAt(i);
                TextView lineText = (TextView) line.getChildAt(0);
                String itemName = AppUtils.toSnakeCase(lineText.getText().toString());
                // Every row's text must map back to a key of engines, because the lookup result is
                // dereferenced.
                if (line != null && engines.get(itemName).installedTs == 0) {
                    // On a row with installedTs 0, the second child can only be an Install button,
                    // since the "(Installed)" note is added only to rows with a nonzero timestamp.
                    View installButton = line.getChildAt(1);
                    if (installButton != null) {
                        installButton.setVisibility(View.INVISIBLE);
                        line.removeView(installButton);
                    } // if got button
                } // if got item + not installed
            } // for each item in engine list

            // Uses the row found in the first loop, so the selected engine must have a row on
            // screen.
            if (engines.get(name).installedTs == 0) { // add Install button
                Button installButton = new AppCompatButton(activity);
                installButton.setText("Install");
                ((ViewGroup) active.getParent()).addView(installButton);
                AppUtils.setRoundedBackground(installButton, Color.BLACK, 3, Color.GREEN);
                installButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick (View v) {

                        Intent broadcast;
                        broadcast = new Intent();
                        broadcast.setAction("INSTALL");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        broadcast.putExtra("MotorName", name);
                        activity.sendBroadcast(broadcast);
                    }
                });
            } // if active engine is not installed
        } // if catalog mode
    } // on updateHighlights
    ////////

    protected EngineManager () {

        // Exists only to defeat instantiation.
    }

    /**
     * <p>JSON wrapper class for motor data in a catalog.</p>
     */
    private static final class EngineInfo {

        @SerializedName ("credit") String credit;
        @SerializedName ("tags") long tags;
        /**
         * Never read by parseEngines, so it stays 0 and markInstalled writes it as 0.
         */
        @SerializedName ("hits") long hits = 0;
        /**
         * Zero means not installed.
         */
        @SerializedName ("installed_ts") long installedTs;
        @SerializedName ("uploaded_ts") long uploadedTs;
    }
} // on EngineManager
