/*
 * Builds an electrical materials estimate, with helpers that sort item names by module size,
 * serialize the activity's lists and nested maps to and from JSON, and draw PDF pages. PDF drawing
 * shares one PdfState. startPdfPage opens an A4 page and sets its canvas and y, and the header
 * methods draw at state.cursorY and then move it down, so a page must be started before any header is
 * drawn. The compatibility rule sets pair box names with supports and supports with frames. The
 * instance fields hold the widgets and the catalog and selection state that the activity's methods
 * share.
 */
package ro.gallatec.materiale;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ActionRunnable;
import app.ActivationDialogListener;
import app.ActivityClickListener;
import app.AlphanumericKeyListener;
import app.CheckedItemsListener;
import app.ChoiceCallback;
import app.ChoiceConfirmListener;
import app.ColorSelectionAcceptor;
import app.CombinationEntry;
import app.ComboUpdater;
import app.DeviceActionListener;
import app.DeviceItem;
import app.DialogShowListener2;
import app.DialogShowListener;
import app.DoneRunnable;
import app.EditorActionHandler;
import app.FilterClickListener;
import app.LayoutSelectionListener;
import app.MenuClickListener;
import app.NoOpDialogListener;
import app.PdfExportListener;
import app.PdfState;
import app.PoleDialogListener;
import app.PreferredFirstComparator;
import app.ProjectDialogClickListener;
import app.ProjectSaveDialogListener;
import app.QuantityClickListener;
import app.QuantityStepListener;
import app.QuantityWatcher;
import app.QueryTextWatcher;
import app.RefreshOnDismissListener;
import app.RemoveEntryClickListener;
import app.RoomNameFocusListener;
import app.RunnableClickListener;
import app.SectionRegistry;
import app.SelectionCallback;
import app.SpinnerSelectionListener;
import app.TileClickListener;
import app.UndoResetClickListener;
import app.ValueLongClickListener;
import base.SectionRevealer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import ro.gallatec.materiale.client.R;

public class MainActivity extends Activity {
    /**
     * Passed as the last argument to both native unlock hash calls, so both hash variants use the
     * same value.
     */
    private static final String UNLOCK_KEY = "UNLOCK_SALT_PLACEHOLDER";
    /**
     * Nine device keys, in the same order as the nine device count parameters of describeBox, from
     * Schuko socket to blank key.
     * Read in step with the sections array of findSectionMatch: sectionLabels[i] names the one-slot
     * section counted in sections[i], for i from 1 upward.
     * Both are assigned in the static initializer below; COLOR_NAMES gives the choices in the
     * colour dialog.
     */
    public static final String[] sectionLabels;
    public static final String[] COLOR_NAMES;
    /**
     * Must be set before requestPdfSaveLocation is called; onActivityResult writes it to the
     * chosen document and then sets it back to null in its finally block, so a later result with
     * no new bytes writes nothing.
     */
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
    public EditText beneficiaryField;
    public Button shareButton;
    public LinearLayout resultsLayout;
    public View headerView;
    public View dividerView;
    public View footerView;
    public ScrollView contentScroll;
    /**
     * Keyed by compositeKey(room name, type label) and filled by registerRoomMap; each value is the
     * item map handed in for that pair.
     */
    public final HashMap itemsByRange = new HashMap<>();
    /**
     * Group name → ordered option strings; resolveOption and loadRangeSpinner read it, and an
     * unknown group gives no options.
     * Maps each room name to the list of type labels registered for it. The LinkedHashMap keeps
     * rooms in first-registration order, and each list holds no duplicate labels.
     * Its keys, in insertion order, become the brand choices after the placeholder in
     * brandSpinner, so it must be filled before setupSpinners runs.
     */
    public final LinkedHashMap<String, List<String>> rangesByBrand = new LinkedHashMap<>();
    /**
     * Keyed by compositeKey(key, name) and filled by registerRoomItem with the SectionRegistry for that
     * pair.
     * Keyed by compositeKey(brand, range); currentCompatibility reads it using the resolved
     * spinner selections.
     */
    public final HashMap<String, SectionRegistry> compatibilityByRange = new HashMap<>();
    /**
     * Only the keys are used here, as name prefixes that tie a selected breaker to a board key
     * when the suggested fuse board is picked.
     * Only the keys are read here: they are board names, stripped as a leading prefix from fuse
     * labels in the "sigurante" section.
     * Keyed by manufacturer name, and each value is whatever buildSymmetricMap returns for four
     * rating lists. As a plain HashMap it has no defined iteration order, unlike boardsByBrand, so
     * callers should read it by brand key rather than by position.
     */
    public final HashMap<String, Map<String, Map<String, List<String>>>> boardMap = new HashMap<>();
    /**
     * Brand → board descriptions; a board counts only if a positive number stands right before "
     * module" in its text.
     * Maps a brand to its distribution-board descriptions. Because it is a LinkedHashMap,
     * iteration follows the put order in buildCatalog: Hager, Schneider, Gewiss, Legrand. The same
     * four brand strings are the keys of boardMap and extraMap, so a brand taken from here
     * can be looked up in both.
     * Its keys, in insertion order, become the choices in panelBrandSpinner after its placeholder.
     */
    public final LinkedHashMap<String, List<String>> boardsByBrand = new LinkedHashMap<>();
    /**
     * Uses the same brand keys and put order as boardsByBrand but holds the multimedia board
     * descriptions. Schneider has two entries and the other brands three.
     */
    public final LinkedHashMap<String, List<String>> extraMap = new LinkedHashMap<>();
    /**
     * buildCatalog fills this list with conductor and cable descriptions, not with a user's
     * selection. Each entry names the cable type and section, followed by its use in parentheses.
     */
    public final ArrayList<String> conductorCatalog = new ArrayList<>();
    /**
     * Item names tested by matchesKeyword; a single matching entry is enough for it to return
     * true.
     * Holds names that adjustAccessoryCount scans in order; the first one whose normalised key
     * matches the requested accessory type wins.
     */
    public List<String> existingItems = new ArrayList<>();
    /**
     * Board keys searched in list order by findCategoryForCount.
     */
    public List<String> rangeFrames = new ArrayList<>();
    /**
     * Searched by findNameWithDepth and filtered by module count as the first list of the
     * combination search; rangeSupports and rangeFrames supply the second and third.
     */
    public List<String> allItems = new ArrayList<>();
    /**
     * Names searched in list order by findRoomTypeForCount; the first one whose normalized text
     * holds the module count wins.
     */
    public List<String> rangeSupports = new ArrayList<>();
    /**
     * Replaced in setupSpinners by a new list holding the elements of conductorCatalog at that
     * moment, so later changes to conductorCatalog do not reach it.
     */
    public ArrayList<String> conductorOptions = new ArrayList<>();
    /**
     * Holds junction box descriptions, each with a size and, in parentheses, whether it is flush
     * or surface mounted and its IP rating.
     */
    public final ArrayList<String> junctionBoxes = new ArrayList<>();
    /**
     * Holds conduit and cable-channel descriptions: Copex sizes for screed, then rigid PVC tubes,
     * then two cable channels.
     */
    public final ArrayList<String> conduits = new ArrayList<>();
    /**
     * Holds accessory descriptions, each ending with its counting unit in parentheses (buc, set,
     * kg or tub). The unit lives only inside the text.
     */
    public final ArrayList<String> accessories = new ArrayList<>();
    /**
     * Maps each key to its selected items and their counts; setSelections adds newly checked items
     * with count 1 and removes unchecked ones.
     * Only the key set is read here: loadSavedRooms gives every project one empty model map per
     * key, in this map's insertion order. Stored categories that are not keys here are dropped, so
     * this map must be filled before saved data is loaded.
     * Category key → (material name → quantity). The methods here clear and refill the inner maps
     * rather than replacing them, so every category key must already be present before loading or
     * reading.
     * Maps a section key such as "sigurante" or "doze_derivatie" to a map of item name to Integer
     * count. renderSection reads it, and it hands each inner map to the quantity listeners so they
     * can change counts in place.
     */
    public final LinkedHashMap<String, Map<String, Integer>> selectionsByCategory = new LinkedHashMap<>();
    /**
     * Combination key → chosen count; refreshButtonLabels counts an entry only when catalogItems
     * has the same key.
     * Maps a catalogItems key to the chosen quantity. Iteration keeps insertion order, so checkout
     * rows appear in the order items were first added.
     * Copied into presetCountsByRoom on each room save; its keys, together with those of every saved
     * room, choose which catalogItems entries buildSlotOptionsJson exports.
     * Holds how many times each combination name has been applied; it is kept in step with
     * selectionsByCategory by adjustCombination, which restores the old value when applyCombination
     * refuses.
     */
    public final LinkedHashMap<String, Integer> selectedCounts = new LinkedHashMap<>();
    public final LinkedHashMap presetsByBrandGama = new LinkedHashMap<>();
    /**
     * Filled by loadModules; a key loaded again overwrites the earlier entry.
     * CombinationEntry values keyed by name; findCatalogItem scans them linearly and
     * renderSelectedItems looks them up by selectedCounts keys.
     * Keyed by entry name; registering a second entry with the same name replaces the first here.
     */
    public final LinkedHashMap<String, CombinationEntry> catalogItems = new LinkedHashMap<>();
    /**
     * Keyed by the entry's integer category, and each list keeps every
     * registered entry, duplicates included.
     */
    public final LinkedHashMap<Integer, List<CombinationEntry>> entriesByCategory = new LinkedHashMap<>();
    /**
     * Per-project saved copy of selectedCounts, copied in by loadRoom.
     * This and the next three maps are keyed by the room name from getRoomName, and
     * saveRoomSnapshot writes all four together.
     */
    public final LinkedHashMap<String, Map<String, Integer>> presetCountsByRoom = new LinkedHashMap<>();
    /**
     * Maps project name to category to model to quantity, with every quantity at least zero.
     * loadSavedRooms clears and refills it in the JSON key order.
     * Per-project saved copy of selectionsByCategory (project → category → material → quantity), read by
     * loadRoom and buildSummaryText.
     * Three levels deep: room name to section map, section to item map, item to Integer quantity;
     * updateHomeCounts depends on this shape through its casts.
     * Its keys are the room names: renderRooms draws one card per key, and the map size is the
     * room count shown.
     */
    public final LinkedHashMap<String, Map<String, Map<String, Integer>>> roomSelections = new LinkedHashMap<>();
    /**
     * Per-project flat string properties; loadRoom reads "tipDoza" from the entry for the
     * project being loaded.
     * Per-room settings that buildBrandSummary reads through the keys brandAparataj, gamaAparataj
     * and ramaProfile.
     */
    public final LinkedHashMap<String, Map<String, String>> roomMeta = new LinkedHashMap<>();
    /**
     * Maps a room name to a Boolean. Only Boolean.TRUE makes renderRooms draw that room's details
     * expanded; a missing key or any other value leaves them collapsed.
     * saveRoomSnapshot always stores FALSE here for the saved room.
     */
    public final LinkedHashMap roomPreviewOpen = new LinkedHashMap<>();
    /**
     * Stays null until selectRoom first runs with a non-empty name.
     * Set by saveRoom; when it is non-empty, setInstallType also writes the new type into that
     * room's settings.
     * When not empty, every successful adjustCombination saves a preset under this name.
     */
    public String currentRoom = null;
    public boolean ignoreSelection = false;
    /**
     * Default install type, equal to normalizeKey of the word in the " (îngropată)" suffix handled
     * by stripMountingSuffix.
     * withInstallTypeLabel maps "rigips" and "aparenta" to their own labels; any other value is
     * shown as the buried (îngropată) label.
     * Becomes the __tip_ key suffix of a resolved combination; any value other than rigips or
     * aparenta gets the label Îngropată.
     * Holds one of "ingropata", "rigips" or "aparenta", matched by updateInstallChips to pick the
     * highlighted chip; the default selects the first chip.
     * Within this code it changes only through normalizeInstallType in setInstallType, and it is
     * saved per room under "tipDoza".
     */
    public String installType = "ingropata";
    /**
     * Starts as an empty array rather than null, so reading its length is safe before it is first
     * replaced.
     * Starts empty, so it holds no flags until code replaces the array.
     */
    public boolean[] checkedFlags = new boolean[0];
    public final HashMap counts = new HashMap<>();
    /**
     * A4 page size in PostScript points, 595 by 842, which fixes the coordinates that every PDF
     * drawing call below uses.
     */
    private static final float PDF_PAGE_WIDTH = 595.0f;
    private static final float PDF_PAGE_HEIGHT = 842.0f;
    private static final float PDF_MARGIN_LEFT = 40.0f;
    private static final float PDF_MARGIN_RIGHT = 40.0f;
    /**
     * Footer positions are counted up from the page bottom, so the rule sits at 791 and the text
     * baseline at 807.
     */
    private static final float PDF_FOOTER_LINE_Y = PDF_PAGE_HEIGHT - 51.0f;
    private static final float PDF_FOOTER_TEXT_Y = PDF_PAGE_HEIGHT - 35.0f;
    private static final float PDF_RESULT_SIZE = 9.5f;
    private static final float PDF_UNIT_SIZE = 9.0f;
    private static final float PDF_RULE_SIZE = 1.0f;
    private static final int PDF_COLOR_TEXT = 0xFF243447;
    private static final int PDF_COLOR_MUTED = 0xFF66798B;
    private static final int PDF_COLOR_RULE = 0xFFD7E1E9;
    private static final int PDF_COLOR_ROW_BORDER = 0xFFD7E1E9;
    private static final float PDF_FOOTER_TEXT_SIZE = 8.0f;
    /**
     * Placed between the two parts of the left footer text that drawFooter writes.
     */
    private static final String PDF_FOOTER_SEPARATOR = "  \u2022  ";
    /**
     * hasMultiplier turns this multiplication sign into a plain "x" so that "2×1.5" and "2x1.5"
     * match the same way.
     */
    private static final String EXTRAS_MULTI_SYMBOL = "\u00d7";
    private static final String ROW_LABEL_FALLBACK = "Standard";
    /**
     * buildRowLabel applies the four ROW_LABEL_REMOVE patterns in this order to cut a leading
     * "rama" word, meter counts such as "3m", place counts such as "2 loc" or "2 locuri", and
     * commas and brackets.
     */
    private static final String ROW_LABEL_REMOVE_RAMA = "(?i)^rama\\s*";
    private static final String ROW_LABEL_REMOVE_METERS = "(?i)\\b\\d+\\s*m\\b";
    private static final String ROW_LABEL_REMOVE_LOC = "(?i)\\b\\d+\\s*loc(uri)?\\b";
    private static final String ROW_LABEL_REMOVE_COMMA = "[,()]+";
    /**
     * isValidDate parses with this pattern non-leniently, and extractDateCode builds its result in
     * the same shape.
     */
    private static final String DATE_FORMAT_PATTERN = "dd-MM-yyyy";
    public EditText nameInput;
    public Button applyButton;
    public LinearLayout fusesContainer;
    public EditText valueInput;
    public Button cancelButton;
    public LinearLayout otherMaterialsContainer;
    public Button confirmButton;
    public LinearLayout framesContainer;
    public byte[] loadedBytes;
    public Button saveButton;
    public LinearLayout roomsContainer;
    public TextView roomCountText;
    public LinearLayout summaryContainer;
    public Button exportButton;
    public Spinner categorySpinner;
    public View divider;
    public final HashMap<String, String> lookupCache = new HashMap<>();
    public Button quickLivingBtn;
    public Button quickBaieBtn;
    public Button quickDormitorBtn;
    public Button quickBucatarieBtn;
    public Button quickHolBtn;
    public TextView roomNameError;
    public TextView formError;
    public Button selectDozeAparatajBtn;
    public LinearLayout dozeApparatusLayout;
    public Button selectSuportiBtn;
    public LinearLayout supportsContainer;
    public Button aparateBtn;
    public LinearLayout devicesContainer;
    public Button selectRameBtn;
    public EditText junctionBoxDimInput;
    public Button addDozeDerivatieDimBtn;
    public Button selectDozeDerivatieBtn;
    public LinearLayout junctionBoxesContainer;
    public Button selectCabluriBtn;
    public LinearLayout cablesLayout;
    public Button selectTubulaturaBtn;
    public LinearLayout conduitLayout;
    public Button selectAlteMaterialeBtn;
    public Spinner siguranteBrandSpinner;
    public Spinner siguranteCategorieSpinner;
    public Spinner siguranteFazaSpinner;
    public Spinner sigurantePoliSpinner;
    public Button selectSiguranteBtn;
    public Button selectTablouriBtn;
    public LinearLayout fuseBoardsLayout;
    public LinearLayout roomCardsContainer;
    public Button exportPdfBtn;
    public Button saveProjectBtn;
    public Button openProjectBtn;
    public Button deleteProjectBtn;
    public Button openDownloadsBtn;
    public Button addModuleBtn;
    public Spinner brandSpinner;
    public LinearLayout modulesContainer;
    public Spinner rangeSpinner;
    public Spinner frameProfileSpinner;
    public Button dozaIngropataBtn;
    public Button dozaRigipsBtn;
    public Button dozaAparentaBtn;
    public Spinner roomSpinner;
    public Button calculateButton;
    public Button extraButton;
    /**
     * Category keys shared by selectionsByCategory, the caches and the button refresh.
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
    public Button addBoardButton;
    public Button addSectionButton;
    public LinearLayout listLayout;
    public Button addButton2;
    public Button loadButton;
    public Button backupButton;
    public Button openDownloadsButton;
    public Button helpButton;
    public Button groupLinesButton;
    public Button groupCableButton;
    public Button groupPanelsButton;
    public Button printButton;
    public boolean[] groupExpanded = new boolean[0];
    public Button actionButton;
    public LinearLayout extraRacksContainer;
    public Spinner optionSpinner;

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
    public static ArrayList filterBySlotCount(List names, int slots) {
        // A null list gives an empty result. For example, with ["Suport 2 locuri", "Doză 4M"] and
        // 2, only "Suport 2 locuri" is kept. Passing 0 keeps names that show no slot count.
        ArrayList matches = new ArrayList<>();
        if (names != null) {
            for (String s : (List<String>) names) {
                if (slotCount(s) == slots) {
                    matches.add(s);
                }
            }
        }
        return matches;
    }

    /** Removes the mounting type suffix from a name. */
    public static String stripMountingSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Only one suffix is removed, the first that matches exactly, including its leading space
        // and case. "Doză 2M (rigips)" becomes "Doză 2M", while "Doză 2M (Rigips)" is left
        // unchanged.
        String[] suffixes = {" (\u00eengropat\u0103)", " (rigips)", " (aparent\u0103)"};
        for (int i = 0; i < 3; i++) {
            String suffix = suffixes[i];
            if (name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    public static ArrayList listOf(String... items) {
        ArrayList list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    /** Returns the part of a label before " - " and " [". */
    public static String baseName(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        // A separator is cut only when found after position 0, so a label that starts with " - "
        // keeps it. For example, "Priză Schuko [alb] - 2 buc" becomes "Priză Schuko [alb]", then
        // "Priză Schuko".
        int dash = label.indexOf(" - ");
        if (dash > 0) {
            label = label.substring(0, dash);
        }
        int bracket = label.indexOf(" [");
        if (bracket > 0) {
            return label.substring(0, bracket).trim();
        }
        return label.trim();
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

    public static ArrayList prependItem(String first, List list) {
        ArrayList result = new ArrayList<>();
        // The list must not be null, because addAll throws on null. The new item always comes
        // first, followed by the list's items in their order.
        result.add(first);
        result.addAll(list);
        return result;
    }

    public static String compositeKey(String first, String second) {
        // Each side is trimmed and null becomes empty. For example, ("Doză 2M ", null) gives "Doză
        // 2M::".
        return new StringBuilder().append(first == null ? "" : first.trim()).append("::").append(second != null ? second.trim() : "")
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
                String key = iterator.next();
                JSONArray array = object.optJSONArray(key);
                ArrayList list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String item = array.optString(i, "").trim();
                        if (!TextUtils.isEmpty(item)) {
                            list.add(item);
                        }
                    }
                }
                map.put(key, list);
            }
        }
    }

    /** Builds the label of a box with its size and the devices it holds. */
    public static String describeBox(int modules, int schuko, int ingusta, int simplu, int revenire, int tv, int date, int capScara, int capCruce, int obturator) {
        // The first argument is the box size in modules, and the rest are device counts. Counts of
        // zero or less are skipped. For example, (2,1,0,1,0,0,0,0,0,0) gives "2M - 1x Priză Schuko
        // + 1x Întrerupător simplu", and all zero counts give "2M - gol".
        ArrayList devices = new ArrayList<>();
        if (schuko > 0) {
            devices.add(schuko + "x Priz\u0103 Schuko");
        }
        if (ingusta > 0) {
            devices.add(ingusta + "x Priz\u0103 \u00eengust\u0103");
        }
        if (simplu > 0) {
            devices.add(simplu + "x \u00centrerup\u0103tor simplu");
        }
        if (revenire > 0) {
            devices.add(revenire + "x \u00centrerup\u0103tor revenire");
        }
        if (tv > 0) {
            devices.add(tv + "x Priz\u0103 TV");
        }
        if (date > 0) {
            devices.add(date + "x Priz\u0103 date");
        }
        if (capScara > 0) {
            devices.add(capScara + "x \u00centrerup\u0103tor cap scar\u0103");
        }
        if (capCruce > 0) {
            devices.add(capCruce + "x \u00centrerup\u0103tor cap cruce");
        }
        if (obturator > 0) {
            devices.add(obturator + "x Obturator / tast\u0103 fals\u0103");
        }
        if (devices.isEmpty()) {
            devices.add("gol");
        }
        return modules + "M - " + TextUtils.join(" + ", devices);
    }

    public static void readCountsFromJson(LinkedHashMap map, JSONObject object) {
        // Rebuilds a two-level map of Integer counts. A negative or non-numeric count becomes 0
        // through max and optInt's default, and a key whose value is not an object maps to an
        // empty inner map.
        map.clear();
        if (object != null) {
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Map counts = new LinkedHashMap<>();
                JSONObject countsObject = object.optJSONObject(key);
                if (countsObject != null) {
                    Iterator<String> itemKeys = countsObject.keys();
                    while (itemKeys.hasNext()) {
                        String item = itemKeys.next();
                        counts.put(item, Math.max(0, countsObject.optInt(item, 0)));
                    }
                }
                map.put(key, counts);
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
            drawFooter(state);
        }
        // The page number is incremented before the page is created, so each page gets the number
        // after the previous one.
        state.pageNumber++;
        // 595 by 842 points is A4 size. The canvas is stored in state so later drawing calls use
        // the current page.
        Canvas canvas = (state.page = state.document.startPage(new PdfDocument.PageInfo.Builder(595, 842, state.pageNumber).create()))
                .getCanvas();
        state.canvas = canvas;
        Paint logoPaint = makePaint(1.0F, -15256756, false);
        Paint logoTextPaint = makePaint(12.0F, -1, true);
        Paint titlePaint = makePaint(17.0F, -15256756, true);
        Paint projectPaint = makePaint(9.0F, -15830892, true);
        Paint beneficiaryPaint = makePaint(8.0F, -10061429, false);
        Paint rulePaint = makePaint(1.0F, -2629143, false);
        rulePaint.setStrokeWidth(0.8F);
        canvas.drawRoundRect(40.0F, 37.0F, 87.0F, 65.0F, 5.0F, 5.0F, logoPaint);
        canvas.drawText("XYZ", 47.0F, 56.0F, logoTextPaint);
        canvas.drawText("Necesar materiale electrice", 98.0F, 58.0F, titlePaint);
        // The project line is clipped to 325 points. The beneficiary line is right-aligned on the
        // 555 margin within 165 points, and it is drawn as an empty string when no beneficiary is
        // set.
        canvas.drawText(ellipsize("PROIECT: " + state.header, projectPaint, 325.0F), 40.0F, 88.0F, projectPaint);
        String beneficiaryLine = TextUtils.isEmpty(state.projectName) ? "" : "Beneficiar: " + state.projectName;
        beneficiaryPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(ellipsize(beneficiaryLine, beneficiaryPaint, 165.0F), 555.0F, 87.0F, beneficiaryPaint);
        canvas.drawLine(40.0F, 105.0F, 555.0F, 105.0F, rulePaint);
        // Content begins below the rule drawn at y 105.
        state.cursorY = 124.0F;
    }

    /** Box to support and support to frame rules, including the 3M variants. */
    public static SectionRegistry fullCompatibility() {
        // A 3M box accepts two supports, and the 3-place support accepts two frames. This lets the
        // centre-only 3M frame and the 2-place 3M variant be chosen.
        SectionRegistry rules = new SectionRegistry();
        rules.linkBoxToSupport("Doz\u0103 2M", "Suport 2 locuri");
        rules.linkBoxToSupport("Doz\u0103 3M", "Suport 3 locuri");
        rules.linkBoxToSupport("Doz\u0103 3M", "Suport 3M, 2 locuri");
        rules.linkBoxToSupport("Doz\u0103 4M", "Suport 4 locuri");
        rules.linkBoxToSupport("Doz\u0103 6M", "Suport 6 locuri");
        rules.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        rules.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        rules.linkSupportToFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        rules.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        rules.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        rules.linkSupportToFrame("Suport 6 locuri", "Rama 6 locuri");
        return rules;
    }

    public static String stripJsonExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // The extension check ignores case, and the five removed characters are ".json". For
        // example, "Casa.JSON" gives "Casa".
        return fileName.toLowerCase(Locale.US).endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
    }

    /** Box to support and support to frame rules for 2M, 3M and 4M only. */
    public static SectionRegistry basicCompatibility() {
        // Same pairs as fullCompatibility, without the 6M entries and the 3M variants.
        SectionRegistry rules = new SectionRegistry();
        rules.linkBoxToSupport("Doz\u0103 2M", "Suport 2 locuri");
        rules.linkBoxToSupport("Doz\u0103 3M", "Suport 3 locuri");
        rules.linkBoxToSupport("Doz\u0103 4M", "Suport 4 locuri");
        rules.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        rules.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        rules.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        return rules;
    }

    public static JSONObject nestedCountsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            try {
                // Inner map values are stored unchanged. Any exception, such as a null inner map
                // or a non-String key, stops the loop and leaves a partial result.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    JSONObject inner = new JSONObject();
                    for (Map.Entry innerEntry : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                        inner.put((String) innerEntry.getKey(), innerEntry.getValue());
                    }
                    object.put((String) entry.getKey(), inner);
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
                    JSONObject inner = new JSONObject();
                    for (Map.Entry innerEntry : (Set<Map.Entry>) ((Map) entry.getValue()).entrySet()) {
                        inner.put((String) innerEntry.getKey(), toJsonObject((Map) innerEntry.getValue()));
                    }
                    object.put((String) entry.getKey(), inner);
                }
            } catch (Exception ignored) {}
        }
        return object;
    }

    public static LinkedHashMap fuseOptionsByType(ArrayList mcb, ArrayList rcbo, ArrayList rccb, ArrayList fuse) {
        // The argument order differs from the key order: mcb is MCB, rcbo is RCBO, rccb is RCCB
        // and fuse is fuse. The LinkedHashMap keeps the order RCCB, MCB, RCBO, fuse.
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("Diferen\u021bial\u0103 (RCCB)", byPhase(rccb));
        map.put("Suprasarcin\u0103 (MCB)", byPhase(mcb));
        map.put("Diferen\u021bial\u0103 + suprasarcin\u0103 (RCBO)", byPhase(rcbo));
        map.put("Fuzibil", byPhase(fuse));
        return map;
    }

    /** Number of module slots named in the text, 0 if none. */
    public static int slotCount(String name) {
        // Matching uses the lower-case key, so "2M" matches "2m". Sizes are tested from largest
        // down and the first hit wins. For example, "Suport 3M, 2 locuri" returns 3, and "Rama 3M,
        // 1 loc (mijloc)" also returns 3.
        String key = normalizeKey(name);
        if (!key.contains("6m") && !key.contains("6 loc")) {
            if (!key.contains("4m") && !key.contains("4 loc")) {
                if (!key.contains("3m") && !key.contains("3 loc")) {
                    if (!key.contains("2m") && !key.contains("2 loc")) {
                        if (!key.contains("1m") && !key.contains("1 loc")) {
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

    public static String categoryTitle(String key) {
        // Unknown keys are returned unchanged as their own title. A null key throws, because
        // switch on a String dereferences it.
        switch (key) {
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
                return key;
        }
    }

    public static JSONObject mapsToJson(LinkedHashMap map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            try {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Each value must be a Map, and it is converted by mapToJson. A failing entry
                    // ends the loop and leaves the earlier entries in place.
                    object.put((String) entry.getKey(), toJsonObject((Map) entry.getValue()));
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
    public static String abbreviate(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        // A leading size prefix such as "2M - " is removed, ignoring case. Longer words are
        // replaced before their substrings, so "locuri" and "mijloc" come before "loc". For
        // example, "2M - Întrerupător simplu + Priză Schuko" gives "Intr. simp.+Pr. Schuko".
        return label.replaceFirst("(?i)^\\s*\\d+\\s*m\\s*-\\s*", "").replace("\u00centrerup\u0103tor", "Intr.")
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
            Object element = list.get(i);
            i++;
            String item = (String) element;
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            set.add(item);
        }
        return new ArrayList<>(set);
    }

    /** Lower case without Romanian diacritics. */
    public static String normalizeKey(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Lower-casing runs first, so capital letters such as Î are turned into ones the
        // replacements match. For example, "Doză 3M" gives "doza 3m".
        return text.toLowerCase(Locale.US).replace("\u0103", "a").replace("\u00e2", "a").replace("\u00ee", "i")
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

    public static void drawCategoryHeader(PdfState state, String title, boolean continued) {
        Canvas canvas = state.canvas;
        float y = state.cursorY;
        // Draws a 19-point bar between x 47 and 548. Unlike drawSectionHeader, this method does
        // not check the space left on the page, so the caller must make room first.
        canvas.drawRect(47.0F, y, 548.0F, y + 19.0F, makePaint(1.0F, -1378824, false));
        // The title is upper-cased with the Romanian locale. When continued is true, " (CONTINUARE)" is
        // added, and the whole title is clipped to 485 points.
        canvas.drawText(ellipsize(new StringBuilder().append(title.toUpperCase(new Locale("ro", "RO"))).append(continued ? " (CONTINUARE)" : "")
                .toString(), makePaint(8.5F, -15830892, true), 485.0F), 53.0F, y + 13.0F, makePaint(8.5F, -15830892, true));
        // Moves y by the 19-point bar plus a 1-point gap.
        state.cursorY += 20.0F;
    }

    public static Paint makePaint(float size, int color, boolean bold) {
        // Flag 1 turns on anti-aliasing, and style 1 is bold. A size of 1.0 is passed for paints
        // used only to fill shapes, where the text size has no effect.
        Paint paint = new Paint(1);
        paint.setTextSize(size);
        paint.setColor(color);
        if (bold) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        }
        return paint;
    }

    /** Draws a section title bar and the column headers, starting a new page if needed. */
    public static void drawSectionHeader(PdfState state, String title, String subtitle, boolean continued) {
        // The header needs 58 points below y and content must stay above 770. For example, y at
        // 720 gives 778, so a new page is started and y restarts at 124.
        if (state.cursorY + 58.0F > 770.0F) {
            startPdfPage(state);
        }
        Canvas canvas = state.canvas;
        float y = state.cursorY;
        Paint barPaint = makePaint(1.0F, -15256756, false);
        Paint titlePaint = makePaint(11.0F, -1, true);
        Paint subtitlePaint = makePaint(8.0F, -3021073, false);
        Paint columnRowPaint = makePaint(1.0F, -788486, false);
        Paint columnPaint = makePaint(9.0F, -15256756, true);
        // barBottom is the bottom of the 31-point title bar, and the grey column row runs from barBottom to barBottom +
        // 24.
        float barBottom = y + 31.0F;
        canvas.drawRoundRect(40.0F, y, 555.0F, barBottom, 5.0F, 5.0F, barPaint);
        canvas.drawText(ellipsize(new StringBuilder().append(title).append(continued ? " (continuare)" : "").toString(), titlePaint, 278.0F), 50.0F,
                21.0F + y, titlePaint);
        Paint.Align align = Paint.Align.RIGHT;
        subtitlePaint.setTextAlign(align);
        // The subtitle is right-aligned on x 545 and clipped to 215 points, so it does not run
        // into the title on the left.
        canvas.drawText(ellipsize(subtitle, subtitlePaint, 215.0F), 545.0F, y + 20.0F, subtitlePaint);
        canvas.drawRect(40.0F, barBottom, 555.0F, 24.0F + barBottom, columnRowPaint);
        float columnBaseline = 16.0F + barBottom;
        canvas.drawText("MATERIAL", 53.0F, columnBaseline, columnPaint);
        // Alignment is switched after MATERIAL is drawn, so MATERIAL stays left-aligned and the
        // quantity and unit headers right-align on x 490 and 540.
        columnPaint.setTextAlign(align);
        canvas.drawText("CANT.", 490.0F, columnBaseline, columnPaint);
        canvas.drawText("UM", 540.0F, columnBaseline, columnPaint);
        // The next row starts 1 point below the column header row.
        state.cursorY = barBottom + 25.0F;
    }

    /*
     * Builds the electrical materials list for this screen and renders it as a paginated PDF table,
     * alongside helpers for option labels, dates, filters and spinners. Per-group category counts are
     * summed by mergeCounts and drawn by drawMaterialSection onto a shared PdfState, whose canvas,
     * cursorY, page and pageNumber carry layout position between calls; drawFooter must close each
     * page before the next begins. Option strings are built as "label [brand] - project" by
     * combineLabels and read back by buildRowLabel and containsKeyOrPrefix. The matching helpers use
     * SectionRegistry maps when present and otherwise compare module counts. The instance maps hold
     * selection state, which setSelections changes before refreshing the button labels.
     */

    /**
     * Draws the material table of one block, grouped by category, breaking rows and pages
     * whenever the content would pass the bottom of the page.
     */
    public static void drawMaterialSection(PdfState pdf, String title, String projectLine, Map<String, Map<String, Integer>> grouped) {
        // Returns before anything is drawn, so a block with no positive count leaves no orphan
        // table header and adds no trailing gap.
        if (grouped == null || !hasPositiveCount(grouped)) {
            return;
        }
        // The same paint both measures text for wrapping and draws the item names, so the wrapped
        // widths match what is printed.
        final Paint measure = makePaint(PDF_RESULT_SIZE, PDF_COLOR_TEXT, false);

        // Estimate the whole block to decide whether it should start on a fresh page
        ArrayList<String> totalCatList = categoryOrder();
        // Starts at 74 points for the table header and trailing space. Each category that has rows
        // adds 20 for its heading, and each row adds max(22, lines*12 + 8); a three-line row adds
        // 44, and a one-line row's 20 is raised to 22.
        float estimatedH = 74.0f;
        for (String cat : totalCatList) {
            Map<String, Integer> tableData = grouped.get(cat);
            if (tableData == null) continue;
            boolean hasRows = false;
            for (Map.Entry<String, Integer> row : tableData.entrySet()) {
                if (row.getValue() != null && row.getValue() > 0) {
                    if (!hasRows) {
                        estimatedH += 20.0f;
                        hasRows = true;
                    }
                    estimatedH += Math.max(22.0f, wrapText(measure, row.getKey()).size() * 12.0f + 8.0f);
                }
            }
        }
        float cursorY = pdf.cursorY;
        // Moves to a fresh page only when the cursor is already past the top area (124), the whole
        // block could fit on one page (646 or less) and it would run past 770 from here. With
        // cursorY 500 and an estimate of 300, 800 > 770, so a new page starts; a 700-point block
        // starts where it is, because it would break anyway.
        if (cursorY > 124.0f && estimatedH <= 646.0f && cursorY + estimatedH > 770.0f) {
            startPdfPage(pdf);
        }

        drawSectionHeader(pdf, title, projectLine, false);
        ArrayList<String> catList = categoryOrder();
        for (String category : catList) {
            Map<String, Integer> tableData = grouped.get(category);
            if (tableData == null) continue;

            // Finds the height of the first row with a positive count, so the heading is kept on
            // the same page as that row and never stands alone at the bottom. A category whose
            // counts are all zero or null is skipped without a heading.
            int firstRowH = 0;
            for (Map.Entry<String, Integer> row : tableData.entrySet()) {
                if (row.getValue() != null && row.getValue() > 0) {
                    firstRowH = (int) Math.max(22.0f, wrapText(measure, row.getKey()).size() * 12.0f + 8.0f);
                    break;
                }
            }
            if (firstRowH == 0) continue;

            // The 20 covers the category heading; when the heading and first row don't fit above
            // 770, the new page repeats the table header with the continuation flag set. A row over
            // 570 points is split where it stands, so only its first 22-point slice must fit.
            if (pdf.cursorY + 20.0f + (firstRowH > 570 ? 22 : firstRowH) > 770.0f) {
                startPdfPage(pdf);
                drawSectionHeader(pdf, title, projectLine, true);
            }
            drawCategoryHeader(pdf, categoryTitle(category), false);

            for (Map.Entry<String, Integer> entry : tableData.entrySet()) {
                int count = entry.getValue() == null ? 0 : entry.getValue();
                if (count <= 0) continue;
                String sectionLabel = categoryTitle(category);
                String key = entry.getKey();
                String unit;
                // Cable and conduit categories are measured in meters; otherwise a key that
                // contains "cutii" takes that unit, and everything else is counted in pieces
                // ("buc").
                if ("cabluri".equals(category) || "tubulatura".equals(category)) unit = "m";
                else if (key != null && key.toLowerCase(Locale.US).contains("cutii")) unit = "cutii";
                else unit = "buc";

                ArrayList<String> lines = wrapText(measure, key);
                float rowH = Math.max(22.0f, lines.size() * 12.0f + 8.0f);
                // A row up to 570 points tall is moved whole to a new page with repeated headers;
                // a taller row stays here and is split into slices by the loop below.
                if (rowH <= 570.0f && pdf.cursorY + rowH > 770.0f) {
                    startPdfPage(pdf);
                    drawSectionHeader(pdf, title, projectLine, true);
                    drawCategoryHeader(pdf, sectionLabel, true);
                }

                int startLine = 0;
                while (startLine < lines.size()) {
                    // Counts the 12-point lines that fit between the cursor and 770 after the 8
                    // points of padding. At cursorY 740 that is floor(22/12) = 1 line; at 765 it
                    // is negative, so a new page is started first.
                    int maxLinesOnPage = (int) Math.floor((770.0f - pdf.cursorY - 8.0f) / 12.0f);
                    if (maxLinesOnPage < 1) {
                        startPdfPage(pdf);
                        drawSectionHeader(pdf, title, projectLine, true);
                        drawCategoryHeader(pdf, sectionLabel, true);
                        maxLinesOnPage = (int) Math.floor((770.0f - pdf.cursorY - 8.0f) / 12.0f);
                    }
                    int linesOnPage = Math.min(maxLinesOnPage, lines.size() - startLine);
                    // A slice is never shorter than 22 points, so a single line gets the same
                    // height as a full row.
                    float sliceH = Math.max(22.0f, linesOnPage * 12.0f + 8.0f);

                    float startY = pdf.cursorY;
                    for (int li = 0; li < linesOnPage; li++) {
                        pdf.canvas.drawText(lines.get(startLine + li), 53.0f, li * 12.0f + (startY + 14.0f), measure);
                    }
                    // Quantity and unit are printed only beside the first slice of a row,
                    // right-aligned at 490 and 540; continuation slices carry the text alone.
                    if (startLine == 0) {
                        Paint qPaint = makePaint(PDF_RESULT_SIZE, PDF_COLOR_TEXT, true);
                        qPaint.setTextAlign(Paint.Align.RIGHT);
                        pdf.canvas.drawText(String.valueOf(count), 490.0f, startY + 14.0f, qPaint);
                        Paint uPaint = makePaint(PDF_UNIT_SIZE, PDF_COLOR_MUTED, false);
                        uPaint.setTextAlign(Paint.Align.RIGHT);
                        pdf.canvas.drawText(unit, 540.0f, startY + 14.0f, uPaint);
                    }
                    Paint border = makePaint(PDF_RULE_SIZE, PDF_COLOR_ROW_BORDER, false);
                    border.setStrokeWidth(0.5f);
                    // The row border is drawn one point above the slice bottom, and the cursor
                    // then moves past the full slice height.
                    float lineY = startY + sliceH - 1.0f;
                    pdf.canvas.drawLine(52.0f, lineY, 543.0f, lineY, border);
                    pdf.cursorY += sliceH;
                    startLine += linesOnPage;

                    // Lines left over go to a new page that repeats the table and section headers
                    // before the next slice.
                    if (startLine < lines.size()) {
                        startPdfPage(pdf);
                        drawSectionHeader(pdf, title, projectLine, true);
                        drawCategoryHeader(pdf, sectionLabel, true);
                    }
                }
            }
        }
        // Leaves an 18-point gap after the block, before whatever is drawn next on the same page.
        pdf.cursorY += 18.0f;
    }

    public static String normalizeMaterialGroup(String group) {
        // Any other value, including null, falls into the "ingropata" group.
        if ("rigips".equals(group) || "aparenta".equals(group)) return group;
        return "ingropata";
    }

    public static String extractDateCode(String text) {
        // The input must give exactly 18 characters after toAlphanumericUpper. The first 8 must
        // all be digits in DDMMYYYY order and are reformatted to dd-MM-yyyy; "01022023" followed
        // by ten more characters gives "01-02-2023" if that is a real date. Any other input gives
        // "".
        String digits = lettersAndDigitsUpper(text);
        if (digits.length() == 18) {
            String date = digits.substring(0, 8);
            if (!TextUtils.isEmpty(date)) {
                for (int i = 0; i < date.length(); i++) {
                    if (!Character.isDigit(date.charAt(i))) return "";
                }
                date = date.substring(0, 2) + "-" + date.substring(2, 4) + "-" + date.substring(4, 8);
                if (isValidDate(date)) return date;
            }

        }
        return "";
    }

    public static String buildRowLabel(String conf) {
        String brand = null;
        String project = "";

        if (TextUtils.isEmpty(conf)) {
            return "";
        }

        // A dash index above 0 requires text before " - ", so a string that starts with the
        // separator is kept whole as the label.
        int dash = conf.indexOf(" - ");
        String label = (dash > 0) ? conf.substring(0, dash).trim() : conf;

        int openBracket = label.indexOf('[');
        int closeBracket = label.indexOf(']');
        // Only the first '[' and the first ']' are used. The bracket text becomes the brand when
        // it is non-empty after trimming.
        if (openBracket >= 0 && closeBracket > openBracket) {
            String candidate = label.substring(openBracket + 1, closeBracket).trim();
            if (!TextUtils.isEmpty(candidate)) {
                brand = candidate;
            }
        }

        if (TextUtils.isEmpty(brand)) {
            // Without a bracketed brand, the label is stripped. "Rama 3m, 2 loc" loses "Rama ",
            // then "3m", then "2 loc", then the comma, and ends up empty, so the brand becomes
            // "Standard".
            brand = label
                .replaceFirst(ROW_LABEL_REMOVE_RAMA, "")
                .replaceAll(ROW_LABEL_REMOVE_METERS, " ")
                .replaceAll(ROW_LABEL_REMOVE_LOC, " ")
                .replaceAll(ROW_LABEL_REMOVE_COMMA, " ")
                .replaceAll("\\s+", " ")
                .trim();
            if (TextUtils.isEmpty(brand)) {
                brand = ROW_LABEL_FALLBACK;
            }
        }

        if (!TextUtils.isEmpty(conf)) {
            int pIdx = conf.indexOf(" - ");
            if (pIdx > 0) {
                project = conf.substring(pIdx + 3).trim();
            }
        }

        if (TextUtils.isEmpty(brand)) {
            return "";
        }
        String suffix = TextUtils.isEmpty(project) ? ROW_LABEL_FALLBACK :
            project;
        // A missing project also shows as "Standard"; "Rama [X] - Y" gives "X (Y)", and "Rama 3m,
        // 2 loc" gives "Standard (Standard)".
        return brand + " (" + suffix + ")";
    }

    /**
     * Produces the option strings that buildRowLabel parses. Each base or base-brand pair comes
     * first, followed by its project variants: a=[P], b=[Q,R], c=[S] gives "P [Q]", "P [Q] - S",
     * "P [R]", "P [R] - S". An empty a always gives an empty list.
     */
    public static ArrayList<String> combineLabels(ArrayList<String> a, ArrayList<String> b, ArrayList<String> c) {
        ArrayList<String> out = new ArrayList<>();
        if (a.isEmpty()) return out;

        // With no brands, each base is listed alone and then with each " - " project suffix; with
        // no projects either, the bases are returned unchanged.
        if (b.isEmpty()) {
            ArrayList<String> out1 = new ArrayList<>();
            if (a.isEmpty()) return out1;
            if (c.isEmpty()) { out1.addAll(a); return out1; }
            for (String x : a) {
                out1.add(x);
                for (String z : c) out1.add(x + " - " + z);
            }
            return out1;
        }

        for (String x : a) {
            for (String y : b) {
                out.add(x + " [" + y + "]");
                for (String z : c) {
                    out.add(x + " [" + y + "] - " + z);
                }
            }
        }
        return out;
    }

    /**
     * Wraps greedily one character at a time, so that each line measured with p stays within 405
     * units. Empty or null text gives a single "—" line, so every table row has at least one line
     * to draw.
     */
    public static ArrayList<String> wrapText(Paint p, String text) {
        ArrayList<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            lines.add("—");
            return lines;
        }

        String t = text.replace('\n', ' ').replace('\r', ' ');
        StringBuilder line = new StringBuilder();

        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            String candidate = line.toString() + ch;

            if (line.length() > 0 && p.measureText(candidate) > 405.0f) {
                // Breaks at the last space in the current line and carries the partial word to the
                // next line. A space at index 0 doesn't count, so a line with no usable space is
                // cut at the character that overflowed.
                int space = line.lastIndexOf(" ");
                if (space > 0) {
                    lines.add(line.substring(0, space).trim());
                    String tail =
                        line.substring(space + 1);
                    line.setLength(0);
                    line.append(tail);
                    line.append(ch);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(ch);
                }
            } else {
                line.append(ch);
            }
        }

        if (line.length() > 0) {
            lines.add(line.toString().trim());
        }
        if (lines.isEmpty()) {
            lines.add("—");
        }
        return lines;
    }

    /**
     * Lines are joined with no separator, so the line breaks are dropped from the result; the
     * finally block closes the reader even when reading throws.
     */
    public static String readFileText(File file) throws IOException {
        BufferedReader br =
            new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) sb.append(line);
            return sb.toString();
        } finally {
            br.close();
        }
    }

    /**
     * Draws the footer rule and text, then finishes the open page, so it must run before the next
     * page is started. It does nothing when no page is open, and clearing page makes a second call
     * a no-op.
     */
    public static void drawFooter(PdfState pdf) {
        if (pdf.page == null) return;
        Paint lp = makePaint(PDF_RULE_SIZE, PDF_COLOR_RULE, false);
        lp.setStrokeWidth(PDF_RULE_SIZE * 0.8f);
        Paint fp = makePaint(PDF_FOOTER_TEXT_SIZE, PDF_COLOR_MUTED, false);
        pdf.canvas.drawLine(PDF_MARGIN_LEFT, PDF_FOOTER_LINE_Y, PDF_PAGE_WIDTH - PDF_MARGIN_RIGHT, PDF_FOOTER_LINE_Y, lp);
        pdf.canvas.drawText("DMT" + PDF_FOOTER_SEPARATOR + "Necesar materiale electrice", PDF_MARGIN_LEFT, PDF_FOOTER_TEXT_Y, fp);
        fp.setTextAlign(Paint.Align.RIGHT);
        // Prints whatever pageNumber holds; this method doesn't change it.
        pdf.canvas.drawText("Pagina " + pdf.pageNumber, PDF_PAGE_WIDTH - PDF_MARGIN_RIGHT, PDF_FOOTER_TEXT_Y, fp);
        pdf.document.finishPage(pdf.page);
        pdf.page = null;
    }

/**
 * Ellipsizes text with "…" to fit within maxWidth, reserving space for the suffix.
 * @param text The text to ellipsize
 * @param paint The Paint object used to measure text
 * @param maxWidth The maximum width in the same units as paint measurements
 * @return The ellipsized text
 */
    public static String ellipsize(String text, Paint paint, float maxWidth) {
        if (TextUtils.isEmpty(text)) return "";
        String t = text.replace('\n', ' ').trim();
        float width = paint.measureText(t);
        if (width <= maxWidth) return t;

        String suffix = "…";
        String result = t;
        // Drops one trailing character at a time until text plus "…" fits. The loop stops at one
        // character, so a very narrow maxWidth can still return a string wider than allowed.
        while (result.length() > 1 && paint.measureText(result + suffix) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + suffix;
    }

/**
 * Matches the exact key, or any selected name of the form "key - project" that combineLabels
 * builds. A bracketed variant such as "key [brand]" doesn't match unless it is stored under that
 * exact key.
 */
public static boolean containsKeyOrPrefix(String key, Map<String, ?> selected) {
if (TextUtils.isEmpty(key) || selected == null || selected.isEmpty())
return false;
if (selected.containsKey(key))
return true;
String prefix = key + " - ";
for (String name : selected.keySet()) {
if (name != null && name.startsWith(prefix)) {
return true;
}
}
return false;
}

    /**
     * Skips null inner maps and null counts, and is true as soon as any count is above zero.
     */
    public static boolean hasPositiveCount(Map<String, Map<String, Integer>> grouped) {
        if (grouped == null) return false;
        for (Map<String, Integer> tableData : grouped.values()) {
            if (tableData == null) continue;
            for (Integer count : tableData.values()) {
                if (count != null && count > 0) return true;
            }
        }
        return false;
    }

    public static void hideButtonParent(Button button) {
        if (button != null) {
            // Hides the button's parent container rather than the button, so any sibling views in
            // that container disappear too.
            View parent = (View) button.getParent();
            if (parent != null) {
                parent.setVisibility(View.GONE);
            }
        }
    }

    public static String getSelectedValue(Spinner spinner) {
        Object value = spinner.getSelectedItem();
        if (value == null) return "";
        String text = value.toString();
        // Spinner prompt entries are recognised by their leading word and return "", so callers
        // treat them as no selection.
        if (text.startsWith("Alege") || text.startsWith("Selectează") || text.startsWith("Brand")
            || text.startsWith("Categorie") || text.startsWith("Fază") || text.startsWith("Amperaj")) {
            return "";
        }
        return text;
    }

    public static JSONObject toJsonObject(Map<String, ?> map) {
        JSONObject backup = new JSONObject();
        if (map == null) return backup;
        // An exception thrown by put stops the copy, and the object is returned with only the
        // entries added so far; a null map gives an empty object.
        try {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                backup.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception backupError) {
        }
        return backup;
    }

    /**
     * Sums item counts across all groups for each category in defaultCategoryOrder and drops
     * categories outside that list. Group A with cabluri {X:10} and group B with cabluri {X:5}
     * give cabluri {X:15}. A category whose counts are all non-positive still appears, as an empty
     * map.
     */
    public static LinkedHashMap<String, Map<String, Integer>> mergeCounts(LinkedHashMap<String, Map<String, Map<String, Integer>>> counts) {
        LinkedHashMap<String, Map<String, Integer>> out = new LinkedHashMap<>();
        for (Map<String, Map<String, Integer>> group : counts.values()) {
            ArrayList<String> categories = categoryOrder();
            for (String category : categories) {
                Map<String, Integer> source = group.get(category);
                if (source == null) continue;
                Map<String, Integer> target = out.get(category);
                if (target == null) {
                    target = new LinkedHashMap<>();
                    out.put(category, target);
                }
                for (Map.Entry<String, Integer> item : source.entrySet()) {
                    int count = item.getValue() == null ? 0 : item.getValue();
                    if (count <= 0) continue;
                    Integer current = target.get(item.getKey());
                    target.put(item.getKey(), (current == null ? 0 : current) + count);
                }
            }
        }
        return out;
    }

    public static boolean matchesCountRule(CombinationEntry row, String breaker, String brand) {
        int configuredMax = row.moduleSize;
        int configuredMin = row.schuko;

        String breakerText = normalizeKey(breaker);
        String brandText = normalizeKey(brand);
        // The eight per-slot counts are summed to give the number of modules selected in the row.
        int selectedModules = row.ingusta + row.simplu + row.revenire + row.tv
                + row.date + row.capScara + row.capCruce + row.obturator;

        // For a combined row with placeCount 3, only this test decides; when it fails the method
        // returns false without trying the later branches.
        if (row.centered && configuredMax == 3) {
            boolean has3Loc = breakerText.contains("3 loc");
            boolean has3m1Loc = brandText.contains("3m, 1 loc") || brandText.contains("3m 1 loc");
            if (has3Loc && has3m1Loc && configuredMin == 0 && selectedModules == 1) {
                return true;
            }
        } else if (breakerText.contains("3m, 2 loc") || breakerText.contains("3m 2 loc")) {
            boolean has2LocMin1 = (brandText.contains("3m, 2 loc") || brandText.contains("3m 2 loc"));
            if (has2LocMin1 && configuredMin == 1 && selectedModules == 0) {
                return true;
            }
            if (has2LocMin1 && configuredMin == 0 && selectedModules == 2) {
                return true;
            }
        } else if ((breakerText.contains("3 loc") || breakerText.contains("3loc")) && (brandText.contains("3m, 1 loc") || brandText.contains("3m 1 loc"))) {
            if (configuredMin == 0 && selectedModules == 1) {
                return true;
            }
        } else if (configuredMax == 3 && configuredMin == 0 && selectedModules == 2) {
            boolean has3Loc = breakerText.contains("3 loc") || breakerText.contains("3loc");
            boolean has3x3 = brandText.contains("3m, 3 loc") || brandText.contains("3m 3 loc") || brandText.contains("rama 3 loc");
            if (!has3Loc && !has3x3) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public static boolean matchesCompatible(String option, String brand, SectionRegistry data) {
        // Without registry groups, options are compatible when moduleCountOf gives equal values.
        // With groups, the option is looked up after stripInstallSuffix, and a missing or empty
        // list rejects it.
        if (data == null || data.supportsByBox.isEmpty()) {
            return slotCount(option) == slotCount(brand);
        }
        List<String> compatible = (List<String>) data.supportsByBox.get(stripMountingSuffix(option));
        if (compatible == null || compatible.isEmpty()) {
            return false;
        }
        return compatible.contains(brand);
    }

    public static boolean hasMultiplier(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String text = normalizeKey(value)
                .replace(EXTRAS_MULTI_SYMBOL, "x");
        // Needs a factor from 2 to 9 before "x" and a number after it, so "2 x 1.5" and "3×2,5"
        // match, but "1x2.5" and "10x2" don't.
        return text.matches(".*\\b[2-9]\\s*x\\s*\\d+(?:[\\.,]\\d+)?\\b.*");
    }

    public static void selectSpinnerItem(Spinner spinner, String value) {
        if (spinner == null || TextUtils.isEmpty(value) || spinner.getAdapter() == null) return;
        // ArrayAdapter.getPosition returns -1 when the value is absent, and the current selection
        // is then left unchanged.
        int position = ((ArrayAdapter) spinner.getAdapter()).getPosition(value);
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    public static boolean matchesByCategory(String selectedCategory, String brand, SectionRegistry data) {
        // With registry categories, the brand goes through cleanItemName before the lookup;
        // without them, both values go to moduleCountOf, and the brand isn't cleaned.
        if (data != null && !data.framesBySupport.isEmpty()) {
            List<String> compatible = (List<String>) data.framesBySupport.get(selectedCategory);
            if (compatible == null || compatible.isEmpty()) {
                return false;
            }
            return compatible.contains(baseName(brand));
        }
        return slotCount(selectedCategory) == slotCount(brand);
    }

    public static void disableKeyInput(EditText input) {
        if (input == null) return;
        input.setKeyListener(new AlphanumericKeyListener());
    }

    public static boolean isValidDate(String value) {
        try {
            // Non-lenient parsing rejects impossible dates such as "31-02-2023" instead of rolling
            // them into the next month.
            DateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
            format.setLenient(false);
            format.parse(value);
            return true;
        } catch (Exception parseError) {
            return false;
        }
    }

    public static String sha256Hex(byte[] data) {
        if (data == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two uppercase hex digits, so a successful call returns 64
                // characters; null input or a digest error gives "".
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * flags runs parallel to items and must be at least as long. A checked item keeps its existing
     * count or starts at 1, an unchecked one is removed, and an unknown key changes nothing and
     * skips the label refresh.
     */
    public final void setSelections(String key, List<String> items, boolean[] flags) {
        Map<String, Integer> selected = selectionsByCategory.get(key);
        if (selected == null) return;

        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            if (flags[i]) {
                if (!selected.containsKey(item)) {
                    selected.put(item, 1);
                }

            } else {
                selected.remove(item);
            }
        }

        refreshButtonLabels();
    }

    public final void showStartupError(Exception error) {
        // Replaces the whole content view with one text view showing the exception, so the screen
        // shows nothing else after this call.
        TextView text = new TextView(this);
        text.setText("Eroare la pornire:\n" + error.toString());
        text.setTextSize(16.0f);
        setContentView(text);
    }

    /*
     * Drives the main form screen. bindViews looks up the layout views and inserts an automatic module
     * card. bindListeners then wires every button and spinner to shared listener classes, each
     * carrying a numeric action code that leads back into this activity, so bindViews must run first.
     * openAddModuleDialog builds a picture grid in which taps build up a signature list and per-tile
     * counts; a ComboUpdater turns these into hint, status, badge and button state, and
     * ChoiceConfirmListener adds the chosen combination. toggleSection keeps at most one of three
     * sections open, and loadSavedRooms rebuilds roomSelections from JSON, using selectionsByCategory'
     * keys as the fixed category list.
     */

    /**
     * Builds and shows the picture dialog for composing one module. Tiles, the back and clear
     * buttons, the updater and the add button all share the same counts array, signature list and
     * holder arrays, so each tap changes state that the others read.
     */
    public final void openAddModuleDialog() {
        hideKeyboard();
        // Without the brand, range and room that canGenerate checks, no dialog opens; the user
        // gets a message and the submit state is refreshed instead.
        if (!isSelectionComplete()) {
            setDetail("Selectează brand, gamă și încăpere.");
            updateSubmitState();
            return;
        }
        // Screens narrower than 600dp on their smallest side get a compact layout: smaller icons,
        // text and tile heights, two columns and shorter intro text.
        final boolean compactDialog = getResources().getConfiguration().smallestScreenWidthDp < 600;
        final int iconDp = compactDialog ? 80 : 96;
        // Index i of this array, the icon array and the tiles, badges and counts arrays all
        // describe the same tile. Reordering one array without the others would mismatch icons,
        // labels and counts.
        final String[] labels = {
            "Priză Schuko", "Priză îngustă", "Întrerupător simplu", "Întrerupător revenire",
            "Priză TV", "Priză date", "Întrerupător cap scară", "Întrerupător cap cruce",
            "Obturator / tastă falsă"
        };
        // Entries 6 and 7 reuse the simple-switch picture. The grid loop tells them apart by
        // drawing a "CS" or "CC" tag over the icon.
        int[] iconResourceBySection = new int[]{
            R.drawable.aparat_schuko, R.drawable.aparat_ingusta, R.drawable.aparat_simplu, R.drawable.aparat_revenire, R.drawable.aparat_tv,
            R.drawable.aparat_date, R.drawable.aparat_simplu, R.drawable.aparat_simplu, R.drawable.aparat_obturator
        };
        // One tap counter per tile, starting at zero. It is created with labels.length so that the
        // tile index from TileClickListener always falls in range.
        final int[] counts = new int[labels.length];
        // Ordered record of taps, shared by the tile, back, clear and add listeners and by the
        // updater.
        final ArrayList signature = new ArrayList<>();
        // One-element holder, so that the updater and the confirm listener share a slot option
        // that can be swapped after both are built.
        final CombinationEntry[] activeSlotRef = new CombinationEntry[1];
        final TextView hintView = new TextView(this);
        hintView.setTextColor(0xFFF2F8FD);
        hintView.setTextSize(compactDialog ? 14 : 15);
        hintView.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(2));
        final TextView statusView = new TextView(this);
        statusView.setTextColor(0xFFB9D8E7);
        statusView.setTextSize(compactDialog ? 13 : 14);
        statusView.setPadding(dpToPx(4), 0, dpToPx(4), dpToPx(4));

        // Kept so that the updater receives every tile and badge view after the grid loop has
        // created them.
        final LinearLayout[] tiles = new LinearLayout[labels.length];
        final TextView[] badges = new TextView[labels.length];

        final Button addButton = createOptionButton("Adaugă combinația");
        addButton.setBackgroundResource(R.drawable.home_teal_button);
        addButton.setTextColor(Color.WHITE);
        // Holder for the updater: the tile and undo listeners are built before the ComboUpdater
        // exists and read index 0 when they run. It is filled before the dialog is shown, so no
        // tap sees it empty.
        final Runnable[] updateAutoRef = new Runnable[1];

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int contentPad = dpToPx(6);
        content.setPadding(contentPad, dpToPx(4), contentPad, dpToPx(4));

        TextView intro = new TextView(this);
        intro.setText(compactDialog
            ? "Atinge pictogramele pentru combinație."
            : "Atinge imaginile în ordinea dorită. Aplicația alege automat cel mai mic ansamblu compatibil.");
        intro.setTextColor(0xFFB9D8E7);
        intro.setTextSize(compactDialog ? 13 : 14);
        content.addView(intro);

        // Same 600dp threshold as compactDialog. With 9 tiles and 2 columns this gives rows of 2,
        // 2, 2, 2 and 1; the last tile fills its row alone because every tile has width 0 and
        // weight 1. With 3 columns it gives three full rows.
        int columns = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 3 : 2;
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // A new horizontal row starts at every multiple of the column count, so row is never
            // null when the tile is added.
            if (i % columns == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row);
            }

            LinearLayout tile = new LinearLayout(this);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER);
            tile.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            tile.setBackgroundResource(R.drawable.visual_aparat_tile_bg);
            tile.setContentDescription(labels[i]);
            tile.setFocusable(true);
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, dpToPx(compactDialog ? 122 : 152), 1);
            tileParams.setMargins(dpToPx(3), dpToPx(compactDialog ? 3 : 6), dpToPx(3), 0);
            row.addView(tile, tileParams);

            FrameLayout iconFrame = new FrameLayout(this);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(iconDp), dpToPx(iconDp));
            tile.addView(iconFrame, iconParams);

            ImageView icon = new ImageView(this);
            icon.setImageResource(iconResourceBySection[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconImageParams = new FrameLayout.LayoutParams(dpToPx(iconDp), dpToPx(iconDp));
            iconFrame.addView(icon, iconImageParams);

            TextView badge = new TextView(this);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(11);
            badge.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            badge.setGravity(Gravity.CENTER);
            badge.setBackgroundResource(R.drawable.visual_count_badge);
            // Hidden at first, because every count starts at zero; the badge views are handed to
            // the updater.
            badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dpToPx(22), dpToPx(22), Gravity.TOP | Gravity.RIGHT);
            iconFrame.addView(badge, badgeParams);
            badges[i] = badge;

            // Only the two shared-icon entries get a corner code tag, drawn in the same frame as
            // the icon and badge.
            if (i == 6 || i == 7) {
                TextView code = new TextView(this);
                code.setText(i == 6 ? "CS" : "CC");
                code.setTextColor(Color.WHITE);
                code.setBackgroundColor(0xFF285C77);
                code.setGravity(Gravity.CENTER);
                code.setTextSize(11);
                FrameLayout.LayoutParams codeParams = new FrameLayout.LayoutParams(dpToPx(30), dpToPx(17), Gravity.BOTTOM | Gravity.RIGHT);
                iconFrame.addView(code, codeParams);
            }

            TextView label = new TextView(this);
            label.setText(labels[i]);
            label.setTextColor(0xFFF2F8FD);
            label.setTextSize(13);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setPadding(dpToPx(2), 0, dpToPx(2), 0);
            tile.addView(label, new LinearLayout.LayoutParams(-1, dpToPx(compactDialog ? 34 : 44)));
            tiles[i] = tile;
            // Each tile knows only its index. A tap changes the shared signature and counts and
            // then runs whatever updater is held in updateAutoRef.
            tile.setOnClickListener(new TileClickListener(i, signature, counts, updateAutoRef));
        }

        content.addView(hintView);
        content.addView(statusView);

        LinearLayout actionRow = new LinearLayout(this);
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        Button backButton = createOptionButton("Înapoi");
        // Mode 0 and mode 1 of the same listener class back the two action buttons; both act on
        // the shared signature and counts and then refresh through the updater.
        backButton.setOnClickListener(new UndoResetClickListener(0, signature, counts, updateAutoRef));
        actionRow.addView(backButton, new LinearLayout.LayoutParams(0, dpToPx(compactDialog ? 44 : 48), 1));

        Button deleteButton = createOptionButton("Șterge selecția");
        deleteButton.setOnClickListener(new UndoResetClickListener(1, signature, counts, updateAutoRef));
        actionRow.addView(deleteButton, new LinearLayout.LayoutParams(0, dpToPx(compactDialog ? 44 : 48), 1));

        // Assigned after the grid and action rows exist, because the updater needs the hint,
        // status, add button, tiles and badges it will rewrite.
        updateAutoRef[0] = new ComboUpdater(this, counts, labels, hintView, signature, activeSlotRef, statusView, addButton, tiles, badges);
        // Confirming uses the slot held in activeSlotRef, which the updater sets, together with
        // the current signature and counts.
        addButton.setOnClickListener(new ChoiceConfirmListener(this, activeSlotRef, signature, counts, updateAutoRef, 2));

        // A first run with all counts at zero fills in the hint, status and add-button state
        // before the user sees the dialog.
        updateAutoRef[0].run();

        ScrollView dialogScrollView = new ScrollView(this);
        dialogScrollView.setFillViewport(false);
        dialogScrollView.addView(content);

        LinearLayout dialogContent = new LinearLayout(this);
        dialogContent.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the scroll area take the leftover space, so the footer with
        // the undo, clear and add buttons stays visible below the scrolling tiles.
        dialogContent.addView(dialogScrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(4));
        footer.addView(actionRow);
        footer.addView(addButton, new LinearLayout.LayoutParams(-1, dpToPx(compactDialog ? 44 : 48)));
        dialogContent.addView(footer, new LinearLayout.LayoutParams(-1, -2));

        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle("Adaugă modul din imagini")
            .setView(dialogContent)
            .setPositiveButton("Închide", new NoOpDialogListener(1))
            .create();
        // The window size is set after show(). The height is the smaller of the screen height
        // minus 24dp and a preferred 850dp (compact) or 700dp. For example, at 2.0 density on a
        // 1600px-tall screen, available is 1552px and preferred is 1700px, so the dialog is 1552px
        // tall.
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            int availableHeight = getResources().getDisplayMetrics().heightPixels - dpToPx(24);
            int preferredHeight = dpToPx(compactDialog ? 850 : 700);
            params.height = Math.min(availableHeight, preferredHeight);
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Keeps at most one of the edit, preview and extra sections visible, and opening one closes
     * the others. A null section is ignored. Tapping the section that is already open closes
     * everything.
     */
    public final void toggleSection(View section) {
        if (section == null) {
            return;
        }
        // Read before the three sections are hidden; reading it afterwards would always give true,
        // so an open section could never be closed.
        boolean show = section.getVisibility() != View.VISIBLE;
        dividerView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        if (show) {
            section.setVisibility(View.VISIBLE);
            // Posted, not run directly, so the reveal runs after the layout pass for the newly
            // visible section.
            contentScroll.post(new SectionRevealer(this, 1, section));
        } else {
            // When everything closes, a different posted action, code 3, runs on the scroll view
            // instead of the reveal.
            contentScroll.post(new ActionRunnable(this, 3));
        }
    }

    /**
     * Wires the views that bindViews found, so it must run after bindViews. Fields used without a
     * null check must exist in the layout. Guarded fields may be absent; addModuleBtn, for one,
     * exists only when bindViews built the module card.
     */
    public final void bindListeners() {
        // The three install-type buttons share MenuClickListener with codes 6, 16 and 26. Every
        // other button below also gets its own distinct code for the same class.
        dozaIngropataBtn.setOnClickListener(new MenuClickListener(this, 6));
        dozaRigipsBtn.setOnClickListener(new MenuClickListener(this, 16));
        dozaAparentaBtn.setOnClickListener(new MenuClickListener(this, 26));

        // Called right after the install buttons are wired, so the chips show the current state
        // before any tap.
        updateInstallChips();

        // Each spinner gets the same wrapper with a different ChoiceCallback code, from 0 to 6, so
        // one callback class serves every selection.
        brandSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 1)));
        rangeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 2)));
        if (frameProfileSpinner != null) {
            frameProfileSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 3)));
        }
        roomSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 4)));
        // The free-text room name field is optional in the layout. When present, it gets both a
        // text watcher and a focus listener.
        if (nameInput != null) {
            nameInput.addTextChangedListener(new QueryTextWatcher(this, 0));
            nameInput.setOnFocusChangeListener(new RoomNameFocusListener(this));
        }
        // These fuse and panel spinners get listeners here and are then hidden further down, so
        // their listeners stay attached but the user cannot reach them.
        siguranteBrandSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 5)));
        siguranteFazaSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 6)));
        panelBrandSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 0)));
        selectDozeAparatajBtn.setOnClickListener(new MenuClickListener(this, 7));
        selectSuportiBtn.setOnClickListener(new MenuClickListener(this, 8));
        selectRameBtn.setOnClickListener(new MenuClickListener(this, 9));
        selectCabluriBtn.setOnClickListener(new MenuClickListener(this, 10));
        selectTubulaturaBtn.setOnClickListener(new MenuClickListener(this, 11));
        selectAlteMaterialeBtn.setOnClickListener(new MenuClickListener(this, 12));
        aparateBtn.setOnClickListener(new MenuClickListener(this, 13));
        if (addDozeDerivatieDimBtn != null) {
            addDozeDerivatieDimBtn.setOnClickListener(new MenuClickListener(this, 14));
        }
        selectDozeDerivatieBtn.setOnClickListener(new MenuClickListener(this, 15));
        if (quickLivingBtn != null) {
            quickLivingBtn.setOnClickListener(new MenuClickListener(this, 17));
        }
        if (quickBaieBtn != null) {
            quickBaieBtn.setOnClickListener(new MenuClickListener(this, 18));
        }
        if (quickDormitorBtn != null) {
            quickDormitorBtn.setOnClickListener(new MenuClickListener(this, 19));
        }
        if (quickBucatarieBtn != null) {
            quickBucatarieBtn.setOnClickListener(new MenuClickListener(this, 20));
        }
        if (quickHolBtn != null) {
            quickHolBtn.setOnClickListener(new MenuClickListener(this, 21));
        }
        selectSiguranteBtn.setOnClickListener(new MenuClickListener(this, 22));
        selectTablouriBtn.setOnClickListener(new MenuClickListener(this, 23));
        if (addModuleBtn != null) {
            addModuleBtn.setOnClickListener(new MenuClickListener(this, 24));
        }
        if (saveProjectBtn != null) {
            saveProjectBtn.setOnClickListener(new MenuClickListener(this, 25));
        }
        if (openProjectBtn != null) {
            openProjectBtn.setOnClickListener(new MenuClickListener(this, 27));
        }
        if (deleteProjectBtn != null) {
            deleteProjectBtn.setOnClickListener(new MenuClickListener(this, 28));
        }
        // The same PdfExportListener class serves export (mode 1) and opening downloads (mode 0).
        exportPdfBtn.setOnClickListener(new PdfExportListener(this, 1));
        openDownloadsBtn.setOnClickListener(new PdfExportListener(this, 0));
        // Any long-click handler on the title view is removed.
        TextView title = (TextView) findViewById(R.id.titleDmt);
        if (title != null) {
            title.setOnLongClickListener(null);
        }
        if (siguranteBrandSpinner != null) {
            siguranteBrandSpinner.setVisibility(View.GONE);
        }
        if (siguranteCategorieSpinner != null) {
            siguranteCategorieSpinner.setVisibility(View.GONE);
        }
        if (siguranteFazaSpinner != null) {
            siguranteFazaSpinner.setVisibility(View.GONE);
        }
        if (sigurantePoliSpinner != null) {
            sigurantePoliSpinner.setVisibility(View.GONE);
        }
        if (panelBrandSpinner != null) {
            panelBrandSpinner.setVisibility(View.GONE);
        }
        if (panelModelSpinner != null) {
            panelModelSpinner.setVisibility(View.GONE);
        }
        // Labels and submit state are refreshed last, after every listener and visibility change,
        // so the first frame matches the current selections.
        refreshButtonLabels();
        updateSubmitState();
    }

    /**
     * Asks for a free-text dimension in a dialog. Adaugă hands the input field to
     * ProjectSaveDialogListener in mode 1, Anulează just closes the dialog, and any dismissal
     * triggers refresh code 10.
     */
    public final void showManualDimensionDialog() {
        hideKeyboard();
        EditText input = new EditText(this);
        input.setHint("Ex: Doză derivație 110x110x55 (interior, aplicat)");
        // 1 is InputType.TYPE_CLASS_TEXT, plain single-line text.
        input.setInputType(1);
        disableKeyInput(input);
        styleInputField(input);
        AlertDialog d = createDialogBuilder().setTitle("Dimensiune manuală").setView(input).setPositiveButton("Adaugă", new ProjectSaveDialogListener(this, input, 1)).setNegativeButton("Anulează", null).create();
        // Runs on every dismissal, whether after Adaugă, Anulează or a tap outside, so the screen
        // is refreshed on each path.
        d.setOnDismissListener(new RefreshOnDismissListener(this, 10));
        d.show();
    }

    // Looks up the views and adds the automatic module card.
    public final void bindViews() {
        brandSpinner = (Spinner) findViewById(R.id.brandSpinner);
        rangeSpinner = (Spinner) findViewById(R.id.gamaSpinner);
        frameProfileSpinner = (Spinner) findViewById(R.id.ramaModelSpinner);
        dozaIngropataBtn = (Button) findViewById(R.id.dozaIngropataBtn);
        dozaRigipsBtn = (Button) findViewById(R.id.dozaRigipsBtn);
        dozaAparentaBtn = (Button) findViewById(R.id.dozaAparentaBtn);
        roomSpinner = (Spinner) findViewById(R.id.incapereSpinner);
        nameInput = (EditText) findViewById(R.id.altaIncapereInput);
        quickLivingBtn = (Button) findViewById(R.id.quickLivingBtn);
        quickBaieBtn = (Button) findViewById(R.id.quickBaieBtn);
        quickDormitorBtn = (Button) findViewById(R.id.quickDormitorBtn);
        quickBucatarieBtn = (Button) findViewById(R.id.quickBucatarieBtn);
        quickHolBtn = (Button) findViewById(R.id.quickHolBtn);
        roomNameError = (TextView) findViewById(R.id.cameraError);
        formError = (TextView) findViewById(R.id.formError);
        selectDozeAparatajBtn = (Button) findViewById(R.id.selectDozeAparatajBtn);
        dozeApparatusLayout = (LinearLayout) findViewById(R.id.previewDozeAparatajContainer);
        selectSuportiBtn = (Button) findViewById(R.id.selectSuportiBtn);
        supportsContainer = (LinearLayout) findViewById(R.id.previewSuportiContainer);
        aparateBtn = (Button) findViewById(R.id.aparateBtn);
        devicesContainer = (LinearLayout) findViewById(R.id.previewAparateContainer);
        selectRameBtn = (Button) findViewById(R.id.selectRameBtn);
        framesContainer = (LinearLayout) findViewById(R.id.previewRameContainer);
        junctionBoxDimInput = (EditText) findViewById(R.id.dimDozeDerivatieInput);
        addDozeDerivatieDimBtn = (Button) findViewById(R.id.addDozeDerivatieDimBtn);
        selectDozeDerivatieBtn = (Button) findViewById(R.id.selectDozeDerivatieBtn);
        junctionBoxesContainer = (LinearLayout) findViewById(R.id.previewDozeDerivatieContainer);
        selectCabluriBtn = (Button) findViewById(R.id.selectCabluriBtn);
        cablesLayout = (LinearLayout) findViewById(R.id.previewCabluriContainer);
        selectTubulaturaBtn = (Button) findViewById(R.id.selectTubulaturaBtn);
        conduitLayout = (LinearLayout) findViewById(R.id.previewTubulaturaContainer);
        selectAlteMaterialeBtn = (Button) findViewById(R.id.selectAlteMaterialeBtn);
        otherMaterialsContainer = (LinearLayout) findViewById(R.id.previewAlteMaterialeContainer);
        siguranteBrandSpinner = (Spinner) findViewById(R.id.siguranteBrandSpinner);
        siguranteCategorieSpinner = (Spinner) findViewById(R.id.siguranteCategorieSpinner);
        siguranteFazaSpinner = (Spinner) findViewById(R.id.siguranteFazaSpinner);
        sigurantePoliSpinner = (Spinner) findViewById(R.id.sigurantePoliSpinner);
        selectSiguranteBtn = (Button) findViewById(R.id.selectSiguranteBtn);
        fusesContainer = (LinearLayout) findViewById(R.id.previewSiguranteContainer);
        panelBrandSpinner = (Spinner) findViewById(R.id.tablouriBrandSpinner);
        panelModelSpinner = (Spinner) findViewById(R.id.tablouriModelSpinner);
        selectTablouriBtn = (Button) findViewById(R.id.selectTablouriBtn);
        fuseBoardsLayout = (LinearLayout) findViewById(R.id.previewTablouriContainer);
        roomCountText = (TextView) findViewById(R.id.numCamereText);
        roomCardsContainer = (LinearLayout) findViewById(R.id.camerePreviewContainer);
        exportPdfBtn = (Button) findViewById(R.id.exportPdfBtn);
        saveProjectBtn = (Button) findViewById(R.id.saveProjectBtn);
        openProjectBtn = (Button) findViewById(R.id.openProjectBtn);
        deleteProjectBtn = (Button) findViewById(R.id.deleteProjectBtn);
        openDownloadsBtn = (Button) findViewById(R.id.openDownloadsBtn);
        beneficiaryField = (EditText) findViewById(R.id.clientNameInput);
        // Without a form error view, or if it has no parent, no card is built and addModuleBtn and
        // modulesContainer stay null; later code guards addModuleBtn for this case.
        if (formError != null) {
            // The automatic module card goes right after the form error view.
            LinearLayout parent = (LinearLayout) formError.getParent();
            if (parent != null) {
                // The parents of the four manual-selection buttons are hidden, because their
                // choices are made automatically from the module card.
                hideButtonParent(selectDozeAparatajBtn);
                hideButtonParent(selectSuportiBtn);
                hideButtonParent(aparateBtn);
                hideButtonParent(selectRameBtn);

                LinearLayout quickCard = new LinearLayout(this);
                quickCard.setOrientation(LinearLayout.VERTICAL);
                quickCard.setBackgroundResource(R.drawable.card_inner_bg);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
                cardParams.topMargin = dpToPx(8);
                quickCard.setLayoutParams(cardParams);

                TextView hint = new TextView(this);
                hint.setText("Modul automat");
                hint.setTextColor(getResources().getColor(R.color.text_primary));
                hint.setTextSize(14);
                quickCard.addView(hint);

                TextView details = new TextView(this);
                details.setText("Apasă Adaugă modul și alege aparatele din imagini. Doza, suportul și rama se aleg automat.");
                details.setTextColor(getResources().getColor(R.color.text_muted));
                details.setTextSize(12);
                quickCard.addView(details);

                // Created here, not found in the layout, so this button exists only when the card
                // is built.
                addModuleBtn = createOptionButton("Adaugă modul");
                LinearLayout.LayoutParams addParams = new LinearLayout.LayoutParams(-1, -2);
                addParams.topMargin = dpToPx(6);
                addModuleBtn.setLayoutParams(addParams);
                quickCard.addView(addModuleBtn);

                // Empty container added under the add button, so entries placed in it appear
                // inside the card.
                modulesContainer = new LinearLayout(this);
                modulesContainer.setOrientation(LinearLayout.VERTICAL);
                quickCard.addView(modulesContainer);

                // The card goes right after formError. If the index is negative, index 0 is used
                // and the card is placed first in the parent.
                int insertIndex = parent.indexOfChild(formError);
                parent.addView(quickCard, insertIndex >= 0 ? insertIndex + 1 : 0);
            }
        }
    }

    /**
     * Rebuilds roomSelections from JSON shaped as project name to category to model to integer.
     * Null data just leaves it empty. A project whose value is not an object still gets an entry,
     * with an empty model map for every category.
     */
    public final void loadSavedRooms(JSONObject data) {
        roomSelections.clear();
        // Every known category gets an empty map before stored values are read, so each entry has
        // the same categories, in selectionsByCategory order, whatever the JSON holds.
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                JSONObject stored = data.optJSONObject(name);
                Map<String, Map<String, Integer>> entry = new LinkedHashMap();
                for (String category : (Set<String>) selectionsByCategory.keySet()) {
                    entry.put(category, new LinkedHashMap());
                }
                // Only categories listed in selectionsByCategory are read, so stored categories outside it
                // are dropped silently.
                if (stored != null) {
                    for (String category : (Set<String>) selectionsByCategory.keySet()) {
                        JSONObject catObj = stored.optJSONObject(category);
                        if (catObj != null) {
                            Iterator<String> subKeys = catObj.keys();
                            while (subKeys.hasNext()) {
                                // Quantities are clamped at zero, and values optInt cannot read
                                // become 0. For example, {"P":{"C":{"A":-3,"B":5}}} with C a key
                                // of selectionsByCategory gives P to C to {A:0, B:5}.
                                String model = (String) subKeys.next();
                                ((LinkedHashMap) entry.get(category)).put(model, Math.max(0, catObj.optInt(model, 0)));
                            }
                        }
                    }
                }
                // Project names come from JSON object keys, which are unique, so each name is
                // stored once.
                roomSelections.put(name, entry);
            }
        }
    }

    /*
     * Holds the material-selection state for one electrical installation project and drives the
     * dialogs and buttons that edit it. Chosen materials live in selectionsByCategory as category key →
     * (material name → quantity), and chosen module combinations live in selectedCounts. Choosing a
     * project saves the previous one, refills both maps from the per-project caches and the install
     * type from the project's properties, then redraws. refreshButtonLabels runs after each such
     * change: it recolours every category button, and it sizes a fuse board from the selected
     * breakers' pole counts. Catalogs are loaded from JSON by the load* methods before any of this is
     * used.
     */

    /**
     * Opens the checklist for one category; the check state is looked up from the labels shown, so
     * stored keys must match those labels exactly.
     */
    public final void showCategoryChecklist(String category, List options, String title) {
        hideKeyboard();
        if (options == null || options.isEmpty()) {
            showStyledToast("Nu exist\u0103 op\u021biuni pentru " + title + ".", Toast.LENGTH_SHORT);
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
        Map<String, Integer> selected = selectionsByCategory.get(category);
        for (int i = 0; i < shown.size(); i++) {
            checked[i] = selected != null && selected.containsKey(shown.get(i));
        }
        // The handler gets the labelled list, so those labels, not the raw options, are what
        // becomes selection keys.
        showMultiChoiceDialog(title, shown, checked, "OK", new LayoutSelectionListener(this, category, shown),
                null, null, null);
    }

    /**
     * Rebuilds roomMeta from scratch; a null object leaves it empty. A value that is not an
     * object still gets an entry, with an empty property map, and missing strings default to "".
     */
    public final void loadRoomMeta(JSONObject json) {
        roomMeta.clear();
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
            roomMeta.put(model, props);
        }
    }

    /**
     * Shows a multi-choice dialog over a copy of the check state; the caller's callback reaches
     * only the show listener, together with both the edited copy and the original array.
     */
    public final void showMultiChoiceDialog(String title, List<String> items, boolean[] checkedArr,
                                           String okText, SelectionCallback cb,
                                           Runnable cancelAction,
                                           String extraText, ActionRunnable extraAction) {
        hideKeyboard();

        // Returns without showing anything when items is null or its size differs from the check
        // array, since the two must line up by index.
        if (items == null || items.size() != checkedArr.length) return;

        ArrayList<String> shown = new ArrayList<>(items.size());
        // Labels are abbreviated for display except in the dialog titled "Conductori" (any case),
        // where the full text is kept.
        boolean hidePort = "Conductori".equalsIgnoreCase(title);
        for (String item : items) shown.add(hidePort ? item : abbreviate(item));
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
        Map<String, Map<String, Integer>> all = roomSelections.get(category);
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
            showStyledToast("Nu exist\u0103 op\u021biuni pentru " + title + ".", Toast.LENGTH_SHORT);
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
            showStyledToast("Nu exist\u0103 op\u021biuni pentru " + title + ".", Toast.LENGTH_SHORT);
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
        ArrayList<String> distinct = distinctNonEmpty(pairs);
        if (distinct.isEmpty()) {
            showStyledToast("Nu exist\u0103 op\u021biuni pentru " + title + ".", Toast.LENGTH_SHORT);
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

        for (String category : selectionsByCategory.keySet()) {
            // Cleared before the lookup, so an absent category still loses its old entries.
            selectionsByCategory.get(category).clear();

            JSONObject categoryObject = data.optJSONObject(category);
            if (categoryObject == null) continue;

            for (Iterator<String> keys = categoryObject.keys(); keys.hasNext(); ) {
                String materialName = keys.next();
                // Negative quantities become 0 and values that are not numbers read as 0; names
                // not in JSON keys are never added.
                selectionsByCategory.get(category).put(materialName, Math.max(0, categoryObject.optInt(materialName, 0)));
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
    public final void loadRoom(String category) {
        for (Map.Entry<String, Map<String, Integer>> e : selectionsByCategory.entrySet()) {
            e.getValue().clear();
        }
        selectedCounts.clear();

        // Only categories already keyed in selectionsByCategory are restored; extra cached categories
        // are ignored.
        Map<String, Map<String, Integer>> categoryCache = roomSelections.get(category);
        if (categoryCache != null) {
            for (String groupName : selectionsByCategory.keySet()) {
                Map<String, Integer> fromDisk = categoryCache.get(groupName);
                if (fromDisk != null) {
                    selectionsByCategory.get(groupName).putAll(fromDisk);
                }
            }
        }

        Map<String, Integer> selectedCache = presetCountsByRoom.get(category);
        if (selectedCache != null) {
            selectedCounts.putAll(selectedCache);
        }

        // The project's own "tipDoza" property wins. With none, a cached project resets to
        // "ingropata", and a project with neither keeps the previous install type.
        Map<String, String> typeProps = roomMeta.get(category);
        if (typeProps != null) {
            installType = normalizeMaterialGroup(typeProps.get("tipDoza"));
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

        SectionRegistry f = currentCompatibility();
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
    public final void selectRoom(String p) {
        if (TextUtils.isEmpty(p)) return;
        // The old project is saved only when it differs from the new one. Reselecting the same
        // project skips the save, and loadRoom then replaces the live selections with the
        // cached ones.
        if (!TextUtils.isEmpty(currentRoom) && !currentRoom.equals(p)) {
            saveRoomSnapshot(currentRoom);
        }
        // Set before redrawing, since the refresh and render steps run after the switch.
        currentRoom = p;
        updateHomeRoomSelection(p);
        loadRoom(p);
        refreshAllSections();
        renderSelectedItems();
        renderRooms();
        setSummary("");
    }

    /**
     * Runs when any picker closes: the keyboard goes, and the category buttons follow what the
     * picker changed. A message the picker left in formError stays.
     */
    public final void onDialogDismissed() {
        hideKeyboard();
        refreshButtonLabels();
    }

    /**
     * Redraws the room title, the room cards and the submit state once a typed room name is set,
     * also when it is the room already open.
     */
    public final void refreshRoomDetails() {
        updateHomeRoomSelection(getRoomName());
        renderRooms();
        updateSubmitState();
    }

    /**
     * Runs after the current room is deleted: its lists and combinations leave the screen.
     */
    public final void refreshCurrentRoom() {
        resetSelections();
        refreshAllSections();
        updateSubmitState();
    }

    /**
     * Trims the brand and collapses the two listed sub-line variants (any case) to their shared
     * base name; empty input gives "".
     */
    public final String normalizeBrand(String selected) {
        if (TextUtils.isEmpty(selected)) return "";
        String trimmed = selected.trim();
        if (!"Gewiss (System)".equalsIgnoreCase(trimmed) && !"Gewiss (Chorus)".equalsIgnoreCase(trimmed)) {
            rangesByBrand.containsKey(trimmed);
            return trimmed;
        }
        return "Gewiss";
    }

    /**
     * Empties the live selections but not the per-project caches, so loadRoom for the same
     * project brings the cached values back.
     */
    public final void resetSelections() {
        for (Map.Entry<String, Map<String, Integer>> e : selectionsByCategory.entrySet()) {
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
        List<String> options = rangesByBrand.get(cat);
        if (options == null || options.isEmpty()) return "";
        if (!TextUtils.isEmpty(sel) && options.contains(sel)) return sel;
        return options.get(0);
    }

    /**
     * Uses the Romanian locale for lowercasing so the diacritics lowercase correctly, e.g.
     * "Aparentă" becomes "aparentă".
     */
    public final String withInstallTypeLabel(String option) {
        StringBuilder sb = new StringBuilder().append(stripMountingSuffix(option)).append(" (");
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
        Map<String, Integer> map = selectionsByCategory.get(categoryKey);
        boolean selected = map != null && !map.isEmpty();

        b.setTextColor(getResources().getColor(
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
        updateButtonLabel(selectDozeAparatajBtn, "Selecteaz\u0103 doze aparataj", CAT_DOZE_APARATAJ);
        updateButtonLabel(selectSuportiBtn, "Selecteaz\u0103 supor\u021bi", CAT_SUPORTI);
        updateButtonLabel(aparateBtn, "Selecteaz\u0103 aparate", CAT_APARATE);
        updateButtonLabel(selectRameBtn, "Selecteaz\u0103 rame", CAT_RAME);
        updateButtonLabel(selectDozeDerivatieBtn, "Selecteaz\u0103 doze deriva\u021bie", CAT_DOZE_DERIVATIE);
        updateButtonLabel(selectCabluriBtn, "Selecteaz\u0103 conductori", CAT_CABLURI);
        updateButtonLabel(selectTubulaturaBtn, "Selecteaz\u0103 tubulatur\u0103", CAT_TUBULATURA);
        updateButtonLabel(selectSiguranteBtn, "Selecteaz\u0103 siguran\u021be", CAT_SIGURANTE);
        updateButtonLabel(selectAlteMaterialeBtn, "Selecteaz\u0103 materiale", CAT_EXTRA);
        updateButtonColor(selectDozeAparatajBtn, CAT_DOZE_APARATAJ);
        updateButtonColor(selectSuportiBtn, CAT_SUPORTI);
        updateButtonColor(aparateBtn, CAT_APARATE);
        updateButtonColor(selectRameBtn, CAT_RAME);
        updateButtonColor(selectDozeDerivatieBtn, CAT_DOZE_DERIVATIE);
        updateButtonColor(selectCabluriBtn, CAT_CABLURI);
        updateButtonColor(selectTubulaturaBtn, CAT_TUBULATURA);
        updateButtonColor(selectAlteMaterialeBtn, CAT_EXTRA);
        updateButtonColor(selectTablouriBtn, CAT_TABLOURI_SIGURANTE);
        updateButtonColor(selectSiguranteBtn, CAT_SIGURANTE);
        if (selectTablouriBtn != null) {
            Map<String, Integer> fuseMap = selectionsByCategory.get(CAT_SIGURANTE);
            if (fuseMap == null || fuseMap.isEmpty()) {
                selectTablouriBtn.setText("Selecteaz\u0103 tablou");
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
                    selectTablouriBtn.setText("Selecteaz\u0103 tablou");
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
                        selectTablouriBtn.setText("Selecteaz\u0103 tablou\nNecesar: " + required + "M");
                    } else {
                        selectTablouriBtn.setText("Selecteaz\u0103 tablou\nPropunere: " + suggestion + " | Necesar: " + required + "M");
                    }
                }
            }
        }
        // The combination button turns to the OK colour once the counts of catalogued combinations
        // add up to more than zero.
        if (addModuleBtn != null) {
            int totalSelected = 0;
            for (Map.Entry<String, Integer> e : selectedCounts.entrySet()) {
                CombinationEntry c = catalogItems.get(e.getKey());
                if (c != null) {
                    totalSelected += e.getValue();
                }
            }
            addModuleBtn.setTextColor(getResources().getColor(
                    totalSelected > 0 ? R.color.status_ok : R.color.status_warn
            ));
        }
    }

    /**
     * Fills the spinner with the group's options plus a leading "Alege" entry; an unknown group
     * leaves only that entry.
     */
    public final void loadRangeSpinner(String cat) {
        if (TextUtils.isEmpty(cat) || rangeSpinner == null) return;
        List<String> opts = rangesByBrand.get(cat);
        if (opts == null) opts = new ArrayList<>();
        String current = getSelectedValue(rangeSpinner);
        fillSpinner(rangeSpinner, prependItem("Alege", opts));
        // Index 1 selects the first real option, skipping "Alege"; with no options the placeholder
        // stays selected.
        // A range already chosen stays when the brand lists it (a restored one).
        if (!opts.isEmpty()) rangeSpinner.setSelection(Math.max(1, opts.indexOf(current) + 1));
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

    /*
     * Drives the main screen of a room-by-room material list: it refreshes the home room chips, counts
     * and license text, gates use behind device activation after a demo period, and resolves a set of
     * selected wall sections into a catalog combination. State is shared through public fields:
     * roomMeta and roomSelections feed the summaries and counts, while allItems, rangeSupports and
     * rangeFrames are the candidate lists that findSectionMatch filters and combines. Activation state
     * is read from and written to the dmt_prefs SharedPreferences file, so checkActivation and
     * updateLicenseText must agree on its keys and fallbacks. findSectionMatch tries frame sizes in a
     * fixed order and returns the first combination that passes every compatibility check.
     */

    /**
     * Rewrites the home action title and highlights the quick-room chip whose fixed name equals
     * room exactly; an empty or null room gives the generic title and leaves every chip
     * unselected. If the title view is absent nothing changes, chips included. Chip ids and room
     * names are parallel arrays, so adding a chip means extending both and the loop bound of 5.
     */
    public final void updateHomeRoomSelection(String room) {
        TextView title = (TextView) findViewById(R.id.homeActionTitle);
        if (title != null) {
            title.setText(TextUtils.isEmpty(room) ? "⊕  Adaugă pentru încăpere"
                    : "⊕  Adaugă pentru " + room);
            int[] chipIds = {R.id.quickLivingBtn, R.id.quickBaieBtn, R.id.quickDormitorBtn,
                    R.id.quickBucatarieBtn, R.id.quickHolBtn};
            String[] rooms = {"Living", "Baie", "Dormitor", "Bucătărie", "Hol"};
            for (int i = 0; i < 5; i++) {
                Button chip = (Button) findViewById(chipIds[i]);
                if (chip != null) {
                    chip.setBackgroundResource(rooms[i].equals(room) ? R.drawable.home_chip_selected
                            : R.drawable.btn_secondary);
                    // Text color is reset on every chip, selected or not.
                    chip.setTextColor(getResources().getColor(R.color.text_primary));
                }
            }
        }
    }

    /**
     * Joins brand, gama and frame profile for a room, skipping empty parts: brand X, gama Y and
     * rama Z give "X / Y  ·  Z", while only gama and rama give "Y  ·  Z". Missing settings or
     * missing keys produce empty or null values, which TextUtils.isEmpty treats alike. room must
     * be non-null because of the equals call.
     */
    public final String buildBrandSummary(String room) {
        Map<String, String> settings = roomMeta.get(room);
        String rama = "";
        String brand;
        if (settings == null) {
            brand = "";
        } else {
            brand = settings.get("brandAparataj");
        }
        String gama;
        if (settings == null) {
            gama = "";
        } else {
            gama = settings.get("gamaAparataj");
        }
        if (settings != null) {
            rama = settings.get("ramaProfile");
        }
        // Without saved settings, the current room falls back to the spinner selection
        if (TextUtils.isEmpty(brand) && room.equals(getRoomName())) {
            // All three parts are replaced from the spinners, even a gama or rama that was saved;
            // only an empty brand triggers this.
            brand = getSelectedValue(brandSpinner);
            gama = getSelectedValue(rangeSpinner);
            rama = getSelectedValue(frameProfileSpinner);
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(brand)) {
            builder.append(brand);
        }
        if (!TextUtils.isEmpty(gama)) {
            if (builder.length() > 0) {
                builder.append(" / ");
            }
            builder.append(gama);
        }
        if (!TextUtils.isEmpty(rama)) {
            if (builder.length() > 0) {
                builder.append("  ·  ");
            }
            builder.append(rama);
        }
        return builder.toString();
    }

    /**
     * Sums only positive quantities over every room, section and item, and reports the room count
     * as the number of top-level entries. Example: two rooms holding quantities 3, 0 and 2 show
     * rooms 2 and materials 5. A room with no items still counts as a room. Both views must exist
     * or neither is updated.
     */
    public final void updateHomeCounts() {
        TextView roomsCount = (TextView) findViewById(R.id.homeRoomsCount);
        TextView materialsCount = (TextView) findViewById(R.id.homeMaterialsCount);
        if (roomsCount != null && materialsCount != null) {
            int total = 0;
            for (Map sections : roomSelections.values()) {
                for (Object items : sections.values()) {
                    for (Integer quantity : (Collection<Integer>) ((Map) items).values()) {
                        if (quantity != null && quantity.intValue() > 0) {
                            total = quantity.intValue() + total;
                        }
                    }
                }
            }
            roomsCount.setText("Camere adăugate  " + roomSelections.size());
            materialsCount.setText("Materiale  " + total);
        }
    }

    /**
     * Decides whether to block the app with the activation dialog. An unlocked device passes while
     * its stored expiry has not ended; an expired or unparsable expiry clears the unlock flag and
     * expiry, refreshes the license text, shows a toast, and then continues to the demo check.
     * Within 30 days of installation the method returns without a dialog; after that the device
     * code is produced and a new dialog is built and shown on each call.
     */
    public final void checkActivation() {
        SharedPreferences prefs = getSharedPreferences("dmt_prefs", MODE_PRIVATE);

        if (prefs.getBoolean("device_activation_unlocked", false)) {

            String expiry = prefs.getString("device_activation_expiry", "");

            // A missing or invalid device expiry falls back to license_expiry, then to the
            // built-in default string; updateLicenseText uses the same chain.
            if (TextUtils.isEmpty(expiry) || !isValidDate(expiry))
                expiry = prefs.getString("license_expiry", "25-06-2026");

            try {
                SimpleDateFormat df =
                        new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // Parsing in UTC with Locale.US makes the day boundary independent of the device
                // time zone and language.
                df.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date d = df.parse(expiry);
                if (d != null) {
                    // Adds 86,399,000 ms so the license stays valid through 23:59:59 UTC of the
                    // expiry day; a check at noon UTC that day still returns early.
                    long endMs = d.getTime()
                            + (23 * 3600 + 59 * 60 + 59) * 1000L;

                    if (System.currentTimeMillis() <= endMs) return;
                }
            } catch (Exception ignored) {
            }

            // A parse exception reaches this point too and is treated like an expired date;
            // clearing both keys makes later calls skip the unlocked branch until the device is
            // unlocked again.
            prefs.edit()
                    .putBoolean("device_activation_unlocked", false)
                    .remove("device_activation_expiry")
                    .apply();

            updateLicenseText();
            showStyledToast("Activarea a expirat. Introdu un cod nou.", Toast.LENGTH_LONG);
        }

        // getInstallTimeMillis marks the start of the demo period.
        long elapsed = System.currentTimeMillis() - getInstallTimeMillis();

        // 30 days is 2,592,000,000 ms, above the int maximum, so the leading 1000L keeps the
        // product in long arithmetic. An activation that has just expired also returns here while
        // the install is younger than 30 days.
        if (elapsed < 1000L * 60 * 60 * 24 * 30) return;

        String code = prefs.getString("device_activation_code", "");
        // The code is generated once and persisted, so every later dialog shows the same device
        // code.
        if (TextUtils.isEmpty(code)) {
            Random random = new SecureRandom();
            StringBuilder raw = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                // The alphabet has 32 characters, so nextInt(32) reaches every index; it contains
                // no I, O, 0 or 1.
                raw.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            String chars = raw.toString();
            // Twelve characters become three groups of four, e.g. ABCDEFGHJKLM turns into
            // ABCD-EFGH-JKLM.
            code = chars.substring(0, 4) + "-" + chars.substring(4, 8) + "-" + chars.substring(8, 12);
            prefs.edit().putString("device_activation_code", code).apply();
        }

        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        TextView info = new TextView(this);
        info.setText(
                "Trimite codul prin Mesaje sau WhatsApp pentru a solicita activarea."
        );
        info.setTextColor(Color.BLACK);
        info.setTextSize(15);
        box.addView(info);

        TextView label = new TextView(this);
        label.setText("Cod dispozitiv");
        label.setTextColor(Color.BLACK);
        label.setTextSize(13);

        LinearLayout.LayoutParams labelParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        labelParams.topMargin = dpToPx(12);
        label.setLayoutParams(labelParams);

        box.addView(label);

        TextView value = new TextView(this);
        value.setText(code);
        value.setTextColor(Color.BLACK);
        value.setTextSize(20);
        value.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        value.setBackgroundResource(R.drawable.input_bg);
        value.setPadding(
                dpToPx(12),
                dpToPx(10),
                dpToPx(12),
                dpToPx(10));

        LinearLayout.LayoutParams valueParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        valueParams.topMargin = dpToPx(6);
        value.setLayoutParams(valueParams);

        box.addView(value);

        Button shareBtn = createOptionButton(
                "Trimite codul dispozitivului");

        // The share listener is given this activity and the device code.
        shareBtn.setOnClickListener(new DeviceActionListener(this, code, 0));

        box.addView(shareBtn);

        TextView sendHint = new TextView(this);
        sendHint.setText(
                "Alegi destinatarul și confirmi trimiterea. "
                        + "Codul este folosit doar pentru activarea acestui dispozitiv.");
        sendHint.setTextColor(Color.BLACK);
        sendHint.setTextSize(13);

        LinearLayout.LayoutParams sendHintParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        sendHintParams.topMargin = dpToPx(12);
        sendHint.setLayoutParams(sendHintParams);
        box.addView(sendHint);

        TextView deviceHint = new TextView(this);
        deviceHint.setText(
                "Important: codul de activare primit este valabil numai pentru acest dispozitiv. "
                        + "Pentru alt telefon sau altă tabletă este necesar un cod nou.");
        deviceHint.setTextColor(0xFF111111);
        deviceHint.setTextSize(13);
        deviceHint.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        LinearLayout.LayoutParams deviceHintParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        deviceHintParams.topMargin = dpToPx(10);
        deviceHint.setLayoutParams(deviceHintParams);

        box.addView(deviceHint);

        // The code typed here is handed, together with the dialog and the device code, to the show
        // listener set below.
        EditText input = new EditText(this);
        input.setHint("Introdu codul deblocare (DDMMYYYY-XXXXXXXXXX)");
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        disableKeyInput(input);
        styleInputField(input);

        LinearLayout.LayoutParams inputParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        inputParams.topMargin = dpToPx(10);
        input.setLayoutParams(inputParams);
        box.addView(input);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(box);

        // Non-cancelable, so back presses and outside taps do not close it; the positive and
        // neutral buttons get null click listeners here, and the show listener receives the
        // dialog, input and code once the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(
                this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Activare dispozitiv")
                .setView(scroll)
                .setCancelable(false)
                .setPositiveButton("Activează", null)
                .setNeutralButton("Copiază cod", null)
                .setNegativeButton("Ieșire", new ActivityClickListener(this, 0))
                .create();

        dialog.setOnShowListener(new DialogShowListener2(dialog, input, code, this));

        dialog.setOnDismissListener(new RefreshOnDismissListener(this, 4));

        dialog.show();
    }

    /**
     * Persists presetsByBrandGama as one JSON string under my_presets_by_brand_gama_json in
     * dmt_prefs. apply writes asynchronously, and an exception while converting is swallowed, so a
     * failed conversion leaves the previously stored string in place.
     */
    public final void savePresets() {
        try {
            JSONObject json = listsToJson(presetsByBrandGama);
            getSharedPreferences("dmt_prefs", MODE_PRIVATE).edit()
                    .putString("my_presets_by_brand_gama_json", json.toString())
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows either the activation expiry or the remaining demo days, with the same expiry fallback
     * as checkActivation; the two stay in agreement only while their keys and default string
     * match. If the view is missing, no preferences are read.
     */
    public final void updateLicenseText() {
        final String defaultExpiry = "25-06-2026";

        TextView licenseInfo = findViewById(R.id.licenseInfoText);
        if (licenseInfo == null) return;

        boolean unlocked = getSharedPreferences("dmt_prefs", MODE_PRIVATE)
                .getBoolean("device_activation_unlocked", false);

        if (unlocked) {
            String expiry = getSharedPreferences("dmt_prefs", MODE_PRIVATE)
                    .getString("device_activation_expiry", "");

            if (TextUtils.isEmpty(expiry) || !isValidDate(expiry))
                expiry = getSharedPreferences("dmt_prefs", MODE_PRIVATE)
                        .getString("license_expiry", defaultExpiry);

            licenseInfo.setText("Licență activată pe acest dispozitiv până la " + expiry);
            return;
        }

        // Demo: 30 days counted from installation
        long elapsedDays = Math.max(0L,
                (System.currentTimeMillis() - getInstallTimeMillis()) / (1000L * 60 * 60 * 24));
        // Whole days come from integer division: 10.9 days elapsed count as 10 and leave 20; a
        // clock set before installation clamps elapsed to 0, and past day 30 the remainder stays
        // 0.
        long remaining = Math.max(0L, 30L - elapsedDays);

        licenseInfo.setText("Demo: " + remaining + " zile rămase");
    }

    /**
     * Returns true when the notice was already acknowledged; otherwise it shows a non-cancelable
     * notice and returns false at once, before the user answers, so false means the notice is
     * pending rather than refused. This method never writes the seen flag.
     */
    public final boolean showPrivacyNoticeIfNeeded() {
        final String key = "privacy_notice_2026_10_seen";
        if (getSharedPreferences("dmt_prefs", MODE_PRIVATE).getBoolean(key, false)) return true;
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Informare privind datele")
                .setMessage("Aplicația funcționează fără internet și nu transmite automat dezvoltatorului proiecte sau date personale de pe dispozitiv.\n\n"
                        + "Proiectele sunt salvate pe dispozitiv. Dacă ai activat backupul Android, acestea pot fi copiate în propriul tău cont Google. "
                        + "Datele de activare nu sunt incluse în backupul aplicației.\n\n"
                        + "Pentru activare, comunici codul dispozitivului dezvoltatorului numai dacă alegi să faci asta. "
                        + "Fișierele exportate sunt distribuite doar la alegerea ta.")
                .setCancelable(false)
                .setPositiveButton("Am înțeles", new ActivityClickListener(this, 1))
                .setNegativeButton("Ieșire", new ActivityClickListener(this, 3))
                .show();
        return false;
    }

    /**
     * Applies the shared input look and routes the IME Done action to an EditorActionHandler; a
     * null field is ignored.
     */
    public final void styleInputField(EditText et) {
        if (et == null) return;
        et.setTextColor(Color.BLACK);
        et.setHintTextColor(Color.DKGRAY);
        et.setBackgroundResource(R.drawable.input_bg);
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et.setOnEditorActionListener(new EditorActionHandler(this, 0));
    }

    /**
     * Resolves a section count vector into a catalog combination. sections[0] counts wide modules
     * taking two slots each, and sections[i] for i of 1 or more counts one-slot sections. Frame
     * sizes 2, 3, 4 and 6 are tried in that order, and the first fully compatible result is
     * returned; null means no size worked. Example: one wide module plus two single sections needs
     * 4 slots and is only tried as a 4-slot frame, while a total of 5 matches no size and returns
     * null.
     */
    public final CombinationEntry findSectionMatch(int[] sections) {
        // A wide module takes two slots, every other section one
        int modules = sections[0] * 2;
        for (int i = 1; i < sections.length; i++) {
            modules += sections[i];
        }

        // Empty selections and totals above 6 are rejected before any lookup.
        if (modules < 1 || modules > 6) return null;

        List<String> extraKeys = Arrays.asList("ingusta", "simplu", "revenire", "tv", "date", "cap_scara", "cap_cruce", "obturator");
        // extra holds the one-slot counts without the wide count at index 0.
        int[] extra = Arrays.copyOfRange(sections, 1, sections.length);

        for (int count : new int[]{2, 3, 4, 6}) {
            CombinationEntry fixture = null;
            if (modules == count) {
                fixture = buildCatalogItem(count, count, sections[0], extraKeys, extra);
            } else if (count == 3 && modules == 2) {
                // Two occupied slots may also fill a 3-slot frame; this is reached only when the
                // 2-slot attempt produced no compatible result.
                fixture = buildCatalogItem(3, 2, sections[0], extraKeys, extra);
            } else if (count == 3 && modules == 1 && sections[0] == 0) {
                // A single section is placed in the center of a 3-slot frame
                for (int i = 1; i < sections.length; i++) {
                    // Only the first section with a count of exactly 1 is used, and the loop stops
                    // there even when no fixture was produced.
                    if (sections[i] == 1) {
                        String key = TextUtils.isEmpty(sectionLabels[i]) ? "" : sectionLabels[i];
                        if (TextUtils.isEmpty(key)) fixture = null;
                        else {
                            int ingusta = 0;
                            int simplu = 0;
                            int revenire = 0;
                            int tv = 0;
                            int date = 0;
                            int scara = 0;
                            int cruce = 0;
                            int obturator = 0;
                            boolean known = true;
                            if ("ingusta".equals(key)) ingusta = 1;
                            else if ("simplu".equals(key)) simplu = 1;
                            else if ("revenire".equals(key)) revenire = 1;
                            else if ("tv".equals(key)) tv = 1;
                            else if ("date".equals(key)) date = 1;
                            else if ("cap_scara".equals(key)) scara = 1;
                            else if ("cap_cruce".equals(key)) cruce = 1;
                            else if ("obturator".equals(key)) obturator = 1;
                            else known = false;

                            if (known) {
                                // A catalog entry is preferred; when none exists a synthetic entry
                                // keyed 3m_<key>_center is built, e.g. 3m_tv_center for a single
                                // tv section.
                                fixture = findCatalogItem(3, true, 0, ingusta, simplu, revenire, tv, date, scara, cruce, obturator);
                                if (fixture == null) {
                                    String codeKey = "3m_" + (ingusta == 1 ? "ingusta" : simplu == 1 ? "simplu" : revenire == 1 ? "revenire" : tv == 1 ? "tv" : date == 1 ? "date" : scara == 1 ? "cap_scara" : cruce == 1 ? "cap_cruce" : "obturator") + "_center";
                                    String label = describeBox(3, 0, ingusta, simplu, revenire, tv, date, scara, cruce, obturator) + " (centru)";
                                    fixture = new CombinationEntry(codeKey, label, 3, true, 0, ingusta, simplu, revenire, tv, date, scara, cruce, obturator);
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // The candidate lists are narrowed to this frame size, and the first conductor, gama
            // and device that pass the compatible, category and count-rule checks win, so list
            // order decides between equal candidates.
            if (fixture != null) {
                List<String> conductors = filterBySlotCount(allItems, count);
                List<String> profiles = filterBySlotCount(rangeSupports, count);
                List<String> devices = filterBySlotCount(rangeFrames, count);
                SectionRegistry module = currentCompatibility();
                String[] match = null;
                for (String condr : conductors) {
                    for (String gama : profiles) {
                        if (!matchesCompatible(condr, gama, module)) continue;
                        for (String device : devices) {
                            if (!matchesByCategory(gama, device, module)) continue;
                            if (!matchesCountRule(fixture, gama, device)) continue;
                            match = new String[]{condr, gama, device};
                            break;
                        }
                        if (match != null) break;
                    }
                    if (match != null) break;
                }

                if (match != null) {
                    String ramaSau = match[1];
                    String aparataj = baseName(match[2]);
                    // Key parts are normalized and joined with double underscores, and the label
                    // appends the gama and the cleaned device name after vertical bars.
                    String key = fixture.key + "__" + normalizeKey(match[0]) + "__" + normalizeKey(ramaSau) + "__" + normalizeKey(aparataj);
                    String label = fixture.label + " | " + ramaSau + " | " + aparataj;
                    fixture = new CombinationEntry(
                            key,
                            label,
                            fixture.moduleSize,
                            fixture.centered,
                            fixture.schuko,
                            fixture.ingusta,
                            fixture.simplu,
                            fixture.revenire,
                            fixture.tv,
                            fixture.date,
                            fixture.capScara,
                            fixture.capCruce,
                            fixture.obturator,
                            match[0],
                            ramaSau,
                            aparataj);
                    String baseName = fixture.doza;
                    // Without a product name, the first allItems entry matching the module count
                    // supplies one.
                    if (TextUtils.isEmpty(baseName)) baseName = findNameWithDepth(fixture.moduleSize);
                    String cleanBaseName = stripMountingSuffix(baseName);
                    if (!TextUtils.isEmpty(cleanBaseName)) {
                        String tip = installType;
                        String tipLabel = "rigips".equals(tip) ? "Rigips" : "aparenta".equals(tip) ? "Aparentă" : "Îngropată";
                        // Any install-type suffix already on the label or key is removed first, so
                        // resolving again never stacks suffixes; only the first matching suffix is
                        // stripped.
                        for (String prev : new String[]{"Îngropată", "Rigips", "Aparentă"}) {
                            String suffix = " | " + prev;
                            if (label.endsWith(suffix)) {
                                label = label.substring(0, label.length() - suffix.length());
                                break;
                            }
                        }
                        for (String prev : new String[]{"ingropata", "rigips", "aparenta"}) {
                            String kSuf = "__tip_" + prev;
                            if (fixture.key.endsWith(kSuf)) {
                                key = fixture.key.substring(0, fixture.key.length() - kSuf.length());
                                break;
                            }
                        }
                        // Example: installType rigips turns key K into K__tip_rigips and appends "
                        // | Rigips" to the label.
                        key = key + "__tip_" + installType;
                        label = label + " | " + tipLabel;
                        // The rebuilt entry keeps every slot field, puts the formatted base name
                        // in the fourteenth position, and takes the last two values from the
                        // entry's category and itemCode fields.
                        CombinationEntry updated = new CombinationEntry(key, label, fixture.moduleSize, fixture.centered, fixture.schuko, fixture.ingusta, fixture.simplu, fixture.revenire, fixture.tv, fixture.date, fixture.capScara, fixture.capCruce, fixture.obturator, withInstallTypeLabel(cleanBaseName), fixture.suport, fixture.rama);
                        fixture = updated;
                    }
                    // A combination failing isModuleCompatible does not end the search; the next
                    // frame size is tried.
                    if (isModuleCompatible(fixture)) {
                        return fixture;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first allItems entry whose normalized name contains the depth followed by m,
     * such as 4m for depth 4, or an empty string when none does.
     */
    public final String findNameWithDepth(int depth) {
        String needle = depth + "m";
        for (String items : allItems) {
            if (normalizeKey(items).contains(needle)) return items;
        }
        return "";
    }

    /*
     * Builds and refreshes the main screen of a materials calculator by turning in-memory maps into
     * rows of views. Section maps in selectionsByCategory (item name to count) are drawn by renderSection
     * and renderItems. Selected catalog combinations in selectedCounts are drawn by
     * renderSelectedItems. Rooms in roomSelections are drawn by renderRooms. Each row gets plus, minus or
     * action buttons whose listeners receive this activity together with the map, key or room they act
     * on. Helper methods match module counts against board and range names, and build or reuse
     * CombinationEntry objects, which are matched by their counts rather than by their names.
     */

    // Finds a catalog combination without a custom name that has exactly these counts.
    public final CombinationEntry findCatalogItem(int boardCount, boolean isRigips, int schukoCount, int ingustaCount, int simpluCount, int revenireCount, int tvCount, int dateCount, int capScaraCount, int capCruceCount, int obturatorCount) {
        // Linear scan, so the first entry whose counts all match wins when duplicates exist.
        // Entries with a non-empty customName are always skipped, so named catalog items are never
        // returned. Returns null when nothing matches.
        for (CombinationEntry e : (Collection<CombinationEntry>) catalogItems.values()) {
            if (!TextUtils.isEmpty(e.doza) || e.moduleSize != boardCount || e.centered != isRigips || e.schuko != schukoCount || e.ingusta != ingustaCount || e.simplu != simpluCount || e.revenire != revenireCount || e.tv != tvCount || e.date != dateCount || e.capScara != capScaraCount || e.capCruce != capCruceCount || e.obturator != obturatorCount) {
                continue;
            }
            return e;
        }
        return null;
    }

    public final String findCategoryForCount(int count) {
        // An empty spinner value means no board filter; otherwise only keys whose buildRowLabel
        // equals the selected value can match in the first pass.
        String spinnerKey = getSelectedValue(frameProfileSpinner);
        for (String key : (List<String>) rangeFrames) {
            // First pass: a key qualifies only when moduleCountOf gives exactly the requested
            // count and, if a board is selected, its row label equals that selection.
            if (slotCount(key) != count || !TextUtils.isEmpty(spinnerKey) && !spinnerKey.equals(buildRowLabel(key))) {
                continue;
            }
            return key;
        }
        // Fall back to matching the module count in the item text.
        String countStr = count + "m";
        // For count 4 the texts sought are "4m" and "4 loc". This pass ignores the spinner
        // selection, so it can return a key that the first pass rejected. An empty string means
        // neither pass found a key.
        String countStrAlt = count + " loc";
        for (String key : (List<String>) rangeFrames) {
            String normalized = normalizeKey(key);
            if (!normalized.contains(countStr) && !normalized.contains(countStrAlt)) {
                continue;
            }
            return key;
        }
        return "";
    }

    public final void updateSubmitState() {
        // Disables the action button until canGenerate reports the inputs complete.
        boolean ready = isSelectionComplete();
        if (this.addModuleBtn != null) {
            this.addModuleBtn.setEnabled(ready);
        }
        if (!ready) {
            setDetail("Selectează brand, gamă și încăpere.");
        } else if (this.formError != null && "Selectează brand, gamă și încăpere.".equals(this.formError.getText() == null ? "" : this.formError.getText().toString())) {
            setDetail("");
        }
    }

    /**
     * Uses the same "<n>m" or "<n> loc" text match as the fallback in findCategoryForCount, but
     * against rangeSupports. It returns the first match in list order, or "" if none.
     */
    public final String findRoomTypeForCount(int count) {
        String countStr = count + "m";
        String countStrAlt = count + " loc";
        for (String name : (List<String>) rangeSupports) {
            String key = normalizeKey(name);
            if (!key.contains(countStr) && !key.contains(countStrAlt)) {
                continue;
            }
            return name;
        }
        return "";
    }

    public final void registerRoomMap(String roomName, String typeLabel, HashMap items) {
        // Empty room names or labels are ignored entirely, so neither map is touched.
        if (!TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(typeLabel)) {
            itemsByRange.put(compositeKey(roomName, typeLabel), items);
            List roomsList = (List) rangesByBrand.get(roomName);
            if (roomsList == null) {
                roomsList = new ArrayList<>();
                rangesByBrand.put(roomName, roomsList);
            }
            // Registering the same pair again replaces the stored item map but does not add the
            // label a second time.
            if (!roomsList.contains(typeLabel)) {
                roomsList.add(typeLabel);
            }
        }
    }
    
    // Touching outside a focused text field clears focus and hides the keyboard.
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked; the event is always passed on to super afterwards, so
        // normal touch handling still runs.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (focused instanceof EditText) {
                int[] loc = new int[2];
                focused.getLocationOnScreen(loc);
                
                // Moves the raw screen point into the focused view's parent coordinates. If the
                // view sits at screen x 100 with left 20 and the touch is at raw x 90, then x = 90
                // + 20 - 100 = 10. That is less than left (20), so the touch counts as outside.
                float x = ev.getRawX() + focused.getLeft() - loc[0];
                float y = ev.getRawY() + focused.getTop() - loc[1];
                
                if (x < focused.getLeft() || x > focused.getRight() || y < focused.getTop() || y > focused.getBottom()) {
                    focused.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // The keyboard is hidden only when the system service is available; focus
                        // is cleared either way.
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void registerRoomItem(String key, String name, SectionRegistry section) {
        // Pairs with an empty key or name are dropped; any other pair overwrites an earlier
        // registration under the same joined key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
            compatibilityByRange.put(compositeKey(key, name), section);
        }
    }

    public final void refreshAllSections() {
        // Each section key is paired with the container it is drawn into. Each call first clears
        // its container, so repeated refreshes do not stack rows.
        renderSection("doze_aparataj", dozeApparatusLayout);
        renderSection("suporti", supportsContainer);
        renderSection("aparate", devicesContainer);
        renderSection("rame", framesContainer);
        renderSection("doze_derivatie", junctionBoxesContainer);
        // Cables and conduit are drawn with the unit "m", other materials with no unit;
        // renderItems receives the unit string.
        renderGroupItems("cabluri", cablesLayout, "m");
        renderGroupItems("tubulatura", conduitLayout, "m");
        renderGroupItems("alte_materiale", otherMaterialsContainer, "");
        renderSection("tablouri_sigurante", fuseBoardsLayout);
        renderSection("sigurante", fusesContainer);
    }

    /**
     * The components list and the counts array are parallel: counts must have at least
     * components.size() entries. Unknown type strings are ignored, and a type listed twice keeps
     * its last count.
     */
    public final CombinationEntry buildCatalogItem(int boardCount, int maxElements, int schukoCount, List components, int[] counts) {
        int ingusta = 0;
        int simplu = 0;
        int revenire = 0;
        int tv = 0;
        int date = 0;
        int capScara = 0;
        int capCruce = 0;
        int obturator = 0;
        
        for (int i = 0; i < components.size(); i++) {
            String type = (String) components.get(i);
            int count = counts[i];
            if ("ingusta".equals(type)) ingusta = count;
            else if ("simplu".equals(type)) simplu = count;
            else if ("revenire".equals(type)) revenire = count;
            else if ("tv".equals(type)) tv = count;
            else if ("date".equals(type)) date = count;
            else if ("cap_scara".equals(type)) capScara = count;
            else if ("cap_cruce".equals(type)) capCruce = count;
            else if ("obturator".equals(type)) obturator = count;
        }

        // A schuko socket takes two module slots.
        int totalUsed = schukoCount * 2 + ingusta + simplu + revenire + tv + date + capScara + capCruce + obturator;
        // Returns null unless the combination fills exactly maxElements slots. For example,
        // schukoCount 1 (2 slots) plus simplu 2 gives 4, which is accepted only when maxElements
        // is 4.
        if (totalUsed != maxElements) return null;

        // An existing unnamed catalog entry with identical counts is returned, so repeated calls
        // do not create duplicate combinations. Generated entries always use isRigips false.
        CombinationEntry existing = findCatalogItem(boardCount, false, schukoCount, ingusta, simplu, revenire, tv, date, capScara, capCruce, obturator);
        if (existing != null) return existing;

        // For boardCount 1, schuko 1 and simplu 2 the name is "auto_1_1_0_2_0_0_0". The "_cs…_cc…"
        // and "_ob…" suffixes are added only when those counts are non-zero.
        String n = "auto_" + boardCount + "_" + schukoCount + "_" + ingusta + "_" + simplu + "_" + revenire + "_" + tv + "_" + date;
        if (capScara > 0 || capCruce > 0) n += "_cs" + capScara + "_cc" + capCruce;
        if (obturator > 0) n += "_ob" + obturator;
        
        String b = describeBox(boardCount, schukoCount, ingusta, simplu, revenire, tv, date, capScara, capCruce, obturator);
        return new CombinationEntry(n, b, boardCount, false, schukoCount, ingusta, simplu, revenire, tv, date, capScara, capCruce, obturator);
    }

    public final void renderRooms() {
        // The count shown is the number of keys in roomSelections. updateCounts runs before the list
        // is rebuilt.
        roomCountText.setText("Număr camere: " + roomSelections.size());
        updateHomeCounts();
        // The whole room list is rebuilt from scratch each call, so listeners and views from the
        // previous render are discarded.
        roomCardsContainer.removeAllViews();
        Iterator<String> iterator = ((Set<String>) roomSelections.keySet()).iterator();
        while (iterator.hasNext()) {
            final String roomName = iterator.next();
            final LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setBackgroundResource(R.drawable.card_inner_bg);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
            rowLp.topMargin = dpToPx(8);
            row.setLayoutParams(rowLp);

            final TextView nameText = new TextView(this);
            nameText.setText(roomName);
            nameText.setTextSize(16.0f);
            nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            nameText.setTextColor(getResources().getColor(R.color.text_primary));
            row.addView(nameText);
            // The room's "brand / range  ·  frame" line under its name.
            TextView brandText = new TextView(this);
            brandText.setText(buildBrandSummary(roomName));
            brandText.setTextColor(getResources().getColor(R.color.text_muted));
            row.addView(brandText);

            LinearLayout buttonsRow = new LinearLayout(this);
            buttonsRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonsRowLp = new LinearLayout.LayoutParams(-1, -2);
            buttonsRowLp.topMargin = dpToPx(6);
            buttonsRow.setLayoutParams(buttonsRowLp);

            Button viewButton = new Button(this);
            viewButton.setText("Vezi");
            viewButton.setAllCaps(false);
            viewButton.setBackgroundResource(R.drawable.btn_primary);
            viewButton.setTextColor(getResources().getColor(R.color.button_text_dark));

            Button editButton = new Button(this);
            editButton.setText("Editează");
            editButton.setAllCaps(false);
            editButton.setBackgroundResource(R.drawable.btn_primary);
            editButton.setTextColor(getResources().getColor(R.color.button_text_dark));

            Button deleteButton = new Button(this);
            deleteButton.setText("Șterge");
            deleteButton.setAllCaps(false);
            deleteButton.setBackgroundResource(R.drawable.btn_negative);
            deleteButton.setTextColor(getResources().getColor(android.R.color.white));

            Button[] actionButtons = { viewButton, editButton, deleteButton };
            // Zeroing the default minimum sizes lets the three equal-weight buttons share the row
            // width evenly at 44dp height.
            for (Button b : actionButtons) {
                b.setMinWidth(0);
                b.setMinimumWidth(0);
                b.setMinHeight(0);
                b.setMinimumHeight(0);
                b.setTextSize(13.0f);
                LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, dpToPx(44), 1.0f);
                btnLp.leftMargin = dpToPx(2);
                btnLp.rightMargin = dpToPx(2);
                buttonsRow.addView(b, btnLp);
            }
            row.addView(buttonsRow);
            roomCardsContainer.addView(row);

            final TextView detailsText = new TextView(this);
            detailsText.setTextColor(getResources().getColor(R.color.text_primary));
            detailsText.setPadding(0, dpToPx(7), 0, 0);
            // The details text is built only for expanded rooms. Visibility 0 is VISIBLE and 8 is
            // GONE, and the view button's label matches the state it would toggle to.
            if (roomPreviewOpen.containsKey(roomName) && Boolean.TRUE.equals(roomPreviewOpen.get(roomName))) {
                detailsText.setText(buildSummaryText(roomName));
                detailsText.setVisibility(0);
                viewButton.setText("Ascunde");
            } else {
                detailsText.setVisibility(8);
                viewButton.setText("Vezi");
            }
            row.addView(detailsText);

            // The toggle listener gets the details view and button, so it can switch them without
            // re-rendering the list. Edit and delete share DialogShowListener and differ only by
            // the mode 1 or 2.
            viewButton.setOnClickListener(new ActivationDialogListener(this, detailsText, viewButton, roomName));
            editButton.setOnClickListener(new DeviceActionListener(this, roomName, 1));
            deleteButton.setOnClickListener(new DeviceActionListener(this, roomName, 2));
        }
    }

    public final String getAppSignatureHash() {
        try {
            PackageManager pm = getPackageManager();
            // Every failure path, including a missing package manager, a missing signing info or
            // an exception, yields an empty string.
            if (pm == null) return "";
            
            // API 28 and newer use SigningInfo. With multiple signers the current APK signers are
            // used, otherwise the certificate history. Either way only the first certificate's
            // bytes are passed to sha256Hex.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (info != null && info.signingInfo != null) {
                    Signature[] signers = info.signingInfo.hasMultipleSigners()
                            ? info.signingInfo.getApkContentsSigners()
                            : info.signingInfo.getSigningCertificateHistory();
                    if (signers != null && signers.length > 0) {
                        return sha256Hex(signers[0].toByteArray());
                    }
                }
            } else {
                // Older APIs fall back to the deprecated signatures array, again using its first
                // entry.
                PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                if (info != null && info.signatures != null && info.signatures.length > 0) {
                    return sha256Hex(info.signatures[0].toByteArray());
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public final void renderSection(String key, LinearLayout containerParent) {
        containerParent.removeAllViews();
        Map itemsMap = (Map) selectionsByCategory.get(key);
        // The container is cleared before this check, so a missing or empty section leaves it
        // blank rather than showing stale rows.
        if (itemsMap == null || itemsMap.isEmpty()) return;

        for (final Object nameObj : itemsMap.keySet()) {
            String name = (String) nameObj;
            // Each name maps to an Integer that is unboxed here for the " x <count>" suffix.
            int count = (Integer) itemsMap.get(name);
            
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.TOP);
            row.setPadding(0, dpToPx(8), 0, dpToPx(8));
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
            rowLp.bottomMargin = dpToPx(4);
            row.setLayoutParams(rowLp);

            TextView label = new TextView(this);
            String labelText = "";
            if ("sigurante".equals(key)) {
                if (!TextUtils.isEmpty(name)) {
                    // Strip the board prefix, then shorten the fuse description.
                    String sName = name;
                    // Removes the first board name found that prefixes the fuse name followed by a
                    // space. Because HashMap order is unspecified, which board matches first is
                    // not fixed when names overlap.
                    for (Object boardKey : boardMap.keySet()) {
                        String bName = (String) boardKey;
                        if (!TextUtils.isEmpty(bName) && sName.startsWith(bName + " ")) {
                            sName = sName.substring(bName.length() + 1).trim();
                            break;
                        }
                    }
                    // The long fuse type and purpose phrases are replaced or removed. The final
                    // whitespace collapse tidies the gaps left where text was deleted.
                    sName = sName.replace("Diferențială + suprasarcină (RCBO)", "RCBO");
                    sName = sName.replace("Diferențială (RCCB)", "RCCB");
                    sName = sName.replace("Automată (MCB)", "MCB");
                    sName = sName.replace("Fuzibil", "FUZ");
                    sName = sName.replace("(general tablou / protecție pe grupuri)", "");
                    sName = sName.replace("(circuit dedicat, cu protecție diferențială individuală)", "");
                    sName = sName.replace("(general / branșament / selectivitate)", "");
                    sName = sName.replace("(general tablou / subtablou / consumator mare)", "");
                    sName = sName.replace("(circuit final / circuit dedicat)", "");
                    sName = sName.replace("monofazic", "mono");
                    sName = sName.replace("trifazic", "tri");
                    sName = sName.replaceAll("\\s+", " ").trim();
                    labelText = sName;
                }
            } else if ("doze_derivatie".equals(key)) {
                if (!TextUtils.isEmpty(name)) {
                    String dName = name;
                    // Both the accented and unaccented spellings are replaced, so labels shorten
                    // the same way whichever form the data uses.
                    dName = dName.replace("Doză de derivație", "Doză deriv.");
                    dName = dName.replace("Doza de derivatie", "Doză deriv.");
                    dName = dName.replace("interior", "int.");
                    dName = dName.replace("exterior", "ext.");
                    dName = dName.replace("îngropat", "îngr.");
                    dName = dName.replace("ingropat", "îngr.");
                    dName = dName.replace("aplicat", "apl.");
                    dName = dName.replace("etanș", "IP");
                    dName = dName.replace("etans", "IP");
                    dName = dName.replace("rezistent la UV", "UV");
                    dName = dName.replace("rezistent UV", "UV");
                    dName = dName.replace("bucată", "buc.");
                    dName = dName.replace("bucăți", "buc.");
                    dName = dName.replace("bucati", "buc.");
                    dName = dName.replaceAll("\\s+", " ").trim();
                    labelText = dName;
                }
            } else {
                labelText = abbreviate(name);
            }
            
            // The full untruncated "name x count" text is given to setupDescriptionView
            // separately, so the shortened label does not lose the original name.
            String finalText = labelText + " x " + count;
            SpannableString s = new SpannableString(finalText);
            // The green, 1.25× span covers only the text after the last " x ", which is the count.
            // For "Doză x 3" it starts at the "3".
            int start = finalText.lastIndexOf(" x ");
            if (start >= 0) start += 3; else start = 0;
            if (start < finalText.length()) {
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_green)), start, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new RelativeSizeSpan(1.25f), start, finalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            label.setText(s);
            label.setTextSize(16.0f);
            label.setTextColor(getResources().getColor(R.color.text_primary));
            setupDescriptionView(label, name + " x " + count);
            styleBodyText(label);
            label.setMaxLines(8);
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(0, -2, 1.0f);
            labelLp.rightMargin = dpToPx(8);
            label.setLayoutParams(labelLp);

            Button minus = new Button(this);
            minus.setText("-");
            styleActionButton(minus, false);
            LinearLayout.LayoutParams minusLp = new LinearLayout.LayoutParams(dpToPx(34), dpToPx(34));
            minusLp.topMargin = dpToPx(2);
            minus.setLayoutParams(minusLp);

            Button plus = new Button(this);
            plus.setText("+");
            styleActionButton(plus, true);
            LinearLayout.LayoutParams plusLp = new LinearLayout.LayoutParams(dpToPx(34), dpToPx(34));
            plusLp.leftMargin = dpToPx(6);
            plusLp.topMargin = dpToPx(2);
            plus.setLayoutParams(plusLp);

            // Both buttons share the same item map, name, section key and container. Mode 0 is
            // minus and mode 1 is plus, which lets the listener update that map and redraw just
            // this section.
            minus.setOnClickListener(new QuantityStepListener(this, itemsMap, name, key, containerParent, 0));
            plus.setOnClickListener(new QuantityStepListener(this, itemsMap, name, key, containerParent, 1));

            row.addView(label);
            row.addView(minus);
            row.addView(plus);
            containerParent.addView(row);
        }
    }

    public final long getInstallTimeMillis() {
        // The first call stores the current time and later calls return that same value. A stored
        // 0 is treated as "not yet stored".
        long stored = getSharedPreferences("dmt_prefs", MODE_PRIVATE).getLong("install_ts_ms", 0L);
        if (stored > 0L) return stored;
        long now = System.currentTimeMillis();
        getSharedPreferences("dmt_prefs", MODE_PRIVATE).edit().putLong("install_ts_ms", now).apply();
        return now;
    }

    public final void updateInstallChips() {
        // The chips and values arrays are parallel by index. Missing chips are skipped without
        // shifting the pairing.
        Button[] chips = { dozaIngropataBtn, dozaRigipsBtn, dozaAparentaBtn };
        String[] values = { "ingropata", "rigips", "aparenta" };
        for (int i = 0; i < chips.length; i++) {
            if (chips[i] == null) continue;
            // Exactly one chip is highlighted when installType equals one of the three values; any
            // other value leaves all three unhighlighted.
            boolean selected = values[i].equals(installType);
            chips[i].setBackgroundResource(selected ? R.drawable.home_chip_selected : R.drawable.btn_secondary);
            chips[i].setTextColor(-853761);
        }
    }

    public final boolean matchesKeyword(String keyword) {
        // The keyword and each item are compared after normalizeKey. Each keyword maps to its own
        // substring, and "obturator" accepts either of two texts.
        String key = normalizeKey(keyword);
        for (String item : (List<String>) existingItems) {
            String normalized = normalizeKey(item);
            if (("schuko".equals(key) && normalized.contains("schuko"))
                    || ("ingusta".equals(key) && normalized.contains("ingust"))
                    || ("revenire".equals(key) && normalized.contains("revenire"))
                    || ("simplu".equals(key) && normalized.contains("intrerupator simplu"))
                    || ("cap_scara".equals(key) && normalized.contains("cap scara"))
                    || ("cap_cruce".equals(key) && normalized.contains("cap cruce"))
                    || ("obturator".equals(key) && (normalized.contains("tasta falsa") || normalized.contains("obturator")))
                    || ("tv".equals(key) && normalized.contains("tv"))
                    || ("date".equals(key) && normalized.contains("date"))) {
                return true;
            }
        }
        return false;
    }

    public final void renderSelectedItems() {
        // Does nothing until the checkout container exists. It clears old rows before checking
        // emptiness, so an empty selection shows no rows.
        if (modulesContainer == null) return;
        modulesContainer.removeAllViews();
        if (selectedCounts.isEmpty()) return;

        for (Object entry : selectedCounts.entrySet()) {
            Map.Entry<String, Integer> e = (Map.Entry<String, Integer>) entry;
            final CombinationEntry item = (CombinationEntry) catalogItems.get(e.getKey());
            // Selections whose key is absent from catalogItems are skipped silently and get no
            // row.
            if (item == null) continue;

            String itemName = item.label;
            final int count = e.getValue();

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));

            TextView text = new TextView(this);
            String fullVisibleText = itemName + " x " + count;
            String installTag = "";
            String catalogName = item.doza;
            if (!TextUtils.isEmpty(catalogName)) {
                // The install tag comes only from the suffix of customName; unnamed (auto-built)
                // entries show no tag.
                if (catalogName.endsWith(" (rigips)")) installTag = "Rigips";
                else if (catalogName.endsWith(" (aparentă)")) installTag = "Aparentă";
                else if (catalogName.endsWith(" (îngropată)")) installTag = "Îngropată";
            }
            String shortCheckoutName = "";
            if (!TextUtils.isEmpty(itemName)) {
                shortCheckoutName = abbreviate(itemName);
                int splitIdx = shortCheckoutName.indexOf(" | ");
                // The row shows only the text before the first " | " of the abbreviated name. The
                // full "description x count" is passed to setupDescriptionView.
                if (splitIdx > 0) shortCheckoutName = shortCheckoutName.substring(0, splitIdx).trim();
            }
            text.setText(shortCheckoutName + (TextUtils.isEmpty(installTag) ? "" : " • " + installTag) + " x " + count);
            text.setTextSize(16.0f);
            text.setTextColor(getResources().getColor(R.color.text_primary));
            setupDescriptionView(text, fullVisibleText);
            styleBodyText(text);
            text.setMaxLines(8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1.0f);
            lp.rightMargin = dpToPx(8);
            text.setLayoutParams(lp);

            Button minus = new Button(this);
            minus.setText("-");
            styleActionButton(minus, false);
            minus.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(34), dpToPx(34)));

            Button plus = new Button(this);
            plus.setText("+");
            styleActionButton(plus, true);
            LinearLayout.LayoutParams plusLp = new LinearLayout.LayoutParams(dpToPx(34), dpToPx(34));
            plusLp.leftMargin = dpToPx(5);
            plus.setLayoutParams(plusLp);

            // Unlike section rows, these listeners get the CombinationEntry itself, with mode 0
            // for minus and 1 for plus.
            minus.setOnClickListener(new QuantityClickListener(this, item, 0));
            plus.setOnClickListener(new QuantityClickListener(this, item, 1));

            row.addView(text);
            row.addView(minus);
            row.addView(plus);
            this.modulesContainer.addView(row);
        }
    }

    /*
     * Keeps a materials list grouped by category, shows each group as editable rows, and saves copies
     * of quantities, settings and slots for each room into the room maps. The device brand and range
     * spinners are resolved into a key that selects a SectionRegistry from compatibilityByRange. onCreate first
     * compares the signing certificate fingerprint with one stored on first run; only if they match
     * does it build views, load presets from shared preferences and restore state, and onPause saves
     * state again. For PDF export, the bytes are kept in pdfBytes while the system picker opens with
     * request code 2001; onActivityResult then writes them to the chosen document and clears them.
     */

    // grup -> (produs -> cantitate)

    // Construieste randurile (denumire, cantitate, buton X) pentru produsele unui grup
    public final void renderGroupItems(String group, LinearLayout container, String hint) {
        // The container is cleared first, so repeated calls rebuild the rows instead of adding to
        // them; a missing or empty group leaves it empty.
        container.removeAllViews();
        Map items = (Map) selectionsByCategory.get(group);
        if (items == null || items.isEmpty()) {
            return;
        }
        // Rows are built from a copied key list, and each row's watcher and remove listener
        // receive the live inner map and the product name.
        for (String name : new ArrayList<String>(items.keySet())) {
            // Every value must be a non-null Integer; a null would throw a NullPointerException
            // when unboxed.
            int quantity = (Integer) items.get(name);
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.TOP);
            row.setPadding(0, dpToPx(8), 0, dpToPx(8));
            TextView label = new TextView(this);
            String displayName;
            // There are three label paths: "alte_materiale" gets fixed abbreviations, "cabluri" is
            // parsed into type, section, conductor and colour, and every other group goes through
            // shortLabel.
            if ("alte_materiale".equals(group)) {
                // Scurteaza denumirile lungi
                if (TextUtils.isEmpty(name)) {
                    displayName = "";
                } else {
                    // The replacements apply in order, so later ones see earlier results; for
                    // example "Conector levier (tip 221)" becomes "Conector (tip 221)" and then
                    // "Conector 221", and runs of whitespace are finally collapsed.
                    displayName = name.replace("Conector levier", "Conector").replace("(tip 221)", "221")
                            .replace("Born\u0103 trecere", "Born\u0103").replace("pe \u0219in\u0103 DIN", "DIN")
                            .replace("Etichete identificare conductori/circuite", "Etichete conductori/circuite")
                            .replace("Cleme fixare tub/conductor", "Cleme tub")
                            .replace("\u0218urub autofiletant", "\u0218urub")
                            .replace("Silicon / mastic etan\u0219are", "Silicon/mastic")
                            .replace("Bar\u0103 \u00eemp\u0103m\u00e2ntare", "Bar\u0103 PE")
                            .replace("Bar\u0103 nul", "Bar\u0103 N").replace("Bloc distribu\u021bie", "Bloc dist.")
                            .replace("Capace terminale", "Capace").replace("Protec\u021bie busbar", "Prot. busbar")
                            .replace("Separator faz\u0103 busbar", "Separator busbar")
                            .replace("Pini terminali", "Pini").replace("dubli (twin ferule)", "dubli")
                            .replace("Papuci cablu inel/furc\u0103", "Papuci inel/furc\u0103")
                            .replace("Contact semnalizare pentru SPD", "Contact SPD")
                            .replace("Etichete tablou + marcaje circuite", "Etichete tablou")
                            .replace("bucat\u0103", "buc.").replace("buc\u0103\u021bi", "buc.")
                            .replace("bucati", "buc.").replaceAll("\\s+", " ").trim();
                }
            } else if (!"cabluri".equals(group)) {
                displayName = abbreviate(name);
            } else if (!TextUtils.isEmpty(name)) {
                // Cablu: tip scurt + sectiune + litat/plin + culoare
                int separator = name.lastIndexOf(" - ");
                String base;
                String suffix;
                // A separator at index 0 is not accepted here, so a name that begins with " - "
                // keeps the whole name as its base.
                if (separator > 0) {
                    base = name.substring(0, separator).trim();
                    suffix = name.substring(separator + 3).trim();
                } else {
                    base = name;
                    suffix = "";
                }
                // The type is the first word of the base; if there is no space, or the base starts
                // with one, the whole base is used.
                int space = base.indexOf(' ');
                String type;
                if (space > 0) {
                    type = base.substring(0, space).trim();
                } else {
                    type = "";
                }
                if (TextUtils.isEmpty(type)) {
                    type = base;
                }
                // The "-U" or "-F" ending is dropped only for these four codes; any other type
                // stays as it is.
                String shortType = type.replace("H07V-U", "H07V").replace("H05V-U", "H05V").replace("H07RN-F", "H07RN")
                        .replace("H05VV-F", "H05VV");
                // Matches counts like "3 x 2,5" or "3×2.5" and gives "3x2,5" or "3x2.5": "×"
                // becomes "x" and spaces are removed, but the decimal mark is kept.
                Matcher crossSection = Pattern.compile("(\\d+\\s*[x\u00d7]\\s*\\d+(?:[\\.,]\\d+)?)", Pattern.CASE_INSENSITIVE).matcher(base);
                String section;
                if (crossSection.find()) {
                    section = crossSection.group(1).replace("\u00d7", "x").replaceAll("\\s+", "");
                } else {
                    // Used only when no "NxM" form is found: "2.5 mm" becomes "2,5mm", with the
                    // dot turned into a comma.
                    Matcher millimeters = Pattern.compile("(\\d+(?:[\\.,]\\d+)?)\\s*mm", Pattern.CASE_INSENSITIVE).matcher(base);
                    if (millimeters.find()) {
                        section = millimeters.group(1).replace('.', ',') + "mm";
                    } else {
                        section = "";
                    }
                }
                // The conductor is "litat" only when the normalized base contains that word;
                // otherwise it is "plin".
                String conductor = "litat";
                if (!normalizeKey(base).contains("litat")) {
                    conductor = "plin";
                }
                // Worked example: "H07V-U 1x2.5 mm litat - albastru" gives base "H07V-U 1x2.5 mm
                // litat" and suffix "albastru", which becomes "H07V 1x2.5 litat albastru" when
                // normalizeText keeps "litat".
                StringBuilder builder = new StringBuilder();
                builder.append(shortType);
                if (!TextUtils.isEmpty(section)) {
                    builder.append(" ");
                    builder.append(section);
                }
                builder.append(" ");
                builder.append(conductor);
                if (!TextUtils.isEmpty(suffix)) {
                    builder.append(" ");
                    builder.append(suffix);
                }
                displayName = builder.toString().replaceAll("\\s+", " ").trim();
            } else {
                displayName = "";
            }
            if ("cabluri".equals(group)) {
                String colorName = "";
                if (!TextUtils.isEmpty(name)) {
                    // Unlike the parsing above, a separator at index 0 is allowed here, but some
                    // text must follow it.
                    int separator = name.lastIndexOf(" - ");
                    if (separator >= 0 && separator + 3 < name.length()) {
                        colorName = name.substring(separator + 3).trim();
                    }
                }
                // Each colour word maps to a fixed colour int, and 0 means no match; "albastru" is
                // checked before "alb" because a name containing "albastru" also contains "alb".
                int color = 0;
                if (!TextUtils.isEmpty(colorName)) {
                    String normalized = normalizeKey(colorName);
                    if (normalized.contains("albastru")) {
                        color = -14326805;
                    } else if (normalized.contains("negru")) {
                        color = -15656921;
                    } else if (normalized.contains("gri")) {
                        color = -9735552;
                    } else if (normalized.contains("maro")) {
                        color = -7643596;
                    } else if (normalized.contains("verde")) {
                        color = -15293622;
                    } else if (normalized.contains("rosu")) {
                        color = -2349530;
                    } else if (normalized.contains("alb")) {
                        color = -10193781;
                    }
                }
                if (color != 0) {
                    // Bulina colorata in fata denumirii
                    SpannableString text = new SpannableString("\u25cf " + displayName);
                    // The span covers only index 0, the bullet character, so the name itself keeps
                    // the normal text colour.
                    text.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    label.setText(text);
                } else {
                    label.setText(displayName);
                }
            } else {
                label.setText(displayName);
            }
            label.setTextColor(getResources().getColor(ro.gallatec.materiale.client.R.color.text_primary));
            // Receives the raw product name, because the label shows a shortened name on a single
            // line that is cut off with an ellipsis.
            setupDescriptionView(label, name);
            label.setTextSize(16.0F);
            Typeface typeface = Typeface.DEFAULT;
            label.setTypeface(typeface, Typeface.NORMAL);
            label.setIncludeFontPadding(true);
            label.setLineSpacing(0.0F, 1.08F);
            label.setMinLines(1);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            // A width of 0 with weight 1 lets the label take whatever width is left after the
            // quantity field and the X button.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            labelParams.rightMargin = dpToPx(8);
            label.setLayoutParams(labelParams);
            EditText quantityInput = new EditText(this);
            quantityInput.setText(String.valueOf(quantity));
            quantityInput.setEms(3);
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            quantityInput.setBackgroundResource(ro.gallatec.materiale.client.R.drawable.input_bg);
            quantityInput.setTextColor(-16051680);
            quantityInput.setHintTextColor(-11184811);
            quantityInput.setTextSize(16.0F);
            quantityInput.setTypeface(typeface, Typeface.NORMAL);
            // The hint must not be null, because isEmpty is called on it; an empty hint leaves the
            // field without one.
            if (!hint.isEmpty()) {
                quantityInput.setHint(hint);
            }
            quantityInput.setOnEditorActionListener(new EditorActionHandler(this, 2));
            quantityInput.addTextChangedListener(new QuantityWatcher(this, items, name));
            Button removeButton = new Button(this);
            removeButton.setText("X");
            styleActionButton(removeButton, false);
            LinearLayout.LayoutParams removeParams = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30));
            removeParams.leftMargin = dpToPx(6);
            removeButton.setLayoutParams(removeParams);
            // The listener receives the same group, container and hint that this method was called
            // with, along with the live map and the product name.
            removeButton.setOnClickListener(new RemoveEntryClickListener(this, items, name, group, container, hint));
            row.addView(label);
            row.addView(quantityInput);
            row.addView(removeButton);
            container.addView(row);
        }
    }

    /**
     * Opens the system create-document picker for a PDF named proiect_materiale.pdf; the result
     * arrives in onActivityResult under 2001, and pdfBytes must already be set or nothing is
     * written.
     */
    public final void requestPdfSaveLocation() {
        hideKeyboard();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, "proiect_materiale.pdf");
        startActivityForResult(intent, 2001);
    }

    public final boolean isSelectionComplete() {
        // Returns true only when the resolved brand, the range resolved for that brand, and the
        // room name are all non-empty.
        String brand = normalizeBrand(getSelectedValue(brandSpinner));
        String range = resolveOption(brand, getSelectedValue(rangeSpinner));
        String room = getRoomName();
        return !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(range) && !TextUtils.isEmpty(room);
    }

    // Numele scris are prioritate fata de camera aleasa din lista
    public final String getRoomName() {
        // Typed text always takes priority, and the spinner's room is used only when the field is
        // empty.
        String typed = textOf(nameInput);
        if (!TextUtils.isEmpty(typed)) {
            return typed;
        }
        return getSelectedValue(roomSpinner);
    }

    public final void hideKeyboard() {
        View focused = getCurrentFocus();
        // The keyboard is hidden twice, once through the focused view's token and once through the
        // decor view's token, so it is also hidden when no view holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        if (focused != null) {
            focused.clearFocus();
        }
        if (beneficiaryField != null) {
            beneficiaryField.clearFocus();
        }
        if (nameInput != null) {
            nameInput.clearFocus();
        }
        if (contentScroll != null) {
            // The scroll view is made focusable in touch mode so it can take focus away from the
            // text fields after they are cleared.
            contentScroll.setFocusableInTouchMode(true);
            contentScroll.requestFocus();
        }
        View decorView = getWindow().getDecorView();
        if (decorView != null && imm != null && decorView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    // Alege din lista un element de tipul cerut (si cu numarul de module, daca e dat),
    // preferand profilul selectat si varianta fara sufix de culoare
    public final String pickFrameItem(String type, int modules) {
        // Returns "" when the type is empty, rangeFrames is empty, or nothing matches.
        if (!TextUtils.isEmpty(type)) {
            List list = rangeFrames;
            if (list != null && !list.isEmpty()) {
                String profile = getSelectedValue(frameProfileSpinner);
                ArrayList<String> matches = new ArrayList<>();
                for (String item : (List<String>) rangeFrames) {
                    // Keeps items whose frameTypeOf equals the type; when modules is greater than
                    // 0, moduleCountOf must also match, and 0 or less accepts any module count.
                    if (!type.equals(baseName(item)) || modules > 0 && slotCount(item) != modules) {
                        continue;
                    }
                    matches.add(item);
                }
                if (!matches.isEmpty()) {
                    // Narrows the matches to the selected profile only if at least one matches it;
                    // otherwise every match is kept.
                    if (!TextUtils.isEmpty(profile)) {
                        ArrayList<String> sameProfile = new ArrayList<>();
                        for (String item : matches) {
                            if (profile.equals(buildRowLabel(item))) {
                                sameProfile.add(item);
                            }
                        }
                        if (!sameProfile.isEmpty()) {
                            matches = sameProfile;
                        }
                    }
                    // Prefers the first item with no text after " - "; for example, from ["A - x",
                    // "A"] it returns "A", and if every item has a suffix the first match is
                    // returned.
                    for (String item : matches) {
                        int separator;
                        String suffix;
                        if (!TextUtils.isEmpty(item) && (separator = item.indexOf(" - ")) > 0) {
                            suffix = item.substring(separator + 3).trim();
                        } else {
                            suffix = "";
                        }
                        if (TextUtils.isEmpty(suffix)) {
                            return item;
                        }
                    }
                    return matches.get(0);
                }
            }
        }
        return "";
    }

    public final SectionRegistry currentCompatibility() {
        String brand = normalizeBrand(getSelectedValue(brandSpinner));
        String range = resolveOption(brand, getSelectedValue(rangeSpinner));
        // Returns null when the brand or range resolves to empty, or when compatibilityByRange has no entry
        // for their key.
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(range)) {
            return compatibilityByRange.get(compositeKey(brand, range));
        }
        return null;
    }

    public final void hideKeyboardFrom(TextView view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Clears the given view's focus and then calls hideKeyboard for the general clean-up.
            view.clearFocus();
        }
        hideKeyboard();
    }

    // Salveaza o copie a cantitatilor, setarilor si sloturilor pentru camera data
    public final void saveRoomSnapshot(String room) {
        // An empty room name saves nothing.
        if (TextUtils.isEmpty(room)) {
            return;
        }
        Map groups = new LinkedHashMap<>();
        LinkedHashMap source = selectionsByCategory;
        for (String group : (Set<String>) source.keySet()) {
            // Each inner map is copied, so later edits to selectionsByCategory do not change the
            // saved room; the quantities themselves are immutable Integers.
            groups.put(group, new LinkedHashMap<>((Map) source.get(group)));
        }
        roomSelections.put(room, groups);
        Map settings = new LinkedHashMap<>();
        // Stores the spinners' display text, not the values from resolveBrand or resolveRange.
        settings.put("brandAparataj", getSelectedValue(brandSpinner));
        settings.put("gamaAparataj", getSelectedValue(rangeSpinner));
        settings.put("ramaProfile", getSelectedValue(frameProfileSpinner));
        settings.put("tipDoza", installType);
        settings.put("brandSigurante", getSelectedValue(siguranteBrandSpinner));
        settings.put("brandTablou", getSelectedValue(panelBrandSpinner));
        roomMeta.put(room, settings);
        roomPreviewOpen.put(room, Boolean.FALSE);
        // This is a shallow copy: the map is new, but its values are the same objects.
        LinkedHashMap slots = new LinkedHashMap<>(selectedCounts);
        presetCountsByRoom.put(room, slots);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the request code used by requestPdfSaveLocation are handled here.
        if (requestCode == 2001) {
            try {
                // Nothing is written if the user cancelled, no intent came back, or no bytes are
                // waiting; the finally block still runs either way.
                if (resultCode == RESULT_OK && intent != null && pdfBytes != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        // try-with-resources closes the stream; if the resolver returns a null
                        // stream, nothing is written and no toast is shown.
                        try (OutputStream stream = getContentResolver().openOutputStream(data)) {
                            if (stream != null) {
                                stream.write(pdfBytes);
                                stream.flush();
                                showStyledToast("PDF salvat.", 1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, whether opening, writing or flushing, is shown with its message
                // instead of crashing.
                showStyledToast("Eroare la salvare: " + e.getMessage(), 1);
            } finally {
                // Clears the bytes and hides the keyboard whatever the outcome, then posts the
                // runnable on the scroll view after 120 ms.
                pdfBytes = null;
                hideKeyboard();
                if (contentScroll != null) {
                    contentScroll.postDelayed(new ActionRunnable(this, 1), 120L);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Closes the first visible panel, checking dividerView, then divider, then footerView; the
        // default back action runs only when none of them is visible.
        if (dividerView != null && dividerView.getVisibility() == View.VISIBLE) {
            toggleSection(dividerView);
            return;
        }
        if (divider != null && divider.getVisibility() == View.VISIBLE) {
            toggleSection(divider);
            return;
        }
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            toggleSection(footerView);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step runs inside this try, so any exception goes to showFatalError instead
        // of crashing the activity.
        try {
            setContentView(ro.gallatec.materiale.client.R.layout.activity_main);
            boolean signatureOk;
            try {
                // The first run stores the fingerprint and passes; later runs must match it
                // exactly, and an empty fingerprint or an exception fails the check.
                String current = getAppSignatureHash();
                if (!TextUtils.isEmpty(current)) {
                    String stored = getSharedPreferences("dmt_prefs", MODE_PRIVATE).getString("signing_cert_sha256", "");
                    if (TextUtils.isEmpty(stored)) {
                        // Prima pornire: se retine amprenta certificatului de semnare
                        getSharedPreferences("dmt_prefs", MODE_PRIVATE).edit().putString("signing_cert_sha256", current).apply();
                        signatureOk = true;
                    } else {
                        signatureOk = current.equals(stored);
                    }
                } else {
                    signatureOk = false;
                }
            } catch (Exception e) {
                signatureOk = false;
            }
            if (!signatureOk) {
                // On failure the fatal error is shown and all later setup is skipped.
                showStartupError(new IllegalStateException("Integritate aplica\u021bie invalid\u0103."));
            } else {
                ViewConfiguration.get(this).getScaledTouchSlop();
                // Presets are loaded into presetsByBrandGama after the catalogue and before
                // setupSpinners; restoreState runs last, before the views and summary are
                // refreshed.
                bindViews();
                bindHomeViews();
                ensureDataLoaded();
                try {
                    String json = getSharedPreferences("dmt_prefs", MODE_PRIVATE).getString("my_presets_by_brand_gama_json", "");
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject object = new JSONObject(json);
                        readListsFromJson(presetsByBrandGama, object);
                    }
                } catch (Exception ignored) {
                }
                setupSpinners();
                bindListeners();
                styleInputs();
                restoreState();
                refreshAllSections();
                renderSelectedItems();
                renderRooms();
                updateLicenseText();
                // A notice already acknowledged lets the activation check run on every later start.
                if (showPrivacyNoticeIfNeeded()) {
                    checkActivation();
                }
            }
        } catch (Exception e) {
            showStartupError(e);
        }
    }

    @Override
    public final void onPause() {
        // State is saved before the superclass pause runs.
        saveState();
        super.onPause();
    }

    /**
     * Keeps the working state in dmt_prefs, in the project file's form, so that it survives the
     * activity being recreated. The current room is kept first, as the PDF export keeps it.
     */
    public final void saveState() {
        try {
            String room = getRoomName();
            if (!TextUtils.isEmpty(room) && (roomSelections.containsKey(room) || hasPositiveCount(selectionsByCategory))) {
                saveRoomSnapshot(room);
                currentRoom = room;
            }
            savePresets();
            JSONObject state = ProjectSaveDialogListener.buildProjectJson(this);
            // The frame profile is not part of a project file, so it is kept beside it.
            state.put("ramaProfile", getSelectedValue(frameProfileSpinner));
            getSharedPreferences("dmt_prefs", MODE_PRIVATE).edit().putString("state_json", state.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Brings back what saveState kept; without it the screen starts empty.
     */
    public final void restoreState() {
        String json = getSharedPreferences("dmt_prefs", MODE_PRIVATE).getString("state_json", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject state = new JSONObject(json);
            ProjectDialogClickListener.applyProject(this, state);
            // A spinner reports its choice only once laid out: the range's lists and frame profiles
            // are set up now, as choosing the range does, so that the saved profile can be chosen.
            rangeSpinner.getOnItemSelectedListener().onItemSelected(rangeSpinner, null, 0, 0L);
            selectSpinnerItem(frameProfileSpinner, state.optString("ramaProfile", ""));
            refreshButtonLabels();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array is treated the same as a refusal.
        if (requestCode == 1001 && !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            showStyledToast("Permisiune refuzat\u0103. Nu pot salva fi\u0219ierele.", 1);
        }
    }

    // Descrierile tuturor sloturilor folosite (curente si din camerele salvate)
    public final JSONObject buildSlotOptionsJson() {
        JSONObject result = new JSONObject();
        // The LinkedHashSet merges the keys without duplicates: current slots come first, then
        // saved rooms in insertion order.
        Set keys = new LinkedHashSet<>(selectedCounts.keySet());
        for (Map slots : presetCountsByRoom.values()) {
            keys.addAll(slots.keySet());
        }
        try {
            for (String key : (Set<String>) keys) {
                CombinationEntry option = (CombinationEntry) catalogItems.get(key);
                // Keys that have no CombinationEntry are left out of the result.
                if (option == null) {
                    continue;
                }
                JSONObject entry = new JSONObject();
                entry.put("label", option.label);
                entry.put("moduleSize", option.moduleSize);
                entry.put("centered", option.centered);
                entry.put("schuko", option.schuko);
                entry.put("ingusta", option.ingusta);
                entry.put("simplu", option.simplu);
                entry.put("revenire", option.revenire);
                entry.put("tv", option.tv);
                entry.put("date", option.date);
                entry.put("capScara", option.capScara);
                entry.put("capCruce", option.capCruce);
                entry.put("obturator", option.obturator);
                entry.put("doza", option.doza);
                entry.put("suport", option.suport);
                entry.put("rama", option.rama);
                result.put(key, entry);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public final void setInstallType(String type) {
        // The type is normalized before it is stored and before refreshInstallType runs.
        installType = normalizeMaterialGroup(type);
        updateInstallChips();
        if (!TextUtils.isEmpty(currentRoom)) {
            String room = currentRoom;
            LinkedHashMap rooms = roomMeta;
            Map settings = (Map) rooms.get(room);
            // Creates the settings map for the current room if it does not exist yet, so the new
            // type is never lost.
            if (settings == null) {
                settings = new LinkedHashMap<>();
                rooms.put(currentRoom, settings);
            }
            settings.put("tipDoza", installType);
        }
    }

    public final void saveRoom() {
        String room = getRoomName();
        // Without a room name, a message is shown and nothing is saved.
        if (TextUtils.isEmpty(room)) {
            setSummary("Alege sau scrie o camer\u0103.");
            return;
        }
        saveRoomSnapshot(room);
        // currentRoom is set only after the snapshot has been taken, and the room list is
        // refreshed afterwards so it includes this room.
        currentRoom = room;
        renderRooms();
        setSummary("");
        hideKeyboard();
    }

    /*
     * Fills the activity's catalogue of electrical installation materials in one pass of buildCatalog:
     * wiring-device series per brand, mounting links from box to support to frame for each series,
     * breaker ratings, distribution and multimedia boards, conductors, junction boxes, conduits,
     * accessories and the device layouts for 2, 3, 4 and 6 module boxes. Each series is first built as
     * a local map with the keys doze_aparataj, aparate, suporti and rame. All eight maps then get two
     * extra switches appended, and only after that are they passed to registerRoomMap, so the order of
     * these phases matters. Everything else goes into the instance fields, and nothing guards against
     * a second call: the entries appended with a direct add would be appended again, while map puts
     * would replace earlier values.
     */

    /**
     * Takes no input and uses only literal data. The series maps are local HashMaps, so their key
     * order is undefined, but each one has exactly the four keys that the append loop and the
     * registration calls below rely on.
     */
    public final void buildCatalog() {
        // ========== Bticino Matix ==========
        HashMap<String, ArrayList<String>> matixMap = new HashMap<>();
        // Every series map must have an aparate entry because the later append loop calls
        // get("aparate") on each map without checking. A series added without that key would throw
        // a NullPointerException in that loop.
        matixMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M"));
        matixMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Tastă falsă",
                "Priză TV", "Priză date", "Releu pas cu pas"));
        matixMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri"));
        ArrayList<String> matixVariants = listOf("Matix Standard");
        // The stored frame list is whatever combine derives from the frame sizes, the variant
        // names and the colour names. The size strings given here are the same literals that
        // linkSupportToFrame uses further down, so the mounting links depend on the exact text
        // matching.
        ArrayList<String> matixFrames = combineLabels(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)"),
                matixVariants,
                listOf("White", "Ivory", "Ash", "Cord", "Silver", "Gold", "Titanium", "Iron", "Satin gold",
                        "Shiny chrome", "Shiny gold", "Lime white", "Terracotta", "Brown coffee", "Blue mercury",
                        "Ice", "Green tea", "Turquoise", "Amber", "Cobalt", "Coral", "Emerald")
        );
        matixMap.put("rame", matixFrames);

        // ========== Legrand Niloe Step ==========
        HashMap<String, ArrayList<String>> niloeMap = new HashMap<>();
        niloeMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M", "Doză 6M"));
        // Unlike Matix, Niloe lists a return switch (Întrerupător cu revenire). The list still
        // gets the two shared switches appended later.
        niloeMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        niloeMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri"));
        ArrayList<String> niloeVariant = listOf("Niloe Step Standard");
        ArrayList<String> niloeFrames = combineLabels(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri"),
                niloeVariant,
                listOf("Ultra white", "Aluminium", "Black", "Sand")
        );
        niloeMap.put("rame", niloeFrames);

        // ========== Schneider Asfora ==========
        HashMap<String, ArrayList<String>> asforaMap = new HashMap<>();
        asforaMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M"));
        // Asfora offers Priză îngustă instead of a Schuko socket and only 2M and 3M boxes. Its
        // mounting links below start from those two box sizes only.
        asforaMap.put("aparate", listOf("Priză îngustă", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        asforaMap.put("suporti", listOf("Suport 2 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri"));
        ArrayList<String> asforaVariant = listOf("Asfora Standard");
        ArrayList<String> asforaFrames = combineLabels(
                listOf("Rama 2 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri"),
                asforaVariant,
                listOf("White", "Cream", "Anthracite")
        );
        asforaMap.put("rame", asforaFrames);

        // ========== Gewiss System ==========
        HashMap<String, ArrayList<String>> systemMap = new HashMap<>();
        systemMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M", "Doză 6M"));
        // Gewiss device names carry the series as a suffix, for example Priză Schuko System. The
        // two switches appended in the shared loop carry no suffix, so after the loop they are the
        // only unsuffixed entries here and in Chorus.
        systemMap.put("aparate", listOf("Priză Schuko System", "Priză îngustă System", "Întrerupător simplu System",
                "Întrerupător cu revenire System", "Tastă falsă System", "Priză TV System", "Priză date System",
                "Releu pas cu pas System"));
        systemMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 3M, 2 locuri", "Suport 4 locuri", "Suport 6 locuri"));
        // System passes two variant names and Chorus four, each combined with the same seven frame
        // sizes.
        ArrayList<String> sysVariants = listOf("Top System", "Virna");
        ArrayList<String> sysFrames = combineLabels(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri", "Rama 6 locuri"),
                sysVariants,
                listOf("Cloud white", "Toner black", "Geranium red", "Classic burgundy", "Venetian green",
                        "Racing green", "Sky blue", "Jazz blue", "Corn yellow", "Soft chrome", "Antique gold", "Metallic titanium")
        );
        systemMap.put("rame", sysFrames);

        // ========== Gewiss Chorus ==========
        HashMap<String, ArrayList<String>> chorusMap = new HashMap<>();
        // aceleași doze și suporți ca la System
        chorusMap.put("doze_aparataj", new ArrayList<>(systemMap.get("doze_aparataj")));
        // Chorus reuses System's box and support sizes through copies, while its devices get their
        // own Chorus-suffixed names.
        chorusMap.put("aparate", listOf("Priză Schuko Chorus", "Priză îngustă Chorus", "Întrerupător simplu Chorus",
                "Întrerupător cu revenire Chorus", "Tastă falsă Chorus", "Priză TV Chorus", "Priză date Chorus", "Releu pas cu pas Chorus"));
        // A new ArrayList holds the same support strings as a separate list object, so changing
        // one series' supports never changes the other's.
        chorusMap.put("suporti", new ArrayList<>(systemMap.get("suporti")));
        ArrayList<String> chorusVariants = listOf("ONE", "LUX", "GEO", "ICE");
        ArrayList<String> chorusFrames = combineLabels(
                listOf("Rama 1 loc", "Rama 2 locuri", "Rama 3 locuri", "Rama 3M, 2 locuri", "Rama 3M, 1 loc (mijloc)", "Rama 4 locuri", "Rama 6 locuri"),
                chorusVariants,
                listOf("Glossy white", "Satin white", "Natural beige", "Satin black", "Glossy titanium", "Pearly gray",
                        "Pearly bronze", "Anodic brown", "Gunbarrel grey", "Monochrome aluminium", "Soft copper", "Magnetic gray")
        );
        chorusMap.put("rame", chorusFrames);

        // ========== TEM MODUL ==========
        HashMap<String, ArrayList<String>> modulMap = new HashMap<>();
        modulMap.put("doze_aparataj", listOf("Doză 2M", "Doză 3M", "Doză 4M"));
        modulMap.put("aparate", listOf("Priză Schuko", "Întrerupător simplu", "Întrerupător cu revenire",
                "Tastă falsă", "Priză TV", "Priză date", "Releu pas cu pas"));
        modulMap.put("suporti", listOf("Suport 2 locuri", "Suport 3 locuri", "Suport 4 locuri"));
        ArrayList<String> modulVariants = listOf("Line", "Soft", "Pure", "Edge");
        ArrayList<String> modulFrames = combineLabels(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                modulVariants,
                listOf("Polar white", "Ivory white", "Elox silver", "Soft touch black", "Anthracite")
        );
        modulMap.put("rame", modulFrames);

        // ========== TEM LOGIQ (similar MODUL) ==========
        HashMap<String, ArrayList<String>> logiqMap = new HashMap<>();
        // LOGIQ copies MODUL's lists before the append loop runs, and for aparate both the copy
        // and its timing matter. As separate lists, each of MODUL, LOGIQ and EKONOMIK gets the two
        // switches exactly once. If the lists were one shared object, the loop would append them
        // to it three times. If the copy were taken after the loop, LOGIQ would receive them
        // twice.
        logiqMap.put("doze_aparataj", new ArrayList<>(modulMap.get("doze_aparataj")));
        logiqMap.put("aparate", new ArrayList<>(modulMap.get("aparate")));
        logiqMap.put("suporti", new ArrayList<>(modulMap.get("suporti")));
        // LOGIQ are alte finisaje
        ArrayList<String> logiqVariants = listOf("FLAT", "BOLD", "PRIME");
        // LOGIQ differs from MODUL only in its frames: the variants FLAT, BOLD and PRIME and four
        // colours. The sizes stay 2, 3 and 4 locuri.
        ArrayList<String> logiqFrames = combineLabels(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                logiqVariants,
                listOf("White", "Anthracite", "Titanium", "Black")
        );
        logiqMap.put("rame", logiqFrames);

        // ========== TEM EKONOMIK ==========
        HashMap<String, ArrayList<String>> ekonomikMap = new HashMap<>();
        // EKONOMIK follows the same copy-before-loop pattern as LOGIQ, for the same reason tied to
        // the append loop.
        ekonomikMap.put("doze_aparataj", new ArrayList<>(modulMap.get("doze_aparataj")));
        ekonomikMap.put("aparate", new ArrayList<>(modulMap.get("aparate")));
        ekonomikMap.put("suporti", new ArrayList<>(modulMap.get("suporti")));
        ArrayList<String> ekonomikVariants = listOf("ERGO", "REFLEX", "SOFT");
        ArrayList<String> ekonomikFrames = combineLabels(
                listOf("Rama 2 locuri", "Rama 3 locuri", "Rama 4 locuri"),
                ekonomikVariants,
                listOf("Polar white", "Ivory white", "Elox silver", "White thermoset", "Night black")
        );
        ekonomikMap.put("rame", ekonomikFrames);

        // Adaugă întrerupătoarele cap scară și cap cruce la aparatele tuturor seriilor
        for (HashMap<String, ArrayList<String>> map : Arrays.asList(matixMap, niloeMap, asforaMap, systemMap, chorusMap, modulMap, logiqMap, ekonomikMap)) {
            // Appends to the list already stored under aparate, so that list must be mutable. The
            // loop must run before the registerRoomMap calls so that the lists they receive
            // already hold both switches; Matix, for example, grows from six devices to eight.
            map.get("aparate").add("Întrerupător cap scară");
            map.get("aparate").add("Întrerupător cap cruce");
        }

        // Înregistrare
        registerRoomMap("Bticino", "Matix", matixMap);
        // The brand and series strings given here are the same pairs passed to registerRoomItem
        // for the mounting links below. Both calls for a series therefore use identical spelling,
        // for example Niloe Step with its space.
        registerRoomMap("Legrand", "Niloe Step", niloeMap);
        registerRoomMap("Schneider", "Asfora", asforaMap);
        registerRoomMap("Gewiss", "System", systemMap);
        registerRoomMap("Gewiss", "Chorus", chorusMap);
        registerRoomMap("TEM", "MODUL", modulMap);
        registerRoomMap("TEM", "LOGIQ", logiqMap);
        registerRoomMap("TEM", "EKONOMIK", ekonomikMap);

        // Potrivire doză → suport → ramă pentru fiecare serie
        // Bticino Matix
        SectionRegistry matixMount = new SectionRegistry();
        // Links run from box size to support and from support to frame, and one entry can fan out.
        // Doză 3M reaches Suport 3 locuri and Suport 3M, 2 locuri. The first of those reaches Rama
        // 3 locuri and Rama 3M, 1 loc (mijloc), and the second reaches Rama 3M, 2 locuri, so a 3M
        // box leads to three frames.
        matixMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        matixMount.linkBoxToSupport("Doză 3M", "Suport 3 locuri");
        matixMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        matixMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        matixMount.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        matixMount.linkSupportToFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        matixMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        // Registered only after all the links are added. Every string linked above is an exact
        // copy of a size listed in Matix's doze, suporti or rame inputs.
        registerRoomItem("Bticino", "Matix", matixMount);

        // Legrand Niloe
        SectionRegistry niloeMount = new SectionRegistry();
        niloeMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        niloeMount.linkBoxToSupport("Doză 3M", "Suport 3 locuri");
        niloeMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        // Niloe adds the 4M path from Doză 4M to Suport 4 locuri to Rama 4 locuri.
        niloeMount.linkBoxToSupport("Doză 4M", "Suport 4 locuri");
        niloeMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        niloeMount.linkSupportToFrame("Suport 3 locuri", "Rama 3 locuri");
        niloeMount.linkSupportToFrame("Suport 3 locuri", "Rama 3M, 1 loc (mijloc)");
        niloeMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        niloeMount.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        registerRoomItem("Legrand", "Niloe Step", niloeMount);

        // Schneider Asfora
        SectionRegistry asforaMount = new SectionRegistry();
        // Asfora has no Suport 3 locuri, so its Doză 3M links only to Suport 3M, 2 locuri.
        asforaMount.linkBoxToSupport("Doză 2M", "Suport 2 locuri");
        asforaMount.linkBoxToSupport("Doză 3M", "Suport 3M, 2 locuri");
        asforaMount.linkSupportToFrame("Suport 2 locuri", "Rama 2 locuri");
        asforaMount.linkSupportToFrame("Suport 3M, 2 locuri", "Rama 3M, 2 locuri");
        asforaMount.linkSupportToFrame("Suport 4 locuri", "Rama 4 locuri");
        registerRoomItem("Schneider", "Asfora", asforaMount);

        // Gewiss System/Chorus
        registerRoomItem("Gewiss", "System", fullCompatibility());
        registerRoomItem("Gewiss", "Chorus", fullCompatibility());

        // TEM MODUL/LOGIQ/EKONOMIK
        registerRoomItem("TEM", "MODUL", basicCompatibility());
        registerRoomItem("TEM", "LOGIQ", basicCompatibility());
        registerRoomItem("TEM", "EKONOMIK", basicCompatibility());

        // Valori nominale disjunctoare pe producător
        LinkedHashMap hagerBreakers = fuseOptionsByType(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        );
        // Each brand passes four rating lists to buildSymmetricMap. Hager, Schneider and Legrand
        // pass identical lists.
        boardMap.put("Hager", hagerBreakers);
        boardMap.put("Schneider", fuseOptionsByType(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));
        // For Gewiss only the second list differs: it ends at 32A with six values, where the other
        // brands end at 40A with seven.
        boardMap.put("Gewiss", fuseOptionsByType(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));
        boardMap.put("Legrand", fuseOptionsByType(
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A"),
                listOf("25A", "40A", "63A", "80A", "100A"),
                listOf("6A", "10A", "16A", "20A", "25A", "32A", "40A", "50A", "63A")
        ));

        // Tablouri
        ArrayList<String> hagerBoxes = listOf(
                "Volta VU12 (interior, îngropat, rigips/zidărie, 1 rând, 12 module)",
                "Volta VU24 (interior, îngropat, rigips/zidărie, 2 rânduri, 24 module)",
                "Volta VU36 (interior, îngropat, rigips/zidărie, 3 rânduri, 36 module)",
                "Golf VS48 (interior, aplicat/îngropat, 4 rânduri, 48 module)"
        );
        // Each board string puts its mounting, wall type, row count and module count in
        // parentheses. Volta VU24, for example, has 2 rânduri and 24 module, which is 12 modules
        // per row, the same as VU12 and VU36.
        boardsByBrand.put("Hager", hagerBoxes);
        ArrayList<String> schneiderBoxes = listOf(
                "Resi9 13M (interior, aplicat/îngropat, rigips cu kit, 1 rând, 13 module)",
                "Resi9 26M (interior, aplicat/îngropat, rigips cu kit, 2 rânduri, 26 module)",
                "Resi9 39M (interior, aplicat/îngropat, rigips cu kit, 3 rânduri, 39 module)",
                "Kaedra 24M (exterior/interior umed, aplicat, IP65)"
        );
        // Resi9 rows hold 13 modules (13, 26, 39), while the other brands use rows of 12. The IP65
        // entry gives no row or module count at all.
        boardsByBrand.put("Schneider", schneiderBoxes);
        ArrayList<String> gewissBoxes = listOf(
                "GW40001 (interior, aplicat/îngropat, rigips posibil, 1 rând, 12 module)",
                "GW40003 (interior, aplicat/îngropat, rigips posibil, 2 rânduri, 24 module)",
                "GW40005 (interior, aplicat/îngropat, rigips posibil, 3 rânduri, 36 module)",
                "GW40108 (exterior/interior umed, aplicat, IP65)"
        );
        boardsByBrand.put("Gewiss", gewissBoxes);
        ArrayList<String> legrandBoxes = listOf(
                "Nedbox 12M (interior, aplicat/îngropat, rigips cu kit, 1 rând, 12 module)",
                "Nedbox 24M (interior, aplicat/îngropat, rigips cu kit, 2 rânduri, 24 module)",
                "Practibox 36M (interior, îngropat, rigips cu kit, 3 rânduri, 36 module)",
                "Plexo 24M (exterior/interior umed, aplicat, IP65)"
        );
        boardsByBrand.put("Legrand", legrandBoxes);

        // Tablouri multimedia
        ArrayList<String> hagerMultiMediaBoxes = listOf(
                "Volta Multimedia VH36 (interior, îngropat, rigips/zidărie, 3 rânduri)",
                "Volta Multimedia VU36 (interior, îngropat, rigips/zidărie, 3 rânduri)",
                "Volta Multimedia VA36 (interior, aplicat, 3 rânduri)"
        );
        // Multimedia boards go into extraMap under the same brand keys as boardsByBrand, so one
        // brand string finds both a brand's regular and its multimedia boards.
        extraMap.put("Hager", hagerMultiMediaBoxes);
        ArrayList<String> schneiderMultiMediaBoxes = listOf(
                "Resi9 Connect Communication 13M (interior, aplicat/îngropat, 1 rând)",
                "Resi9 Connect Communication 18M (interior, aplicat/îngropat, 1 rând)"
        );
        extraMap.put("Schneider", schneiderMultiMediaBoxes);
        ArrayList<String> gewissMultiMediaBoxes = listOf(
                "Multimedia Enclosure 36M (interior, aplicat/îngropat, rigips posibil)",
                "Multimedia Enclosure 48M (interior, aplicat/îngropat, rigips posibil)",
                "Multimedia Enclosure 54M (interior, aplicat/îngropat, rigips posibil)"
        );
        extraMap.put("Gewiss", gewissMultiMediaBoxes);
        ArrayList<String> legrandMultiMediaBoxes = listOf(
                "Coffret Communication Full Media 13M (interior, aplicat/îngropat)",
                "Coffret Communication Full Media 18M (interior, aplicat/îngropat)",
                "Drivia Communication 13M (interior, aplicat/îngropat)"

        );
        extraMap.put("Legrand", legrandMultiMediaBoxes);

        // Conductoare
        Collections.addAll(conductorCatalog,
                "H05V-U 1.0 mm² (plin, circuite semnal/comandă)",
                "H05V-U 1.5 mm² (plin, iluminat interior)",
                "H05V-U 2.5 mm² (plin, prize uz general)",
                "H07V-U 1.5 mm² (plin, iluminat în tub/conductă)");
        // Conductor entries are passed to Collections.addAll in groups of four together with conductorCatalog.
        // Only the last two cable entries below are added with a direct add call.
        Collections.addAll(conductorCatalog,
                "H07V-U 2.5 mm² (plin, prize în tub/conductă)",
                "H07V-U 4 mm² (plin, consumatori putere medie)",
                "H07V-U 6 mm² (plin, alimentare consumatori mari)",
                "H07V-K 1.5 mm² (litat, iluminat în tub/conductă)");
        Collections.addAll(conductorCatalog,
                "H07V-K 2.5 mm² (litat, prize în tub/conductă)",
                "H07V-K 4 mm² (litat, consumatori putere medie)",
                "H07V-K 6 mm² (litat, alimentare consumatori mari)",
                "NYM 3×1.5 (plin, iluminat fix)");
        Collections.addAll(conductorCatalog,
                "NYM 3×2.5 (plin, prize fixe)",
                "NYM 5×2.5 (plin, circuite trifazate)",
                "H05VV-F 2×0.75 (litat, corpuri iluminat/aparate mici)",
                "H05VV-F 3×0.75 (litat, aparate casnice ușoare)");
        Collections.addAll(conductorCatalog,
                "Cablu 5x0,75mm (litat, comenzi/automatizări)",
                "H05VV-F 3×1.0 (litat, alimentare aparate)",
                "H07RN-F 2.5 mm² (litat, exterior/medii dificile)",
                "H07RN-F 4 mm² (litat, exterior utilaje/consumatori)");
        Collections.addAll(conductorCatalog,
                "H07RN-F 6 mm² (litat, exterior putere mare)",
                "NYY 3×10 (plin, alimentare principală)",
                "NYY 3×16 (plin, branșament/coloană)",
                "NYY 3×25 (plin, alimentare principală putere mare)");
        // These two entries go straight onto conductorCatalog with add, after all the grouped calls.
        conductorCatalog.add("Cablu TV (coaxial, semnal TV)");
        conductorCatalog.add("Cablu date (UTP/FTP, rețea internet)");

        // Doze derivație
        junctionBoxes.add("Doză derivație 80x80x40 (interior, îngropat)");
        // The first junction box was added directly and the rest go through Collections.addAll in groups of
        // four. The 100x100x50 size appears twice, once flush and once surface IP55, and only the
        // parenthesised suffix tells the two strings apart.
        Collections.addAll(junctionBoxes,
                "Doză derivație 100x100x50 (interior, îngropat)",
                "Doză derivație 120x100x50 (interior, îngropat)",
                "Doză derivație 65x65x40 (interior/exterior, aplicat, IP55)",
                "Doză derivație 80x80x50 (interior/exterior, aplicat, IP55)");
        Collections.addAll(junctionBoxes,
                "Doză derivație 100x100x50 (interior/exterior, aplicat, IP55)",
                "Doză derivație 150x110x70 (interior/exterior, aplicat, IP55/IP65)",
                "Doză derivație 190x140x70 (interior/exterior, aplicat, IP55/IP65)",
                "Doză derivație 240x190x90 (interior/exterior, aplicat, IP55/IP65)");

        // Copex / tuburi / canale cablu
        Collections.addAll(conduits,
                "Copex 13mm (șapă, îngropat)",
                "Copex 16mm (șapă, îngropat)",
                "Copex 20mm (șapă, îngropat)",
                "Copex 25mm (șapă, îngropat)");
        // The Copex sizes run from 13 to 50mm. This group then continues into the rigid PVC tubes,
        // which go from 16 to 63mm.
        Collections.addAll(conduits,
                "Copex 32mm (șapă, îngropat)",
                "Copex 40mm (șapă, îngropat)",
                "Copex 50mm (șapă, îngropat)",
                "Tub PVC rigid 16mm (aplicat, exterior)");
        Collections.addAll(conduits,
                "Tub PVC rigid 20mm (aplicat, exterior)",
                "Tub PVC rigid 25mm (aplicat, exterior)",
                "Tub PVC rigid 32mm (aplicat, exterior)",
                "Tub PVC rigid 40mm (aplicat, exterior)");
        Collections.addAll(conduits,
                "Tub PVC rigid 50mm (aplicat, exterior)",
                "Tub PVC rigid 63mm (aplicat, exterior)",
                "Canal cablu 40x25 (aplicat)",
                "Canal cablu 60x40 (aplicat)");

        // Accesorii
        Collections.addAll(accessories,
                "Bandă izolatoare PVC 19mm x 20m (buc)",
                "Tub termocontractabil set 2:1 (set)",
                "Conector levier 2 poli (tip 221) (buc)",
                "Conector levier 3 poli (tip 221) (buc)");
        // Accessories follow the same grouped call pattern. Items such as the busbar combs and
        // their terminal caps come in 1P to 4P steps, each as its own string.
        Collections.addAll(accessories,
                "Conector levier 5 poli (tip 221) (buc)",
                "Bornă trecere 2.5mm² pe șină DIN (buc)",
                "Bornă trecere 4mm² pe șină DIN (buc)",
                "Bornă trecere 6mm² pe șină DIN (buc)");
        Collections.addAll(accessories,
                "Etichete identificare conductori/circuite (set)",
                "Bride nylon 100mm (buc)",
                "Bride nylon 200mm (buc)",
                "Bride nylon 300mm (buc)");
        Collections.addAll(accessories,
                "Cleme fixare tub/conductor 16mm (buc)",
                "Cleme fixare tub/conductor 20mm (buc)",
                "Cleme fixare tub/conductor 25mm (buc)",
                "Diblu nylon 6x40 (buc)");
        Collections.addAll(accessories,
                "Diblu nylon 8x60 (buc)",
                "Șurub autofiletant 3.5x25 (buc)",
                "Șurub autofiletant 4.2x32 (buc)",
                "Gips electric / ipsos montaj (kg)");
        Collections.addAll(accessories,
                "Silicon / mastic etanșare (tub)",
                "Presetupă M16 IP68 (buc)",
                "Presetupă M20 IP68 (buc)",
                "Presetupă M25 IP68 (buc)");
        Collections.addAll(accessories,
                "Bară nul (N) 12 poziții (buc)",
                "Bară nul (N) 24 poziții (buc)",
                "Bară împământare (PE) 12 poziții (buc)",
                "Bară împământare (PE) 24 poziții (buc)");
        Collections.addAll(accessories,
                "Bloc distribuție L/N 100A (buc)",
                "Bloc distribuție L/N 125A (buc)",
                "Bloc distribuție L/N 160A (buc)",
                "Busbar pieptene 1P (buc)");
        Collections.addAll(accessories,
                "Busbar pieptene 2P (buc)",
                "Busbar pieptene 3P (buc)",
                "Busbar pieptene 4P (buc)",
                "Capace terminale busbar 1P (set)");
        Collections.addAll(accessories,
                "Capace terminale busbar 2P (set)",
                "Capace terminale busbar 3P (set)",
                "Capace terminale busbar 4P (set)",
                "Protecție busbar (buc)");
        Collections.addAll(accessories,
                "Separator fază busbar (buc)",
                "Pini terminali (ferule) 0.75-1.5mm² (set)",
                "Pini terminali (ferule) 2.5-6mm² (set)",
                "Pini terminali dubli (twin ferule) (set)");
        Collections.addAll(accessories,
                "Papuci cablu inel/furcă (set)",
                "SPD tip 2 monofazat (buc)",
                "SPD tip 2 trifazat (buc)",
                "Contact semnalizare pentru SPD (buc)");
        // Added with a direct add after the grouped calls, so it comes last in the code order.
        accessories.add("Etichete tablou + marcaje circuite (set)");

        // Configurații de aparataj pe doze (2M, 3M, 4M, 6M)
        registerItem(new CombinationEntry("2m_schuko", "2M - 1x Priză Schuko", 2, false, 1, 0, 0, 0, 0, 0));
        // Each CombinationEntry gets an id whose prefix is the module count, a label, that same count as
        // the third argument, a flag and six counts. In every call here the counts follow the
        // label in the order Schuko, narrow socket, simple switch, return switch, TV, data.
        // Counting a Schuko as two modules and every other device as one gives the module count
        // exactly. For example, 4m_schuko_simplu_revenire passes 1,0,1,1,0,0, which is 2+1+1 = 4.
        registerItem(new CombinationEntry("2m_simplu_simplu", "2M - 2x Întrerupător simplu", 2, false, 0, 0, 2, 0, 0, 0));
        registerItem(new CombinationEntry("2m_simplu_revenire", "2M - Simplu + Revenire", 2, false, 0, 0, 1, 1, 0, 0));
        registerItem(new CombinationEntry("2m_tv_date", "2M - TV + Date", 2, false, 0, 0, 0, 0, 1, 1));
        registerItem(new CombinationEntry("3m_schuko_simplu", "3M - Schuko + Simplu", 3, false, 1, 0, 1, 0, 0, 0));
        registerItem(new CombinationEntry("3m_schuko_revenire", "3M - Schuko + Revenire", 3, false, 1, 0, 0, 1, 0, 0));
        // The second count is the narrow socket: 1,1,0,0,0,0 means one Schuko and one narrow
        // socket, 2+1 = 3 modules.
        registerItem(new CombinationEntry("3m_schuko_ingusta", "3M - Schuko + Priză îngustă", 3, false, 1, 1, 0, 0, 0, 0));
        registerItem(new CombinationEntry("3m_schuko_tv", "3M - Schuko + TV", 3, false, 1, 0, 0, 0, 1, 0));
        registerItem(new CombinationEntry("3m_schuko_date", "3M - Schuko + Date", 3, false, 1, 0, 0, 0, 0, 1));
        // This is the only option that passes true. It holds a single simple switch in a 3M box,
        // and under the weighting above it is also the only option whose devices do not fill the
        // box.
        registerItem(new CombinationEntry("3m_simplu_center", "3M - 1x Întrerupător simplu (centru)", 3, true, 0, 0, 1, 0, 0, 0));
        registerItem(new CombinationEntry("3m_simplu_simplu_simplu", "3M - 3x Întrerupător simplu", 3, false, 0, 0, 3, 0, 0, 0));
        registerItem(new CombinationEntry("3m_simplu_simplu_revenire", "3M - 2x Simplu + 1x Revenire", 3, false, 0, 0, 2, 1, 0, 0));
        registerItem(new CombinationEntry("4m_schuko_schuko", "4M - 2x Priză Schuko", 4, false, 2, 0, 0, 0, 0, 0));
        registerItem(new CombinationEntry("4m_schuko_simplu_simplu", "4M - Schuko + 2x Simplu", 4, false, 1, 0, 2, 0, 0, 0));
        registerItem(new CombinationEntry("4m_schuko_simplu_revenire", "4M - Schuko + Simplu + Revenire", 4, false, 1, 0, 1, 1, 0, 0));
        registerItem(new CombinationEntry("4m_schuko_tv_date", "4M - Schuko + TV + Date", 4, false, 1, 0, 0, 0, 1, 1));
        registerItem(new CombinationEntry("4m_schuko_tv_ingusta", "4M - Schuko + TV + Îngustă", 4, false, 1, 1, 0, 0, 1, 0));
        registerItem(new CombinationEntry("4m_simplu4", "4M - 4x Întrerupător simplu", 4, false, 0, 0, 4, 0, 0, 0));
        registerItem(new CombinationEntry("4m_simplu2_revenire2", "4M - 2x Simplu + 2x Revenire", 4, false, 0, 0, 2, 2, 0, 0));
        // The 6M options follow the same arithmetic. 6m_schuko2_tv_ingusta passes 2,1,0,0,1,0,
        // which is 2+2+1+1 = 6.
        registerItem(new CombinationEntry("6m_schuko3", "6M - 3x Priză Schuko", 6, false, 3, 0, 0, 0, 0, 0));
        registerItem(new CombinationEntry("6m_schuko2_tv_ingusta", "6M - 2x Schuko + TV + Îngustă", 6, false, 2, 1, 0, 0, 1, 0));
        registerItem(new CombinationEntry("6m_schuko2_tv_date", "6M - 2x Schuko + TV + Date", 6, false, 2, 0, 0, 0, 1, 1));
        registerItem(new CombinationEntry("6m_schuko2_simplu2", "6M - 2x Schuko + 2x Simplu", 6, false, 2, 0, 2, 0, 0, 0));
        registerItem(new CombinationEntry("6m_schuko_tv_date_simplu2", "6M - Schuko + TV + Date + 2x Simplu", 6, false, 1, 0, 2, 0, 1, 1));
        registerItem(new CombinationEntry("6m_simplu6", "6M - 6x Întrerupător simplu", 6, false, 0, 0, 6, 0, 0, 0));
        // The last option, with four simple and two return switches, fills six modules with
        // one-module devices only. Every id in these calls is distinct.
        registerItem(new CombinationEntry("6m_simplu4_revenire2", "6M - 4x Simplu + 2x Revenire", 6, false, 0, 0, 4, 2, 0, 0));
    }

    /*
     * Activity that keeps quantity lists of catalogue items in named groups and builds its spinners,
     * input styling and home buttons around them. Entries given to registerItem form the catalogue.
     * adjustCombination looks an entry up, records its count in selectedCounts, and calls
     * applyCombination. That call moves one box, one support, one frame and a set of accessory counts
     * into rangesByBrand through adjustGroupCount and adjustAccessoryCount. initGroups must run before
     * any group update, because updates to a group key that was never created are silently dropped.
     * After a successful change the current preset is saved and the sections are redrawn.
     */

    // Layout elements


    // Mapari pentru cantitati
    // Flag ca selectia din roomSpinner sa fie ignorata pe parcurs ce se seteaza programatic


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
            // A Spinner reports a new selection at its next layout, when the flag is down again, so
            // the room handler is detached and the room laid out at once; else the handler would
            // reload the room later, dropping what was added meanwhile.
            AdapterView.OnItemSelectedListener roomHandler = roomSpinner.getOnItemSelectedListener();
            roomSpinner.setOnItemSelectedListener(null);
            ignoreSelection = true;
            roomSpinner.setSelection(pos, false);
            ignoreSelection = false;
            roomSpinner.setOnItemSelectedListener(roomHandler);
            selectRoom(typed);
            updateSubmitState();
        } else {
            // Unknown text is kept in nameInput, and the spinner goes back to position 0, which
            // setupSpinners fills with the placeholder.
            if (nameInput != null) nameInput.setText(typed);
            ignoreSelection = true;
            if (roomSpinner != null) roomSpinner.setSelection(0);
            ignoreSelection = false;
            selectRoom(typed);
            updateSubmitState();
        }
    }

    /**
     * Adds "content - key" to the cabluri group with quantity 1; a duplicate entry keeps its
     * current quantity instead of being incremented, and before initGroups the call does nothing.
     */
    public final void addCableEntry(String content, String key) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) return;
        Map<String, Integer> counts = this.selectionsByCategory.get("cabluri");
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

        updateHomeRoomSelection(getRoomName());
        updateHomeCounts();
    }

    /**
     * Entries with an empty name are dropped before either map is touched, so catalogItems never
     * holds an empty key.
     */
    public final void registerItem(CombinationEntry entry) {
        String name = entry.key;
        int category = entry.moduleSize;
        if (TextUtils.isEmpty(name)) return;
        catalogItems.put(name, entry);
        if (!entriesByCategory.containsKey(category)) {
            entriesByCategory.put(category, new ArrayList());
        }
        (entriesByCategory.get(category)).add(entry);
    }

    /**
     * Every spinner gets a placeholder at position 0, so real choices start at index 1. The
     * conductor, option, fuse category, poles and panel model spinners start with only that
     * placeholder. optionSpinner is the only spinner checked for null; all the others must already
     * be bound.
     */
    public final void setupSpinners() {
        brandSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Alege", new ArrayList(rangesByBrand.keySet()))));
        ((ArrayAdapter) brandSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        rangeSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Alege", new ArrayList())));
        ((ArrayAdapter) rangeSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        if (optionSpinner != null) {
            optionSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Alege", new ArrayList())));
            ((ArrayAdapter) optionSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        }
        roomSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Selectează", listOf("Living", "Baie", "Dormitor", "Bucătărie", "Hol", "Casa-integral", "Cameră tehnică"))));
        ((ArrayAdapter) roomSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        conductorOptions = new ArrayList(conductorCatalog);
        siguranteBrandSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Brand siguranță", listOf("Hager", "Schneider", "Gewiss", "Legrand"))));
        ((ArrayAdapter) siguranteBrandSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        siguranteCategorieSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Categorie", new ArrayList())));
        ((ArrayAdapter) siguranteCategorieSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        siguranteFazaSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Fază", listOf("monofazic", "trifazic"))));
        ((ArrayAdapter) siguranteFazaSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        sigurantePoliSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Poli", new ArrayList())));
        ((ArrayAdapter) sigurantePoliSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        panelBrandSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Marcă tablou", new ArrayList(boardsByBrand.keySet()))));
        ((ArrayAdapter) panelBrandSpinner.getAdapter()).setDropDownViewResource(R.layout.spinner_dropdown_item);
        panelModelSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_item, prependItem("Model tablou", new ArrayList())));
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
            if (!TextUtils.isEmpty(this.currentRoom)) {
                saveRoomSnapshot(this.currentRoom);
            }
            renderSelectedItems();
            renderSection("doze_aparataj", this.dozeApparatusLayout);
            renderSection("suporti", this.supportsContainer);
            renderSection("aparate", this.devicesContainer);
            renderSection("rame", this.framesContainer);
            refreshButtonLabels();
        }
    }

    /**
     * Creates the group keys every other method looks up; a key missing from this list makes
     * adjustGroupCount, addCableEntry and updateButtonLabel treat that group as absent or empty.
     */
    public final void initGroups() {
        selectionsByCategory.put("doze_aparataj", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("doze_derivatie", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("aparate", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("suporti", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("rame", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("cabluri", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("tubulatura", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("alte_materiale", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("tablouri_sigurante", new LinkedHashMap<String, Integer>());
        selectionsByCategory.put("sigurante", new LinkedHashMap<String, Integer>());
    }

    /**
     * Builds the catalogue and the category keys when they are missing. buildCatalog appends, so it
     * runs only while the catalogue is empty.
     */
    public final void ensureDataLoaded() {
        if (conductorCatalog.isEmpty()) {
            buildCatalog();
        }
        if (selectionsByCategory.isEmpty()) {
            initGroups();
        }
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
                    Map<String, Integer> map = selectionsByCategory.get(group);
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
        map = this.selectionsByCategory.get(group);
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
        roomNameError.setText(text);
    }

    public final void setDetail(String text) {
        // Null becomes an empty string here, while setSummary passes its text on unchanged.
        formError.setText(text == null ? "" : text);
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
            String selectedBrand3 = normalizeBrand(getSelectedValue(brandSpinner));
            String resolvedConductor3 = resolveOption(selectedBrand3, getSelectedValue(rangeSpinner));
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
                next, null, null);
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
        String depthName = combination.doza;
        String roomType = combination.suport;
        String category = combination.rama;
        int roomCategory = combination.moduleSize;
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
        if (combination.centered && roomCategory == 3) {
            effectiveCategory = 3;
        }
        // The frame is taken from pickCatalogItem first. If that gives nothing, the entry's own
        // frame name is used, and a category lookup is used only when that name is empty too.
        String catalogCategory = pickFrameItem(category, effectiveCategory);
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
        adjustAccessoryCount("schuko", combination.schuko * sign);
        adjustAccessoryCount("ingusta", combination.ingusta * sign);
        adjustAccessoryCount("simplu", combination.simplu * sign);
        adjustAccessoryCount("revenire", combination.revenire * sign);
        adjustAccessoryCount("tv", combination.tv * sign);
        adjustAccessoryCount("date", combination.date * sign);
        adjustAccessoryCount("cap_scara", combination.capScara * sign);
        adjustAccessoryCount("cap_cruce", combination.capCruce * sign);
        adjustAccessoryCount("obturator", combination.obturator * sign);
        return true;
    }

    private static native String nativeUnlockHashLegacy(String key, String salt);

    private static native String nativeUnlockHashV2(String key, String salt, String keyMaterial);
}
