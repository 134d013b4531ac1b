/*
 * Keeps a quantity map in step with a text field. After each edit it stores or removes the number
 * under one key, then refreshes the activity's button labels.
 */
package app;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class QuantityWatcher implements TextWatcher {
    public final MainActivity activity;
    public final Map map;
    public final String key;

    public QuantityWatcher(MainActivity activity, Map map, String key) {
        this.activity = activity;
        this.map = map;
        this.key = key;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String value = editable.toString();
        String[] labels = MainActivity.sectionLabels;
        // This watcher stores only positive values: "3" stores 3, while "", "0", "-2" or "abc"
        // remove the key.
        int quantity = 0;
        try {
            quantity = Integer.parseInt(value);
        } catch (Exception e) {
            // Non-numeric input counts as zero
        }
        if (quantity <= 0) {
            map.remove(key);
        } else {
            map.put(key, quantity);
        }
        activity.refreshButtonLabels();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
