package app;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import ro.gallatec.materiale.MainActivity;
import ro.gallatec.materiale.client.R;

/**
 * Type 0 asks for confirmation before deleting the chosen project file, and other types load it.
 * `files` must be in the same order as the dialog items, because the click index selects from it.
 */
public final class ProjectDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final File[] files;
    public final int type;

    public ProjectDialogClickListener(MainActivity mainActivity, File[] fileArr, int i) {
        this.type = i;
        this.activity = mainActivity;
        this.files = fileArr;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        File[] fileArr = this.files;
        MainActivity mainActivity = this.activity;
        switch (i2) {
            case 0:
                String[] strArr = MainActivity.sectionLabels;
                File file = fileArr[i];
                if (file != null) {
                    // The file is handled only by the positive button's listener, so Cancel leaves
                    // it in place.
                    mainActivity.createDialogBuilder().setTitle("Confirmare ștergere").setMessage("Ștergi proiectul \"" + MainActivity.stripJsonExtension(file.getName()) + "\"?").setPositiveButton("Șterge", new ProjectActionListener(mainActivity, file, 2)).setNegativeButton("Anulează", (DialogInterface.OnClickListener) null).show();
                }
                break;
            default:
                String[] strArr2 = MainActivity.sectionLabels;
                File file2 = fileArr[i];
                if (file2 == null || !file2.exists()) {
                    mainActivity.showStyledToast("Fișier proiect inexistent.", 1);
                } else {
                    try {
                        // Parsing happens before any state is cleared, so malformed JSON leaves
                        // the current project untouched. A failure after the clearing starts
                        // leaves a partly loaded state and only shows the error.
                        JSONObject jSONObject = new JSONObject(MainActivity.readFileText(file2));
                        applyProject(mainActivity, jSONObject);
                        String strStripJsonExtension = MainActivity.stripJsonExtension(file2.getName());
                        TextView textView2 = (TextView) mainActivity.findViewById(R.id.homeProjectName);
                        if (textView2 != null) {
                            textView2.setText("▣  " + strStripJsonExtension);
                        }
                        mainActivity.showStyledToast("Proiect încărcat: " + MainActivity.stripJsonExtension(file2.getName()), 1);
                    } catch (Exception e) {
                        mainActivity.showStyledToast("Eroare la deschidere proiect: " + e.getMessage(), 1);
                    }
                }
                break;
        }
    }

    /**
     * Brings back a project as buildProjectJson wrote it: every room, the live lists, the spinners,
     * the beneficiary and the install type, then redraws them.
     */
    public static void applyProject(MainActivity mainActivity, JSONObject jSONObject) {
        LinkedHashMap linkedHashMap = mainActivity.presetsByBrandGama;
        LinkedHashMap linkedHashMap2 = mainActivity.cacheByKey;
        LinkedHashMap linkedHashMap3 = mainActivity.brandCatalog;
        TextView textView = mainActivity.beneficiaryField;
        if (textView != null) {
            textView.setText(jSONObject.optString("clientName", ""));
        }
        // All per-project maps are emptied first, so keys from the previous
        // project cannot survive when the file lacks them.
        mainActivity.labelByItem.clear();
        mainActivity.brandData.clear();
        linkedHashMap3.clear();
        linkedHashMap2.clear();
        linkedHashMap.clear();
        mainActivity.resetSelections();
        mainActivity.loadSelectedCounts(jSONObject.optJSONObject("temp"));
        LinkedHashMap linkedHashMap4 = mainActivity.selectedCounts;
        JSONObject presetCounts = jSONObject.optJSONObject("presetCounts");
        linkedHashMap4.clear();
        if (presetCounts != null) {
            Iterator<String> presetKeys = presetCounts.keys();
            while (presetKeys.hasNext()) {
                String presetKey = presetKeys.next();
                // Negative counts are clamped to 0, and missing or non-numeric
                // values read as 0.
                linkedHashMap4.put(presetKey, Math.max(0, presetCounts.optInt(presetKey, 0)));
            }
        }
        mainActivity.loadSavedProjects(jSONObject.optJSONObject("camere"));
        mainActivity.loadTypeProperties(jSONObject.optJSONObject("camereMeta"));
        JSONObject previewOpen = jSONObject.optJSONObject("cameraPreviewOpen");
        linkedHashMap3.clear();
        if (previewOpen != null) {
            Iterator<String> roomKeys = previewOpen.keys();
            while (roomKeys.hasNext()) {
                String roomKey = roomKeys.next();
                // A missing or non-boolean value reads as false.
                linkedHashMap3.put(roomKey, previewOpen.optBoolean(roomKey, false));
            }
        }
        MainActivity.readCountsFromJson(linkedHashMap2, jSONObject.optJSONObject("presetCountsByCamera"));
        mainActivity.loadModules(jSONObject.optJSONObject("presetDefinitions"));
        MainActivity.readListsFromJson(linkedHashMap, jSONObject.optJSONObject("myPresetIdsByBrandGama"));
        mainActivity.savePresets();
        // Keys missing from the file read as empty strings.
        String strOptString = jSONObject.optString("brandAparataj", "");
        String strOptString2 = jSONObject.optString("gamaAparataj", "");
        String strOptString3 = jSONObject.optString("incapere", "");
        String strOptString4 = jSONObject.optString("altaIncapere", "");
        mainActivity.currentProject = jSONObject.optString("currentRoomContextKey", "");
        mainActivity.installType = MainActivity.normalizeMaterialGroup(jSONObject.optString("tipDoza", ""));
        mainActivity.updateInstallChips();
        if (!TextUtils.isEmpty(strOptString)) {
            // The brand is selected first, then the option spinner is filled for
            // that brand, and only then is the saved option selected. Reversing
            // this would search a list not yet filled.
            MainActivity.selectSpinnerItem(mainActivity.brandSpinner3, mainActivity.normalizeBrand(strOptString));
        }
        mainActivity.loadConductorSpinner(mainActivity.normalizeBrand(MainActivity.getSelectedValue(mainActivity.brandSpinner3)));
        if (!TextUtils.isEmpty(strOptString2)) {
            MainActivity.selectSpinnerItem(mainActivity.conductorSpinner, strOptString2);
        }
        // The room spinner and name field are restored with ignoreSelection
        // raised. The room handler checks that flag before clearing the name and
        // switching project.
        mainActivity.ignoreSelection = true;
        // A Spinner reports a new selection at its next layout, when the flag is
        // down again, so the room handler is detached and the room laid out at once.
        AdapterView.OnItemSelectedListener roomHandler = mainActivity.roomSpinner.getOnItemSelectedListener();
        mainActivity.roomSpinner.setOnItemSelectedListener(null);
        if (!TextUtils.isEmpty(strOptString3)) {
            MainActivity.selectSpinnerItem(mainActivity.roomSpinner, strOptString3);
        }
        mainActivity.roomSpinner.setSelection(mainActivity.roomSpinner.getSelectedItemPosition(), false);
        mainActivity.roomSpinner.setOnItemSelectedListener(roomHandler);
        TextView editText = mainActivity.nameInput;
        if (editText != null) {
            editText.setText(strOptString4);
        }
        mainActivity.ignoreSelection = false;
        String str = mainActivity.currentProject;
        // An empty saved room key falls back to getRoomName(). If that is
        // empty too, loadCategory is skipped.
        if (TextUtils.isEmpty(str)) {
            str = mainActivity.getRoomName();
        }
        if (!TextUtils.isEmpty(str)) {
            mainActivity.currentProject = str;
            mainActivity.loadCategory(str);
        }
        mainActivity.refreshAllSections();
        mainActivity.renderSelectedItems();
        mainActivity.renderRooms();
        mainActivity.updateSubmitState();
        mainActivity.updateHomeRoomSelection(mainActivity.getRoomName());
    }
}
