/*
 * Attaches click handlers to a dialog's positive and neutral buttons once it is shown, because
 * AlertDialog.getButton returns the buttons only after show. Listeners set directly on the buttons
 * replace the default handling, so pressing them does not close the dialog by itself.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import ro.gallatec.materiale.MainActivity;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String key;
    public final EditText input;

    public DialogShowListener2(AlertDialog alertDialog, EditText editText, String key, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.dialog = alertDialog;
        this.key = key;
        this.input = editText;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        String[] labels = MainActivity.sectionLabels;
        AlertDialog alertDialog = this.dialog;
        // -1 and -3 are AlertDialog's positive and neutral button ids. The neutral button may be
        // absent, so only that one is checked for null.
        View button = alertDialog.getButton(-1);
        View button2 = alertDialog.getButton(-3);
        MainActivity mainActivity = activity;
        String key = this.key;
        if (button2 != null) {
            button2.setOnClickListener(new DeviceActionListener(mainActivity, key, 3));
        }
        button.setOnClickListener(new ActivationDialogListener(alertDialog, this.input, key, mainActivity));
    }
}
