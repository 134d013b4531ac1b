/*
 * Removes one entry from a category's map, then redraws that category's group items with the given
 * unit type and refreshes the button labels.
 */
package app;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class RemoveEntryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Map entries;
    public final String key;
    public final String category;
    public final LinearLayout layout;
    public final String type;

    public RemoveEntryClickListener(MainActivity activity, Map entries, String key,
                                    String category, LinearLayout layout, String type) {
        this.activity = activity;
        this.entries = entries;
        this.key = key;
        this.category = category;
        this.layout = layout;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = this.activity;
        // Removing a key that is absent changes nothing, but the redraw still happens.
        entries.remove(key);
        // type is passed as the unit suffix, the same way LayoutSelectionListener passes "m" for
        // cables.
        activity.renderGroupItems(category, layout, type);
        activity.refreshButtonLabels();
    }
}
