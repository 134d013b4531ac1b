package app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import ro.gallatec.materiale.MainActivity;

/**
 * Mode 0 targets MainActivity and reacts after each edit. Other modes target a SearchView and
 * react while the text changes.
 */
public final class QueryTextWatcher implements TextWatcher {
    public final int mode;
    public final KeyEvent.Callback target;

    public QueryTextWatcher(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) target;
                String[] labels = MainActivity.sectionLabels;
                mainActivity.updateSubmitState();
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
            default: {
                SearchView searchView = (SearchView) target;
                // Reads the text from the view itself rather than from s.
                CharSequence text = searchView.p.getText();
                searchView.V = text;
                boolean hasText = !TextUtils.isEmpty(text);
                searchView.u(hasText);
                boolean empty = !hasText;
                // 8 is View.GONE and 0 View.VISIBLE. w is shown only when all three conditions
                // hold, and then u is hidden.
                int visibility = 8;
                if (searchView.U && !searchView.N && empty) {
                    searchView.u.setVisibility(8);
                    visibility = 0;
                }
                searchView.w.setVisibility(visibility);
                searchView.q();
                searchView.t();
                s.toString();
                break;
            }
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
