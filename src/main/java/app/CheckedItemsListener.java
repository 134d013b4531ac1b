/*
 * Copies each tick in a multi-choice dialog into a boolean array owned by the caller, so the
 * caller can read the selection from that array.
 */
package app;

import android.content.DialogInterface;

import ro.gallatec.materiale.MainActivity;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        String[] labels = MainActivity.sectionLabels;
        // Indexes outside the array are ignored, so a list longer than the array cannot cause an
        // exception.
        if (which >= 0) {
            boolean[] checked = this.checked;
            if (which < checked.length) {
                checked[which] = isChecked;
            }
        }
    }
}
