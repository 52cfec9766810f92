/*
 * Connects the category spinner to the engine list: each selection becomes EngineManager.category,
 * and the list is rebuilt. Positions match Categories.TITLES because categoriesInit builds the
 * adapter from it.
 */
package com.obralin.joe.hedzup;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

final class EngineSelectListener implements AdapterView.OnItemSelectedListener {

    final Activity activity;

    EngineSelectListener (Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected (final AdapterView<?> parentView, View selectedItemView, int position,
            long id) {

        // The new category reaches prefs only when an engine is next selected.
        EngineManager.category = position;
        EngineManager.refreshList(activity);
    } // on category select

    @Override
    public void onNothingSelected (AdapterView<?> parent) {

        // NADA
    }
}
