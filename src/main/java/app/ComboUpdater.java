/*
 * Refreshes the visual device-combination picker after each change to the nine-slot count array.
 * It writes the text summary, looks up a matching combination and stores it in results[0], and
 * enables the confirm button only on a match. It then decides, tile by tile, whether adding one
 * more of that device could still reach a valid combination. TileClickListener and
 * UndoResetClickListener share the same count array and history, change them, and then run this
 * updater through their callbacks array.
 */
package app;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ro.gallatec.materiale.MainActivity;
import ro.gallatec.materiale.client.R;

public final class ComboUpdater implements Runnable {
    public final MainActivity activity;
    /**
     * Nine counts, one per tile; in the module total below selection[0] counts as two modules and
     * each other slot as one.
     */
    public final int[] selection;
    public final String[] names;
    public final TextView summaryView;
    /**
     * Click history shared with the tile listeners; while it is empty no match is looked up, so a
     * fresh picker shows no result.
     */
    public final ArrayList history;
    /**
     * One-element holder through which the current match is handed out to whoever reads
     * results[0].
     */
    public final CombinationEntry[] results;
    public final TextView resultView;
    public final Button confirmButton;
    public final LinearLayout[] tiles;
    public final TextView[] countViews;

    public ComboUpdater(MainActivity activity, int[] selection, String[] names, TextView summaryView,
                        ArrayList history, CombinationEntry[] results, TextView resultView,
                        Button confirmButton, LinearLayout[] tiles, TextView[] countViews) {
        this.activity = activity;
        this.selection = selection;
        this.names = names;
        this.summaryView = summaryView;
        this.history = history;
        this.results = results;
        this.resultView = resultView;
        this.confirmButton = confirmButton;
        this.tiles = tiles;
        this.countViews = countViews;
    }

    @Override
    public void run() {
        StringBuilder summary = new StringBuilder();
        int i = 0;
        while (true) {
            if (i >= 9) {
                break;
            }
            // Example: counts {1, 0, 2, ...} with names A, B, C give "1× A + 2× C".
            if (this.selection[i] != 0) {
                if (summary.length() > 0) {
                    summary.append(" + ");
                }
                summary.append(this.selection[i]);
                summary.append("× ").append(this.names[i]);
            }
            i++;
        }
        this.summaryView.setText(summary.length() == 0 ? "Combinație: alege un aparat" : "Combinație: " + summary);
        CombinationEntry match = this.history.isEmpty() ? null : this.activity.findSectionMatch(this.selection);
        this.results[0] = match;
        this.resultView.setText(match == null ? "Adaugă aparate pentru o combinație completă." : "Rezultat: " + match.moduleSize + "M • " + match.label + "\n" + match.doza + " • " + match.suport);
        this.confirmButton.setEnabled(match != null);
        this.confirmButton.setAlpha(match != null ? 1.0F : 0.55F);
        int index = 0;
        while (index < 9) {
            // A tile stays usable if one more of it still gives a valid combination, or, for
            // small combinations, if padding slot 2 up to 2, 3, 4 or 6 modules would.
            this.selection[index] = this.selection[index] + 1;
            boolean enabled = false;
            // A tile whose section label fails the activity's keyword match stays disabled.
            if (this.activity.matchesKeyword(MainActivity.sectionLabels[index])) {
                if (this.activity.findSectionMatch(this.selection) != null) {
                    enabled = true;
                } else {
                    // Example: selection[0] = 1 plus one other device gives 2 + 1 = 3 modules.
                    // Size 2 is not above 3 and is skipped; slot 2 is then padded by 1 for size 4
                    // and by 3 for size 6, with each padded selection tested.
                    int totalModules = this.selection[0] * 2;
                    for (int slot = 1; slot < 9; slot++) {
                        totalModules += this.selection[slot];
                    }
                    // Padding is tried only under the "simplu" keyword and only below 6 modules.
                    if (totalModules < 6 && this.activity.matchesKeyword("simplu")) {
                        int[] moduleSizes = new int[]{2, 3, 4, 6};
                        for (int t = 0; t < 4; t++) {
                            int neededModules = moduleSizes[t];
                            if (neededModules > totalModules) {
                                this.selection[2] = this.selection[2] + neededModules - totalModules;
                                boolean found = this.activity.findSectionMatch(this.selection) != null;
                                this.selection[2] = this.selection[2] - (neededModules - totalModules);
                                if (found) {
                                    enabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Restored before drawing, so the background and count badge show the real selection.
            this.selection[index] = this.selection[index] - 1;
            this.tiles[index].setEnabled(enabled);
            // Unusable tiles are dimmed to 0.8 rather than hidden.
            this.tiles[index].setAlpha(enabled ? 1.0F : 0.8F);
            this.tiles[index].setBackgroundResource(this.selection[index] > 0 ? R.drawable.visual_aparat_tile_selected_bg : R.drawable.visual_aparat_tile_bg);
            this.countViews[index].setVisibility(this.selection[index] > 0 ? View.VISIBLE : View.GONE);
            this.countViews[index].setText(String.valueOf(this.selection[index]));
            index++;
        }
    }
}
