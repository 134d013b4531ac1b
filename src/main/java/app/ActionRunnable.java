/*
 * Runs one of several MainActivity actions, chosen by an integer mode fixed at construction, so
 * one Runnable type can be posted for different UI steps. The activity is held for the life of the
 * object and is used only when run is called.
 */
package app;

import ro.gallatec.materiale.MainActivity;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    /**
     * Mode 0 adds the cable section, 1 hides the keyboard, 2 opens manual dimensions, and any other
     * value scrolls to the top.
     */
    public ActionRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Redraws the "cabluri" group into its layout with the unit "m". It then refreshes
                // the button labels and clears the detail text so both match the new list.
                activity.renderGroupItems("cabluri", this.activity.cablesLayout, "m");
                this.activity.refreshButtonLabels();
                this.activity.setDetail("");
                break;
            case 1: {
                String[] labels = MainActivity.sectionLabels;
                activity.hideKeyboard();
                break;
            }
            case 2: {
                String[] labels = MainActivity.sectionLabels;
                activity.showManualDimensionDialog();
                break;
            }
            default:
                this.activity.contentScroll.smoothScrollTo(0, 0);
                break;
        }
    }
}
