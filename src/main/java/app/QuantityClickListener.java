/*
 * Click handler for a combination's minus and plus buttons. Mode 0 asks the activity to change
 * that combination's count by -1, and any other mode by +1, keyed by the entry captured at
 * construction.
 */
package app;

import android.view.View;

import ro.gallatec.materiale.MainActivity;

public final class QuantityClickListener implements View.OnClickListener {
    public final CombinationEntry item;
    public final MainActivity activity;
    public final int mode;

    public QuantityClickListener(MainActivity activity, CombinationEntry item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CombinationEntry entry = this.item;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.adjustCombination(entry.key, -1);
                return;
            default:
                activity.adjustCombination(entry.key, 1);
                return;
        }
    }
}
