/*
 * Reacts to selections in the activity's spinners by refilling dependent spinners and rebuilding
 * selection state. Only type 0 does anything: its ChoiceCallback carries a kind that picks the
 * spinner being handled. Range and frame-profile changes re-derive the live category counts from
 * selectedCounts and the catalog, and a room change selects the room unless ignoreSelection is up.
 * The panel, breaker and phase spinners refill the spinner that depends on them, with a prompt at
 * position 0.
 */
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

    public SpinnerSelectionListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (this.type) {
            case 0:
                ChoiceCallback callback = (ChoiceCallback) this.target;
                int kind = callback.kind;
                // callback.target must be the MainActivity; any other object throws
                // ClassCastException here.
                MainActivity activity = (MainActivity) callback.target;
                switch (kind) {
                    case 0:
                        String selectedPanel = MainActivity.getSelectedValue(activity.panelBrandSpinner);
                        // An empty panel brand leaves the model spinner as it was, and an unknown
                        // brand gives a model spinner that holds only the "Model tablou" prompt.
                        if (!TextUtils.isEmpty(selectedPanel)) {
                            List models = activity.boardsByBrand.get(selectedPanel);
                            List modelList = models == null ? new ArrayList() : models;
                            // The prompt sits at position 0, so the real models start at position
                            // 1.
                            activity.fillSpinner(activity.panelModelSpinner, MainActivity.prependItem("Model tablou", modelList));
                        }
                        break;
                    case 1:
                        // The range list is reloaded for the normalized brand, and the submit
                        // state rechecked, only when a brand is selected.
                        String selectedBrand = activity.normalizeBrand(MainActivity.getSelectedValue(activity.brandSpinner));
                        if (!TextUtils.isEmpty(selectedBrand)) {
                            activity.loadRangeSpinner(selectedBrand);
                            activity.updateSubmitState();
                        }
                        break;
                    case 2:
                        LinkedHashMap presetCounts = activity.selectedCounts;
                        LinkedHashMap<String, CombinationEntry> catalog = activity.catalogItems;
                        String brand = activity.normalizeBrand(MainActivity.getSelectedValue(activity.brandSpinner));
                        // The range is resolved against the brand with resolveOption, and nothing
                        // changes unless both are non-empty.
                        String range = activity.resolveOption(brand, MainActivity.getSelectedValue(activity.rangeSpinner));
                        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(range)) {
                            // lookupCache is emptied on every range change, as it is in kind 3 on
                            // a frame profile change.
                            activity.lookupCache.clear();
                            Map<String, List<String>> categoryLists = (Map) activity.itemsByRange.get(MainActivity.compositeKey(brand, range));
                            // If no lists are stored for the pair, the previous range's frames,
                            // items, supports and devices stay in place. Otherwise each missing
                            // category becomes an empty list.
                            if (categoryLists != null) {
                                activity.rangeFrames = categoryLists.get("rame") != null ? categoryLists.get("rame") : new ArrayList<>();
                                activity.allItems = categoryLists.get("doze_aparataj") != null ? categoryLists.get("doze_aparataj") : new ArrayList<>();
                                activity.rangeSupports = categoryLists.get("suporti") != null ? categoryLists.get("suporti") : new ArrayList<>();
                                activity.existingItems = categoryLists.get("aparate") != null ? categoryLists.get("aparate") : new ArrayList<>();
                                // checkedFlags is reallocated to the new device list's size, so
                                // every flag starts false.
                                activity.checkedFlags = new boolean[activity.existingItems.size()];
                                if (activity.frameProfileSpinner != null) {
                                    // The old profile choice is read before fillSpinner replaces the
                                    // adapter. After the refill it can only be found again by its
                                    // text.
                                    String previousProfile = MainActivity.getSelectedValue(activity.frameProfileSpinner);
                                    ArrayList labels = new ArrayList();
                                    Iterator<String> frames = activity.rangeFrames.iterator();
                                    while (frames.hasNext()) {
                                        // Frame names are reduced to row labels with duplicates
                                        // dropped, so two frames that share a label give one
                                        // profile entry.
                                        String label = MainActivity.buildRowLabel(frames.next());
                                        if (!TextUtils.isEmpty(label) && !labels.contains(label)) {
                                            labels.add(label);
                                        }
                                    }
                                    activity.fillSpinner(activity.frameProfileSpinner, MainActivity.prependItem("Alege", labels));
                                    // The previous profile is kept if it is still listed. Otherwise
                                    // position 1 is chosen, the first real entry after the prompt
                                    // at 0. With no entries, the prompt stays selected.
                                    if (!TextUtils.isEmpty(previousProfile) && (activity.frameProfileSpinner.getAdapter() instanceof ArrayAdapter)) {
                                        int index = ((ArrayAdapter) activity.frameProfileSpinner.getAdapter()).getPosition(previousProfile);
                                        if (index >= 0) {
                                            activity.frameProfileSpinner.setSelection(index);
                                        } else if (!labels.isEmpty()) {
                                            activity.frameProfileSpinner.setSelection(1);
                                        }
                                    } else if (!labels.isEmpty()) {
                                        activity.frameProfileSpinner.setSelection(1);
                                    }
                                }
                            }
                            // Presets whose combination does not fit the new range are gathered
                            // first and removed in a second pass, because removing from
                            // presetCounts while walking its key set would throw
                            // ConcurrentModificationException.
                            if (!presetCounts.isEmpty()) {
                                ArrayList incompatible = new ArrayList();
                                Iterator presetKeys = presetCounts.keySet().iterator();
                                while (presetKeys.hasNext()) {
                                    String presetKey = (String) presetKeys.next();
                                    CombinationEntry combination = catalog.get(presetKey);
                                    if (combination != null && !activity.isModuleCompatible(combination)) {
                                        incompatible.add(presetKey);
                                    }
                                }
                                Iterator incompatibleKeys = incompatible.iterator();
                                while (incompatibleKeys.hasNext()) {
                                    String removedKey = (String) incompatibleKeys.next();
                                    // A marked preset's combination is applied with the negative
                                    // of its count, so a preset counted 3 is applied with -3
                                    // before its key is dropped. Presets missing from the catalog
                                    // are never marked, and a marked preset with count 0 stays in
                                    // the map. Values must be Integer, or the cast throws.
                                    int count = presetCounts.containsKey(removedKey) ? ((Integer) presetCounts.get(removedKey)).intValue() : 0;
                                    if (count > 0) {
                                        CombinationEntry combination = catalog.get(removedKey);
                                        if (combination != null) {
                                            activity.applyCombination(combination, -count);
                                        }
                                        presetCounts.remove(removedKey);
                                    }
                                }
                            }
                            // The four category maps must already exist in selectionsByCategory. They
                            // are emptied and then rebuilt only from the presets that remain. For
                            // example, a surviving preset with count 2 is applied once with 2.
                            LinkedHashMap categoryCounts = activity.selectionsByCategory;
                            ((Map) categoryCounts.get("doze_aparataj")).clear();
                            ((Map) categoryCounts.get("suporti")).clear();
                            ((Map) categoryCounts.get("rame")).clear();
                            ((Map) categoryCounts.get("aparate")).clear();
                            // A preset whose key is absent from the catalog adds nothing to the
                            // rebuilt categories but keeps its count.
                            for (Map.Entry entry : (Set<Map.Entry>) presetCounts.entrySet()) {
                                CombinationEntry combination = catalog.get(entry.getKey());
                                if (combination != null) {
                                    activity.applyCombination(combination, ((Integer) entry.getValue()).intValue());
                                }
                            }
                            activity.refreshAllSections();
                            activity.renderSelectedItems();
                            activity.refreshButtonLabels();
                            activity.updateSubmitState();
                        }
                        break;
                    case 3:
                        activity.lookupCache.clear();
                        Map<String, Integer> frameCounts = activity.selectionsByCategory.get("rame");
                        if (frameCounts != null && !frameCounts.isEmpty()) {
                            LinkedHashMap merged = new LinkedHashMap();
                            Iterator<Map.Entry<String, Integer>> entries = frameCounts.entrySet().iterator();
                            while (entries.hasNext()) {
                                Map.Entry<String, Integer> entry = entries.next();
                                int count = entry.getValue() == null ? 0 : entry.getValue().intValue();
                                if (count > 0) {
                                    // Each frame entry with a positive count is re-keyed to
                                    // pickFrameItem's choice for its base name and slot count. It
                                    // falls back to the old key when that choice is empty.
                                    String baseName = MainActivity.baseName(entry.getKey());
                                    String label = activity.pickFrameItem(baseName, MainActivity.slotCount(baseName));
                                    if (TextUtils.isEmpty(label)) {
                                        label = entry.getKey();
                                    }
                                    // Entries that land on the same label are summed, so counts 1
                                    // and 2 under two old keys become 3 under one. Zero or null
                                    // counts are dropped from the map.
                                    merged.put(label, Integer.valueOf((merged.containsKey(label) ? ((Integer) merged.get(label)).intValue() : 0) + count));
                                }
                            }
                            // The map is cleared and refilled in place rather than replaced, so
                            // the object held in selectionsByCategory stays the same.
                            frameCounts.clear();
                            frameCounts.putAll(merged);
                        }
                        // The frames section is redrawn and the button labels refreshed even when
                        // there were no frame counts.
                        activity.renderSection("rame", activity.framesContainer);
                        activity.refreshButtonLabels();
                        break;
                    case 4:
                        // Nothing happens while ignoreSelection is up, the flag that other code
                        // raises around its own setSelection calls.
                        if (!activity.ignoreSelection) {
                            String room = MainActivity.getSelectedValue(activity.roomSpinner);
                            // Picking a non-empty listed room clears any typed room name.
                            // selectRoom runs with the selected value even when it is empty.
                            if (!TextUtils.isEmpty(room) && activity.nameInput != null && !TextUtils.isEmpty(MainActivity.textOf(activity.nameInput))) {
                                activity.nameInput.setText("");
                            }
                            activity.selectRoom(room);
                            activity.updateSubmitState();
                        }
                        break;
                    case 5:
                        String breakerBrand = MainActivity.getSelectedValue(activity.siguranteBrandSpinner);
                        if (!TextUtils.isEmpty(breakerBrand)) {
                            // The category spinner is filled from the keys of the brand's entry in
                            // boardMap, and an empty or unknown brand leaves it unchanged.
                            Map categories = activity.boardMap.get(breakerBrand);
                            if (categories != null) {
                                activity.fillSpinner(activity.siguranteCategorieSpinner, MainActivity.prependItem("Categorie", new ArrayList(categories.keySet())));
                            }
                        }
                        break;
                    default:
                        String phase = MainActivity.getSelectedValue(activity.siguranteFazaSpinner);
                        if (TextUtils.isEmpty(phase)) {
                            break;
                        } else {
                            // "trifazic" offers 3P, 3P+N and 4P, and any other non-empty phase
                            // offers 1P, 1P+N and 2P, each list after the "Poli" prompt.
                            activity.fillSpinner(activity.sigurantePoliSpinner, MainActivity.prependItem("Poli", "trifazic".equals(phase) ? MainActivity.listOf("3P", "3P+N", "4P") : MainActivity.listOf("1P", "1P+N", "2P")));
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

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // Clearing a selection triggers nothing for any type, so dependent spinners keep their
        // last contents.
        switch (this.type) {
            case 0:
            case 1:
            default:
        }
    }
}
