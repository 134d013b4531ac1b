package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import ro.gallatec.materiale.MainActivity;

/**
 * Sets the positive-button listener once the dialog is shown. Mode 1 holds a ListView and a
 * ChoiceCallback; mode 0 holds a SelectionCallback and animation flags. Both share the primary and
 * secondary fields.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object primary;
    public final Object secondary;
    public final int mode;

    public final AlertDialog dialog;
    public final MainActivity activity;
    public final boolean[] checked;

    // Constructor pentru modul 1
    public DialogShowListener(AlertDialog dialog, ListView listView, ChoiceCallback callback, MainActivity activity, boolean[] checked) {
        this.mode = 1;
        this.dialog = dialog;
        this.activity = activity;
        this.checked = checked;

        this.primary = listView;
        this.secondary = callback;
    }

    // Constructor pentru modul 0
    public DialogShowListener(MainActivity activity, AlertDialog dialog, SelectionCallback callback, boolean[] checkedArray, boolean[] animatedFlags) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;

        this.primary = callback;
        this.checked = checkedArray;
        this.secondary = animatedFlags;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The casts below are valid only for the constructor that set this mode.
        switch (mode) {
            case 0:
                SelectionCallback sCallback = (SelectionCallback) primary;
                boolean[] animatedFlags = (boolean[]) secondary;

                // getButton returns the button only after show. A listener set directly on the
                // button replaces the automatic dismiss, so the dialog stays open.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ChoiceConfirmListener(activity, sCallback, checked, animatedFlags, dialog, 0));
                break;

            case 1:
                ListView lv = (ListView) primary;
                ChoiceCallback cCallback = (ChoiceCallback) secondary;

                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ChoiceConfirmListener(dialog, lv, cCallback, activity, checked));
                break;
        }
    }
}
