/*
 * Hides the soft keyboard from the dialog's text field once the dialog closes, then, if the
 * activity's scroll view exists, posts ActionRunnable kind 1 to it so that it runs on a later pass
 * of the UI thread.
 */
package app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import ro.gallatec.materiale.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final EditText input;

    public DialogDismissListener(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        String[] labels = MainActivity.sectionLabels;
        MainActivity activity = this.activity;
        activity.hideKeyboardFrom(this.input);
        View scroll = activity.contentScroll;
        if (scroll != null) {
            scroll.post(new ActionRunnable(activity, 1));
        }
    }
}
