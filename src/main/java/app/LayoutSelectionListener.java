/*
 * Applies a multi-choice dialog result for one material category. The activity first stores the
 * chosen values; then the category's container is redrawn and the detail text cleared. Cables,
 * conduit and other materials are drawn as group items with a unit suffix: "m" for the first two
 * and none for the last. Every other category goes through renderSection with its own container.
 */
package app;

import android.widget.LinearLayout;

import java.util.List;

import ro.gallatec.materiale.MainActivity;

public final class LayoutSelectionListener implements SelectionCallback {
    public final MainActivity activity;
    public final String category;
    public final List values;

    public LayoutSelectionListener(MainActivity activity, String category, List values) {
        this.activity = activity;
        this.category = category;
        this.values = values;
    }

    @Override
    public boolean apply(boolean[] checked) {
        LinearLayout container;
        MainActivity activity = this.activity;
        // Selections are stored before rendering so the redraw shows them.
        activity.setSelections(category, values, checked);
        if ("cabluri".equals(category)) {
            activity.renderGroupItems("cabluri", activity.cablesLayout, "m");
        } else if ("tubulatura".equals(category)) {
            activity.renderGroupItems("tubulatura", activity.conduitLayout, "m");
        } else if ("alte_materiale".equals(category)) {
            activity.renderGroupItems("alte_materiale", activity.otherMaterialsContainer, "");
        } else {
            // An unknown category falls back to the devices container.
            switch (category) {
                case "suporti":
                    container = this.activity.supportsContainer;
                    break;
                case "aparate":
                    container = this.activity.devicesContainer;
                    break;
                case "doze_derivatie":
                    container = this.activity.junctionBoxesContainer;
                    break;
                case "rame":
                    container = this.activity.framesContainer;
                    break;
                case "doze_aparataj":
                    container = this.activity.dozeApparatusLayout;
                    break;
                case "cabluri":
                    container = this.activity.cablesLayout;
                    break;
                case "tubulatura":
                    container = this.activity.conduitLayout;
                    break;
                case "alte_materiale":
                    container = this.activity.otherMaterialsContainer;
                    break;
                case "tablouri_sigurante":
                    container = this.activity.fuseBoardsLayout;
                    break;
                case "sigurante":
                    container = this.activity.fusesContainer;
                    break;
                default:
                    container = this.activity.devicesContainer;
                    break;
            }
            activity.renderSection(category, container);
        }
        // The detail text is cleared after any change, whatever the category.
        activity.setDetail("");
        return true;
    }
}
