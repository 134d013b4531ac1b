package app;

import android.content.DialogInterface;

/**
 * Runs the action on click, if there is one. Both modes behave the same.
 */
public final class RunnableClickListener implements DialogInterface.OnClickListener {
    public final Runnable action;
    public final int mode;

    public RunnableClickListener(Runnable runnable, int i2) {
        this.mode = i2;
        this.action = runnable;
    }

    public final void onClick(DialogInterface dialogInterface, int i2) {
        int i3 = this.mode;
        Runnable runnable = this.action;
        switch (i3) {
            case 0:
                if (runnable != null) {
                    runnable.run();
                }
                return;
            default:
                if (runnable != null) {
                    runnable.run();
                }
                return;
        }
    }
}
