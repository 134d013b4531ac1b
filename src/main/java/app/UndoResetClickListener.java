/*
 * Kind 0 undoes the latest tile click using the shared history. Any other kind clears the history
 * and all nine counts. Each path that changes the counts then runs callbacks[0] to refresh the
 * picker.
 */
package app;

import android.view.View;

import java.util.ArrayList;

public final class UndoResetClickListener implements View.OnClickListener {
    public final int kind;
    public final ArrayList history;
    public final int[] counts;
    public final Runnable[] callbacks;

    public UndoResetClickListener(int kind, ArrayList history, int[] counts, Runnable[] callbacks) {
        this.kind = kind;
        this.history = history;
        this.counts = counts;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        int kind = this.kind;
        Runnable[] callbacks = this.callbacks;
        int[] counts = this.counts;
        ArrayList history = this.history;
        switch (kind) {
            case 0:
                // Undo the last added tile.
                if (!history.isEmpty()) {
                    // Example: history [2, 5] drops 5 and lowers counts[5] by one. An empty
                    // history changes nothing and runs no refresh.
                    int lastIndex = ((Integer) history.remove(history.size() - 1)).intValue();
                    counts[lastIndex] = counts[lastIndex] - 1;
                    callbacks[0].run();
                    return;
                }
                return;
            default:
                history.clear();
                // The reset clears exactly nine slots, the same number of tiles ComboUpdater loops
                // over.
                for (int i = 0; i < 9; i++) {
                    counts[i] = 0;
                }
                callbacks[0].run();
                return;
        }
    }
}
