package app;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

/**
 * Click handler for a type list. Mode 0 filters conductors by kind; any other mode filters
 * conduits by name prefix. options holds the shown labels, indexed by the clicked position.
 */
public final class ConductorFilterListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;
    public final String[] options;

    public ConductorFilterListener(MainActivity mainActivity, String[] strArr, int i2) {
        this.mode = i2;
        this.activity = mainActivity;
        this.options = strArr;
    }

    public final void onClick(DialogInterface dialogInterface, int i2) {
        int i3 = this.mode;
        String[] strArr = this.options;
        MainActivity mainActivity = this.activity;
        switch (i3) {
            case 0:
                String str = strArr[i2];
                Map cableSelections = (Map) mainActivity.breakerRatings.get("cabluri");
                ArrayList conductors = mainActivity.categoryList;
                ArrayList<String> arrayList = new ArrayList<>();
                ArrayList arrayList2 = new ArrayList();
                ArrayList arrayList3 = new ArrayList();
                ArrayList arrayList4 = new ArrayList();
                // Null conductors leave the list empty, which ends in the "no conductors" message.
                if (conductors == null) {
                    arrayList4 = new ArrayList();
                } else {
                    // Orders entries as plain, then "litat", then multiplier entries. Empty names
                    // are dropped.
                    int size = conductors.size();
                    for (int i4 = 0; i4 < size; i4++) {
                        String str2 = (String) conductors.get(i4);
                        if (!TextUtils.isEmpty(str2)) {
                            // The multiplier check comes first, so a multi-wire "litat" entry
                            // counts as multi-wire.
                            if (MainActivity.hasMultiplier(str2)) {
                                arrayList4.add(str2);
                            } else if (MainActivity.normalizeKey(str2).contains("litat")) {
                                arrayList3.add(str2);
                            } else {
                                arrayList2.add(str2);
                            }
                        }
                    }
                    ArrayList arrayList5 = new ArrayList(conductors.size());
                    arrayList5.addAll(arrayList2);
                    arrayList5.addAll(arrayList3);
                    arrayList5.addAll(arrayList4);
                    arrayList4 = arrayList5;
                }
                // An empty label or "Toate" shows everything. A label other than the three known
                // ones matches nothing.
                if (TextUtils.isEmpty(str) || "Toate".equals(str)) {
                    arrayList.addAll(arrayList4);
                } else {
                    int size2 = arrayList4.size();
                    for (int i5 = 0; i5 < size2; i5++) {
                        String str3 = (String) arrayList4.get(i5);
                        if (!TextUtils.isEmpty(str3)) {
                            boolean hasMultiplier = MainActivity.hasMultiplier(str3);
                            boolean contains = MainActivity.normalizeKey(str3).contains("litat");
                            if ("Multifilar (2x/3x/4x/5x...)".equals(str) && hasMultiplier) {
                                arrayList.add(str3);
                            } else if ("Litat (monofilar)".equals(str) && contains && !hasMultiplier) {
                                arrayList.add(str3);
                            } else if ("Plin (monofilar)".equals(str) && !contains && !hasMultiplier) {
                                arrayList.add(str3);
                            }
                        }
                    }
                }
                if (arrayList.isEmpty()) {
                    mainActivity.setDetail("Nu există conductori în categoria selectată.");
                    return;
                }
                boolean[] zArr = new boolean[arrayList4.size()];
                boolean[] zArr2 = new boolean[arrayList.size()];
                // Pre-check each shown conductor that is already selected under "cabluri".
                for (int i6 = 0; i6 < arrayList.size(); i6++) {
                    zArr2[i6] = MainActivity.containsKeyOrPrefix(arrayList.get(i6), cableSelections);
                }
                String str4 = "Conductori";
                if (!TextUtils.isEmpty(str) && !"Toate".equals(str)) {
                    str4 = "Conductori - " + str;
                }
                mainActivity.showMultiChoiceDialog(str4, arrayList, zArr2, "OK", new CableSelectionListener(mainActivity, arrayList), null, null, null);
                return;
            default:
                String str5 = strArr[i2];
                ArrayList arrayList6 = new ArrayList();
                ArrayList arrayList7 = mainActivity.conduits;
                // An unknown label leaves the prefix null and the list empty.
                if (arrayList7 != null && !arrayList7.isEmpty()) {
                    String str6 = null;
                    // The trailing space in each prefix requires the name to be followed by a
                    // space.
                    if ("Copex".equals(str5)) {
                        str6 = "Copex ";
                    } else if ("Tub PVC rigid".equals(str5)) {
                        str6 = "Tub PVC rigid ";
                    } else if ("Canal cablu".equals(str5)) {
                        str6 = "Canal cablu ";
                    }
                    if (str6 != null) {
                        int size3 = arrayList7.size();
                        for (int i7 = 0; i7 < size3; i7++) {
                            String str7 = (String) arrayList7.get(i7);
                            if (str7 != null && str7.startsWith(str6)) {
                                arrayList6.add(str7);
                            }
                        }
                    }
                }
                if (arrayList6.isEmpty()) {
                    mainActivity.setDetail("Nu există opțiuni pentru categoria selectată.");
                    return;
                } else {
                    mainActivity.showCategoryChecklist("tubulatura", arrayList6, "Tubulatură - " + str5);
                    return;
                }
        }
    }
}
