package app;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import ro.gallatec.materiale.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final EditText input;

    public DialogDismissListener(MainActivity mainActivity, EditText editText) {
        this.activity = mainActivity;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        String[] strArr = MainActivity.sectionLabels;
        MainActivity mainActivity = this.activity;
        // The keyboard is hidden first. The follow-up action is posted to contentScroll so it runs
        // on a later pass of the message loop, after the dismiss. If contentScroll is null,
        // nothing is posted.
        mainActivity.hideKeyboardFrom(this.input);
        View view = mainActivity.contentScroll;
        if (view != null) {
            view.post(new ActionRunnable(mainActivity, 1));
        }
    }
}
