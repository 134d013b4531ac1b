package app;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public NoOpDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do for either kind; the dialog closes on its own.
        switch (kind) {
        }
    }
}
