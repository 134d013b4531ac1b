/*
 * Drives the main form screen. bindViews looks up the layout views and inserts an automatic module
 * card. bindListeners then wires every button and spinner to shared listener classes, each
 * carrying a numeric action code that leads back into this activity, so bindViews must run first.
 * openAddModuleDialog builds a picture grid in which taps build up a signature list and per-tile
 * counts; a ComboUpdater turns these into hint, status, badge and button state, and
 * ChoiceConfirmListener adds the chosen combination. toggleSection keeps at most one of three
 * sections open, and loadSavedProjects rebuilds savedQuantities from JSON, using categoryMap's
 * keys as the fixed category list.
 */
package ro.gallatec.materiale;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ActionRunnable;
import app.ChoiceCallback;
import app.ChoiceConfirmListener;
import app.ComboUpdater;
import app.MenuClickListener;
import app.NoOpDialogListener;
import app.PdfExportListener;
import app.ProjectSaveDialogListener;
import app.QueryTextWatcher;
import app.RefreshOnDismissListener;
import app.RoomNameFocusListener;
import app.SlotOption;
import app.SpinnerSelectionListener;
import app.TileClickListener;
import app.UndoResetClickListener;
import base.BaseActivity;
import base.SectionRevealer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import org.json.JSONObject;
import ro.gallatec.materiale.client.R;

public class MainActivity extends BaseActivity {
    public static final String[] LABELS;
    public EditText nameInput;
    public Button quickLivingBtn;
    public Button quickBaieBtn;
    public Button quickDormitorBtn;
    public Button quickBucatarieBtn;
    public Button quickHolBtn;
    public TextView cameraError;
    public TextView formError;
    public Button selectDozeAparatajBtn;
    public LinearLayout previewDozeAparatajContainer;
    public Button selectSuportiBtn;
    public LinearLayout previewSuportiContainer;
    public Button aparateBtn;
    public LinearLayout previewAparateContainer;
    public Button selectRameBtn;
    public LinearLayout previewRameContainer;
    public EditText junctionBoxDimInput;
    public Button addDozeDerivatieDimBtn;
    public Button selectDozeDerivatieBtn;
    public LinearLayout previewDozeDerivatieContainer;
    public Button selectCabluriBtn;
    public LinearLayout previewCabluriContainer;
    public Button selectTubulaturaBtn;
    public LinearLayout previewTubulaturaContainer;
    public Button selectAlteMaterialeBtn;
    public LinearLayout previewAlteMaterialeContainer;
    public Spinner siguranteBrandSpinner;
    public Spinner siguranteCategorieSpinner;
    public Spinner siguranteFazaSpinner;
    public Spinner sigurantePoliSpinner;
    public Button selectSiguranteBtn;
    public LinearLayout previewSiguranteContainer;
    public Spinner tablouriBrandSpinner;
    public Spinner tablouriModelSpinner;
    public Button selectTablouriBtn;
    public LinearLayout previewTablouriContainer;
    public TextView numCamereText;
    public LinearLayout camereChipsContainer;
    public Button exportPdfBtn;
    public Button saveProjectBtn;
    public Button openProjectBtn;
    public Button deleteProjectBtn;
    public Button openDownloadsBtn;
    public EditText clientNameInput;
    public Button addModuleBtn;
    public Spinner brandSpinner;
    public LinearLayout modulesContainer;
    public Spinner gamaSpinner;
    public View editSection;
    public Spinner ramaModelSpinner;
    public View previewSection;
    public Button dozaIngropataBtn;
    public View extraSection;
    public Button dozaRigipsBtn;
    public ScrollView rootScrollView;
    public Button dozaAparentaBtn;
    public Spinner roomSpinner;
    public final ArrayList selectedItems = new ArrayList<>();
    public final ArrayList conduits = new ArrayList<>();
    /**
     * Only the key set is read here: loadSavedProjects gives every project one empty model map per
     * key, in this map's insertion order. Stored categories that are not keys here are dropped, so
     * this map must be filled before saved data is loaded.
     */
    public final LinkedHashMap categoryMap = new LinkedHashMap<>();
    /**
     * Maps project name to category to model to quantity, with every quantity at least zero.
     * loadSavedProjects clears and refills it in the JSON key order.
     */
    public final LinkedHashMap savedQuantities = new LinkedHashMap<>();
    public String installType = "ingropata";

    /**
     * Builds and shows the picture dialog for composing one module. Tiles, the back and clear
     * buttons, the updater and the add button all share the same counts array, signature list and
     * holder arrays, so each tap changes state that the others read.
     */
    public final void openAddModuleDialog() {
        hideKeyboard();
        // Without the brand, range and room that canGenerate checks, no dialog opens; the user
        // gets a message and the submit state is refreshed instead.
        if (!canGenerate()) {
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
        final SlotOption[] activeSlotRef = new SlotOption[1];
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
        editSection.setVisibility(View.GONE);
        previewSection.setVisibility(View.GONE);
        extraSection.setVisibility(View.GONE);
        if (show) {
            section.setVisibility(View.VISIBLE);
            // Posted, not run directly, so the reveal runs after the layout pass for the newly
            // visible section.
            rootScrollView.post(new SectionRevealer(this, 1, section));
        } else {
            // When everything closes, a different posted action, code 3, runs on the scroll view
            // instead of the reveal.
            rootScrollView.post(new ActionRunnable(this, 3));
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
        gamaSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 2)));
        if (ramaModelSpinner != null) {
            ramaModelSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 3)));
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
        tablouriBrandSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(0, new ChoiceCallback(this, 0)));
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
        if (tablouriBrandSpinner != null) {
            tablouriBrandSpinner.setVisibility(View.GONE);
        }
        if (tablouriModelSpinner != null) {
            tablouriModelSpinner.setVisibility(View.GONE);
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
        gamaSpinner = (Spinner) findViewById(R.id.gamaSpinner);
        ramaModelSpinner = (Spinner) findViewById(R.id.ramaModelSpinner);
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
        cameraError = (TextView) findViewById(R.id.cameraError);
        formError = (TextView) findViewById(R.id.formError);
        selectDozeAparatajBtn = (Button) findViewById(R.id.selectDozeAparatajBtn);
        previewDozeAparatajContainer = (LinearLayout) findViewById(R.id.previewDozeAparatajContainer);
        selectSuportiBtn = (Button) findViewById(R.id.selectSuportiBtn);
        previewSuportiContainer = (LinearLayout) findViewById(R.id.previewSuportiContainer);
        aparateBtn = (Button) findViewById(R.id.aparateBtn);
        previewAparateContainer = (LinearLayout) findViewById(R.id.previewAparateContainer);
        selectRameBtn = (Button) findViewById(R.id.selectRameBtn);
        previewRameContainer = (LinearLayout) findViewById(R.id.previewRameContainer);
        junctionBoxDimInput = (EditText) findViewById(R.id.dimDozeDerivatieInput);
        addDozeDerivatieDimBtn = (Button) findViewById(R.id.addDozeDerivatieDimBtn);
        selectDozeDerivatieBtn = (Button) findViewById(R.id.selectDozeDerivatieBtn);
        previewDozeDerivatieContainer = (LinearLayout) findViewById(R.id.previewDozeDerivatieContainer);
        selectCabluriBtn = (Button) findViewById(R.id.selectCabluriBtn);
        previewCabluriContainer = (LinearLayout) findViewById(R.id.previewCabluriContainer);
        selectTubulaturaBtn = (Button) findViewById(R.id.selectTubulaturaBtn);
        previewTubulaturaContainer = (LinearLayout) findViewById(R.id.previewTubulaturaContainer);
        selectAlteMaterialeBtn = (Button) findViewById(R.id.selectAlteMaterialeBtn);
        previewAlteMaterialeContainer = (LinearLayout) findViewById(R.id.previewAlteMaterialeContainer);
        siguranteBrandSpinner = (Spinner) findViewById(R.id.siguranteBrandSpinner);
        siguranteCategorieSpinner = (Spinner) findViewById(R.id.siguranteCategorieSpinner);
        siguranteFazaSpinner = (Spinner) findViewById(R.id.siguranteFazaSpinner);
        sigurantePoliSpinner = (Spinner) findViewById(R.id.sigurantePoliSpinner);
        selectSiguranteBtn = (Button) findViewById(R.id.selectSiguranteBtn);
        previewSiguranteContainer = (LinearLayout) findViewById(R.id.previewSiguranteContainer);
        tablouriBrandSpinner = (Spinner) findViewById(R.id.tablouriBrandSpinner);
        tablouriModelSpinner = (Spinner) findViewById(R.id.tablouriModelSpinner);
        selectTablouriBtn = (Button) findViewById(R.id.selectTablouriBtn);
        previewTablouriContainer = (LinearLayout) findViewById(R.id.previewTablouriContainer);
        numCamereText = (TextView) findViewById(R.id.numCamereText);
        camereChipsContainer = (LinearLayout) findViewById(R.id.camerePreviewContainer);
        exportPdfBtn = (Button) findViewById(R.id.exportPdfBtn);
        saveProjectBtn = (Button) findViewById(R.id.saveProjectBtn);
        openProjectBtn = (Button) findViewById(R.id.openProjectBtn);
        deleteProjectBtn = (Button) findViewById(R.id.deleteProjectBtn);
        openDownloadsBtn = (Button) findViewById(R.id.openDownloadsBtn);
        clientNameInput = (EditText) findViewById(R.id.clientNameInput);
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
     * Rebuilds savedQuantities from JSON shaped as project name to category to model to integer.
     * Null data just leaves it empty. A project whose value is not an object still gets an entry,
     * with an empty model map for every category.
     */
    public final void loadSavedProjects(JSONObject data) {
        savedQuantities.clear();
        // Every known category gets an empty map before stored values are read, so each entry has
        // the same categories, in categoryMap order, whatever the JSON holds.
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String name = (String) keys.next();
                JSONObject stored = data.optJSONObject(name);
                LinkedHashMap<String, LinkedHashMap<String, Integer>> entry = new LinkedHashMap();
                for (String category : (Set<String>) categoryMap.keySet()) {
                    entry.put(category, new LinkedHashMap());
                }
                // Only categories listed in categoryMap are read, so stored categories outside it
                // are dropped silently.
                if (stored != null) {
                    for (String category : (Set<String>) categoryMap.keySet()) {
                        JSONObject catObj = stored.optJSONObject(category);
                        if (catObj != null) {
                            Iterator<String> subKeys = catObj.keys();
                            while (subKeys.hasNext()) {
                                // Quantities are clamped at zero, and values optInt cannot read
                                // become 0. For example, {"P":{"C":{"A":-3,"B":5}}} with C a key
                                // of categoryMap gives P to C to {A:0, B:5}.
                                String model = (String) subKeys.next();
                                ((LinkedHashMap) entry.get(category)).put(model, Math.max(0, catObj.optInt(model, 0)));
                            }
                        }
                    }
                }
                // Project names come from JSON object keys, which are unique, so each name is
                // stored once.
                savedQuantities.put(name, entry);
            }
        }
    }
}
