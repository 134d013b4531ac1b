/*
 * Handles a click in a single-choice options list and opens the matching selection screen on the
 * activity. The mode fixed at construction picks the branch. Mode 0 reads options as conductor
 * kinds: it regroups and filters the activity's conductor list, pre-ticks entries already chosen
 * under the "cabluri" category, and opens a multi-choice dialog answered by
 * CableSelectionListener. Any other mode reads options as conduit types and passes the conduits
 * with the matching name prefix to the activity's "tubulatura" checklist. When nothing matches,
 * either branch only sets a detail message.
 */
package app;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class ConductorFilterListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    /**
     * Labels of the clicked list; the click index selects from this array, so it must be the same
     * array the list was built from.
     */
    public final String[] options;

    public ConductorFilterListener(MainActivity activity, String[] options, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        String[] options = this.options;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                String kind = options[which];
                Map cableSelections = activity.selectionsByCategory.get("cabluri");
                ArrayList<String> conductors = activity.conductorOptions;
                ArrayList<String> shown = new ArrayList<>();
                ArrayList plainWires = new ArrayList();
                ArrayList strandedWires = new ArrayList();
                ArrayList ordered = new ArrayList();
                // A null conductor list gives an empty result, which ends in the "no conductors"
                // message below.
                if (conductors == null) {
                    ordered = new ArrayList();
                } else {
                    int size = conductors.size();
                    for (int i = 0; i < size; i++) {
                        String conductor = conductors.get(i);
                        if (!TextUtils.isEmpty(conductor)) {
                            // Splits non-empty names into three groups. A multiplier is tested
                            // first, so a multiplier name that also contains "litat" goes to the
                            // multi-conductor group. Otherwise "litat" in the normalized key marks
                            // stranded wire, and the rest are plain.
                            if (MainActivity.hasMultiplier(conductor)) {
                                ordered.add(conductor);
                            } else if (MainActivity.normalizeKey(conductor).contains("litat")) {
                                strandedWires.add(conductor);
                            } else {
                                plainWires.add(conductor);
                            }
                        }
                    }
                    // Rebuilds the order as plain, then stranded, then multi-conductor, keeping
                    // the original order inside each group; e.g. [M1, P1, S1, P2] (M multiplier, S
                    // stranded, P plain) becomes [P1, P2, S1, M1].
                    ArrayList merged = new ArrayList(conductors.size());
                    merged.addAll(plainWires);
                    merged.addAll(strandedWires);
                    merged.addAll(ordered);
                    ordered = merged;
                }
                // An empty kind or "Toate" shows every regrouped conductor. Any other label
                // selects one group using the same tests as the split above, and a label that
                // matches none of the three strings shows nothing.
                if (TextUtils.isEmpty(kind) || "Toate".equals(kind)) {
                    shown.addAll(ordered);
                } else {
                    int size = ordered.size();
                    for (int i = 0; i < size; i++) {
                        String conductor = (String) ordered.get(i);
                        if (!TextUtils.isEmpty(conductor)) {
                            boolean hasMultiplier = MainActivity.hasMultiplier(conductor);
                            boolean stranded = MainActivity.normalizeKey(conductor).contains("litat");
                            if ("Multifilar (2x/3x/4x/5x...)".equals(kind) && hasMultiplier) {
                                shown.add(conductor);
                            } else if ("Litat (monofilar)".equals(kind) && stranded && !hasMultiplier) {
                                shown.add(conductor);
                            } else if ("Plin (monofilar)".equals(kind) && !stranded && !hasMultiplier) {
                                shown.add(conductor);
                            }
                        }
                    }
                }
                if (shown.isEmpty()) {
                    activity.setDetail("Nu există conductori în categoria selectată.");
                    return;
                }
                // checked[i] mirrors shown[i]: a conductor is ticked when it or a prefix of it is
                // recorded in the cable selections, so the dialog opens with the current picks.
                boolean[] checked = new boolean[shown.size()];
                for (int i = 0; i < shown.size(); i++) {
                    checked[i] = MainActivity.containsKeyOrPrefix(shown.get(i), cableSelections);
                }
                String title = "Conductori";
                if (!TextUtils.isEmpty(kind) && !"Toate".equals(kind)) {
                    title = "Conductori - " + kind;
                }
                // The listener gets the same shown list the dialog displays, so clicked positions
                // index into it.
                activity.showMultiChoiceDialog(title, shown, checked, "OK", new CableSelectionListener(activity, shown), null, null, null);
                return;
            default:
                // Each known conduit type maps to a name prefix ending in a space, so "Copex 20"
                // matches "Copex" but "Copexx" would not. An unknown label leaves prefix null and
                // yields no matches.
                String conduitType = options[which];
                ArrayList matches = new ArrayList();
                ArrayList<String> conduits = activity.conduits;
                if (conduits != null && !conduits.isEmpty()) {
                    String prefix = null;
                    if ("Copex".equals(conduitType)) {
                        prefix = "Copex ";
                    } else if ("Tub PVC rigid".equals(conduitType)) {
                        prefix = "Tub PVC rigid ";
                    } else if ("Canal cablu".equals(conduitType)) {
                        prefix = "Canal cablu ";
                    }
                    if (prefix != null) {
                        int size = conduits.size();
                        for (int i = 0; i < size; i++) {
                            String conduit = conduits.get(i);
                            if (conduit != null && conduit.startsWith(prefix)) {
                                matches.add(conduit);
                            }
                        }
                    }
                }
                if (matches.isEmpty()) {
                    activity.setDetail("Nu există opțiuni pentru categoria selectată.");
                    return;
                } else {
                    // Matches keep the order of the activity's conduit list, and the title carries
                    // the chosen type.
                    activity.showCategoryChecklist("tubulatura", matches, "Tubulatură - " + conduitType);
                    return;
                }
        }
    }
}
