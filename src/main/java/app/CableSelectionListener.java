/*
 * Applies a multi-choice dialog result to the "cabluri" selection map. Unchecked names are removed
 * together with any "<name> - " variants. Checked names either get a default quantity of 1 or, if
 * they need a colour, are collected so the activity can prompt for each in turn. Returns true in
 * every case, including when no cable map exists.
 */
package app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class CableSelectionListener implements SelectionCallback {
    public final MainActivity activity;
    /**
     * Names in the same order as the checked array; indices past the shorter of the two are
     * ignored.
     */
    public final ArrayList names;

    public CableSelectionListener(MainActivity activity, ArrayList names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public boolean apply(boolean[] checked) {
        MainActivity activity = this.activity;
        Map selections = activity.selectionsByCategory.get("cabluri");
        if (selections != null) {
            ArrayList missingColorKeys = new ArrayList();
            int limit = Math.min(names.size(), checked.length);
            for (int i = 0; i < limit; i++) {
                String name = (String) this.names.get(i);
                if (!checked[i]) {
                    if (!TextUtils.isEmpty(name)) {
                        selections.remove(name);
                        // Also drop the entries stored under the "<name> - " prefix.
                        ArrayList prefixedKeys = new ArrayList();
                        // Keys are gathered first and removed afterwards, because removing from a
                        // map while iterating its keySet throws ConcurrentModificationException
                        // for the standard maps.
                        for (Object entry : selections.keySet()) {
                            String key = (String) entry;
                            if (key != null && key.startsWith(name + " - ")) {
                                prefixedKeys.add(key);
                            }
                        }
                        for (Object prefixedKey : prefixedKeys) {
                            selections.remove(prefixedKey);
                        }
                    }
                } else {
                    String normalized = (TextUtils.isEmpty(name)) ? "" : MainActivity.normalizeKey(name);
                    // Names containing TV, coaxial, data, UTP or FTP markers do not count as
                    // cables needing a colour.
                    boolean isCable = !TextUtils.isEmpty(name) && !normalized.contains("cablu tv") && !normalized.contains("coaxial") && !normalized.contains("cablu date") && !normalized.contains("utp") && !normalized.contains("ftp");
                    // Names with a multiplier also skip the colour prompt.
                    boolean quantityBased = isCable && !MainActivity.hasMultiplier(name);
                    if (quantityBased) {
                        // A name is queued only when no entry exists under it or its prefix, so
                        // confirming the dialog again does not prompt again.
                        if (!MainActivity.containsKeyOrPrefix(name, selections)) {
                            missingColorKeys.add(name);
                        }
                    } else if (!MainActivity.containsKeyOrPrefix(name, selections)) {
                        // Other items get 1 only if absent, so existing quantities are kept.
                        selections.put(name, 1);
                    }
                }
            }
            // Runs even with an empty list, handing over the ActionRunnable as the step to take
            // afterwards.
            activity.promptColorsSequentially(missingColorKeys, 0, new ActionRunnable(activity, 0));
        }
        return true;
    }
}
