/*
 * Handles the confirm button of a choice dialog. Its four untyped Object fields are cast to
 * different types in each mode, so every constructor call must pass values that match the mode.
 * Mode 0 checks a selection before committing it, and mode 1 copies the list view's checked rows
 * and hands them to a callback. Any other mode stores a built combination in the catalog and
 * resets the builder. The dialog is dismissed here only in modes 0 and 1.
 */
package app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class ChoiceConfirmListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object flags;
    public final Object view;
    public final Object callback;
    public final Object dialog;

    /**
     * Always uses mode 1: flags holds the checked array, view the list view, callback the choice
     * callback and dialog the dialog to close.
     */
    public ChoiceConfirmListener(AlertDialog alertDialog, ListView listView, ChoiceCallback choiceCallback, MainActivity activity, boolean[] checked) {
        this.mode = 1;
        this.activity = activity;
        this.flags = checked;
        this.view = listView;
        this.callback = choiceCallback;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View clicked) {
        switch (mode) {
            case 0: {
                SelectionCallback selectionCallback = (SelectionCallback) view;
                boolean[] selected = (boolean[]) flags;
                boolean[] target = (boolean[]) callback;
                AlertDialog alertDialog = (AlertDialog) dialog;
                String[] labels = MainActivity.sectionLabels;
                activity.hideKeyboard();
                // A null callback accepts any selection. If the callback rejects the selection,
                // nothing is copied and the dialog stays open. On acceptance the copy length is
                // the target's length, so selected must be at least that long.
                if (selectionCallback == null || selectionCallback.apply(selected)) {
                    System.arraycopy(selected, 0, target, 0, target.length);
                    alertDialog.dismiss();
                    break;
                }
                break;
            }
            case 1: {
                boolean[] checked = (boolean[]) flags;
                ListView listView = (ListView) view;
                ChoiceCallback choiceCallback = (ChoiceCallback) callback;
                AlertDialog alertDialog = (AlertDialog) dialog;
                String[] labels = MainActivity.sectionLabels;
                activity.hideKeyboard();
                // The loop runs over the array's length, so the array, not the list view, sets how
                // many rows are read back.
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = listView.isItemChecked(i);
                }
                choiceCallback.apply(checked);
                alertDialog.dismiss();
                break;
            }
            default: {
                CombinationEntry[] results = (CombinationEntry[]) view;
                ArrayList history = (ArrayList) flags;
                int[] counts = (int[]) callback;
                Runnable[] refreshers = (Runnable[]) dialog;
                Map catalog = activity.catalogItems;
                // Only the first slot is used. The click does nothing when that slot is null or
                // when the history list is empty.
                CombinationEntry match = results[0];
                if (match != null) {
                    String comboKey = match.key;
                    if (!history.isEmpty()) {
                        // A combination enters the catalog only the first time. Later confirms
                        // keep the stored entry and still pass 1 to adjustCombination.
                        if (!catalog.containsKey(comboKey)) {
                            catalog.put(comboKey, match);
                        }
                        activity.adjustCombination(comboKey, 1);
                        activity.setDetail("");
                        history.clear();
                        // Zeroes the first nine counters, so counts must have at least nine
                        // entries. The first refresher runs only after all the state has been
                        // reset.
                        for (int i = 0; i < 9; i++) {
                            counts[i] = 0;
                        }
                        refreshers[0].run();
                        activity.showStyledToast("Combinație adăugată în camera selectată.", Toast.LENGTH_SHORT);
                        break;
                    }
                }
                break;
            }
        }
    }

    public ChoiceConfirmListener(MainActivity activity, Object view, Object flags, Object callback, Object dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.view = view;
        this.flags = flags;
        this.callback = callback;
        this.dialog = dialog;
    }
}
