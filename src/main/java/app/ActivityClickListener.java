/*
 * Dialog button handler whose action depends on a mode set at construction. Mode 0 and any
 * unlisted value close the activity. Mode 1 records that a notice was acknowledged and moves on to
 * the activation check. Mode 2 sends a list choice to one of two board catalogues.
 */
package app;

import android.content.DialogInterface;

import ro.gallatec.materiale.MainActivity;

public final class ActivityClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ActivityClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                String[] labels = MainActivity.sectionLabels;
                activity.finish();
                break;
            }
            case 1: {
                String[] labels = MainActivity.sectionLabels;
                // The flag is saved in private mode with apply, which updates the in-memory
                // preferences at once, before checkActivation runs.
                activity.getSharedPreferences("dmt_prefs", 0).edit().putBoolean("privacy_notice_2026_10_seen", true).apply();
                activity.checkActivation();
                break;
            }
            case 2: {
                // Index 0 picks the general boards, and every other index picks the media boards.
                if (which == 0) {
                    activity.showPairedOptions(activity.boardsByBrand, "Tablouri generale");
                } else {
                    activity.showPairedOptions(activity.extraMap, "Tablouri media");
                }
                break;
            }
            default: {
                String[] labels = MainActivity.sectionLabels;
                activity.finish();
                break;
            }
        }
    }
}
