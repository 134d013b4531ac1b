/*
 * Handles the positive button of two input dialogs. Type 0 saves the whole project under a name
 * the user typed: the name is made usable as a file name, the room being edited is snapshotted,
 * buildProjectJson collects the state, and the JSON is written to projects/<name>.json in the
 * app's files directory. Any other type adds the typed size to the junction box list and raises
 * its count in the "doze_derivatie" selections.
 */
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

public final class ProjectSaveDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final int type;

    public ProjectSaveDialogListener(MainActivity activity, EditText input, int type) {
        this.type = type;
        this.activity = activity;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String safeName;
        int type = this.type;
        EditText input = this.input;
        MainActivity activity = this.activity;
        switch (type) {
            case 0:
                String typed = input.getText() == null ? "" : input.getText().toString().trim();
                activity.hideKeyboardFrom(input);
                if (TextUtils.isEmpty(typed)) {
                    safeName = "";
                } else {
                    String name = typed.trim();
                    // Characters barred from file names become underscores, runs of whitespace
                    // shrink to one space, and the result is cut to 80 characters. For example, "
                    // Casa: etaj/1 " becomes "Casa_ etaj_1".
                    String underscored = name.replaceAll("[\\\\/:*?\"<>|]", "_");
                    name = underscored.replaceAll("\\s+", " ").trim();
                    safeName = name.length() > 80 ? name.substring(0, 80).trim() : name;
                }
                // A name made only of barred characters still passes as underscores; only input
                // that is empty after trimming reaches this toast.
                if (TextUtils.isEmpty(safeName)) {
                    activity.showStyledToast("Introdu un nume valid pentru proiect.", 1);
                } else {
                    try {
                        // The room on screen is snapshotted first, so the JSON built next includes
                        // the room being edited.
                        String roomName = activity.getRoomName();
                        if (!TextUtils.isEmpty(roomName)) {
                            activity.saveRoomSnapshot(roomName);
                            activity.currentRoom = roomName;
                        }
                        JSONObject project = buildProjectJson(activity);
                        File projectsDir = new File(activity.getFilesDir(), "projects");
                        if (!projectsDir.exists()) {
                            projectsDir.mkdirs();
                        }
                        // An existing project with the same name is overwritten, since
                        // FileOutputStream truncates the file.
                        File projectFile = new File(projectsDir, safeName + ".json");
                        // try-with-resources closes the stream even when the write fails, and that
                        // failure reaches the catch below as an error toast.
                        try (FileOutputStream out = new FileOutputStream(projectFile)) {
                            out.write(project.toString().getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        }
                        TextView projectNameView = (TextView) activity.findViewById(R.id.homeProjectName);
                        if (projectNameView != null) {
                            projectNameView.setText("▣  " + safeName);
                        }
                        activity.showStyledToast("Proiect salvat: " + safeName, 1);
                    } catch (Exception e) {
                        activity.showStyledToast("Eroare la salvare proiect: " + e.getMessage(), 1);
                    }
                }
                break;
            default:
                activity.hideKeyboard();
                String dimension = input.getText() == null ? "" : input.getText().toString().trim();
                ArrayList junctionBoxes = activity.junctionBoxes;
                if (TextUtils.isEmpty(dimension)) {
                    activity.setDetail("Introdu o dimensiune.");
                } else {
                    // A size already in the list is not added twice, but its count is still raised
                    // by one, so entering "80x80" twice leaves one entry with count 2.
                    if (!junctionBoxes.contains(dimension)) {
                        junctionBoxes.add(dimension);
                    }
                    Map<String, Integer> boxCounts = activity.selectionsByCategory.get("doze_derivatie");
                    // The count is raised only if the "doze_derivatie" map already exists in
                    // selectionsByCategory.
                    if (boxCounts != null) {
                        boxCounts.put(dimension, (boxCounts.containsKey(dimension) ? boxCounts.get(dimension).intValue() : 0) + 1);
                    }
                    activity.renderSection("doze_derivatie", activity.junctionBoxesContainer);
                    TextView dimensionInput = activity.junctionBoxDimInput;
                    if (dimensionInput != null) {
                        dimensionInput.setText("");
                    }
                    activity.refreshButtonLabels();
                    activity.setDetail("");
                    activity.hideKeyboard();
                }
                break;
        }
    }

    /**
     * The project as saved: the beneficiary, the working context, the live lists and every room with
     * its settings, flags and combinations. The activity keeps its own state across pauses in the same form.
     */
    public static JSONObject buildProjectJson(MainActivity activity) throws JSONException {
        JSONObject project = new JSONObject();
        // ProjectDialogClickListener.applyProject reads each key written here back through opt
        // calls with defaults, so a key renamed on only one side loads as its default.
        project.put("clientName", MainActivity.textOf(activity.beneficiaryField));
        project.put("brandAparataj", MainActivity.getSelectedValue(activity.brandSpinner));
        project.put("gamaAparataj", MainActivity.getSelectedValue(activity.rangeSpinner));
        project.put("incapere", MainActivity.getSelectedValue(activity.roomSpinner));
        project.put("altaIncapere", MainActivity.textOf(activity.nameInput));
        String roomKey = activity.currentRoom;
        // A null current room is stored as an empty string, which applyProject treats as no saved
        // room and replaces with getRoomName().
        if (roomKey == null) {
            roomKey = "";
        }
        project.put("currentRoomContextKey", roomKey);
        project.put("tipDoza", activity.installType);
        // "temp" holds the live per-category selections, and "presetCounts" holds the preset
        // counts currently applied to them.
        project.put("temp", MainActivity.mapsToJson(activity.selectionsByCategory));
        project.put("presetCounts", MainActivity.toJsonObject(activity.selectedCounts));
        project.put("camere", MainActivity.nestedMapsToJson(activity.roomSelections));
        project.put("camereMeta", MainActivity.nestedCountsToJson(activity.roomMeta));
        LinkedHashMap previewOpenByRoom = activity.roomPreviewOpen;
        JSONObject previewOpen = new JSONObject();
        if (previewOpenByRoom != null) {
            try {
                for (Map.Entry entry : (Set<Map.Entry>) previewOpenByRoom.entrySet()) {
                    // Only a Boolean TRUE value is written as true; null or any other value is
                    // written as false.
                    previewOpen.put((String) entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
                }
            } catch (Exception e) {
                // keep the entries written so far
            }
        }
        project.put("cameraPreviewOpen", previewOpen);
        project.put("presetCountsByCamera", MainActivity.mapsToJson(activity.presetCountsByRoom));
        project.put("presetDefinitions", activity.buildSlotOptionsJson());
        project.put("myPresetIdsByBrandGama", MainActivity.listsToJson(activity.presetsByBrandGama));
        return project;
    }
}
