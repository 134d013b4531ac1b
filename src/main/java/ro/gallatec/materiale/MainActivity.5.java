/*
 * Drives the main screen of a room-by-room material list: it refreshes the home room chips, counts
 * and license text, gates use behind device activation after a demo period, and resolves a set of
 * selected wall sections into a catalog combination. State is shared through public fields:
 * brandData and roomMaterials feed the summaries and counts, while allItems, gamaNames and
 * boardList are the candidate lists that findSectionMatch filters and combines. Activation state
 * is read from and written to the dmt_prefs SharedPreferences file, so checkActivation and
 * updateLicenseText must agree on its keys and fallbacks. findSectionMatch tries frame sizes in a
 * fixed order and returns the first combination that passes every compatibility check.
 */
package ro.gallatec.materiale;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.d0_2;

import app.ActivityClickListener;
import app.ActivityDismissListener;
import app.CombinationEntry;
import app.DialogActionListener;
import app.DialogShowListener;
import app.EditorActionHandler;
import app.SectionRegistry;
import base.BaseActivity;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import org.json.JSONObject;
import ro.gallatec.materiale.client.R;

public class MainActivity extends BaseActivity {
    /**
     * Read in step with the sections array of findSectionMatch: SECTION_KEYS[i] names the one-slot
     * section counted in sections[i], for i from 1 upward.
     */
    public static final String[] SECTION_KEYS;
    public static final String[] SECTION_LABELS;

    public Button addButton;
    public Button addBoardButton;
    public TextView detailView;
    public Button addSectionButton;
    public LinearLayout contentLayout;
    public LinearLayout listLayout;
    public Button confirmButton;
    public Spinner roomSpinner;
    public byte[] pdfBytes;
    public Spinner conductorSpinner;
    public Spinner boardSpinner;
    public Button cancelButton;
    public Spinner brandSpinner;
    public Spinner gamaSpinner;
    public Spinner ramaSpinner;
    public View footerView;
    public View divider;
    public final HashMap cacheByCategory = new HashMap<>();
    public final LinkedHashMap countsByGroup = new LinkedHashMap<>();
    public final HashMap itemsByKey = new HashMap<>();
    public final LinkedHashMap cacheByKey = new LinkedHashMap<>();
    /**
     * Searched by findNameWithDepth and filtered by module count as the first list of the
     * combination search; gamaNames and boardList supply the second and third.
     */
    public List<String> allItems = new ArrayList<>();
    public List<String> gamaNames = new ArrayList<>();
    public List<String> boardList = new ArrayList<>();
    public final ArrayList conduits = new ArrayList<>();
    public final LinkedHashMap presetsByBrandGama = new LinkedHashMap<>();
    public final LinkedHashMap countsByExtra = new LinkedHashMap<>();
    /**
     * Three levels deep: room name to section map, section to item map, item to Integer quantity;
     * updateHomeCounts depends on this shape through its casts.
     */
    public final LinkedHashMap roomMaterials = new LinkedHashMap<>();
    /**
     * Per-room settings that buildBrandSummary reads through the keys brandAparataj, gamaAparataj
     * and ramaProfile.
     */
    public final LinkedHashMap<String, Map<String, String>> brandData = new LinkedHashMap<>();
    public String currentProject = null;
    public boolean ignoreSelection = false;
    /**
     * Becomes the __tip_ key suffix of a resolved combination; any value other than rigips or
     * aparenta gets the label Îngropată.
     */
    public String installType = "ingropata";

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
        Map<String, String> settings = brandData.get(room);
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
        if (TextUtils.isEmpty(brand) && room.equals(currentRoomName())) {
            // All three parts are replaced from the spinners, even a gama or rama that was saved;
            // only an empty brand triggers this.
            brand = spinnerText(brandSpinner);
            gama = spinnerText(gamaSpinner);
            rama = spinnerText(ramaSpinner);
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
            for (Map sections : (Collection<Map>) roomMaterials.values()) {
                for (Object items : sections.values()) {
                    for (Integer quantity : (Collection<Integer>) ((Map) items).values()) {
                        if (quantity != null && quantity.intValue() > 0) {
                            total = quantity.intValue() + total;
                        }
                    }
                }
            }
            roomsCount.setText("Camere adăugate  " + roomMaterials.size());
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
        shareBtn.setOnClickListener(new ActivityClickListener(this, code, 0));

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
                .setNegativeButton("Ieșire", new DialogActionListener(this, 0))
                .create();

        dialog.setOnShowListener(new DialogShowListener(dialog, input, code, this));

        dialog.setOnDismissListener(new ActivityDismissListener(this, 4));

        dialog.show();
    }

    /**
     * Persists presetsByBrandGama as one JSON string under my_presets_by_brand_gama_json in
     * dmt_prefs. apply writes asynchronously, and an exception while converting is swallowed, so a
     * failed conversion leaves the previously stored string in place.
     */
    public final void savePresets() {
        try {
            JSONObject json = toJson(presetsByBrandGama);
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
                .setPositiveButton("Am înțeles", new DialogActionListener(this, 1))
                .setNegativeButton("Ieșire", new DialogActionListener(this, 3))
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
                        String key = TextUtils.isEmpty(SECTION_KEYS[i]) ? "" : SECTION_KEYS[i];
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
                                    String label = buildBoardDescription(3, 0, ingusta, simplu, revenire, tv, date, scara, cruce, obturator) + " (centru)";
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
                List<String> conductors = filterByModuleCount(allItems, count);
                List<String> profiles = filterByModuleCount(gamaNames, count);
                List<String> devices = filterByModuleCount(boardList, count);
                SectionRegistry module = currentModule();
                d0_2 match = null;
                for (String condr : conductors) {
                    for (String gama : profiles) {
                        if (!matchesCompatible(condr, gama, module)) continue;
                        for (String device : devices) {
                            if (!matchesByCategory(gama, device, module)) continue;
                            if (!matchesCountRule(fixture, gama, device)) continue;
                            match = new d0_2(condr, gama, device);
                            break;
                        }
                        if (match != null) break;
                    }
                    if (match != null) break;
                }

                if (match != null) {
                    String ramaSau = (String) match.b_2;
                    String aparataj = cleanItemName((String) match.c);
                    // Key parts are normalized and joined with double underscores, and the label
                    // appends the gama and the cleaned device name after vertical bars.
                    String key = fixture.key + "__" + normalizeKey((String) match.a) + "__" + normalizeKey(ramaSau) + "__" + normalizeKey(aparataj);
                    String label = fixture.label + " | " + ramaSau + " | " + aparataj;
                    fixture = new CombinationEntry(
                            key,
                            label,
                            fixture.count,
                            fixture.wide,
                            fixture.variant,
                            fixture.ingusta,
                            fixture.simplu,
                            fixture.revenire,
                            fixture.tv,
                            fixture.date,
                            fixture.capScara,
                            fixture.capCruce,
                            fixture.obturator,
                            (String) match.a,
                            ramaSau,
                            aparataj);
                    String baseName = fixture.productName;
                    // Without a product name, the first allItems entry matching the module count
                    // supplies one.
                    if (TextUtils.isEmpty(baseName)) baseName = findNameWithDepth(fixture.count);
                    String cleanBaseName = stripInstallSuffix(baseName);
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
                        CombinationEntry updated = new CombinationEntry(key, label, fixture.count, fixture.wide, fixture.variant, fixture.ingusta, fixture.simplu, fixture.revenire, fixture.tv, fixture.date, fixture.capScara, fixture.capCruce, fixture.obturator, formatOptionLabel(cleanBaseName), fixture.category, fixture.itemCode);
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

}
