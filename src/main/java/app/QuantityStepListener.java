/*
 * Changes one item's count in a category map by one step, then redraws the section and refreshes
 * the button labels. Action 0 decrements and any other action increments.
 */
package app;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class QuantityStepListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Map counts;
    public final String key;
    public final String category;
    public final LinearLayout layout;

    public QuantityStepListener(MainActivity activity, Map counts, String key,
                                String category, LinearLayout layout, int action) {
        this.action = action;
        this.activity = activity;
        this.counts = counts;
        this.key = key;
        this.category = category;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Action 0 decrements (dropping the entry at zero), any other action increments.
        switch (action) {
            case 0: {
                // The key must already be in counts; a null from get would throw while unboxing.
                // Math.max keeps the count from going below zero, and a count going from 1 to 0
                // removes the entry rather than storing zero.
                int remaining = Math.max(0, ((Integer) counts.get(key)).intValue() - 1);
                if (remaining == 0) {
                    counts.remove(key);
                } else {
                    counts.put(key, remaining);
                }
                // Redrawn only after the map changes, so the section shows the new count.
                activity.renderSection(category, layout);
                activity.refreshButtonLabels();
                return;
            }
            default:
                // Increment applies to an existing entry only, for the same unboxing reason.
                counts.put(key, ((Integer) counts.get(key)).intValue() + 1);
                activity.renderSection(category, layout);
                activity.refreshButtonLabels();
        }
    }
}
