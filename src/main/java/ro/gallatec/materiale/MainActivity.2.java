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
package ro.gallatec.materiale;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import e.i_2;
import app.AlphanumericKeyListener;
import app.CombinationEntry;
import app.PdfState;
import app.SectionRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

public class MainActivity extends i_2 {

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
    public Button addButton;
    public Button applyButton;
    public LinearLayout filtersContainer;
    public EditText valueInput;
    public Button cancelButton;
    public LinearLayout detailsContainer;
    public Button confirmButton;
    public LinearLayout extrasContainer;
    public byte[] loadedBytes;
    public Button saveButton;
    public LinearLayout roomsContainer;
    public TextView roomCountText;
    public LinearLayout summaryContainer;
    public Button exportButton;
    public View footerView;
    public Spinner categorySpinner;
    public View divider;
    public View dividerView;
    public ScrollView contentScroll;

    public final HashMap<String, List<String>> cacheByCategory = new HashMap<>();
    public final LinkedHashMap<String, Map<String, Integer>> countsByGroup = new LinkedHashMap<>();

    /**
     * Maps each key to its selected items and their counts; setSelections adds newly checked items
     * with count 1 and removes unchecked ones.
     */
    public final LinkedHashMap<String, Map<String, Integer>> breakerRatings = new LinkedHashMap<>();

    public final LinkedHashMap<String, Integer> selectedCounts = new LinkedHashMap<>();
    public final LinkedHashMap<String, List<String>> cacheByKey = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> labelByItem = new LinkedHashMap<>();

    public final LinkedHashMap<String, Integer> brandData = new LinkedHashMap<>();
    /**
     * Starts empty, so it holds no flags until code replaces the array.
     */
    public boolean[] checkedFlags = new boolean[0];

    public final HashMap<String, String> lookupCache = new HashMap<>();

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
        final Paint measure = createPaint(PDF_RESULT_SIZE, PDF_COLOR_TEXT, false);

        // Estimate the whole block to decide whether it should start on a fresh page
        ArrayList<String> totalCatList = defaultCategoryOrder();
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
            startNewPage(pdf);
        }

        drawTableHeader(pdf, title, projectLine, false);
        ArrayList<String> catList = defaultCategoryOrder();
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
            // 770, the new page repeats the table header with the continuation flag set.
            if (pdf.cursorY + 20.0f + firstRowH > 770.0f) {
                startNewPage(pdf);
                drawTableHeader(pdf, title, projectLine, true);
            }
            drawSectionHeader(pdf, translateCategory(category), false);

            for (Map.Entry<String, Integer> entry : tableData.entrySet()) {
                int count = entry.getValue() == null ? 0 : entry.getValue();
                if (count <= 0) continue;
                String sectionLabel = translateCategory(category);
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
                    startNewPage(pdf);
                    drawTableHeader(pdf, title, projectLine, true);
                    drawSectionHeader(pdf, sectionLabel, true);
                }

                int startLine = 0;
                while (startLine < lines.size()) {
                    // Counts the 12-point lines that fit between the cursor and 770 after the 8
                    // points of padding. At cursorY 740 that is floor(22/12) = 1 line; at 765 it
                    // is negative, so a new page is started first.
                    int maxLinesOnPage = (int) Math.floor((770.0f - pdf.cursorY - 8.0f) / 12.0f);
                    if (maxLinesOnPage < 1) {
                        startNewPage(pdf);
                        drawTableHeader(pdf, title, projectLine, true);
                        drawSectionHeader(pdf, sectionLabel, true);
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
                        Paint qPaint = createPaint(PDF_RESULT_SIZE, PDF_COLOR_TEXT, true);
                        qPaint.setTextAlign(Paint.Align.RIGHT);
                        pdf.canvas.drawText(String.valueOf(count), 490.0f, startY + 14.0f, qPaint);
                        Paint uPaint = createPaint(PDF_UNIT_SIZE, PDF_COLOR_MUTED, false);
                        uPaint.setTextAlign(Paint.Align.RIGHT);
                        pdf.canvas.drawText(unit, 540.0f, startY + 14.0f, uPaint);
                    }
                    Paint border = createPaint(PDF_RULE_SIZE, PDF_COLOR_ROW_BORDER, false);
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
                        startNewPage(pdf);
                        drawTableHeader(pdf, title, projectLine, true);
                        drawSectionHeader(pdf, sectionLabel, true);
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
        String digits = toAlphanumericUpper(text);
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
        Paint lp = createPaint(PDF_RULE_SIZE, PDF_COLOR_RULE, false);
        lp.setStrokeWidth(PDF_RULE_SIZE * 0.8f);
        Paint fp = createPaint(PDF_FOOTER_TEXT_SIZE, PDF_COLOR_MUTED, false);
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
            ArrayList<String> categories = defaultCategoryOrder();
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
        int configuredMax = row.placeCount;
        int configuredMin = row.spareCount;

        String breakerText = normalizeLabel(breaker);
        String brandText = normalizeLabel(brand);
        // The eight per-slot counts are summed to give the number of modules selected in the row.
        int selectedModules = row.firstCount + row.secondCount + row.thirdCount + row.fourthCount
                + row.fifthCount + row.sixthCount + row.seventhCount + row.eighthCount;

        // For a combined row with placeCount 3, only this test decides; when it fails the method
        // returns false without trying the later branches.
        if (row.combined && configuredMax == 3) {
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
        if (data == null || data.groups.isEmpty()) {
            return moduleCountOf(option) == moduleCountOf(brand);
        }
        List<String> compatible = (List<String>) data.groups.get(stripInstallSuffix(option));
        if (compatible == null || compatible.isEmpty()) {
            return false;
        }
        return compatible.contains(brand);
    }

    public static boolean hasMultiplier(String value) {
        if (TextUtils.isEmpty(value)) return false;
        String text = normalizeLabel(value)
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
        if (data != null && !data.categories.isEmpty()) {
            List<String> compatible = (List<String>) data.categories.get(selectedCategory);
            if (compatible == null || compatible.isEmpty()) {
                return false;
            }
            return compatible.contains(cleanItemName(brand));
        }
        return moduleCountOf(selectedCategory) == moduleCountOf(brand);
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
        Map<String, Integer> selected = breakerRatings.get(key);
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

}
