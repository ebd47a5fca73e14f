/*
 * Spinner-style adapter over language code strings that shows each language by its own name, both
 * in the closed view and in the drop-down list. Both overrides let ArrayAdapter build or recycle
 * the row and then replace its text, so the layout resource must be a plain TextView.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

public class LanguageAdapter  extends ArrayAdapter<String> {
    public LanguageAdapter(Context context, int textViewResourceId, String[] objects) {

        super(context, textViewResourceId, objects);

    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The cast holds only when the row layout given to the constructor is a TextView; any
        // other view type throws ClassCastException here.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        // Each item is used as a language code and named in that same language, e.g. an item "de"
        // is shown as "Deutsch"; the variable holds a language name despite being called country.
        Locale locale= new Locale(getItem(position));
        String country= locale.getDisplayLanguage(locale);
        view.setText(country);
        return view;

    }



    @Override

    public View getView(int position, View convertView, ViewGroup parent) {

        // Same conversion as the drop-down row, so the selected item reads the same as its entry
        // in the list.
        TextView view1 = (TextView) super.getView(position, convertView, parent);
        Locale locale= new Locale(getItem(position));
        String country= locale.getDisplayLanguage(locale);
        view1.setText(country);
        return view1;

    }

}
