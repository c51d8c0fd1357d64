// Stand-in for the SearchableSpinner library, which no registry serves: a spinner that opens its
// items in a titled dialog with a closing button.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

public class SearchableSpinner extends AppCompatSpinner {

    private String title, positiveButton;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        String[] items = new String[adapter == null ? 0 : adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(adapter.getItem(i));
        }
        // The dialog lists every item with no search box, unlike the SearchableSpinner library,
        // whose dialog lets the user filter the items by typing.
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelection(which);
                    }
                })
                .setPositiveButton(positiveButton, null)
                .show();
        return true;
    }
}
