/*
 * Waits until the dialog is on screen before attaching the confirm handler, because
 * AlertDialog.getButton returns null until the dialog has been shown. Each mode builds a
 * ChoiceConfirmListener from the stored dialog, activity and checked array, plus that mode's own
 * pair of objects. Setting it directly on the positive button replaces the dialog's default click
 * handling, so pressing the button no longer dismisses the dialog by itself.
 */
package app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import ro.gallatec.materiale.MainActivity;

/**
 * Sets the positive-button listener once the dialog is shown. Mode 1 holds a ListView and a
 * ChoiceCallback; mode 0 holds a SelectionCallback and a target array. Both share the primary and
 * secondary fields.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final Object primary;
    public final Object secondary;
    public final int mode;

    public final AlertDialog dialog;
    public final MainActivity activity;
    /**
     * Selection state of the dialog's list; the confirm listener receives this same array
     * reference.
     */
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
    public DialogShowListener(MainActivity activity, AlertDialog dialog, SelectionCallback callback, boolean[] checked, boolean[] target) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;

        this.primary = callback;
        this.checked = checked;
        this.secondary = target;
    }

    @Override
    public final void onShow(DialogInterface shownDialog) {
        // The casts below depend on which constructor set mode. The constructors only set 0 or 1,
        // so the switch needs no default.
        switch (mode) {
            case 0:
                SelectionCallback selectionCallback = (SelectionCallback) primary;
                boolean[] target = (boolean[]) secondary;

                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ChoiceConfirmListener(activity, selectionCallback, checked, target, dialog, 0));
                break;

            case 1:
                ListView listView = (ListView) primary;
                ChoiceCallback choiceCallback = (ChoiceCallback) secondary;

                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new ChoiceConfirmListener(dialog, listView, choiceCallback, activity, checked));
                break;
        }
    }
}
