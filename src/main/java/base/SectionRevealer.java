package base;

import android.view.View;

import ro.gallatec.materiale.MainActivity;

/**
 * Posted after a home section is shown: scrolls the home scroll view so that the section's top is
 * in view. Mode 1 is the only mode.
 */
public final class SectionRevealer implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final View section;

    public SectionRevealer(MainActivity activity, int mode, View section) {
        this.activity = activity;
        this.mode = mode;
        this.section = section;
    }

    @Override
    public final void run() {
        // The section's top inside the scroll view's child is the sum of the tops up to it.
        int y = 0;
        for (View v = section; v != null && v != activity.contentScroll && v.getParent() instanceof View; v = (View) v.getParent()) {
            y += v.getTop();
        }
        activity.contentScroll.smoothScrollTo(0, y);
    }
}
