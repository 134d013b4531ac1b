/*
 * Builds and refreshes the main screen of a materials calculator by turning in-memory maps into
 * rows of views. Section maps in breakerRatings (item name to count) are drawn by renderSection
 * and renderItems. Selected catalog combinations in selectedCounts are drawn by
 * renderSelectedItems. Rooms in labelByItem are drawn by renderRooms. Each row gets plus, minus or
 * action buttons whose listeners receive this activity together with the map, key or room they act
 * on. Helper methods match module counts against board and range names, and build or reuse
 * CombinationEntry objects, which are matched by their counts rather than by their names.
 */
package ro.gallatec.materiale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import base.BaseActivity;
import app.DialogShowListener;
import app.QuantityClickListener;
import app.QuantityStepListener;
import app.RoomDetailsToggleListener;
import app.SectionRegistry;
import app.CombinationEntry;
import ro.gallatec.materiale.client.R;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity {
    public static final String[] SECTION_LABELS;

    public static final String[] COLOR_NAMES;

    public Button calculateButton;
    public TextView summaryView;
    public TextView detailView;
    public LinearLayout dozeApparatusLayout;
    public LinearLayout listContainer;
    public LinearLayout boardsContainer;
    public LinearLayout extrasContainer;
    public LinearLayout contentLayout;
    public LinearLayout cablesLayout;
    public LinearLayout conduitLayout;
    public LinearLayout detailsContainer;
    public Spinner typeSpinner;
    public Spinner brandSpinner2;
    public Spinner panelBrandSpinner;
    public LinearLayout filtersContainer;
    public Spinner panelModelSpinner;
    public Spinner fusePolesSpinner;
    public Button addButton2;
    public LinearLayout fuseBoardsLayout;
    public TextView roomCountText;
    public LinearLayout filterLayout;
    public Button addRoomButton2;
    public Button actionButton2;
    public LinearLayout checkoutContainer;
    public Spinner boardSpinner;
    public Button buriedButton;
    public Button plasterButton;
    public Button surfaceButton;

    /**
     * Keyed by joinKey(room name, type label) and filled by registerRoomMap; each value is the
     * item map handed in for that pair.
     */
    public final HashMap cacheByCategory = new HashMap<>();

    /**
     * Maps each room name to the list of type labels registered for it. The LinkedHashMap keeps
     * rooms in first-registration order, and each list holds no duplicate labels.
     */
    public final LinkedHashMap countsByGroup = new LinkedHashMap<>();

    /**
     * Keyed by joinKey(key, name) and filled by registerRoomItem with the SectionRegistry for that
     * pair.
     */
    public final HashMap itemsByKey = new HashMap<>();

    /**
     * Only the keys are read here: they are board names, stripped as a leading prefix from fuse
     * labels in the "sigurante" section.
     */
    public final HashMap boardMap = new HashMap<>();

    /**
     * Names searched in list order by findRoomTypeForCount; the first one whose normalized text
     * holds the module count wins.
     */
    public List gamaNames = new ArrayList<>();

    /**
     * Board keys searched in list order by findCategoryForCount.
     */
    public List boardList = new ArrayList<>();
    
    /**
     * Item names tested by matchesKeyword; a single matching entry is enough for it to return
     * true.
     */
    public List existingItems = new ArrayList<>();

    /**
     * Maps a section key such as "sigurante" or "doze_derivatie" to a map of item name to Integer
     * count. renderSection reads it, and it hands each inner map to the quantity listeners so they
     * can change counts in place.
     */
    public final LinkedHashMap breakerRatings = new LinkedHashMap<>();

    /**
     * Maps a catalogItems key to the chosen quantity. Iteration keeps insertion order, so checkout
     * rows appear in the order items were first added.
     */
    public final LinkedHashMap selectedCounts = new LinkedHashMap<>();
    
    /**
     * CombinationEntry values keyed by name; findCatalogItem scans them linearly and
     * renderSelectedItems looks them up by selectedCounts keys.
     */
    public final LinkedHashMap catalogItems = new LinkedHashMap<>();

    public final LinkedHashMap cacheByKey = new LinkedHashMap<>();

    /**
     * Its keys are the room names: renderRooms draws one card per key, and the map size is the
     * room count shown.
     */
    public final LinkedHashMap labelByItem = new LinkedHashMap<>();

    /**
     * Maps a room name to a Boolean. Only Boolean.TRUE makes renderRooms draw that room's details
     * expanded; a missing key or any other value leaves them collapsed.
     */
    public final LinkedHashMap brandCatalog = new LinkedHashMap<>();

    /**
     * Holds one of "ingropata", "rigips" or "aparenta", matched by updateInstallChips to pick the
     * highlighted chip; the default selects the first chip.
     */
    public String installType = "ingropata";
    public boolean[] checkedFlags = new boolean[0];

    public final HashMap lookupCache = new HashMap<>();

    // Finds a catalog combination without a custom name that has exactly these counts.
    public final CombinationEntry findCatalogItem(int boardCount, boolean isRigips, int schukoCount, int ingustaCount, int simpluCount, int revenireCount, int tvCount, int dateCount, int capScaraCount, int capCruceCount, int obturatorCount) {
        // Linear scan, so the first entry whose counts all match wins when duplicates exist.
        // Entries with a non-empty customName are always skipped, so named catalog items are never
        // returned. Returns null when nothing matches.
        for (CombinationEntry e : (Collection<CombinationEntry>) catalogItems.values()) {
            if (!TextUtils.isEmpty(e.customName) || e.boardCount != boardCount || e.isRigips != isRigips || e.schukoCount != schukoCount || e.ingustaCount != ingustaCount || e.simpluCount != simpluCount || e.revenireCount != revenireCount || e.tvCount != tvCount || e.dateCount != dateCount || e.capScaraCount != capScaraCount || e.capCruceCount != capCruceCount || e.obturatorCount != obturatorCount) {
                continue;
            }
            return e;
        }
        return null;
    }

    public final String findCategoryForCount(int count) {
        // An empty spinner value means no board filter; otherwise only keys whose buildRowLabel
        // equals the selected value can match in the first pass.
        String spinnerKey = getSelectedValue(boardSpinner);
        for (String key : (List<String>) boardList) {
            // First pass: a key qualifies only when moduleCountOf gives exactly the requested
            // count and, if a board is selected, its row label equals that selection.
            if (moduleCountOf(key) != count || !TextUtils.isEmpty(spinnerKey) && !spinnerKey.equals(buildRowLabel(key))) {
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
        for (String key : (List<String>) boardList) {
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
        boolean ready = canGenerate();
        if (this.actionButton2 != null) {
            this.actionButton2.setEnabled(ready);
        }
        if (!ready) {
            setDetail("Selectează brand, gamă și încăpere.");
        } else if (this.detailView != null && "Selectează brand, gamă și încăpere.".equals(this.detailView.getText() == null ? "" : this.detailView.getText().toString())) {
            setDetail("");
        }
    }

    /**
     * Uses the same "<n>m" or "<n> loc" text match as the fallback in findCategoryForCount, but
     * against gamaNames. It returns the first match in list order, or "" if none.
     */
    public final String findRoomTypeForCount(int count) {
        String countStr = count + "m";
        String countStrAlt = count + " loc";
        for (String name : (List<String>) gamaNames) {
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
            cacheByCategory.put(joinKey(roomName, typeLabel), items);
            List roomsList = (List) countsByGroup.get(roomName);
            if (roomsList == null) {
                roomsList = new ArrayList<>();
                countsByGroup.put(roomName, roomsList);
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
            itemsByKey.put(joinKey(key, name), section);
        }
    }

    public final void refreshAllSections() {
        // Each section key is paired with the container it is drawn into. Each call first clears
        // its container, so repeated refreshes do not stack rows.
        renderSection("doze_aparataj", dozeApparatusLayout);
        renderSection("suporti", listContainer);
        renderSection("aparate", boardsContainer);
        renderSection("rame", extrasContainer);
        renderSection("doze_derivatie", contentLayout);
        // Cables and conduit are drawn with the unit "m", other materials with no unit;
        // renderItems receives the unit string.
        renderItems("cabluri", cablesLayout, "m");
        renderItems("tubulatura", conduitLayout, "m");
        renderItems("alte_materiale", detailsContainer, "");
        renderSection("tablouri_sigurante", fuseBoardsLayout);
        renderSection("sigurante", filtersContainer);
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
        
        String b = buildBoardDescription(boardCount, schukoCount, ingusta, simplu, revenire, tv, date, capScara, capCruce, obturator);
        return new CombinationEntry(n, b, boardCount, false, schukoCount, ingusta, simplu, revenire, tv, date, capScara, capCruce, obturator);
    }

    public final void renderRooms() {
        // The count shown is the number of keys in labelByItem. updateCounts runs before the list
        // is rebuilt.
        roomCountText.setText("Număr camere: " + labelByItem.size());
        updateCounts();
        // The whole room list is rebuilt from scratch each call, so listeners and views from the
        // previous render are discarded.
        filterLayout.removeAllViews();
        Iterator<String> iterator = ((Set<String>) labelByItem.keySet()).iterator();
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
            filterLayout.addView(row);

            final TextView detailsText = new TextView(this);
            detailsText.setTextColor(getResources().getColor(R.color.text_primary));
            detailsText.setPadding(0, dpToPx(7), 0, 0);
            // The details text is built only for expanded rooms. Visibility 0 is VISIBLE and 8 is
            // GONE, and the view button's label matches the state it would toggle to.
            if (brandCatalog.containsKey(roomName) && Boolean.TRUE.equals(brandCatalog.get(roomName))) {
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
            viewButton.setOnClickListener(new RoomDetailsToggleListener(this, detailsText, viewButton, roomName));
            editButton.setOnClickListener(new DialogShowListener(this, roomName, 1));
            deleteButton.setOnClickListener(new DialogShowListener(this, roomName, 2));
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
        Map itemsMap = (Map) breakerRatings.get(key);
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
                labelText = abbreviateLabel(name);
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
            minus.setOnClickListener(new QuantityClickListener(this, itemsMap, name, key, containerParent, 0));
            plus.setOnClickListener(new QuantityClickListener(this, itemsMap, name, key, containerParent, 1));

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
        Button[] chips = { buriedButton, plasterButton, surfaceButton };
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
        if (checkoutContainer == null) return;
        checkoutContainer.removeAllViews();
        if (selectedCounts.isEmpty()) return;

        for (Object entry : selectedCounts.entrySet()) {
            Map.Entry<String, Integer> e = (Map.Entry<String, Integer>) entry;
            final CombinationEntry item = (CombinationEntry) catalogItems.get(e.getKey());
            // Selections whose key is absent from catalogItems are skipped silently and get no
            // row.
            if (item == null) continue;

            String itemName = item.description;
            final int count = e.getValue();

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));

            TextView text = new TextView(this);
            String fullVisibleText = itemName + " x " + count;
            String installTag = "";
            String catalogName = item.customName;
            if (!TextUtils.isEmpty(catalogName)) {
                // The install tag comes only from the suffix of customName; unnamed (auto-built)
                // entries show no tag.
                if (catalogName.endsWith(" (rigips)")) installTag = "Rigips";
                else if (catalogName.endsWith(" (aparentă)")) installTag = "Aparentă";
                else if (catalogName.endsWith(" (îngropată)")) installTag = "Îngropată";
            }
            String shortCheckoutName = "";
            if (!TextUtils.isEmpty(itemName)) {
                shortCheckoutName = abbreviateLabel(itemName);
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
            minus.setOnClickListener(new QuantityStepListener(this, item, 0));
            plus.setOnClickListener(new QuantityStepListener(this, item, 1));

            row.addView(text);
            row.addView(minus);
            row.addView(plus);
            this.checkoutContainer.addView(row);
        }
    }
}
