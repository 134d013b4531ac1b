package app;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.gallatec.materiale.MainActivity;

/**
 * One listener class serves several widgets. `type` picks the behaviour and fixes what `target`
 * must be: a ChoiceCallback for 0. If a pairing is wrong,
 * the first selection throws ClassCastException.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final int type;

    public SpinnerSelectionListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.type) {
            case 0:
                // Under type 0, the callback's `kind` chooses which activity spinner reacted. Its
                // target is always cast to MainActivity.
                ChoiceCallback choiceCallback = (ChoiceCallback) this.target;
                int i2 = choiceCallback.kind;
                MainActivity mainActivity = (MainActivity) choiceCallback.target;
                switch (i2) {
                    case 0:
                        String selectedPanel = MainActivity.getSelectedValue(mainActivity.panelBrandSpinner);
                        if (!TextUtils.isEmpty(selectedPanel)) {
                            List models = (List) mainActivity.boardsByBrand.get(selectedPanel);
                            // A panel with no models entry still refills the model spinner,
                            // leaving only the leading prompt. This keeps the previous panel's
                            // models from lingering.
                            List modelList = models == null ? new ArrayList() : models;
                            mainActivity.fillSpinner(mainActivity.panelModelSpinner, MainActivity.prependItem("Model tablou", modelList));
                        }
                        break;
                    case 1:
                        String selectedBrand = mainActivity.normalizeBrand(MainActivity.getSelectedValue(mainActivity.brandSpinner3));
                        if (!TextUtils.isEmpty(selectedBrand)) {
                            mainActivity.loadConductorSpinner(selectedBrand);
                            mainActivity.updateSubmitState();
                        }
                        break;
                    case 2:
                        LinkedHashMap linkedHashMap = mainActivity.selectedCounts;
                        LinkedHashMap linkedHashMap2 = mainActivity.catalogItems;
                        String strNormalizeBrand = mainActivity.normalizeBrand(MainActivity.getSelectedValue(mainActivity.brandSpinner3));
                        String strResolveOption = mainActivity.resolveOption(strNormalizeBrand, MainActivity.getSelectedValue(mainActivity.conductorSpinner));
                        // Brand and resolved option must both be non-empty. Otherwise nothing
                        // changes, and the old lists and preset counts stay as they were.
                        if (!TextUtils.isEmpty(strNormalizeBrand) && !TextUtils.isEmpty(strResolveOption)) {
                            // The lookup cache is cleared before the lists are swapped, because
                            // its entries were built for the previous brand and option.
                            mainActivity.lookupCache.clear();
                            Map<String, List<String>> map = (Map) mainActivity.cacheByCategory.get(MainActivity.compositeKey(strNormalizeBrand, strResolveOption));
                            if (map != null) {
                                // A missing category becomes an empty list, so later loops need no
                                // null checks.
                                mainActivity.boardList = map.get("rame") != null ? map.get("rame") : new ArrayList<>();
                                mainActivity.allItems = map.get("doze_aparataj") != null ? map.get("doze_aparataj") : new ArrayList<>();
                                mainActivity.gamaNames = map.get("suporti") != null ? map.get("suporti") : new ArrayList<>();
                                mainActivity.existingItems = map.get("aparate") != null ? map.get("aparate") : new ArrayList<>();
                                // The flags are resized to match the new existingItems, and every
                                // flag restarts as false.
                                mainActivity.checkedFlags = new boolean[mainActivity.existingItems.size()];
                                if (mainActivity.boardSpinner != null) {
                                    // The old board choice is read before fillSpinner replaces the
                                    // adapter. After the refill it can only be found again by its
                                    // text.
                                    String selectedValue2 = MainActivity.getSelectedValue(mainActivity.boardSpinner);
                                    ArrayList arrayList = new ArrayList();
                                    Iterator<String> it = mainActivity.boardList.iterator();
                                    while (it.hasNext()) {
                                        String strBuildRowLabel = MainActivity.buildRowLabel(it.next());
                                        // Empty labels are dropped and duplicate labels are shown
                                        // once.
                                        if (!TextUtils.isEmpty(strBuildRowLabel) && !arrayList.contains(strBuildRowLabel)) {
                                            arrayList.add(strBuildRowLabel);
                                        }
                                    }
                                    mainActivity.fillSpinner(mainActivity.boardSpinner, MainActivity.prependItem("Alege", arrayList));
                                    // The previous board is kept if it is still listed. Otherwise
                                    // position 1 is chosen, the first real entry after the prompt
                                    // at 0. With no entries, the prompt stays selected.
                                    if (!TextUtils.isEmpty(selectedValue2) && (mainActivity.boardSpinner.getAdapter() instanceof ArrayAdapter)) {
                                        int iPosition = ((ArrayAdapter) mainActivity.boardSpinner.getAdapter()).getPosition(selectedValue2);
                                        if (iPosition >= 0) {
                                            mainActivity.boardSpinner.setSelection(iPosition);
                                        } else if (!arrayList.isEmpty()) {
                                            mainActivity.boardSpinner.setSelection(1);
                                        }
                                    } else if (!arrayList.isEmpty()) {
                                        mainActivity.boardSpinner.setSelection(1);
                                    }
                                }
                            }
                            // Incompatible presets are collected first and removed in a second
                            // pass. Removing them from the map while iterating its keySet would
                            // throw ConcurrentModificationException.
                            if (!linkedHashMap.isEmpty()) {
                                ArrayList arrayList2 = new ArrayList();
                                Iterator it2 = linkedHashMap.keySet().iterator();
                                while (it2.hasNext()) {
                                    String presetKey = (String) it2.next();
                                    CombinationEntry combinationEntry = (CombinationEntry) linkedHashMap2.get(presetKey);
                                    if (combinationEntry != null && !mainActivity.isModuleCompatible(combinationEntry)) {
                                        arrayList2.add(presetKey);
                                    }
                                }
                                Iterator it3 = arrayList2.iterator();
                                while (it3.hasNext()) {
                                    String removedKey = (String) it3.next();
                                    // A negative count passed to applyCombination withdraws the
                                    // preset's contribution before the key is dropped. Keys with a
                                    // count of zero or less stay in the map.
                                    int iIntValue = linkedHashMap.containsKey(removedKey) ? ((Integer) linkedHashMap.get(removedKey)).intValue() : 0;
                                    if (iIntValue > 0) {
                                        CombinationEntry combinationEntry2 = (CombinationEntry) linkedHashMap2.get(removedKey);
                                        if (combinationEntry2 != null) {
                                            mainActivity.applyCombination(combinationEntry2, -iIntValue);
                                        }
                                        linkedHashMap.remove(removedKey);
                                    }
                                }
                            }
                            // The four category maps must already exist in breakerRatings. They
                            // are emptied and then rebuilt only from the presets that remain. For
                            // example, a surviving preset with count 2 is applied once with 2.
                            LinkedHashMap linkedHashMap3 = mainActivity.breakerRatings;
                            ((Map) linkedHashMap3.get("doze_aparataj")).clear();
                            ((Map) linkedHashMap3.get("suporti")).clear();
                            ((Map) linkedHashMap3.get("rame")).clear();
                            ((Map) linkedHashMap3.get("aparate")).clear();
                            for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                                CombinationEntry combinationEntry3 = (CombinationEntry) linkedHashMap2.get((String) entry.getKey());
                                if (combinationEntry3 != null) {
                                    mainActivity.applyCombination(combinationEntry3, ((Integer) entry.getValue()).intValue());
                                }
                            }
                            mainActivity.refreshAllSections();
                            mainActivity.renderSelectedItems();
                            mainActivity.refreshButtonLabels();
                            mainActivity.updateSubmitState();
                        }
                        break;
                    case 3:
                        mainActivity.lookupCache.clear();
                        // Merges "rame" entries whose keys produce the same display label. Two
                        // such keys with counts 1 and 2 become one entry with count 3.
                        Map<String, Integer> map2 = (Map) mainActivity.breakerRatings.get("rame");
                        if (map2 != null && !map2.isEmpty()) {
                            LinkedHashMap linkedHashMap4 = new LinkedHashMap();
                            Iterator<Map.Entry<String, Integer>> it4 = map2.entrySet().iterator();
                            while (it4.hasNext()) {
                                Map.Entry<String, Integer> next = it4.next();
                                // A null count is read as 0, and entries of 0 or less are dropped.
                                int iIntValue2 = next.getValue() == null ? 0 : next.getValue().intValue();
                                if (iIntValue2 > 0) {
                                    String strCleanItemName = MainActivity.baseName(next.getKey());
                                    String strBuildCountLabel = mainActivity.pickFrameItem(strCleanItemName, MainActivity.slotCount(strCleanItemName));
                                    // If no label can be built, the raw key is used so the entry
                                    // is not lost.
                                    if (TextUtils.isEmpty(strBuildCountLabel)) {
                                        strBuildCountLabel = next.getKey();
                                    }
                                    linkedHashMap4.put(strBuildCountLabel, Integer.valueOf((linkedHashMap4.containsKey(strBuildCountLabel) ? ((Integer) linkedHashMap4.get(strBuildCountLabel)).intValue() : 0) + iIntValue2));
                                }
                            }
                            // The map is cleared and refilled in place rather than replaced, so
                            // the object held in breakerRatings stays the same.
                            map2.clear();
                            map2.putAll(linkedHashMap4);
                        }
                        mainActivity.renderSection("rame", mainActivity.extrasContainer);
                        mainActivity.refreshButtonLabels();
                        break;
                    case 4:
                        // ignoreSelection is raised while room-spinner changes come from code, so
                        // the typed room name is not cleared.
                        if (!mainActivity.ignoreSelection) {
                            String selectedValue3 = MainActivity.getSelectedValue(mainActivity.roomSpinner);
                            // Choosing a room from the spinner empties the typed name, so only one
                            // of the two room sources is filled.
                            if (!TextUtils.isEmpty(selectedValue3) && mainActivity.nameInput != null && !TextUtils.isEmpty(MainActivity.textOf(mainActivity.nameInput))) {
                                mainActivity.nameInput.setText("");
                            }
                            mainActivity.selectProject(selectedValue3);
                            mainActivity.updateSubmitState();
                        }
                        break;
                    case 5:
                        String selectedValue4 = MainActivity.getSelectedValue(mainActivity.siguranteBrandSpinner);
                        if (!TextUtils.isEmpty(selectedValue4)) {
                            Map map3 = (Map) mainActivity.boardMap.get(selectedValue4);
                            if (map3 != null) {
                                mainActivity.fillSpinner(mainActivity.siguranteCategorieSpinner, MainActivity.prependItem("Categorie", new ArrayList(map3.keySet())));
                            }
                        }
                        break;
                    default:
                        String selectedValue5 = MainActivity.getSelectedValue(mainActivity.siguranteFazaSpinner);
                        if (TextUtils.isEmpty(selectedValue5)) {
                            break;
                        } else {
                            // The value "trifazic" gets the 3P options. Any other non-empty value
                            // gets the 1P options.
                            mainActivity.fillSpinner(mainActivity.sigurantePoliSpinner, MainActivity.prependItem("Poli", "trifazic".equals(selectedValue5) ? MainActivity.listOf("3P", "3P+N", "4P") : MainActivity.listOf("1P", "1P+N", "2P")));
                            break;
                        }
                }
                break;
        }
    }

    private void onSelectionDropped(AdapterView adapterView) {
    }

    private void onSelectionIgnored(AdapterView adapterView) {
    }

    private void onSelectionSkipped(AdapterView adapterView) {
    }

    /**
     * Losing the selection does nothing for any type.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        switch (this.type) {
            case 0:
            case 1:
            default:
        }
    }
}
