/*
 * Builds an electrical materials estimate, with helpers that sort item names by module size,
 * serialize the activity's lists and nested maps to and from JSON, and draw PDF pages. PDF drawing
 * shares one PdfState. startPdfPage opens an A4 page and sets its canvas and y, and the header
 * methods draw at state.y and then move it down, so a page must be started before any header is
 * drawn. The compatibility rule sets pair box names with supports and supports with frames. The
 * instance fields hold the widgets and the catalog and selection state that the activity's methods
 * share.
 */
package ro.gallatec.materiale;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import base.BaseActivity;
import core.CompatibilityRules;
import app.PdfState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Passed as the last argument to both native unlock hash calls, so both hash variants use the
     * same value.
     */
    private static final String UNLOCK_KEY = "UNLOCK_SALT_PLACEHOLDER";

    /**
     * Nine device keys, in the same order as the nine device count parameters of describeBox, from
     * Schuko socket to blank key.
     */
    public static final String[] sectionLabels;
    public static final String[] COLOR_NAMES;
    public Spinner brandSpinner;
    public byte[] pdfBytes;
    public Spinner seriesSpinner;
    public Spinner mountingSpinner;
    public Button addButton;
    public Button removeButton;
    public Button resetButton;
    public Spinner boxSpinner;
    public EditText quantityInput;
    public Button addBoxButton;
    public Button editBoxButton;
    public Button deleteBoxButton;
    public Button clearBoxesButton;
    public Button generateButton;
    public TextView summaryText;
    public TextView statusText;
    public Button boxesToggleButton;
    public LinearLayout boxesSection;
    public Button supportsToggleButton;
    public LinearLayout supportsSection;
    public Button devicesToggleButton;
    public LinearLayout devicesSection;
    public Button framesToggleButton;
    public LinearLayout framesSection;
    public EditText junctionBoxInput;
    public Button addJunctionBoxButton;
    public Button removeJunctionBoxButton;
    public LinearLayout junctionBoxesSection;
    public Button cablesToggleButton;
    public LinearLayout cablesSection;
    public Button conduitToggleButton;
    public LinearLayout conduitSection;
    public Button otherMaterialsToggleButton;
    public LinearLayout otherMaterialsSection;
    public Spinner panelBrandSpinner;
    public Spinner panelTypeSpinner;
    public Spinner panelRowsSpinner;
    public Spinner panelModelSpinner;
    public Button panelsToggleButton;
    public LinearLayout panelsSection;
    public Spinner breakerTypeSpinner;
    public Spinner breakerRatingSpinner;
    public Button breakersToggleButton;
    public LinearLayout breakersSection;
    public TextView projectTitleText;
    public LinearLayout projectActionsLayout;
    public Button newProjectButton;
    public Button openProjectButton;
    public Button saveProjectButton;
    public Button deleteProjectButton;
    public Button exportPdfButton;
    public EditText beneficiaryInput;
    public Button shareButton;
    public LinearLayout resultsLayout;
    public View headerView;
    public View dividerView;
    public View footerView;
    public ScrollView contentScroll;
    public final HashMap cacheByCategory = new HashMap<>();
    public final LinkedHashMap countsByGroup = new LinkedHashMap<>();
    public final HashMap itemsByKey = new HashMap<>();
    public final HashMap boardMap = new HashMap<>();
    public final LinkedHashMap boardsByBrand = new LinkedHashMap<>();
    public final LinkedHashMap extraMap = new LinkedHashMap<>();
    public final ArrayList selectedItems = new ArrayList<>();
    public List existingItems = new ArrayList<>();
    public List boardList = new ArrayList<>();
    public List allItems = new ArrayList<>();
    public List gamaNames = new ArrayList<>();
    public ArrayList categoryList = new ArrayList<>();
    public final ArrayList junctionBoxes = new ArrayList<>();
    public final ArrayList conduits = new ArrayList<>();
    public final ArrayList accessories = new ArrayList<>();
    public final LinkedHashMap breakerRatings = new LinkedHashMap<>();
    public final LinkedHashMap selectedCounts = new LinkedHashMap<>();
    public final LinkedHashMap countsByExtra = new LinkedHashMap<>();
    public final LinkedHashMap catalogItems = new LinkedHashMap<>();
    public final LinkedHashMap accessoriesByName = new LinkedHashMap<>();
    public final LinkedHashMap cacheByKey = new LinkedHashMap<>();
    public final LinkedHashMap labelByItem = new LinkedHashMap<>();
    public final LinkedHashMap brandData = new LinkedHashMap<>();
    public final LinkedHashMap brandCatalog = new LinkedHashMap<>();
    public String currentProject = null;
    public boolean ignoreSelection = false;
    /**
     * Default install type, equal to normalizeKey of the word in the " (îngropată)" suffix handled
     * by stripMountingSuffix.
     */
    public String installType = "ingropata";
    /**
     * Starts as an empty array rather than null, so reading its length is safe before it is first
     * replaced.
     */
    public boolean[] checkedFlags = new boolean[0];
    public final HashMap counts = new HashMap<>();

    static {
        // Catching Throwable lets the class load even when the native library is absent. The
        // native hash calls then fail, and the unlockHash methods catch that and return an empty
        // string.
        try {
            System.loadLibrary("dmtsecure");
        } catch (Throwable ignored) {}
        // Both final arrays are assigned here, after the library load attempt, because static
        // final fields must be set exactly once in the initializer.
        sectionLabels = new String[]{"schuko", "ingusta", "simplu", "revenire", "tv", "date", "cap_scara", "cap_cruce",
                "obturator"};
        COLOR_NAMES = new String[]{"Maro", "Negru", "Gri", "Albastru", "Verde/galben", "Ro\u0219u", "Alb"};
    }

    /** Keeps only the names whose slot count equals the given one. */
    public static ArrayList filterBySlotCount(List list, int i) {
        // A null list gives an empty result. For example, with ["Suport 2 locuri", "Doză 4M"] and
        // 2, only "Suport 2 locuri" is kept. Passing 0 keeps names that show no slot count.
        ArrayList list1 = new ArrayList<>();
        if (list != null) {
            for (String s : (List<String>) list) {
                if (slotCount(s) == i) {
                    list1.add(s);
                }
            }
        }
        return list1;
    }

    /** Removes the mounting type suffix from a name. */
    public static String stripMountingSuffix(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Only one suffix is removed, the first that matches exactly, including its leading space
        // and case. "Doză 2M (rigips)" becomes "Doză 2M", while "Doză 2M (Rigips)" is left
        // unchanged.
        String[] ss = {" (\u00eengropat\u0103)", " (rigips)", " (aparent\u0103)"};
        for (int i = 0; i < 3; i++) {
            String s1 = ss[i];
            if (s.endsWith(s1)) {
                return s.substring(0, s.length() - s1.length());
            }
        }
        return s;
    }

    public static ArrayList listOf(String... ss) {
        ArrayList list = new ArrayList<>();
        for (String s : ss) {
            list.add(s);
        }
        return list;
    }

    /** Returns the part of a label before " - " and " [". */
    public static String baseName(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // A separator is cut only when found after position 0, so a label that starts with " - "
        // keeps it. For example, "Priză Schuko [alb] - 2 buc" becomes "Priză Schuko [alb]", then
        // "Priză Schuko".
        int indexOf = s.indexOf(" - ");
        if (indexOf > 0) {
            s = s.substring(0, indexOf);
        }
        int indexOf1 = s.indexOf(" [");
        if (indexOf1 > 0) {
            return s.substring(0, indexOf1).trim();
        }
        return s.trim();
    }

    public static JSONObject listsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            // Any exception, including a bad cast of a key or value, stops the loop and returns
            // the entries built so far. A null list value becomes an empty array.
            try {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    JSONArray array = new JSONArray();
                    if (entry.getValue() != null) {
                        for (String s : (List<String>) entry.getValue()) {
                            array.put(s);
                        }
                    }
                    object.put((String) entry.getKey(), array);
                }
            } catch (Exception ignored) {}
        }
        return object;
    }

    public static ArrayList prependItem(String s, List list) {
        ArrayList list1 = new ArrayList<>();
        // The list must not be null, because addAll throws on null. The new item always comes
        // first, followed by the list's items in their order.
        list1.add(s);
        list1.addAll(list);
        return list1;
    }

    public static String compositeKey(String s, String s1) {
        // Each side is trimmed and null becomes empty. For example, ("Doză 2M ", null) gives "Doză
        // 2M::".
        return new StringBuilder().append(s == null ? "" : s.trim()).append("::").append(s1 != null ? s1.trim() : "")
                .toString();
    }

    public static void readListsFromJson(LinkedHashMap map, JSONObject object) {
        // The map is cleared first, so a null object leaves it empty rather than stale. Entries
        // are trimmed and blanks dropped, and a key whose value is not an array maps to an empty
        // list.
        map.clear();
        if (object != null) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String s = iterator.next();
                JSONArray array = object.optJSONArray(s);
                ArrayList list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String s1 = array.optString(i, "").trim();
                        if (!TextUtils.isEmpty(s1)) {
                            list.add(s1);
                        }
                    }
                }
                map.put(s, list);
            }
        }
    }

    /** Builds the label of a box with its size and the devices it holds. */
    public static String describeBox(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9) {
        // The first argument is the box size in modules, and the rest are device counts. Counts of
        // zero or less are skipped. For example, (2,1,0,1,0,0,0,0,0,0) gives "2M - 1x Priză Schuko
        // + 1x Întrerupător simplu", and all zero counts give "2M - gol".
        ArrayList list = new ArrayList<>();
        if (i1 > 0) {
            list.add(i1 + "x Priz\u0103 Schuko");
        }
        if (i2 > 0) {
            list.add(i2 + "x Priz\u0103 \u00eengust\u0103");
        }
        if (i3 > 0) {
            list.add(i3 + "x \u00centrerup\u0103tor simplu");
        }
        if (i4 > 0) {
            list.add(i4 + "x \u00centrerup\u0103tor revenire");
        }
        if (i5 > 0) {
            list.add(i5 + "x Priz\u0103 TV");
        }
        if (i6 > 0) {
            list.add(i6 + "x Priz\u0103 date");
        }
        if (i7 > 0) {
            list.add(i7 + "x \u00centrerup\u0103tor cap scar\u0103");
        }
        if (i8 > 0) {
            list.add(i8 + "x \u00centrerup\u0103tor cap cruce");
        }
        if (i9 > 0) {
            list.add(i9 + "x Obturator / tast\u0103 fals\u0103");
        }
        if (list.isEmpty()) {
            list.add("gol");
        }
        return i + "M - " + TextUtils.join(" + ", list);
    }

    public static void readCountsFromJson(LinkedHashMap map, JSONObject object) {
        // Rebuilds a two-level map of Integer counts. A negative or non-numeric count becomes 0
        // through max and optInt's default, and a key whose value is not an object maps to an
        // empty inner map.
        map.clear();
        if (object != null) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String s = iterator.next();
                Map map1 = new LinkedHashMap<>();
                JSONObject object1 = object.optJSONObject(s);
                if (object1 != null) {
                    Iterator<String> iterator1 = object1.keys();
                    while (iterator1.hasNext()) {
                        String s1 = iterator1.next();
                        map1.put(s1, Math.max(0, object1.optInt(s1, 0)));
                    }
                }
                map.put(s, map1);
            }
        }
    }

    /** Returns an empty string when the native library is unavailable. */
    public static String unlockHashV2(String s, String s1) {
        // The catch covers both a library that never loaded and any error thrown inside the native
        // call.
        try {
            return nativeUnlockHashV2(s, s1, UNLOCK_KEY);
        } catch (Throwable e) {
            return "";
        }
    }

    /** Returns an empty string when the native library is unavailable. */
    public static String unlockHashLegacy(String s) {
        try {
            return nativeUnlockHashLegacy(s, UNLOCK_KEY);
        } catch (Throwable e) {
            return "";
        }
    }

    /** Closes the current page, if any, and starts a new one with the page header drawn. */
    public static void startPdfPage(PdfState state) {
        // An open page is finished before a new one starts, because PdfDocument allows only one
        // page in progress at a time.
        if (state.page != null) {
            finishPdfPage(state);
        }
        // The page number is incremented before the page is created, so each page gets the number
        // after the previous one.
        state.pageNo++;
        // 595 by 842 points is A4 size. The canvas is stored in state so later drawing calls use
        // the current page.
        Canvas canvas = (state.page = state.doc.startPage(new PdfDocument.PageInfo.Builder(595, 842, state.pageNo).create()))
                .getCanvas();
        state.canvas = canvas;
        Paint paint = makePaint(1.0F, -15256756, false);
        Paint paint1 = makePaint(12.0F, -1, true);
        Paint paint2 = makePaint(17.0F, -15256756, true);
        Paint paint3 = makePaint(9.0F, -15830892, true);
        Paint paint4 = makePaint(8.0F, -10061429, false);
        Paint paint5 = makePaint(1.0F, -2629143, false);
        paint5.setStrokeWidth(0.8F);
        canvas.drawRoundRect(40.0F, 37.0F, 87.0F, 65.0F, 5.0F, 5.0F, paint);
        canvas.drawText("XYZ", 47.0F, 56.0F, paint1);
        canvas.drawText("Necesar materiale electrice", 98.0F, 58.0F, paint2);
        // The project line is clipped to 325 points. The beneficiary line is right-aligned on the
        // 555 margin within 165 points, and it is drawn as an empty string when no beneficiary is
        // set.
        canvas.drawText(ellipsize("PROIECT: " + state.projectName, paint3, 325.0F), 40.0F, 88.0F, paint3);
        String s = TextUtils.isEmpty(state.beneficiary) ? "" : "Beneficiar: " + state.beneficiary;
        paint4.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(ellipsize(s, paint4, 165.0F), 555.0F, 87.0F, paint4);
        canvas.drawLine(40.0F, 105.0F, 555.0F, 105.0F, paint5);
        // Content begins below the rule drawn at y 105.
        state.y = 124.0F;
    }

    /** Box to support and support to frame rules, including the 3M variants. */
    public static CompatibilityRules fullCompatibility() {
        // A 3M box accepts two supports, and the 3-place support accepts two frames. This lets the
        // centre-only 3M frame and the 2-place 3M variant be chosen.
        CompatibilityRules rules = new CompatibilityRules();
        rules.addSupport("Doz\u0103 2M", "Suport 2 locuri");
        rules.addSupport("Doz\u0103 3M", "Suport 3 locuri");
        rules.addSupport("Doz\u0103 3M", "Suport 3M, 2 locuri");
        rules.addSupport("Doz\u0103 4M", "Suport 4 locuri");
        rules.addSupport("Doz\u0103 6M", "Suport 6 locuri");
        rules.addFrame("Suport 2 locuri", "Rama 2 locuri");
        rules.addFrame("Suport 3 locuri", "Rama 3 locuri");
        rules.addFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        rules.addFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        rules.addFrame("Suport 4 locuri", "Rama 4 locuri");
        rules.addFrame("Suport 6 locuri", "Rama 6 locuri");
        return rules;
    }

    public static String stripJsonExtension(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // The extension check ignores case, and the five removed characters are ".json". For
        // example, "Casa.JSON" gives "Casa".
        return s.toLowerCase(Locale.US).endsWith(".json") ? s.substring(0, s.length() - 5) : s;
    }

    /** Box to support and support to frame rules for 2M, 3M and 4M only. */
    public static CompatibilityRules basicCompatibility() {
        // Same pairs as fullCompatibility, without the 6M entries and the 3M variants.
        CompatibilityRules rules = new CompatibilityRules();
        rules.addSupport("Doz\u0103 2M", "Suport 2 locuri");
        rules.addSupport("Doz\u0103 3M", "Suport 3 locuri");
        rules.addSupport("Doz\u0103 4M", "Suport 4 locuri");
        rules.addFrame("Suport 2 locuri", "Rama 2 locuri");
        rules.addFrame("Suport 3 locuri", "Rama 3 locuri");
        rules.addFrame("Suport 4 locuri", "Rama 4 locuri");
        return rules;
    }

    public static JSONObject nestedCountsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            try {
                // Inner map values are stored unchanged. Any exception, such as a null inner map
                // or a non-String key, stops the loop and leaves a partial result.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    JSONObject object1 = new JSONObject();
                    for (Map.Entry entry1 : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                        object1.put((String) entry1.getKey(), entry1.getValue());
                    }
                    object.put((String) entry.getKey(), object1);
                }
            } catch (Exception ignored) {}
        }
        return object;
    }

    /** Uses the same list for single-phase and three-phase. */
    public static HashMap byPhase(ArrayList list) {
        // Both keys point to the same list instance, so a change made through one phase is seen
        // through the other.
        HashMap map = new HashMap<>();
        map.put("monofazic", list);
        map.put("trifazic", list);
        return map;
    }

    public static JSONObject nestedMapsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            try {
                // Three levels deep: outer key, then inner key, then a map converted by mapToJson.
                // A failure anywhere returns what was built so far.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    JSONObject object1 = new JSONObject();
                    for (Map.Entry entry1 : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                        object1.put((String) entry1.getKey(), mapToJson((Map) entry1.getValue()));
                    }
                    object.put((String) entry.getKey(), object1);
                }
            } catch (Exception ignored) {}
        }
        return object;
    }

    public static LinkedHashMap fuseOptionsByType(ArrayList list, ArrayList list1, ArrayList list2, ArrayList list3) {
        // The argument order differs from the key order: list is MCB, list1 is RCBO, list2 is RCCB
        // and list3 is fuse. The LinkedHashMap keeps the order RCCB, MCB, RCBO, fuse.
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("Diferen\u021bial\u0103 (RCCB)", byPhase(list2));
        map.put("Suprasarcin\u0103 (MCB)", byPhase(list));
        map.put("Diferen\u021bial\u0103 + suprasarcin\u0103 (RCBO)", byPhase(list1));
        map.put("Fuzibil", byPhase(list3));
        return map;
    }

    /** Number of module slots named in the text, 0 if none. */
    public static int slotCount(String s) {
        // Matching uses the lower-case key, so "2M" matches "2m". Sizes are tested from largest
        // down and the first hit wins. For example, "Suport 3M, 2 locuri" returns 3, and "Rama 3M,
        // 1 loc (mijloc)" also returns 3.
        String s1 = normalizeKey(s);
        if (!s1.contains("6m") && !s1.contains("6 loc")) {
            if (!s1.contains("4m") && !s1.contains("4 loc")) {
                if (!s1.contains("3m") && !s1.contains("3 loc")) {
                    if (!s1.contains("2m") && !s1.contains("2 loc")) {
                        if (!s1.contains("1m") && !s1.contains("1 loc")) {
                            return 0;
                        }
                        return 1;
                    }
                    return 2;
                }
                return 3;
            }
            return 4;
        }
        return 6;
    }

    public static String categoryTitle(String s) {
        // Unknown keys are returned unchanged as their own title. A null key throws, because
        // switch on a String dereferences it.
        switch (s) {
            case "suporti":
                return "Supor\u021bi";
            case "aparate":
                return "Aparataj";
            case "doze_derivatie":
                return "Doze deriva\u021bie";
            case "rame":
                return "Rame";
            case "doze_aparataj":
                return "Doze aparataj";
            case "cabluri":
                return "Conductori";
            case "tubulatura":
                return "Tubulatur\u0103";
            case "alte_materiale":
                return "Alte materiale necesare";
            case "tablouri_sigurante":
                return "Tablouri de siguran\u021be";
            case "sigurante":
                return "Siguran\u021be";
            default:
                return s;
        }
    }

    public static JSONObject mapsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            try {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Each value must be a Map, and it is converted by mapToJson. A failing entry
                    // ends the loop and leaves the earlier entries in place.
                    object.put((String) entry.getKey(), mapToJson((Map) entry.getValue()));
                }
            } catch (Exception ignored) {}
        }
        return object;
    }

    public static String textOf(EditText text) {
        // A null Editable gives an empty string. Otherwise the text is trimmed, so input made only
        // of spaces also gives an empty string.
        if (text.getText() == null) {
            return "";
        }
        return text.getText().toString().trim();
    }

    public static ArrayList categoryOrder() {
        // Every key listed here has its own title in categoryTitle, so this order decides how the
        // categories are listed.
        ArrayList list = new ArrayList<>();
        list.add("doze_aparataj");
        list.add("suporti");
        list.add("aparate");
        list.add("rame");
        list.add("doze_derivatie");
        list.add("cabluri");
        list.add("tubulatura");
        list.add("alte_materiale");
        list.add("tablouri_sigurante");
        list.add("sigurante");
        return list;
    }

    /** Shortens a label for narrow columns. */
    public static String abbreviate(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // A leading size prefix such as "2M - " is removed, ignoring case. Longer words are
        // replaced before their substrings, so "locuri" and "mijloc" come before "loc". For
        // example, "2M - Întrerupător simplu + Priză Schuko" gives "Intr. simp.+Pr. Schuko".
        return s.replaceFirst("(?i)^\\s*\\d+\\s*m\\s*-\\s*", "").replace("\u00centrerup\u0103tor", "Intr.")
                .replace("intrerupator", "intr.").replace("Priz\u0103", "Pr.").replace("priza", "Pr.")
                .replace("Doz\u0103", "Dz.").replace("doza", "Dz.").replace("Suport", "Sup.").replace("suport", "Sup.")
                .replace("Ram\u0103", "Rm.").replace("Rama", "Rm.").replace("mijloc", "mij.").replace("locuri", "L")
                .replace("loc", "L").replace("revenire", "rev.").replace("\u00eengust\u0103", "ing.")
                .replace("ingusta", "ing.").replace("simplu", "simp.").replace(" + ", "+")
                .replaceAll("\\s*\\|\\s*", " | ").replaceAll("\\s+", " ").trim();
    }

    /** Drops empty entries and duplicates, keeping the first order. */
    public static ArrayList distinctNonEmpty(ArrayList list) {
        // The LinkedHashSet keeps the first occurrence and its position. Elements must be Strings,
        // and both null and empty entries are skipped.
        Set set = new LinkedHashSet<>();
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object o = list.get(i);
            i++;
            String s = (String) o;
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            set.add(s);
        }
        return new ArrayList<>(set);
    }

    /** Lower case without Romanian diacritics. */
    public static String normalizeKey(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        // Lower-casing runs first, so capital letters such as Î are turned into ones the
        // replacements match. For example, "Doză 3M" gives "doza 3m".
        return s.toLowerCase(Locale.US).replace("\u0103", "a").replace("\u00e2", "a").replace("\u00ee", "i")
                .replace("\u0219", "s").replace("\u0163", "t").replace("\u021b", "t");
    }

    public static String lettersAndDigitsUpper(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char charAt = s.charAt(i);
            // Character.isLetterOrDigit also keeps letters with diacritics. For example, "ab-12 c"
            // gives "AB12C".
            if (Character.isLetterOrDigit(charAt)) {
                builder.append(Character.toUpperCase(charAt));
            }
        }
        return builder.toString();
    }

    public static void drawCategoryHeader(PdfState state, String s, boolean z) {
        Canvas c = state.canvas;
        float y = state.y;
        // Draws a 19-point bar between x 47 and 548. Unlike drawSectionHeader, this method does
        // not check the space left on the page, so the caller must make room first.
        c.drawRect(47.0F, y, 548.0F, y + 19.0F, makePaint(1.0F, -1378824, false));
        // The title is upper-cased with the Romanian locale. When z is true, " (CONTINUARE)" is
        // added, and the whole title is clipped to 485 points.
        c.drawText(ellipsize(new StringBuilder().append(s.toUpperCase(new Locale("ro", "RO"))).append(z ? " (CONTINUARE)" : "")
                .toString(), makePaint(8.5F, -15830892, true), 485.0F), 53.0F, y + 13.0F, makePaint(8.5F, -15830892, true));
        // Moves y by the 19-point bar plus a 1-point gap.
        state.y += 20.0F;
    }

    public static Paint makePaint(float f1, int i, boolean z) {
        // Flag 1 turns on anti-aliasing, and style 1 is bold. A size of 1.0 is passed for paints
        // used only to fill shapes, where the text size has no effect.
        Paint paint = new Paint(1);
        paint.setTextSize(f1);
        paint.setColor(i);
        if (z) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        }
        return paint;
    }

    /** Draws a section title bar and the column headers, starting a new page if needed. */
    public static void drawSectionHeader(PdfState state, String s, String s1, boolean z) {
        // The header needs 58 points below y and content must stay above 770. For example, y at
        // 720 gives 778, so a new page is started and y restarts at 124.
        if (state.y + 58.0F > 770.0F) {
            startPdfPage(state);
        }
        Canvas c = state.canvas;
        float y = state.y;
        Paint paint = makePaint(1.0F, -15256756, false);
        Paint paint1 = makePaint(11.0F, -1, true);
        Paint paint2 = makePaint(8.0F, -3021073, false);
        Paint paint3 = makePaint(1.0F, -788486, false);
        Paint paint4 = makePaint(9.0F, -15256756, true);
        // f1 is the bottom of the 31-point title bar, and the grey column row runs from f1 to f1 +
        // 24.
        float f1 = y + 31.0F;
        c.drawRoundRect(40.0F, y, 555.0F, f1, 5.0F, 5.0F, paint);
        c.drawText(ellipsize(new StringBuilder().append(s).append(z ? " (continuare)" : "").toString(), paint1, 278.0F), 50.0F,
                21.0F + y, paint1);
        Paint.Align align = Paint.Align.RIGHT;
        paint2.setTextAlign(align);
        // The subtitle is right-aligned on x 545 and clipped to 215 points, so it does not run
        // into the title on the left.
        c.drawText(ellipsize(s1, paint2, 215.0F), 545.0F, y + 20.0F, paint2);
        c.drawRect(40.0F, f1, 555.0F, 24.0F + f1, paint3);
        float f2 = 16.0F + f1;
        c.drawText("MATERIAL", 53.0F, f2, paint4);
        // Alignment is switched after MATERIAL is drawn, so MATERIAL stays left-aligned and the
        // quantity and unit headers right-align on x 490 and 540.
        paint4.setTextAlign(align);
        c.drawText("CANT.", 490.0F, f2, paint4);
        c.drawText("UM", 540.0F, f2, paint4);
        // The next row starts 1 point below the column header row.
        state.y = f1 + 25.0F;
    }
}
