/*
 * Shows the full text of a list item as a short toast on long press; the list must stay in the
 * same order as the adapter positions.
 */
package app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.List;

import ro.gallatec.materiale.MainActivity;

public final class ListLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MainActivity activity;
    public final List items;

    public ListLongClickListener(MainActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // An out-of-range position shows nothing, but true is still returned, so the long press is
        // always consumed.
        if (position >= 0 && position < this.items.size()) {
            activity.showStyledToast((String) this.items.get(position), Toast.LENGTH_SHORT);
        }
        return true;
    }
}
