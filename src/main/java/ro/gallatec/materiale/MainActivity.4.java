/*
 * Holds the material-selection state for one electrical installation project and drives the
 * dialogs and buttons that edit it. Chosen materials live in breakerRatings as category key →
 * (material name → quantity), and chosen module combinations live in selectedCounts. Choosing a
 * project saves the previous one, refills both maps from the per-project caches and the install
 * type from the project's properties, then redraws. refreshButtonLabels runs after each such
 * change: it recolours every category button, and it sizes a fuse board from the selected
 * breakers' pole counts. Catalogs are loaded from JSON by the load* methods before any of this is
 * used.
 */
package ro.gallatec.materiale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import e.i_2;

import app.ActionRunnable;
import app.CategorySelectionHandler;
import app.CheckedItemsListener;
import app.CombinationEntry;
import app.DeviceItem;
import app.DialogShowListener;
import app.FilterClickListener;
import app.Filters;
import app.PoleDialogListener;
import app.PreferredFirstComparator;
import app.RefreshOnDismissListener;
import app.RunnableClickListener;
import app.SelectionCallback;
import app.ValueLongClickListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import ro.gallatec.materiale.client.R;

public class MainActivity extends i_2 {

    public Button calculateButton;
    public TextView summaryView;
    public Button addItemButton;
    public Button actionButton;
    public Button addRoomButton;
    public Button addBoardButton;
    public Button extraButton;
    public Button derivationBoxButton;
    public LinearLayout contentLayout;
    public Button conductorButton;
    public Button exportPdfButton;
    public Button addButton3;
    public Spinner fusePolesSpinner;
    public Spinner brandSpinner;
    public Spinner typeSpinner;
    public Button applyButton;
    public Button addRoomButton2;
    public LinearLayout fuseBoardsLayout;
    public Button addButton;
    public Button clearButton;
    public Button actionButton2;
    public Spinner conductorSpinner;
    public View footerView;
    public View divider;

    public final HashMap labelByItem = new HashMap<>();
    /**
     * Group name → ordered option strings; resolveOption and loadConductorSpinner read it, and an
     * unknown group gives no options.
     */
    public final LinkedHashMap<String, List<String>> countsByGroup = new LinkedHashMap<>();

    /**
     * Only the keys are used here, as name prefixes that tie a selected breaker to a board key
     * when the suggested fuse board is picked.
     */
    public final HashMap<String, List<String>> boardMap = new HashMap<>();
    /**
     * Brand → board descriptions; a board counts only if a positive number stands right before "
     * module" in its text.
     */
    public final LinkedHashMap<String, List<String>> boardsByBrand = new LinkedHashMap<>();
    public final LinkedHashMap extraMap = new LinkedHashMap<>();

    public List<String> allItems = new ArrayList<>();
    public List<String> existingItems = new ArrayList<>();
    public ArrayList<String> categoryList = new ArrayList<>();

    public final ArrayList<String> junctionBoxes = new ArrayList<>();
    public final ArrayList<String> conduits = new ArrayList<>();

    /**
     * Category key → (material name → quantity). The methods here clear and refill the inner maps
     * rather than replacing them, so every category key must already be present before loading or
     * reading.
     */
    public final LinkedHashMap<String, Map<String, Integer>> breakerRatings = new LinkedHashMap<>();
    /**
     * Combination key → chosen count; refreshButtonLabels counts an entry only when catalogItems
     * has the same key.
     */
    public final LinkedHashMap<String, Integer> selectedCounts = new LinkedHashMap<>();
    /**
     * Filled by loadModules; a key loaded again overwrites the earlier entry.
     */
    public final LinkedHashMap<String, CombinationEntry> catalogItems = new LinkedHashMap<>();
    public final LinkedHashMap accessoriesByName = new LinkedHashMap<>();

    /**
     * Per-project saved copy of selectedCounts, copied in by loadCategory.
     */
    public final LinkedHashMap<String, Map<String, Integer>> cacheByKey = new LinkedHashMap<>();
    /**
     * Per-project saved copy of breakerRatings (project → category → material → quantity), read by
     * loadCategory and buildSummaryText.
     */
    public final LinkedHashMap<String, Map<String, Map<String, Integer>>> cacheByCategory = new LinkedHashMap<>();

    /**
     * Per-project flat string properties; loadCategory reads "tipDoza" from the entry for the
     * project being loaded.
     */
    public final LinkedHashMap<String, Map<String, String>> brandData = new LinkedHashMap<>();
    public final LinkedHashMap brandCatalog = new LinkedHashMap<>();

    /**
     * Stays null until selectProject first runs with a non-empty name.
     */
    public String currentProject = null;
    /**
     * withInstallTypeLabel maps "rigips" and "aparenta" to their own labels; any other value is
     * shown as the buried (îngropată) label.
     */
    public String installType = "ingropata";


    /**
     * Category keys shared by breakerRatings, the caches and the button refresh.
     */
    private static final String CAT_DOZE_APARATAJ = "doze_aparataj";
    private static final String CAT_APARATE = "aparate";
    private static final String CAT_RAME = "rame";
    private static final String CAT_SIGURANTE = "sigurante";
    private static final String CAT_SUPORTI = "suporti";
    private static final String CAT_TABLOURI_SIGURANTE = "tablouri_sigurante";
    private static final String CAT_EXTRA = "alte_materiale";
    private static final String CAT_CABLURI = "cabluri";
    private static final String CAT_DOZE_DERIVATIE = "doze_derivatie";
    private static final String CAT_TUBULATURA = "tubulatura";

    /**
     * Device-type keys read from module JSON and passed to matchesKeyword; the two cap keys differ
     * from the camel-case JSON names read in loadModules.
     */
    private static final String KEY_SCHUKO = "schuko";
    private static final String KEY_INGUSTA = "ingusta";
    private static final String KEY_SIMPLU = "simplu";
    private static final String KEY_REVENIRE = "revenire";
    private static final String KEY_TV = "tv";
    private static final String KEY_DATE = "date";
    private static final String KEY_CAP_SCARA = "cap_scara";
    private static final String KEY_CAP_CRUCE = "cap_cruce";
    private static final String KEY_OBTURATOR = "obturator";

    /**
     * Opens the checklist for one category; the check state is looked up from the labels shown, so
     * stored keys must match those labels exactly.
     */
    public final void showCategoryChecklist(String category, List options, String title) {
        hideKeyboard();
        if (options == null || options.isEmpty()) {
            showToast("Nu exist\u0103 op\u021biuni pentru " + title + ".");
            return;
        }
        List<String> shown;
        // For box categories each option is shown with the current install type appended, e.g.
        // installType "rigips" turns option X into baseBoxName(X) + " (rigips)".
        if (CAT_DOZE_APARATAJ.equals(category)) {
            ArrayList<String> labeled = new ArrayList<>();
            for (String option : (List<String>) options) {
                labeled.add(withInstallTypeLabel(option));
            }
            shown = labeled;
        } else {
            shown = options;
        }
        // Entry i of the check array matches entry i of the shown list and is true when that exact
        // label is already a key in the category map.
        boolean[] checked = new boolean[shown.size()];
        Map<String, Integer> selected = breakerRatings.get(category);
        for (int i = 0; i < shown.size(); i++) {
            checked[i] = selected != null && selected.containsKey(shown.get(i));
        }
        // The handler gets the labelled list, so those labels, not the raw options, are what
        // becomes selection keys.
        showMultiChoiceDialog(title, shown, checked, "OK", new CategorySelectionHandler(this, category, shown),
                null, null, null);
    }

    /**
     * Rebuilds brandData from scratch; a null object leaves it empty. A value that is not an
     * object still gets an entry, with an empty property map, and missing strings default to "".
     */
    public final void loadTypeProperties(JSONObject json) {
        brandData.clear();
        if (json == null) return;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String model = keys.next();
            JSONObject jProps = json.optJSONObject(model);
            Map<String, String> props = new LinkedHashMap<>();
            if (jProps != null) {
                for (Iterator<String> pKeys = jProps.keys(); pKeys.hasNext(); ) {
                    String pk = pKeys.next();
                    props.put(pk, jProps.optString(pk, ""));
                }
            }
            brandData.put(model, props);
        }
    }

    /**
     * Shows a multi-choice dialog over a copy of the check state; the caller's callback reaches
     * only the show listener, together with both the edited copy and the original array.
     */
    public final void showMultiChoiceDialog(String title, List<String> items, boolean[] checkedArr,
                                           String okText, SelectionCallback cb,
                                           androidx.emoji2.text.m_2 cancelAction,
                                           String extraText, ActionRunnable extraAction) {
        hideKeyboard();

        // Returns without showing anything when items is null or its size differs from the check
        // array, since the two must line up by index.
        if (items == null || items.size() != checkedArr.length) return;

        ArrayList<String> shown = new ArrayList<>(items.size());
        // Labels are abbreviated for display except in the dialog titled "Conductori" (any case),
        // where the full text is kept.
        boolean hidePort = "Conductori".equalsIgnoreCase(title);
        for (String item : items) shown.add(hidePort ? item : abbreviateLabel(item));
        String[] labels = shown.toArray(new String[0]);

        // The dialog edits this copy, so the original array keeps the state from before the dialog
        // opened.
        boolean[] checked = new boolean[checkedArr.length];
        System.arraycopy(checkedArr, 0, checked, 0, checkedArr.length);
        AlertDialog alert = createDialogBuilder()
                .setTitle(title)
                .setMultiChoiceItems(labels, checked, new CheckedItemsListener(checked))
                .setPositiveButton(okText, null)
                .setNegativeButton("Anuleaz\u0103", new RunnableClickListener(cancelAction, 1)).create();

        // The neutral button appears only when extra text is given.
        if (!TextUtils.isEmpty(extraText)) {
            alert.setButton(android.content.DialogInterface.BUTTON_NEUTRAL, extraText,
                    new RunnableClickListener(extraAction, 0));
        }

        alert.setOnShowListener(new DialogShowListener(this, alert, cb, checked, checkedArr));
        // The dismiss listener gets code 0 here; the search dialog passes 9.
        alert.setOnDismissListener(new RefreshOnDismissListener(this, 0));
        alert.show();
    }

    /**
     * Lists one line per material in the project's cache as "name x qty (category)", with no
     * trailing newline; an uncached project gives "". For example, cabluri holding one cable "C"
     * with quantity 50 yields "C x 50 (cabluri)".
     */
    public final String buildSummaryText(String category) {
        Map<String, Map<String, Integer>> all = cacheByCategory.get(category);
        if (all == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String k : all.keySet()) {
            Map<String, Integer> items = all.get(k);
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                sb.append(e.getKey()).append(" x ").append(e.getValue()).append(" (").append(k).append(")\n");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Asks for a search text before listing a category's options; an empty or null list shows a
     * toast instead.
     */
    public final void showSearchDialog(final String category, final ArrayList<String> items, final String title) {
        hideKeyboard();
        if (items == null || items.isEmpty()) {
            showToast("Nu exist\u0103 op\u021biuni pentru " + title + ".");
            return;
        }

        final EditText input = new EditText(this);
        input.setHint("Caut\u0103 dup\u0103 text (ex: 16A, Wago, IP65)");
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        // The field is set up through disableKeyInput and styleInputField before the dialog is
        // built around it.
        disableKeyInput(input);
        styleInputField(input);

        // "Caută" filters the items using the typed text, "Toate" lists them all, and both
        // listeners receive the same category, items and title.
        Dialog dialog = createDialogBuilder()
                .setTitle(title.concat(" - C\u0103utare"))
                .setView(input)
                .setPositiveButton("Caut\u0103", new FilterClickListener(this, input, category, items, title))
                .setNeutralButton("Toate", new PoleDialogListener(this, category, items, title))
                .setNegativeButton("Anuleaz\u0103", null)
                .create();
        dialog.setOnDismissListener(new RefreshOnDismissListener(this, 9));
        dialog.show();
    }

    /**
     * Flattens each key with each of its values into "key value" strings, e.g. {"A": ["x", "y"]}
     * gives "A x" and "A y", and offers them in the search dialog.
     */
    public final void showPairedOptions(LinkedHashMap<String, List<String>> options, String title) {
        if (options == null || options.isEmpty()) {
            showToast("Nu exist\u0103 op\u021biuni pentru " + title + ".");
            return;
        }
        ArrayList<String> pairs = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : options.entrySet()) {
            String left = e.getKey();
            List<String> rights = e.getValue();
            // A key with a null list adds nothing rather than failing.
            if (rights == null) continue;
            for (String right : rights) {
                pairs.add(left + " " + right);
            }
        }
        // Checked again after removeEmptyDistinct, since every pair could be dropped.
        ArrayList<String> distinct = removeEmptyDistinct(pairs);
        if (distinct.isEmpty()) {
            showToast("Nu exist\u0103 op\u021biuni pentru " + title + ".");
            return;
        }
        // Selections always go to the fuse-board category, whatever title the caller passed.
        showSearchDialog(CAT_TABLOURI_SIGURANTE, distinct, title);
    }

    /**
     * Replaces each known category's selections with the quantities in the JSON; a category
     * missing from it ends up empty, and a null object changes nothing.
     */
    public final void loadSelectedCounts(JSONObject data) {
        if (data == null) return;

        for (String category : breakerRatings.keySet()) {
            // Cleared before the lookup, so an absent category still loses its old entries.
            breakerRatings.get(category).clear();

            JSONObject categoryObject = data.optJSONObject(category);
            if (categoryObject == null) continue;

            for (Iterator<String> keys = categoryObject.keys(); keys.hasNext(); ) {
                String materialName = keys.next();
                // Negative quantities become 0 and values that are not numbers read as 0; names
                // not in JSON keys are never added.
                breakerRatings.get(category).put(materialName, Math.max(0, categoryObject.optInt(materialName, 0)));
            }
        }
    }

    /**
     * Shows a toast with a rounded coloured background, padding and bold text when the platform
     * gives access to its view.
     */
    public final void showStyledToast(String text, int duration) {
        Toast toast = Toast.makeText(this, text, duration);
        View view = toast.getView();
        // getView can return null for text toasts on newer Android versions; the toast then shows
        // in the default style.
        if (view != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(-460036);
            background.setCornerRadius(dpToPx(10));
            view.setBackground(background);
            view.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8));
            TextView message = (TextView) view.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(-16051680);
                message.setTextSize(14f);
                message.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            }
        }
        toast.show();
    }

    /**
     * Adds or overwrites catalog entries for module combinations; existing entries not in the JSON
     * stay.
     */
    public final void loadModules(JSONObject json) {
        if (json == null) return;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject o = json.optJSONObject(key);
            if (o == null) continue;
            int c = o.optInt("moduleSize", 0);
            // Skips entries whose moduleSize is outside 2..6, including ones with the field
            // missing, which reads as 0.
            if (c < 2 || c > 6) continue;

            // Device counts default to 0 and the box, support and frame names to "", which
            // isModuleCompatible later fills in from the module size.
            CombinationEntry entry = new CombinationEntry(
                    key,
                    o.optString("label", key),
                    c,
                    o.optBoolean("centered", false),
                    o.optInt(KEY_SCHUKO, 0),
                    o.optInt(KEY_INGUSTA, 0),
                    o.optInt(KEY_SIMPLU, 0),
                    o.optInt(KEY_REVENIRE, 0),
                    o.optInt(KEY_TV, 0),
                    o.optInt(KEY_DATE, 0),
                    o.optInt("capScara", 0),
                    o.optInt("capCruce", 0),
                    o.optInt(KEY_OBTURATOR, 0),
                    o.optString("doza", ""),
                    o.optString("suport", ""),
                    o.optString("rama", ""));
            catalogItems.put(key, entry);
        }
    }

    /**
     * Loads a project's saved selections into the live maps, replacing whatever they held; the
     * parameter is the project key.
     */
    public final void loadCategory(String category) {
        for (Map.Entry<String, Map<String, Integer>> e : breakerRatings.entrySet()) {
            e.getValue().clear();
        }
        selectedCounts.clear();

        // Only categories already keyed in breakerRatings are restored; extra cached categories
        // are ignored.
        Map<String, Map<String, Integer>> categoryCache = cacheByCategory.get(category);
        if (categoryCache != null) {
            for (String groupName : breakerRatings.keySet()) {
                Map<String, Integer> fromDisk = categoryCache.get(groupName);
                if (fromDisk != null) {
                    breakerRatings.get(groupName).putAll(fromDisk);
                }
            }
        }

        Map<String, Integer> selectedCache = cacheByKey.get(category);
        if (selectedCache != null) {
            selectedCounts.putAll(selectedCache);
        }

        // The project's own "tipDoza" property wins. With none, a cached project resets to
        // "ingropata", and a project with neither keeps the previous install type.
        Map<String, String> typeProps = brandData.get(category);
        if (typeProps != null) {
            installType = stripInstallSuffix(typeProps.get("tipDoza"));
        } else if (categoryCache != null) {
            installType = "ingropata";
        }
        // The chips and button labels are redrawn after the maps and install type are final,
        // because both read them.
        updateInstallChips();
        refreshButtonLabels();
    }

    /**
     * Builds a full-width, wrap-height button with the secondary style and a 6dp gap above it.
     */
    public final Button createOptionButton(String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setBackgroundResource(R.drawable.btn_secondary);
        b.setTextColor(getResources().getColor(R.color.text_primary));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = dpToPx(6);
        b.setLayoutParams(lp);

        return b;
    }

    /**
     * Lets the text wrap to at most six lines and end with an ellipsis; a long press gives the
     * full text when there is one.
     */
    public final void setupDescriptionView(TextView desc, String description) {
        desc.setSingleLine(false);
        desc.setHorizontallyScrolling(false);
        desc.setMaxLines(6);
        desc.setEllipsize(TextUtils.TruncateAt.END);

        if (!TextUtils.isEmpty(description)) {
            desc.setOnLongClickListener(new ValueLongClickListener(this, description));
        } else {
            // Cleared explicitly so a reused view drops the listener left from earlier text.
            desc.setOnLongClickListener(null);
        }
    }

    /**
     * Keeps left, top and right padding but sets bottom padding to 2dp, with 1.15 line spacing and
     * at least two lines.
     */
    public final void styleBodyText(TextView view) {
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        view.setIncludeFontPadding(true);
        view.setLineSpacing(0f, 1.15f);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), dpToPx(2));
        view.setMinLines(2);
    }

    /**
     * Zeroes every minimum size so the small 6dp/4dp padding sets the button's size.
     */
    public final void styleActionButton(Button button, boolean isPositive) {
        button.setAllCaps(false);
        button.setTextSize(16f);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));
        button.setBackgroundResource(isPositive ? R.drawable.btn_positive : R.drawable.btn_negative);
        button.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Fills any empty box, support or frame name from the module size, then requires all three to
     * pass the current filters, the count rule, and a keyword match for every device type the
     * combination uses.
     */
    public final boolean isModuleCompatible(CombinationEntry c) {
        String n = c.doza;
        String o = c.suport;
        String p = c.rama;

        if (TextUtils.isEmpty(n)) n = findNameWithDepth(c.moduleSize);
        if (TextUtils.isEmpty(o)) o = findRoomTypeForCount(c.moduleSize);
        int effectiveCount = c.moduleSize;
        if (c.centered && c.moduleSize == 3) effectiveCount = 3;
        // The frame lookup uses effectiveCount, while the box and support lookups use the module
        // size directly.
        if (TextUtils.isEmpty(p)) p = findCategoryForCount(effectiveCount);

        // A name that still cannot be found makes the combination unusable.
        if (TextUtils.isEmpty(n)) return false;
        if (TextUtils.isEmpty(o)) return false;
        if (TextUtils.isEmpty(p)) return false;

        Filters f = currentModule();
        if (!matchesCompatible(n, o, f)) return false;
        if (!matchesByCategory(o, p, f)) return false;

        if (!matchesCountRule(c, o, p)) return false;

        // A type only matters when its count is positive, so a combination with zero TV sockets
        // passes even if TV does not match.
        if (c.schuko > 0 && !matchesKeyword(KEY_SCHUKO)) return false;
        if (c.ingusta > 0 && !matchesKeyword(KEY_INGUSTA)) return false;
        if (c.simplu > 0 && !matchesKeyword(KEY_SIMPLU)) return false;
        if (c.revenire > 0 && !matchesKeyword(KEY_REVENIRE)) return false;
        if (c.tv > 0 && !matchesKeyword(KEY_TV)) return false;
        if (c.date > 0 && !matchesKeyword(KEY_DATE)) return false;
        if (c.capScara > 0 && !matchesKeyword(KEY_CAP_SCARA)) return false;
        if (c.capCruce > 0 && !matchesKeyword(KEY_CAP_CRUCE)) return false;
        if (c.obturator > 0 && !matchesKeyword(KEY_OBTURATOR)) return false;

        return true;
    }

    /**
     * Switches to a project; an empty name is ignored.
     */
    public final void selectProject(String p) {
        if (TextUtils.isEmpty(p)) return;
        // The old project is saved only when it differs from the new one. Reselecting the same
        // project skips the save, and loadCategory then replaces the live selections with the
        // cached ones.
        if (!TextUtils.isEmpty(currentProject) && !currentProject.equals(p)) {
            savePreset(currentProject);
        }
        // Set before redrawing, since the refresh and render steps run after the switch.
        currentProject = p;
        refreshRoomChips(p);
        loadCategory(p);
        refreshAllSections();
        renderSelectedItems();
        renderRooms();
        setSummary("");
    }

    /**
     * Trims the brand and collapses the two listed sub-line variants (any case) to their shared
     * base name; empty input gives "".
     */
    public final String normalizeBrand(String selected) {
        if (TextUtils.isEmpty(selected)) return "";
        String trimmed = selected.trim();
        if (!"Gewiss (System)".equalsIgnoreCase(trimmed) && !"Gewiss (Chorus)".equalsIgnoreCase(trimmed)) {
            countsByGroup.containsKey(trimmed);
            return trimmed;
        }
        return "Gewiss";
    }

    /**
     * Empties the live selections but not the per-project caches, so loadCategory for the same
     * project brings the cached values back.
     */
    public final void resetSelections() {
        for (Map.Entry<String, Map<String, Integer>> e : breakerRatings.entrySet()) {
            e.getValue().clear();
        }
        selectedCounts.clear();

        renderSelectedItems();
        refreshButtonLabels();
    }

    /**
     * Returns the given selection when the group lists it, otherwise the group's first option, and
     * "" for an empty or unknown group.
     */
    public final String resolveOption(String cat, String sel) {
        if (TextUtils.isEmpty(cat)) return "";
        List<String> options = countsByGroup.get(cat);
        if (options == null || options.isEmpty()) return "";
        if (!TextUtils.isEmpty(sel) && options.contains(sel)) return sel;
        return options.get(0);
    }

    /**
     * Uses the Romanian locale for lowercasing so the diacritics lowercase correctly, e.g.
     * "Aparentă" becomes "aparentă".
     */
    public final String withInstallTypeLabel(String option) {
        StringBuilder sb = new StringBuilder().append(baseBoxName(option)).append(" (");
        String type = installType;
        String typeLabel = "rigips".equals(type) ? "Rigips"
                : "aparenta".equals(type) ? "Aparent\u0103" : "\u00cengropat\u0103";
        return sb.append(typeLabel.toLowerCase(new Locale("ro", "RO"))).append(")").toString();
    }

    /**
     * A category counts as selected when its map has any entry, even one with quantity 0.
     */
    public final void updateButtonColor(Button b, String categoryKey) {
        if (b == null || TextUtils.isEmpty(categoryKey)) return;
        Map<String, Integer> map = breakerRatings.get(categoryKey);
        boolean selected = map != null && !map.isEmpty();

        b.setTextColor(q.c_2.a(this,
                selected ? R.color.status_ok : R.color.status_warn
        ));
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 2.75 is 27.5, which rounds to 28px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets each category button's label and colour, then builds the fuse-board suggestion and
     * colours the combination button.
     */
    public final void refreshButtonLabels() {
        updateButtonLabel(addItemButton, "Selecteaz\u0103 doze aparataj", CAT_DOZE_APARATAJ);
        updateButtonLabel(actionButton, "Selecteaz\u0103 supor\u021bi", CAT_SUPORTI);
        updateButtonLabel(addRoomButton, "Selecteaz\u0103 aparate", CAT_APARATE);
        updateButtonLabel(addBoardButton, "Selecteaz\u0103 rame", CAT_RAME);
        updateButtonLabel(derivationBoxButton, "Selecteaz\u0103 doze deriva\u021bie", CAT_DOZE_DERIVATIE);
        updateButtonLabel(conductorButton, "Selecteaz\u0103 conductori", CAT_CABLURI);
        updateButtonLabel(exportPdfButton, "Selecteaz\u0103 tubulatur\u0103", CAT_TUBULATURA);
        updateButtonLabel(applyButton, "Selecteaz\u0103 siguran\u021be", CAT_SIGURANTE);
        updateButtonLabel(addButton3, "Selecteaz\u0103 materiale", CAT_EXTRA);
        updateButtonColor(addItemButton, CAT_DOZE_APARATAJ);
        updateButtonColor(actionButton, CAT_SUPORTI);
        updateButtonColor(addRoomButton, CAT_APARATE);
        updateButtonColor(addBoardButton, CAT_RAME);
        updateButtonColor(derivationBoxButton, CAT_DOZE_DERIVATIE);
        updateButtonColor(conductorButton, CAT_CABLURI);
        updateButtonColor(exportPdfButton, CAT_TUBULATURA);
        updateButtonColor(addButton3, CAT_EXTRA);
        updateButtonColor(addRoomButton2, CAT_TABLOURI_SIGURANTE);
        updateButtonColor(applyButton, CAT_SIGURANTE);
        if (addRoomButton2 != null) {
            Map<String, Integer> fuseMap = breakerRatings.get(CAT_SIGURANTE);
            if (fuseMap == null || fuseMap.isEmpty()) {
                addRoomButton2.setText("Selecteaz\u0103 tablou");
            } else {
                int totalModules = 0;
                for (Map.Entry<String, Integer> e : fuseMap.entrySet()) {
                    String key = e.getKey();
                    int qty = e.getValue() == null ? 0 : e.getValue();
                    qty = Math.max(0, qty);
                    if (qty <= 0) continue;
                    // Module slots taken by one breaker, from the pole marker in its name
                    int poles = 1;
                    // Markers must have a space on both sides; a name with no marker counts as one
                    // module, e.g. "X 2P C16 " with quantity 3 takes 6 modules.
                    if (!TextUtils.isEmpty(key)) {
                        if (key.contains(" 3P+N ") || key.contains(" 4P ")) poles = 4;
                        else if (key.contains(" 3P ")) poles = 3;
                        else if (key.contains(" 1P+N ") || key.contains(" 2P ")) poles = 2;
                        else if (key.contains(" 1P ")) poles = 1;
                    }
                    totalModules += qty * poles;
                }
                // Any breaker with a positive quantity makes the total positive; the requirement
                // then adds 25% rounded up, e.g. 10 modules gives ceil(12.5) = 13M.
                if (totalModules <= 0) {
                    addRoomButton2.setText("Selecteaz\u0103 tablou");
                } else {
                    // 25% spare room in the board
                    int required = (int) Math.ceil(totalModules * 1.25d);
                    // Counts breaker quantities, not modules, per board key; a name that starts
                    // with several keys counts for the first one found.
                    LinkedHashMap<String, Integer> boardNeed = new LinkedHashMap<>();
                    for (String boardName : boardMap.keySet()) boardNeed.put(boardName, 0);
                    for (Map.Entry<String, Integer> e : fuseMap.entrySet()) {
                        String key = e.getKey();
                        int qty = e.getValue() == null ? 0 : e.getValue();
                        qty = Math.max(0, qty);
                        if (qty <= 0 || TextUtils.isEmpty(key)) continue;
                        for (String boardName : boardMap.keySet()) {
                            if (key.startsWith(boardName + " ")) {
                                boardNeed.put(boardName, boardNeed.get(boardName) + qty);
                                break;
                            }
                        }
                    }
                    // The board key with the most matching breakers is preferred; on a tie the
                    // first one seen stays, and if nothing matched the preference is "".
                    String brandBest = "";
                    int bestBrandScore = 0;
                    for (Map.Entry<String, Integer> e : boardNeed.entrySet()) {
                        if (e.getValue() > bestBrandScore) {
                            bestBrandScore = e.getValue();
                            brandBest = e.getKey();
                        }
                    }
                    // Candidate boards carry their brand, "brand description" as the label and
                    // their parsed module count.
                    java.util.ArrayList<DeviceItem> items = new java.util.ArrayList<>();
                    for (Map.Entry<String, List<String>> be : boardsByBrand.entrySet()) {
                        String brand = be.getKey();
                        List<String> devices = be.getValue();
                        if (devices == null) continue;
                        for (String d : devices) {
                            int modules = 0;
                            if (!TextUtils.isEmpty(d)) {
                                // Read the number written before " module"
                                int idx = d.indexOf(" module");
                                // idx must be above 0 so a character exists before " module";
                                // spaces are skipped and then the digits are read backwards, e.g.
                                // "A 24 module" gives 24 and "24module" gives 0.
                                if (idx > 0) {
                                    int p = idx - 1;
                                    while (p >= 0 && Character.isWhitespace(d.charAt(p))) p--;
                                    int numEnd = p + 1;
                                    while (p >= 0 && Character.isDigit(d.charAt(p))) p--;
                                    int numStart = p + 1;
                                    if (numStart < numEnd) {
                                        try { modules = Integer.parseInt(d.substring(numStart, numEnd)); } catch (Exception ignored) {}
                                    }
                                }
                            }
                            if (modules > 0) {
                                items.add(new DeviceItem(brand, brand + " " + d, modules));
                            }
                        }
                    }
                    // Sorted with the preferred key passed to the comparator, so the search below
                    // sees boards in that order.
                    Collections.sort(items, new PreferredFirstComparator(brandBest));
                    String suggestion = "";
                    DeviceItem best = null;
                    DeviceItem mix = null;
                    // The first board with enough modules is the proposal and the next big-enough
                    // one with a different label is the alternative. If none is big enough, the
                    // last board in sorted order is proposed.
                    for (DeviceItem item : items) {
                        if (item.modules < required) continue;
                        if (best == null) best = item;
                        else if (!best.label.equals(item.label)) {
                            mix = item;
                            break;
                        }
                    }
                    if (best != null && mix != null) suggestion = best.label + " / " + mix.label;
                    else if (best != null) suggestion = best.label;
                    else if (!items.isEmpty()) suggestion = items.get(items.size() - 1).label;
                    // With no parsed boards at all only the required module count is shown.
                    if (TextUtils.isEmpty(suggestion)) {
                        addRoomButton2.setText("Selecteaz\u0103 tablou\nNecesar: " + required + "M");
                    } else {
                        addRoomButton2.setText("Selecteaz\u0103 tablou\nPropunere: " + suggestion + " | Necesar: " + required + "M");
                    }
                }
            }
        }
        // The combination button turns to the OK colour once the counts of catalogued combinations
        // add up to more than zero.
        if (actionButton2 != null) {
            int totalSelected = 0;
            for (Map.Entry<String, Integer> e : selectedCounts.entrySet()) {
                CombinationEntry c = catalogItems.get(e.getKey());
                if (c != null) {
                    totalSelected += e.getValue();
                }
            }
            actionButton2.setTextColor(q.c_2.a(this,
                    totalSelected > 0 ? R.color.status_ok : R.color.status_warn
            ));
        }
    }

    /**
     * Fills the spinner with the group's options plus a leading "Alege" entry; an unknown group
     * leaves only that entry.
     */
    public final void loadConductorSpinner(String cat) {
        if (TextUtils.isEmpty(cat) || conductorSpinner == null) return;
        List<String> opts = countsByGroup.get(cat);
        if (opts == null) opts = new ArrayList<>();
        fillSpinner(conductorSpinner, prependToList("Alege", opts));
        // Index 1 selects the first real option, skipping "Alege"; with no options the placeholder
        // stays selected.
        if (!opts.isEmpty()) conductorSpinner.setSelection(1);
    }

    /**
     * Reads the project title from the header, removing the box glyph and turning newlines into
     * spaces, e.g. "▣\nCasa" becomes "Casa"; a blank or missing header gives "Proiect nou".
     */
    public final String currentProjectName() {
        TextView tv = (TextView) findViewById(R.id.homeProjectName);
        String t = tv == null ? "" : tv.getText().toString();
        t = t.replace("\u25A3", "").replace('\n', ' ').trim();
        return TextUtils.isEmpty(t) ? "Proiect nou" : t;
    }

}
