/*
 * Notifies the activity whenever a dialog closes by calling its dismiss callback.
 */
package app;

import android.content.DialogInterface;

import ro.gallatec.materiale.MainActivity;

public final class RefreshOnDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    /**
     * Tags which dialog installed the listener (ProjectActionListener passes 11, for example), but
     * the handler does not depend on the value.
     */
    public final int mode;

    public RefreshOnDismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Every branch, including the default for values above 10, makes the same single call, so
        // any mode value behaves the same and a new dialog needs no new case.
        switch (this.mode) {
            case 0:
                this.activity.onDialogDismissed();
                return;
            case 1:
                this.activity.onDialogDismissed();
                return;
            case 2:
                this.activity.onDialogDismissed();
                return;
            case 3:
                this.activity.onDialogDismissed();
                return;
            case 4:
                this.activity.onDialogDismissed();
                return;
            case 5:
                this.activity.onDialogDismissed();
                return;
            case 6:
                this.activity.onDialogDismissed();
                return;
            case 7:
                this.activity.onDialogDismissed();
                return;
            case 8:
                this.activity.onDialogDismissed();
                return;
            case 9:
                this.activity.onDialogDismissed();
                return;
            case 10:
                this.activity.onDialogDismissed();
                return;
            default:
                this.activity.onDialogDismissed();
                return;
        }
    }
}
