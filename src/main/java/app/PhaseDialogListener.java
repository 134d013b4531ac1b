/*
 * Second step of the Siguranțe filter. After a group is chosen, it opens a phase dialog and passes
 * that choice to PoleDialogListener, together with the brand and the group.
 */
package app;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import ro.gallatec.materiale.MainActivity;

public final class PhaseDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList options;
    public final String category;

    public PhaseDialogListener(MainActivity activity, ArrayList options, String category) {
        this.activity = activity;
        this.options = options;
        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String[] labels = MainActivity.sectionLabels;
        // The first entry stands for "all", i.e. no group filter
        String subcategory = which == 0 ? "" : (String) this.options.get(which);
        // Index 0 of this list is the "all" entry, which PoleDialogListener maps to an empty
        // phase. These labels and their order must stay in step with it.
        ArrayList phases = new ArrayList();
        phases.add("Toate fazele");
        phases.add("monofazic");
        phases.add("trifazic");
        Dialog phaseDialog = activity.createDialogBuilder().setTitle("Siguranțe - Alege faza").setItems((CharSequence[]) phases.toArray(new String[0]), new PoleDialogListener(activity, phases, category, subcategory)).setNegativeButton("Anulează", null).create();
        // The RefreshOnDismissListener with mode 2 runs however this dialog closes, including when
        // it is cancelled.
        phaseDialog.setOnDismissListener(new RefreshOnDismissListener(activity, 2));
        phaseDialog.show();
    }
}
