/*
 * Shows a list of strings in a spinner, using the platform's simple item layout when closed and
 * its drop-down layout when open.
 */
package com.renroto.user.Classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringsSpinnerAdapter extends ArrayAdapter<String> {

    public StringsSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
