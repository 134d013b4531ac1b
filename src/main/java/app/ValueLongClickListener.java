/*
 * Shows the stored name as a short toast on long press and returns true to consume the press.
 */
package app;

import android.view.View;
import android.widget.Toast;

import ro.gallatec.materiale.MainActivity;

public final class ValueLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final String name;

    public ValueLongClickListener(MainActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showStyledToast(this.name, Toast.LENGTH_SHORT);
        return true;
    }
}
