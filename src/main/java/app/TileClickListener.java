/*
 * Adds one of a device tile to the shared count array and records the tile index in the history
 * for undo. It then runs callbacks[0] to refresh the picker.
 */
package app;

import android.view.View;

import java.util.ArrayList;

public final class TileClickListener implements View.OnClickListener {
    public final int[] counts;
    public final int index;
    public final ArrayList history;
    /**
     * Array holder so the refresh runnable can be set after the listeners exist; callbacks[0] must
     * be set before the first click.
     */
    public final Runnable[] callbacks;

    public TileClickListener(int index, ArrayList history, int[] counts, Runnable[] callbacks) {
        this.counts = counts;
        this.index = index;
        this.history = history;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View v) {
        int[] counts = this.counts;
        int index = this.index;
        counts[index]++;
        history.add(Integer.valueOf(index));
        callbacks[0].run();
    }
}
