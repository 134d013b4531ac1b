/*
 * Checks the colour selection for one named cable. When at least one colour is ticked, it adds a
 * cable entry for each ticked colour and then runs the completion callback.
 */
package app;

import java.util.List;

import ro.gallatec.materiale.MainActivity;

public final class ColorSelectionAcceptor implements SelectionCallback {
    public final MainActivity activity;
    public final String name;
    public final List colors;
    public final DoneRunnable callback;

    public ColorSelectionAcceptor(MainActivity activity, String name, List colors, DoneRunnable callback) {
        this.activity = activity;
        this.name = name;
        this.colors = colors;
        this.callback = callback;
    }

    @Override
    public final boolean apply(boolean[] checked) {
        String[] labels = MainActivity.sectionLabels;
        boolean hasColor = false;
        for (boolean colorChecked : checked) {
            if (colorChecked) {
                hasColor = true;
                break;
            }
        }
        // Returns false and adds nothing when no box is ticked, after showing which cable still
        // needs a colour.
        if (!hasColor) {
            activity.setDetail("Alege cel puțin o culoare pentru: " + name);
            return false;
        }
        // Indexes follow the colours list, so checked must be at least as long as colors.
        for (int i = 0; i < colors.size(); i++) {
            if (checked[i]) {
                activity.addCableEntry(name, (String) colors.get(i));
            }
        }
        callback.run();
        return true;
    }
}
