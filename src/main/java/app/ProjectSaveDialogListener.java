package app;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import ro.gallatec.materiale.MainActivity;
import ro.gallatec.materiale.client.R;

/**
 * Type 0 saves the project under the typed name. Any other type adds the typed junction-box size.
 */
public final class ProjectSaveDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int type;

    public ProjectSaveDialogListener(MainActivity mainActivity, EditText editText, int i) {
        this.type = i;
        this.activity = mainActivity;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String strReplaceAll;
        int i2 = this.type;
        EditText editText = this.input;
        MainActivity mainActivity = this.activity;
        switch (i2) {
            case 0:
                String[] strArr = MainActivity.sectionLabels;
                String strTrim = editText.getText() == null ? "" : editText.getText().toString().trim();
                mainActivity.hideKeyboardFrom(editText);
                if (TextUtils.isEmpty(strTrim)) {
                    strReplaceAll = "";
                } else {
                    String strTrim2 = strTrim.trim();
                    // Characters \ / : * ? " < > | become underscores, whitespace runs collapse to
                    // one space, and the name is cut to 80 characters and trimmed again. For
                    // example, "  Bloc A/B   etaj 2 " becomes "Bloc A_B etaj 2".
                    String strReplaceAll2 = strTrim2.replaceAll("[\\\\/:*?\"<>|]", "_");
                    strTrim2 = strReplaceAll2.replaceAll("\\s+", " ").trim();
                    strReplaceAll = strTrim2.length() > 80 ? strTrim2.substring(0, 80).trim() : strTrim2;
                }
                if (TextUtils.isEmpty(strReplaceAll)) {
                    mainActivity.showStyledToast("Introdu un nume valid pentru proiect.", 1);
                } else {
                    try {
                        String strDefaultProjectName = mainActivity.getRoomName();
                        if (!TextUtils.isEmpty(strDefaultProjectName)) {
                            mainActivity.saveRoomSnapshot(strDefaultProjectName);
                            mainActivity.currentProject = strDefaultProjectName;
                        }
                        JSONObject jSONObject = buildProjectJson(mainActivity);
                        // The result of mkdirs is not checked. If the directory cannot be created,
                        // opening the stream throws and the error toast is shown.
                        File file = new File(mainActivity.getFilesDir(), "projects");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // A project with the same name is overwritten without asking.
                        File file2 = new File(file, strReplaceAll + ".json");
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                            fileOutputStream.write(jSONObject.toString().getBytes(StandardCharsets.UTF_8));
                            fileOutputStream.flush();
                        }
                        TextView textView = (TextView) mainActivity.findViewById(R.id.homeProjectName);
                        if (textView != null) {
                            textView.setText("▣  " + strReplaceAll);
                        }
                        mainActivity.showStyledToast("Proiect salvat: " + strReplaceAll, 1);
                    } catch (Exception e) {
                        mainActivity.showStyledToast("Eroare la salvare proiect: " + e.getMessage(), 1);
                    }
                }
                break;
            default:
                String[] strArr2 = MainActivity.sectionLabels;
                mainActivity.hideKeyboard();
                String strTrim3 = editText.getText() == null ? "" : editText.getText().toString().trim();
                ArrayList arrayList = mainActivity.junctionBoxes;
                if (TextUtils.isEmpty(strTrim3)) {
                    mainActivity.setDetail("Introdu o dimensiune.");
                } else {
                    // A size is listed only once, but its count in "doze_derivatie" rises on every
                    // add. If that map is missing, no count is stored, but the section is still
                    // rendered.
                    if (!arrayList.contains(strTrim3)) {
                        arrayList.add(strTrim3);
                    }
                    Map<String, Integer> map = (Map) mainActivity.breakerRatings.get("doze_derivatie");
                    if (map != null) {
                        map.put(strTrim3, (map.containsKey(strTrim3) ? map.get(strTrim3).intValue() : 0) + 1);
                    }
                    mainActivity.renderSection("doze_derivatie", mainActivity.contentLayout);
                    TextView textView2 = mainActivity.junctionBoxDimInput;
                    if (textView2 != null) {
                        textView2.setText("");
                    }
                    mainActivity.refreshButtonLabels();
                    mainActivity.setDetail("");
                    mainActivity.hideKeyboard();
                }
                break;
        }
    }

    /**
     * The project as saved: the beneficiary, the working context, the live lists and every room with
     * its settings, flags and combinations. The activity keeps its own state across pauses in the same form.
     */
    public static JSONObject buildProjectJson(MainActivity mainActivity) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("clientName", MainActivity.textOf(mainActivity.beneficiaryField));
        jSONObject.put("brandAparataj", MainActivity.getSelectedValue(mainActivity.brandSpinner3));
        jSONObject.put("gamaAparataj", MainActivity.getSelectedValue(mainActivity.conductorSpinner));
        jSONObject.put("incapere", MainActivity.getSelectedValue(mainActivity.roomSpinner));
        jSONObject.put("altaIncapere", MainActivity.textOf(mainActivity.nameInput));
        String str = mainActivity.currentProject;
        if (str == null) {
            str = "";
        }
        jSONObject.put("currentRoomContextKey", str);
        jSONObject.put("tipDoza", mainActivity.installType);
        // These keys must match the ones the project loader reads, or saved data
        // silently comes back empty.
        jSONObject.put("temp", MainActivity.mapsToJson(mainActivity.breakerRatings));
        jSONObject.put("presetCounts", MainActivity.toJsonObject(mainActivity.selectedCounts));
        jSONObject.put("camere", MainActivity.nestedMapsToJson(mainActivity.labelByItem));
        jSONObject.put("camereMeta", MainActivity.nestedCountsToJson(mainActivity.brandData));
        LinkedHashMap linkedHashMap = mainActivity.brandCatalog;
        JSONObject previewOpen = new JSONObject();
        if (linkedHashMap != null) {
            try {
                // Only Boolean.TRUE is written as true. An exception stops the
                // loop but keeps the entries already written.
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    previewOpen.put((String) entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
                }
            } catch (Exception e) {
                // keep the entries written so far
            }
        }
        jSONObject.put("cameraPreviewOpen", previewOpen);
        jSONObject.put("presetCountsByCamera", MainActivity.mapsToJson(mainActivity.cacheByKey));
        jSONObject.put("presetDefinitions", mainActivity.buildSlotOptionsJson());
        jSONObject.put("myPresetIdsByBrandGama", MainActivity.listsToJson(mainActivity.presetsByBrandGama));
        return jSONObject;
    }
}
