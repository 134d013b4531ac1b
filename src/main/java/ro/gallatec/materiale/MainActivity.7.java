/*
 * Keeps a materials list grouped by category, shows each group as editable rows, and saves copies
 * of quantities, settings and slots for each room into the room maps. The device brand and range
 * spinners are resolved into a key that selects a SlotIndex from itemsByKey. onCreate first
 * compares the signing certificate fingerprint with one stored on first run; only if they match
 * does it build views, load presets from shared preferences and restore state, and onPause saves
 * state again. For PDF export, the bytes are kept in pdfBytes while the system picker opens with
 * request code 2001; onActivityResult then writes them to the chosen document and clears them.
 */
package ro.gallatec.materiale;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ActionRunnable;
import app.ImeActionListener;
import app.QuantityWatcher;
import app.RemoveEntryClickListener;
import app.SlotIndex;
import app.SlotOption;
import e.i_2;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class MainActivity extends i_2 {

    public EditText nameInput;
    public Button loadButton;
    public Button backupButton;
    public Button openDownloadsButton;
    public Button helpButton;
    public LinearLayout contentLayout;
    public LinearLayout conduitLayout;
    public Button calculateButton;
    public Spinner fuseBrandSpinner;
    /**
     * Must be set before requestPdfSaveLocation is called; onActivityResult writes it to the
     * chosen document and then sets it back to null in its finally block, so a later result with
     * no new bytes writes nothing.
     */
    public byte[] pdfBytes;
    public Spinner panelBrandSpinner;
    public Spinner panelModelSpinner;
    public Button groupLinesButton;
    public Button groupCableButton;
    public Button groupPanelsButton;
    public Button cancelButton;
    public EditText beneficiaryField;
    public Button printButton;
    public Spinner deviceBrandSpinner;
    public LinearLayout checkoutContainer;
    public Spinner deviceRangeSpinner;
    public View dividerView;
    public Spinner frameProfileSpinner;
    public View divider;
    public View footerView;
    public ScrollView contentScroll;
    public Button generateButton;
    public Spinner roomSpinner;
    /**
     * Keyed by brandRangeKey(brand, range); getCurrentSlotIndex reads it using the resolved
     * spinner selections.
     */
    public final HashMap<String, SlotIndex> itemsByKey = new HashMap<>();
    public List gamaNames = new ArrayList<>();
    public List boardList = new ArrayList<>();
    // grup -> (produs -> cantitate)
    public final LinkedHashMap quantitiesByGroup = new LinkedHashMap<>();
    /**
     * Copied into slotsByRoom on each room save; its keys, together with those of every saved
     * room, choose which slotOptions entries buildSlotOptionsJson exports.
     */
    public final LinkedHashMap currentSlots = new LinkedHashMap<>();
    public final LinkedHashMap presetsByBrandGama = new LinkedHashMap<>();
    public final LinkedHashMap slotOptions = new LinkedHashMap<>();
    public final LinkedHashMap countsByExtra = new LinkedHashMap<>();
    /**
     * This and the next three maps are keyed by the room name from getRoomName, and
     * saveRoomSnapshot writes all four together.
     */
    public final LinkedHashMap slotsByRoom = new LinkedHashMap<>();
    public final LinkedHashMap quantitiesByRoom = new LinkedHashMap<>();
    public final LinkedHashMap settingsByRoom = new LinkedHashMap<>();
    /**
     * saveRoomSnapshot always stores FALSE here for the saved room.
     */
    public final LinkedHashMap roomFlags = new LinkedHashMap<>();
    /**
     * Set by saveRoom; when it is non-empty, setInstallType also writes the new type into that
     * room's settings.
     */
    public String currentProject = null;
    public boolean ignoreSelection = false;
    /**
     * Within this code it changes only through normalizeInstallType in setInstallType, and it is
     * saved per room under "tipDoza".
     */
    public String installType = "ingropata";
    public boolean[] groupExpanded = new boolean[0];

    // Construieste randurile (denumire, cantitate, buton X) pentru produsele unui grup
    public final void renderGroupItems(String group, LinearLayout container, String hint) {
        // The container is cleared first, so repeated calls rebuild the rows instead of adding to
        // them; a missing or empty group leaves it empty.
        container.removeAllViews();
        Map items = (Map) quantitiesByGroup.get(group);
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
                displayName = shortLabel(name);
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
                if (!normalizeText(base).contains("litat")) {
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
                    String normalized = normalizeText(colorName);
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
            attachFullName(label, name);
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
            quantityInput.setOnEditorActionListener(new ImeActionListener(this, 2));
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
        String brand = resolveBrand(selectedText(deviceBrandSpinner));
        String range = resolveRange(brand, selectedText(deviceRangeSpinner));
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
        return selectedText(roomSpinner);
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
        // Returns "" when the type is empty, boardList is empty, or nothing matches.
        if (!TextUtils.isEmpty(type)) {
            List list = boardList;
            if (list != null && !list.isEmpty()) {
                String profile = selectedText(frameProfileSpinner);
                ArrayList<String> matches = new ArrayList<>();
                for (String item : (List<String>) boardList) {
                    // Keeps items whose frameTypeOf equals the type; when modules is greater than
                    // 0, moduleCountOf must also match, and 0 or less accepts any module count.
                    if (!type.equals(frameTypeOf(item)) || modules > 0 && moduleCountOf(item) != modules) {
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
                            if (profile.equals(profileOf(item))) {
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

    public final SlotIndex getCurrentSlotIndex() {
        String brand = resolveBrand(selectedText(deviceBrandSpinner));
        String range = resolveRange(brand, selectedText(deviceRangeSpinner));
        // Returns null when the brand or range resolves to empty, or when itemsByKey has no entry
        // for their key.
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(range)) {
            return itemsByKey.get(brandRangeKey(brand, range));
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
        LinkedHashMap source = quantitiesByGroup;
        for (String group : (Set<String>) source.keySet()) {
            // Each inner map is copied, so later edits to quantitiesByGroup do not change the
            // saved room; the quantities themselves are immutable Integers.
            groups.put(group, new LinkedHashMap<>((Map) source.get(group)));
        }
        quantitiesByRoom.put(room, groups);
        Map settings = new LinkedHashMap<>();
        // Stores the spinners' display text, not the values from resolveBrand or resolveRange.
        settings.put("brandAparataj", selectedText(deviceBrandSpinner));
        settings.put("gamaAparataj", selectedText(deviceRangeSpinner));
        settings.put("ramaProfile", selectedText(frameProfileSpinner));
        settings.put("tipDoza", installType);
        settings.put("brandSigurante", selectedText(fuseBrandSpinner));
        settings.put("brandTablou", selectedText(panelBrandSpinner));
        settingsByRoom.put(room, settings);
        roomFlags.put(room, Boolean.FALSE);
        // This is a shallow copy: the map is new, but its values are the same objects.
        LinkedHashMap slots = new LinkedHashMap<>(currentSlots);
        slotsByRoom.put(room, slots);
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
                String current = signingCertSha256();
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
                showFatalError(new IllegalStateException("Integritate aplica\u021bie invalid\u0103."));
            } else {
                ViewConfiguration.get(this).getScaledTouchSlop();
                // Presets are loaded into presetsByBrandGama after initData and before
                // initSpinners; restoreState runs last, before the views and summary are
                // refreshed.
                initViews();
                initData();
                try {
                    String json = getSharedPreferences("dmt_prefs", MODE_PRIVATE).getString("my_presets_by_brand_gama_json", "");
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject object = new JSONObject(json);
                        loadPresetMap(presetsByBrandGama, object);
                    }
                } catch (Exception ignored) {
                }
                initSpinners();
                initButtons();
                initStyles();
                restoreState();
                refreshViews();
                refreshSummary();
                if (shouldShowNotice()) {
                    showNotice();
                }
            }
        } catch (Exception e) {
            showFatalError(e);
        }
    }

    @Override
    public final void onPause() {
        // State is saved before the superclass pause runs.
        saveState();
        super.onPause();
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
        Set keys = new LinkedHashSet<>(currentSlots.keySet());
        for (Map slots : (Collection<Map>) slotsByRoom.values()) {
            keys.addAll(slots.keySet());
        }
        try {
            for (String key : (Set<String>) keys) {
                SlotOption option = (SlotOption) slotOptions.get(key);
                // Keys that have no SlotOption are left out of the result.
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
        installType = normalizeInstallType(type);
        refreshInstallType();
        if (!TextUtils.isEmpty(currentProject)) {
            String room = currentProject;
            LinkedHashMap rooms = settingsByRoom;
            Map settings = (Map) rooms.get(room);
            // Creates the settings map for the current room if it does not exist yet, so the new
            // type is never lost.
            if (settings == null) {
                settings = new LinkedHashMap<>();
                rooms.put(currentProject, settings);
            }
            settings.put("tipDoza", installType);
        }
    }

    public final void saveRoom() {
        String room = getRoomName();
        // Without a room name, a message is shown and nothing is saved.
        if (TextUtils.isEmpty(room)) {
            showRoomMessage("Alege sau scrie o camer\u0103.");
            return;
        }
        saveRoomSnapshot(room);
        // currentProject is set only after the snapshot has been taken, and the room list is
        // refreshed afterwards so it includes this room.
        currentProject = room;
        refreshRoomList();
        showRoomMessage("");
        hideKeyboard();
    }
}
