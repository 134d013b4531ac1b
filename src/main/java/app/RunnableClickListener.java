/*
 * Adapts a Runnable to a dialog button: a click runs the action, and a null action makes the click
 * do nothing.
 */
package app;

import android.content.DialogInterface;

public final class RunnableClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;
    public final int mode;

    public RunnableClickListener(Runnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Runnable action = this.action;
        // Both branches are identical, so mode does not change behavior; the dialog and which
        // arguments are ignored.
        switch (mode) {
            case 0:
                if (action != null) {
                    action.run();
                }
                return;
            default:
                if (action != null) {
                    action.run();
                }
                return;
        }
    }
}
