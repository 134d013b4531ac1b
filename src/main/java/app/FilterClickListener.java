/*
 * Reacts to a choice in one of two dialogs; which one depends on the constructor that built the
 * listener. In mode 0, a pole choice is combined with the brand, group and phase fixed earlier to
 * filter the activity's nested board map. Each match becomes a one-line description, and the lines
 * are shown in a search dialog. In the other mode, the typed search text narrows an option list
 * before the category checklist opens. The untyped list and items fields hold different objects in
 * each mode and are cast back in onClick.
 */
package app;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class FilterClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object list;
    public final String category;
    public final Object items;
    public final String subcategory;

    /**
     * Mode 0: list holds the pole options shown in the dialog, and items holds the chosen phase,
     * where an empty string means any phase.
     */
    public FilterClickListener(MainActivity activity, ArrayList list, String category, String subcategory, String items) {
        this.mode = 0;
        this.activity = activity;
        this.list = list;
        this.category = category;
        this.subcategory = subcategory;
        this.items = items;
    }

    /**
     * Mode 1: list holds the search field, and items holds the full option list to search.
     */
    public FilterClickListener(MainActivity activity, EditText searchField, String category, List items, String subcategory) {
        this.mode = 1;
        this.activity = activity;
        this.list = searchField;
        this.category = category;
        this.items = items;
        this.subcategory = subcategory;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ArrayList poleOptions = (ArrayList) this.list;
                String phaseFilter = (String) this.items;
                String[] labels = MainActivity.sectionLabels;
                // Index 0 is the "all" entry. It maps to an empty string, which turns off the pole
                // filter below.
                String selectedPole = which == 0 ? "" : (String) poleOptions.get(which);
                ArrayList results = new ArrayList();
                // Walks brand, then group, then phase type, then spec. At each level an empty
                // filter lets every key through, and a null sub-map or list is skipped.
                for (Map.Entry<String, Map<String, Map<String, List<String>>>> brandEntry : activity.boardMap.entrySet()) {
                    String brand = brandEntry.getKey();
                    if (!TextUtils.isEmpty(category) && !category.equals(brand)) continue;
                    Map<String, Map<String, List<String>>> groups = brandEntry.getValue();
                    if (groups == null) continue;
                    for (Map.Entry<String, Map<String, List<String>>> groupEntry : groups.entrySet()) {
                        String groupName = groupEntry.getKey();
                        if (!TextUtils.isEmpty(subcategory) && !subcategory.equals(groupName)) continue;
                        Map<String, List<String>> typeMap = groupEntry.getValue();
                        if (typeMap == null) continue;
                        for (Map.Entry<String, List<String>> typeEntry : typeMap.entrySet()) {
                            String type = typeEntry.getKey();
                            if (!TextUtils.isEmpty(phaseFilter) && !phaseFilter.equals(type)) continue;
                            List<String> typeSpecList = typeEntry.getValue();
                            if (typeSpecList == null) continue;
                            // Poles come from the type key: "trifazic" gives the three-phase
                            // options and every other type gives the single-phase ones. So a pole
                            // picked from the other family matches nothing.
                            List<String> allPoles = "trifazic".equals(type) ? MainActivity.listOf("3P", "3P+N", "4P") : MainActivity.listOf("1P", "1P+N", "2P");
                            for (String poleOption : allPoles) {
                                if (!TextUtils.isEmpty(selectedPole) && !selectedPole.equals(poleOption)) continue;
                                for (String spec : typeSpecList) {
                                    // Each line is brand, group, type, pole and spec separated by
                                    // spaces, followed by a usage note in brackets.
                                    StringBuilder summary = new StringBuilder();
                                    summary.append(brand).append(" ")
                                            .append(groupName).append(" ")
                                            .append(type).append(" ")
                                            .append(poleOption).append(" ")
                                            .append(spec).append(" ");
                                    String suffix;
                                    // Three group names get a fixed usage note. Every other group
                                    // is judged by its rating and its poles.
                                    if ("Diferențială (RCCB)".equals(groupName)) {
                                        suffix = "(general tablou / protecție pe grupuri)";
                                    } else if ("Diferențială + suprasarcină (RCBO)".equals(groupName)) {
                                        suffix = "(circuit dedicat, cu protecție diferențială individuală)";
                                    } else if ("Fuzibil".equals(groupName)) {
                                        suffix = "(general / branșament / selectivitate)";
                                    } else {
                                        // Rating in amperes, taken from the digits of the spec
                                        int amp = 0;
                                        // Example: spec "C32" keeps the digits "32", giving 32 A.
                                        // A spec with no digits, or one whose digits overflow int
                                        // and fail to parse, leaves amp at 0.
                                        if (!TextUtils.isEmpty(spec)) {
                                            String digits = spec.replaceAll("[^0-9]", "");
                                            if (!TextUtils.isEmpty(digits)) {
                                                try {
                                                    amp = Integer.parseInt(digits);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        // A rating below 40 A that is not three-phase counts as a
                                        // final circuit. So "C32" with "1P+N" is final, while
                                        // "C63", or any rating on "3P", is general.
                                        suffix = (amp < 40 && !"3P".equals(poleOption) && !"3P+N".equals(poleOption) && !"4P".equals(poleOption))
                                                ? "(circuit final / circuit dedicat)"
                                                : "(general tablou / subtablou / consumator mare)";
                                    }
                                    summary.append(suffix);
                                    results.add(summary.toString());
                                }
                            }
                        }
                    }
                }
                // The lines pass through distinctNonEmpty. An empty result shows a message instead
                // of opening an empty dialog.
                ArrayList<String> filtered = MainActivity.distinctNonEmpty(results);
                if (filtered.isEmpty()) {
                    activity.setDetail("Nu există opțiuni pentru filtrul selectat.");
                } else {
                    activity.showSearchDialog("sigurante", filtered, "Siguranțe");
                }
                break;
            }
            default: {
                EditText searchField = (EditText) this.list;
                List allOptions = (List) this.items;
                String[] labels = MainActivity.sectionLabels;
                activity.hideKeyboard();
                // Null text counts as empty, and surrounding spaces are trimmed before
                // normalizing.
                String searchText = (searchField.getText() != null)
                        ? searchField.getText().toString().trim()
                        : "";
                String normalized = MainActivity.normalizeKey(searchText);
                // Blank search text shows the full list under the original title.
                if (TextUtils.isEmpty(normalized)) {
                    activity.showCategoryChecklist(category, allOptions, subcategory);
                } else {
                    ArrayList matches = new ArrayList();
                    for (String option : (List<String>) allOptions) {
                        // Only the comparison uses the normalized text. Matching options keep
                        // their original form and order.
                        if (MainActivity.normalizeKey(option).contains(normalized)) {
                            matches.add(option);
                        }
                    }
                    if (matches.isEmpty()) {
                        activity.setDetail("Nu există rezultate pentru căutarea introdusă.");
                    } else {
                        // The title gains the suffix " (filtrat)", which marks the list as
                        // narrowed.
                        activity.showCategoryChecklist(category, matches, subcategory.concat(" (filtrat)"));
                    }
                }
                break;
            }
        }
    }
}
