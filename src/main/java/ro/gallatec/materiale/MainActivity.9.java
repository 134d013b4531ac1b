/*
 * Activity that keeps quantity lists of catalogue items in named groups and builds its spinners,
 * input styling and home buttons around them. Entries given to registerItem form the catalogue.
 * adjustCombination looks an entry up, records its count in selectedCounts, and calls
 * applyCombination. That call moves one box, one support, one frame and a set of accessory counts
 * into countsByGroup through adjustGroupCount and adjustAccessoryCount. initGroups must run before
 * any group update, because updates to a group key that was never created are silently dropped.
 * After a successful change the current preset is saved and the sections are redrawn.
 */
package ro.gallatec.materiale;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ActionRunnable;
import app.ColorSelectionAcceptor;
import app.CombinationEntry;
import app.DoneRunnable;
import app.EditorActionHandler;
import app.MenuClickListener;
import ro.gallatec.materiale.client.R;
import ui.BaseActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Initialised outside the shown members; only COLOR_NAMES is read here, as the choices in the
     * colour dialog.
     */
    public static final String[] sectionLabels;
    public static final String[] COLOR_NAMES;

    // Layout elements
    public EditText nameInput;
    public TextView summaryView;
    public TextView detailView;
    public LinearLayout dozeApparatusLayout;
    public LinearLayout listContainer;
    public LinearLayout boardsContainer;
    public LinearLayout extrasContainer;
    public EditText junctionBoxDimInput;
    public Spinner fuseBrandSpinner;
    public Spinner fuseCategorySpinner;
    public Spinner phaseSpinner;
    public Spinner fusePolesSpinner;
    public Spinner panelBrandSpinner;
    public Spinner panelModelSpinner;
    public EditText beneficiaryField;
    public Button actionButton2;
    public Spinner brandSpinner3;
    public LinearLayout extraRacksContainer;
    public Spinner conductorSpinner;
    public View dividerView;
    public Spinner optionSpinner;
    public View divider;
    public Button helpButton;
    public View footerView;
    public Button plasterButton;
    public ScrollView contentScroll;
    public Button buriedButton;
    public Spinner roomSpinner;

    /**
     * Its keys, in insertion order, become the brand choices after the placeholder in
     * brandSpinner3, so it must be filled before setupSpinners runs.
     */
    public final LinkedHashMap seriesByBrand = new LinkedHashMap<>();
    public final HashMap boardMap = new HashMap<>();
    /**
     * Its keys, in insertion order, become the choices in panelBrandSpinner after its placeholder.
     */
    public final LinkedHashMap boardsByBrand = new LinkedHashMap<>();
    public final LinkedHashMap extraMap = new LinkedHashMap<>();
    public final ArrayList selectedItems = new ArrayList<>();
    /**
     * Holds names that adjustAccessoryCount scans in order; the first one whose normalised key
     * matches the requested accessory type wins.
     */
    public List existingItems = new ArrayList();
    /**
     * Replaced in setupSpinners by a new list holding the elements of selectedItems at that
     * moment, so later changes to selectedItems do not reach it.
     */
    public ArrayList categoryList = new ArrayList();

    // Mapari pentru cantitati
    public final LinkedHashMap<String, Map<String, Integer>> countsByGroup = new LinkedHashMap<>();
    /**
     * Holds how many times each combination name has been applied; it is kept in step with
     * countsByGroup by adjustCombination, which restores the old value when applyCombination
     * refuses.
     */
    public final LinkedHashMap<String, Integer> selectedCounts = new LinkedHashMap<>();
    /**
     * Keyed by entry name; registering a second entry with the same name replaces the first here.
     */
    public final LinkedHashMap<String, CombinationEntry> catalogItems = new LinkedHashMap<>();
    /**
     * Despite its name, it is keyed by the entry's integer category, and each list keeps every
     * registered entry, duplicates included.
     */
    public final LinkedHashMap<Integer, List<CombinationEntry>> accessoriesByName = new LinkedHashMap<>();
    public final LinkedHashMap cacheByKey = new LinkedHashMap<>();
    /**
     * When not empty, every successful adjustCombination saves a preset under this name.
     */
    public String currentProject = null;
    // Flag ca selectia din roomSpinner sa fie ignorata pe parcurs ce se seteaza programatic
    public boolean ignoreSelection = false;

    public String installType = "ingropata";

    /**
     * Routes typed text either to a matching room choice or to the free-text field; text that is
     * empty or null returns at once and leaves nameInput untouched.
     */
    public final void applySearchText(String typed) {
        if (TextUtils.isEmpty(typed)) return;
        if (nameInput != null) nameInput.setText("");
        ArrayAdapter adapter = (roomSpinner == null) ? null : (ArrayAdapter) roomSpinner.getAdapter();
        // ArrayAdapter.getPosition returns -1 when the text is not one of the adapter's items, so
        // a missing adapter and an unknown name both take the else branch.
        int pos = (adapter == null) ? -1 : adapter.getPosition(typed);
        if (pos >= 0) {
            // The flag is raised only around the programmatic setSelection so that the selection
            // callback can tell this change from a user pick.
            ignoreSelection = true;
            roomSpinner.setSelection(pos);
            ignoreSelection = false;
            selectProject(typed);
            updateSubmitState();
        } else {
            // Unknown text is kept in nameInput, and the spinner goes back to position 0, which
            // setupSpinners fills with the placeholder.
            if (nameInput != null) nameInput.setText(typed);
            ignoreSelection = true;
            if (roomSpinner != null) roomSpinner.setSelection(0);
            ignoreSelection = false;
            selectProject(typed);
            updateSubmitState();
        }
    }

    /**
     * Adds "content - key" to the cabluri group with quantity 1; a duplicate entry keeps its
     * current quantity instead of being incremented, and before initGroups the call does nothing.
     */
    public final void addCableEntry(String content, String key) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) return;
        Map<String, Integer> counts = this.countsByGroup.get("cabluri");
        if (counts != null) {
            String entry = content + " - " + key;
            if (!counts.containsKey(entry)) {
                counts.put(entry, 1);
            }
        }
    }

    /**
     * Needs a layout holding all these ids to be set first. The six buttons get MenuClickListener
     * indices 0 to 5 in this order, so changing the order changes which action each button
     * triggers.
     */
    public final void bindHomeViews() {
        contentScroll = (ScrollView) findViewById(R.id.homeScroll);
        dividerView = findViewById(R.id.homeMaterialsSection);
        divider = findViewById(R.id.homeRoomsSection);
        footerView = findViewById(R.id.homeExportSection);

        View createBtn = findViewById(R.id.homeVisualBtn);
        View filesBtn = findViewById(R.id.homeMaterialsBtn);
        View manualBtn = findViewById(R.id.homeAddCameraBtn);
        View settingsBtn = findViewById(R.id.homeRoomsBtn);
        View exchangeBtn = findViewById(R.id.homeExportBtn);
        View premiumBtn = findViewById(R.id.homeSaveBtn);

        createBtn.setOnClickListener(new MenuClickListener(this, 0));
        filesBtn.setOnClickListener(new MenuClickListener(this, 1));
        manualBtn.setOnClickListener(new MenuClickListener(this, 2));
        settingsBtn.setOnClickListener(new MenuClickListener(this, 3));
        exchangeBtn.setOnClickListener(new MenuClickListener(this, 4));
        premiumBtn.setOnClickListener(new MenuClickListener(this, 5));

        refreshRoomChips(getRoomName());
        updateCounts();
    }

    /**
     * Entries with an empty name are dropped before either map is touched, so catalogItems never
     * holds an empty key.
     */
    public final void registerItem(CombinationEntry entry) {
        String name = entry.name;
        int category = entry.category;
        if (TextUtils.isEmpty(name)) return;
        catalogItems.put(name, entry);
        if (!accessoriesByName.containsKey(category)) {
            accessoriesByName.put(category, new ArrayList());
        }
        (accessoriesByName.get(category)).add(entry);
    }

    /**
     * Every spinner gets a placeholder at position 0, so real choices start at index 1. The
     * conductor, option, fuse category, poles and panel model spinners start with only that
     * placeholder. optionSpinner is the only spinner checked for null; all the others must already
     * be bound.
     */
    public final void setupSpinners() {
        brandSpinner3.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Alege", new ArrayList(seriesByBrand.keySet()))));
        ((ArrayAdapter) brandSpinner3.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        conductorSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Alege", new ArrayList())));
        ((ArrayAdapter) conductorSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        if (optionSpinner != null) {
            optionSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Alege", new ArrayList())));
            ((ArrayAdapter) optionSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        }
        roomSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Selectează", toArrayList("Living", "Baie", "Dormitor", "Bucătărie", "Hol", "Casa-integral", "Cameră tehnică"))));
        ((ArrayAdapter) roomSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        categoryList = new ArrayList(selectedItems);
        fuseBrandSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Brand siguranță", toArrayList("Hager", "Schneider", "Gewiss", "Legrand"))));
        ((ArrayAdapter) fuseBrandSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        fuseCategorySpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Categorie", new ArrayList())));
        ((ArrayAdapter) fuseCategorySpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        phaseSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Fază", toArrayList("monofazic", "trifazic"))));
        ((ArrayAdapter) phaseSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        fusePolesSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Poli", new ArrayList())));
        ((ArrayAdapter) fusePolesSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        panelBrandSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Marcă tablou", new ArrayList(boardsByBrand.keySet()))));
        ((ArrayAdapter) panelBrandSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        panelModelSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependToList("Model tablou", new ArrayList())));
        ((ArrayAdapter) panelModelSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    public final AlertDialog.Builder createDialogBuilder() {
        return new AlertDialog.Builder(this, 4);
    }

    /**
     * A name that is not in catalogItems, or a delta of 0, changes nothing and triggers no redraw.
     */
    public final void adjustCombination(String name, int delta) {
        CombinationEntry combo = (CombinationEntry) this.catalogItems.get(name);
        if (combo != null) {
            if (delta == 0) {
                return;
            }
            LinkedHashMap linkedHashMap = this.selectedCounts;
            // Worked example: prev 1 and delta -1 give next 0, which removes the name rather than
            // storing a zero.
            int prev = linkedHashMap.containsKey(name) ? ((Integer) linkedHashMap.get(name)).intValue() : 0;
            int next = prev + delta;
            if (next <= 0) {
                linkedHashMap.remove(name);
            } else {
                linkedHashMap.put(name, Integer.valueOf(next));
            }
            // Roll back the count when the combination cannot be applied
            if (!applyCombination(combo, delta)) {
                if (prev <= 0) {
                    linkedHashMap.remove(name);
                } else {
                    linkedHashMap.put(name, Integer.valueOf(prev));
                }
                showStyledToast("Combinația selectată nu poate fi aplicată pe selecția curentă.", 0);
                return;
            }
            // The preset is saved before the redraw, and only when the combination was applied.
            if (!TextUtils.isEmpty(this.currentProject)) {
                savePreset(this.currentProject);
            }
            renderSelectedItems();
            renderSection("doze_aparataj", this.dozeApparatusLayout);
            renderSection("suporti", this.listContainer);
            renderSection("aparate", this.boardsContainer);
            renderSection("rame", this.extrasContainer);
            refreshButtonLabels();
        }
    }

    /**
     * Creates the group keys every other method looks up; a key missing from this list makes
     * adjustGroupCount, addCableEntry and updateButtonLabel treat that group as absent or empty.
     */
    public final void initGroups() {
        countsByGroup.put("doze_aparataj", new LinkedHashMap<String, Integer>());
        countsByGroup.put("doze_derivatie", new LinkedHashMap<String, Integer>());
        countsByGroup.put("aparate", new LinkedHashMap<String, Integer>());
        countsByGroup.put("suporti", new LinkedHashMap<String, Integer>());
        countsByGroup.put("rame", new LinkedHashMap<String, Integer>());
        countsByGroup.put("cabluri", new LinkedHashMap<String, Integer>());
        countsByGroup.put("tubulatura", new LinkedHashMap<String, Integer>());
        countsByGroup.put("alte_materiale", new LinkedHashMap<String, Integer>());
        countsByGroup.put("tablouri_sigurante", new LinkedHashMap<String, Integer>());
        countsByGroup.put("sigurante", new LinkedHashMap<String, Integer>());
    }

    /**
     * The number shown is how many distinct names the group holds, not their total quantity: two
     * names with quantities 3 and 1 give "Label (2)". An empty label or group leaves the button
     * text unchanged.
     */
    public final void updateButtonLabel(Button button, String baseLabel, String group) {
        if (button != null) {
            if (!TextUtils.isEmpty(baseLabel)) {
                if (!TextUtils.isEmpty(group)) {
                    Map<String, Integer> map = countsByGroup.get(group);
                    int total = (map == null) ? 0 : map.size();
                    if (total > 0) {
                        button.setText(baseLabel + " (" + total + ")");
                    } else {
                        button.setText(baseLabel);
                    }
                }
            }
        }
    }

    /**
     * Worked example: prev 2 with delta -3 gives -1, so the name is removed; a group key that
     * initGroups never created is ignored.
     */
    public final void adjustGroupCount(String group, String name, int delta) {
        Map<String, Integer> map;
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(name) || delta == 0) return;
        map = this.countsByGroup.get(group);
        if (map != null) {
            int prev = map.containsKey(name) ? map.get(name) : 0;
            int next = prev + delta;
            if (next <= 0) {
                map.remove(name);
            } else {
                map.put(name, next);
            }
        }
    }

    public final void setSummary(String text) {
        summaryView.setText(text);
    }

    public final void setDetail(String text) {
        // Null becomes an empty string here, while setSummary passes its text on unchanged.
        detailView.setText(text == null ? "" : text);
    }

    // Picks the existing apparatus matching the type, or builds a default name for it
    public final void adjustAccessoryCount(String type, int delta) {
        // A zero delta returns at once, so combinations with no accessory of this type cost no
        // lookup.
        if (delta == 0) return;
        String key = normalizeKey(type);
        String chosen = null;
        // Each key is tested against only its own condition, so the result is the first candidate
        // in existingItems order whose normalised key contains that fragment; tv and date match
        // any candidate containing those letters.
        for (Object item : existingItems) {
            String candidate = (String) item;
            String candidateKey = normalizeKey(candidate);
            if ("schuko".equals(key) && candidateKey.contains("schuko")) {
                chosen = candidate;
                break;
            }
            if ("ingusta".equals(key) && candidateKey.contains("ingust")) {
                chosen = candidate;
                break;
            }
            if ("revenire".equals(key) && candidateKey.contains("revenire")) {
                chosen = candidate;
                break;
            }
            if ("simplu".equals(key) && candidateKey.contains("intrerupator simplu")) {
                chosen = candidate;
                break;
            }
            if ("cap_scara".equals(key) && candidateKey.contains("cap scara")) {
                chosen = candidate;
                break;
            }
            if ("cap_cruce".equals(key) && candidateKey.contains("cap cruce")) {
                chosen = candidate;
                break;
            }
            if ("obturator".equals(key) && (candidateKey.contains("tasta falsa") || candidateKey.contains("obturator"))) {
                chosen = candidate;
                break;
            }
            if ("tv".equals(key) && candidateKey.contains("tv")) {
                chosen = candidate;
                break;
            }
            if ("date".equals(key) && candidateKey.contains("date")) {
                chosen = candidate;
                break;
            }
        }
        // When nothing matches, a default name is built; any key not listed, simplu included,
        // falls through to the simple switch name.
        if (chosen == null) {
            String selectedBrand3 = normalizeBrand(getSelectedValue(brandSpinner3));
            String resolvedConductor3 = resolveOption(selectedBrand3, getSelectedValue(conductorSpinner));
            String suffStr3 = "";
            // The suffix is added only for the Gewiss brand. Worked example: brand Gewiss with a
            // resolved option of chorus in any letter case and key tv give "Priză TV Chorus".
            if ("Gewiss".equals(selectedBrand3) && "System".equalsIgnoreCase(resolvedConductor3)) {
                suffStr3 = " System";
            }
            if ("Gewiss".equals(selectedBrand3) && "Chorus".equalsIgnoreCase(resolvedConductor3)) {
                suffStr3 = " Chorus";
            }
            if ("schuko".equals(key)) {
                chosen = "Priză Schuko" + suffStr3;
            } else if ("ingusta".equals(key)) {
                chosen = "Priză îngustă" + suffStr3;
            } else if ("revenire".equals(key)) {
                chosen = "Întrerupător cu revenire" + suffStr3;
            } else if ("cap_scara".equals(key)) {
                chosen = "Întrerupător cap scară" + suffStr3;
            } else if ("cap_cruce".equals(key)) {
                chosen = "Întrerupător cap cruce" + suffStr3;
            } else if ("obturator".equals(key)) {
                chosen = "Tastă falsă" + suffStr3;
            } else if ("tv".equals(key)) {
                chosen = "Priză TV" + suffStr3;
            } else if ("date".equals(key)) {
                chosen = "Priză date" + suffStr3;
            } else {
                chosen = "Întrerupător simplu" + suffStr3;
            }
        }
        // A negative delta decrements the chosen name and removes it once its quantity reaches
        // zero.
        adjustGroupCount("aparate", chosen, delta);
    }

    /**
     * Unlike setupSpinners it adds no placeholder, so callers must put one in values if position 0
     * should be one.
     */
    public final void fillSpinner(Spinner spinner, ArrayList values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    // Asks for the colours of each item in turn, then runs onDone
    public final void promptColorsSequentially(ArrayList items, int index, ActionRunnable onDone) {
        // Ends the chain: once every index has been handled, onDone runs once and no dialog is
        // shown.
        if (index >= items.size()) {
            onDone.run();
            return;
        }
        String item = (String) items.get(index);
        DoneRunnable next = new DoneRunnable(this, items, index, onDone);
        // An empty item gets no dialog and hands control straight to next.
        if (TextUtils.isEmpty(item)) {
            next.run();
            return;
        }
        List colors = Arrays.asList(COLOR_NAMES);
        // All colours start unchecked, one flag per COLOR_NAMES entry.
        boolean[] checked = new boolean[colors.size()];
        // Both the accept handler and the second handler are given next, the same continuation.
        showMultiChoiceDialog("Culori pentru " + item, colors, checked, "Adaugă",
                new ColorSelectionAcceptor(this, item, colors, next),
                new androidx.emoji2.text.m_2(this, item, next, 1), null, null);
    }

    /**
     * The fields are styled in the same order each time; beneficiaryField is optional and only
     * styled when bound.
     */
    public final void styleInputs() {
        disableKeyInput(nameInput);
        disableKeyInput(junctionBoxDimInput);
        styleInputField(nameInput);
        if (nameInput != null) {
            nameInput.setOnEditorActionListener(new EditorActionHandler(this, 1));
            nameInput.setBackgroundResource(R.drawable.home_input);
            // Opaque ARGB values for the text and hint colours shown on the home_input background.
            nameInput.setTextColor(0xFFF1F7FC);
            nameInput.setHintTextColor(0xFFAFC4D5);
        }
        styleInputField(junctionBoxDimInput);

        if (beneficiaryField != null) {
            disableKeyInput(beneficiaryField);
            styleInputField(beneficiaryField);
            beneficiaryField.setBackgroundResource(R.drawable.home_input);
            beneficiaryField.setTextColor(0xFFF1F7FC);
            beneficiaryField.setHintTextColor(0xFFAFC4D5);
        }
    }

    /**
     * Returns false when no box, support or frame can be resolved, and it does so before any count
     * changes, so the groups are never left half updated. A sign of 0 reports success without
     * doing anything.
     */
    public final boolean applyCombination(CombinationEntry combination, int sign) {
        String depthName = combination.boxName;
        String roomType = combination.supportName;
        String category = combination.frameName;
        int roomCategory = combination.category;
        if (sign == 0) {
            return true;
        }
        // Empty names in the entry are filled from lookups keyed by its category, so an entry can
        // leave the box and support names empty.
        if (TextUtils.isEmpty(depthName)) {
            depthName = findNameWithDepth(roomCategory);
        }
        if (TextUtils.isEmpty(roomType)) {
            roomType = findRoomTypeForCount(roomCategory);
        }
        int effectiveCategory = roomCategory;
        if (combination.special && roomCategory == 3) {
            effectiveCategory = 3;
        }
        // The frame is taken from pickCatalogItem first. If that gives nothing, the entry's own
        // frame name is used, and a category lookup is used only when that name is empty too.
        String catalogCategory = pickCatalogItem(category, effectiveCategory);
        if (TextUtils.isEmpty(catalogCategory)) {
            catalogCategory = TextUtils.isEmpty(category) ? findCategoryForCount(effectiveCategory) : category;
        }
        if (TextUtils.isEmpty(depthName) || TextUtils.isEmpty(roomType) || TextUtils.isEmpty(catalogCategory)) {
            return false;
        }
        // The same sign applies to every group, so calling with -1 undoes exactly what +1 added,
        // provided the resolved names have not changed in between.
        adjustGroupCount("doze_aparataj", depthName, sign);
        adjustGroupCount("suporti", roomType, sign);
        adjustGroupCount("rame", catalogCategory, sign);
        // Each accessory count is scaled by sign; a count of 0 gives a zero delta, which
        // adjustAccessoryCount skips.
        adjustAccessoryCount("schuko", combination.schukoCount * sign);
        adjustAccessoryCount("ingusta", combination.narrowCount * sign);
        adjustAccessoryCount("simplu", combination.simpleCount * sign);
        adjustAccessoryCount("revenire", combination.returnCount * sign);
        adjustAccessoryCount("tv", combination.tvCount * sign);
        adjustAccessoryCount("date", combination.dataCount * sign);
        adjustAccessoryCount("cap_scara", combination.stairCount * sign);
        adjustAccessoryCount("cap_cruce", combination.crossCount * sign);
        adjustAccessoryCount("obturator", combination.blankCount * sign);
        return true;
    }

    private static native String nativeUnlockHashLegacy(String key, String salt);

    private static native String nativeUnlockHashV2(String key, String salt, String keyMaterial);
}
