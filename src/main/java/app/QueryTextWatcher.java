/*
 * Text watcher that, in mode 0, asks the activity to recheck its submit state after every edit.
 * The target is typed as KeyEvent.Callback and is cast to MainActivity only in mode 0. Other modes
 * react to nothing.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import ro.gallatec.materiale.MainActivity;

/**
 * Mode 0 targets MainActivity and reacts after each edit.
 */
public final class QueryTextWatcher implements TextWatcher {
    public final int mode;
    public final KeyEvent.Callback target;

    /**
     * When mode is 0, target must be a MainActivity, or the cast in afterTextChanged throws.
     */
    public QueryTextWatcher(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                String[] labels = MainActivity.sectionLabels;
                activity.updateSubmitState();
                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                break;
        }
    }

    private void logAfterEdit(Editable editable) {
    }

    private void logBeforeEdit(int start, int count, int after, CharSequence s) {
    }

    private void logEditChange(int start, int count, int after, CharSequence s) {
    }

    private void logEditUpdate(int start, int count, int after, CharSequence s) {
    }
}
