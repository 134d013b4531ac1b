/*
 * Handles a choice in one of two dialogs. In mode 0 the chosen phase decides which pole counts the
 * next dialog offers. That dialog's choice goes to FilterClickListener, with the brand, group and
 * phase carried along. In mode 1 the stored list opens directly as the category checklist.
 */
package app;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import ro.gallatec.materiale.MainActivity;

public final class PoleDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String category;
    public final List list;
    public final String subcategory;

    /**
     * Mode 0: list holds the phase labels shown in the previous dialog.
     */
    public PoleDialogListener(MainActivity activity, ArrayList list, String category, String subcategory) {
        this.mode = 0;
        this.activity = activity;
        this.list = list;
        this.category = category;
        this.subcategory = subcategory;
    }

    /**
     * Mode 1: list holds the checklist options. This overload differs from the mode 0 one by the
     * order of its parameter types.
     */
    public PoleDialogListener(MainActivity activity, String category, List list, String subcategory) {
        this.mode = 1;
        this.activity = activity;
        this.category = category;
        this.list = list;
        this.subcategory = subcategory;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ArrayList phases = (ArrayList) list;
                String[] labels = MainActivity.sectionLabels;
                // The first entry stands for "all", i.e. no phase filter
                String phase = which == 0 ? "" : (String) phases.get(which);
                ArrayList poles = new ArrayList();
                // Index 0 means all poles, and FilterClickListener maps it to an empty pole
                // filter.
                poles.add("Toți polii");
                if ("trifazic".equals(phase)) {
                    poles.add("3P");
                    poles.add("3P+N");
                    poles.add("4P");
                } else if ("monofazic".equals(phase)) {
                    poles.add("1P");
                    poles.add("1P+N");
                    poles.add("2P");
                } else {
                    poles.add("1P");
                    poles.add("1P+N");
                    poles.add("2P");
                    poles.add("3P");
                    poles.add("3P+N");
                    poles.add("4P");
                }
                Dialog poleDialog = activity.createDialogBuilder().setTitle("Siguranțe - Alege poli")
                        .setItems((CharSequence[]) poles.toArray(new String[0]),
                                new FilterClickListener(activity, poles, category, subcategory, phase))
                        .setNegativeButton("Anulează", null).create();
                // The RefreshOnDismissListener with mode 3 runs whenever the pole dialog closes,
                // whatever the cause.
                poleDialog.setOnDismissListener(new RefreshOnDismissListener(activity, 3));
                poleDialog.show();
                break;
            }
            default: {
                String[] labels = MainActivity.sectionLabels;
                activity.showCategoryChecklist(category, list, subcategory);
                break;
            }
        }
    }
}
