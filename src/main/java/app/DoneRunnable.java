package app;

import java.util.ArrayList;

import ro.gallatec.materiale.MainActivity;

/**
 * Goes on to the colour question of the next cable once the current one is answered or skipped.
 */
public final class DoneRunnable implements Runnable {
    public final MainActivity activity;
    public final ArrayList items;
    public final int index;
    public final ActionRunnable onDone;

    public DoneRunnable(MainActivity activity, ArrayList items, int index, ActionRunnable onDone) {
        this.activity = activity;
        this.items = items;
        this.index = index;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        activity.promptColorsSequentially(items, index + 1, onDone);
    }
}
