/*
 * Answers taps in a list of saved project files, where which indexes the files array. Type 0 asks
 * for confirmation before deleting the tapped project and hands the file to ProjectActionListener
 * kind 2. Any other type reads the file as JSON and passes it to applyProject, which empties the
 * activity's room, preset and selection state and rebuilds it from the keys buildProjectJson
 * writes. The home screen's project label and a toast then show the loaded name.
 */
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

public final class ProjectDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final File[] files;
    public final int type;

    public ProjectDialogClickListener(MainActivity activity, File[] files, int type) {
        this.type = type;
        this.activity = activity;
        this.files = files;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        File[] files = this.files;
        MainActivity activity = this.activity;
        switch (type) {
            case 0:
                // A null slot in the array is skipped, so no dialog appears.
                File file = files[which];
                if (file != null) {
                    activity.createDialogBuilder().setTitle("Confirmare ștergere").setMessage("Ștergi proiectul \"" + MainActivity.stripJsonExtension(file.getName()) + "\"?").setPositiveButton("Șterge", new ProjectActionListener(activity, file, 2)).setNegativeButton("Anulează", null).show();
                }
                break;
            default:
                File projectFile = files[which];
                if (projectFile == null || !projectFile.exists()) {
                    activity.showStyledToast("Fișier proiect inexistent.", 1);
                } else {
                    // Any exception from reading, parsing or applying the project ends in a single
                    // error toast that carries the exception's message.
                    try {
                        JSONObject project = new JSONObject(MainActivity.readFileText(projectFile));
                        applyProject(activity, project);
                        String projectName = MainActivity.stripJsonExtension(projectFile.getName());
                        TextView projectNameView = (TextView) activity.findViewById(R.id.homeProjectName);
                        if (projectNameView != null) {
                            projectNameView.setText("▣  " + projectName);
                        }
                        activity.showStyledToast("Proiect încărcat: " + MainActivity.stripJsonExtension(projectFile.getName()), 1);
                    } catch (Exception e) {
                        activity.showStyledToast("Eroare la deschidere proiect: " + e.getMessage(), 1);
                    }
                }
                break;
        }
    }

    /**
     * Brings back a project as buildProjectJson wrote it: every room, the live lists, the spinners,
     * the beneficiary and the install type, then redraws them.
     */
    public static void applyProject(MainActivity activity, JSONObject project) {
        LinkedHashMap myPresetIds = activity.presetsByBrandGama;
        LinkedHashMap presetCountsByRoom = activity.presetCountsByRoom;
        LinkedHashMap previewOpenByRoom = activity.roomPreviewOpen;
        TextView beneficiaryField = activity.beneficiaryField;
        if (beneficiaryField != null) {
            beneficiaryField.setText(project.optString("clientName", ""));
        }
        // Every per-room and preset map is emptied before loading, so nothing from the previous
        // project survives under keys that the file does not contain.
        activity.roomSelections.clear();
        activity.roomMeta.clear();
        previewOpenByRoom.clear();
        presetCountsByRoom.clear();
        myPresetIds.clear();
        activity.resetSelections();
        // The live category selections come from "temp". A missing key makes optJSONObject return
        // null, and that value is passed to the loaders as it is.
        activity.loadSelectedCounts(project.optJSONObject("temp"));
        LinkedHashMap selectedCounts = activity.selectedCounts;
        JSONObject presetCounts = project.optJSONObject("presetCounts");
        // The per-preset counts are rebuilt from "presetCounts" with negatives clamped, so a
        // stored -2 becomes 0 and a stored 3 stays 3.
        selectedCounts.clear();
        if (presetCounts != null) {
            Iterator<String> presetKeys = presetCounts.keys();
            while (presetKeys.hasNext()) {
                String presetKey = presetKeys.next();
                selectedCounts.put(presetKey, Math.max(0, presetCounts.optInt(presetKey, 0)));
            }
        }
        // Rooms, their metadata and their per-room preset counts are read under the same keys
        // buildProjectJson writes: camere, camereMeta and presetCountsByCamera.
        activity.loadSavedRooms(project.optJSONObject("camere"));
        activity.loadRoomMeta(project.optJSONObject("camereMeta"));
        JSONObject previewOpen = project.optJSONObject("cameraPreviewOpen");
        previewOpenByRoom.clear();
        if (previewOpen != null) {
            Iterator<String> roomKeys = previewOpen.keys();
            while (roomKeys.hasNext()) {
                String roomKey = roomKeys.next();
                // Missing or non-boolean values become false, so only rooms stored as true come
                // back open.
                previewOpenByRoom.put(roomKey, previewOpen.optBoolean(roomKey, false));
            }
        }
        MainActivity.readCountsFromJson(presetCountsByRoom, project.optJSONObject("presetCountsByCamera"));
        activity.loadModules(project.optJSONObject("presetDefinitions"));
        MainActivity.readListsFromJson(myPresetIds, project.optJSONObject("myPresetIdsByBrandGama"));
        // savePresets is called only after both the preset definitions and the per-brand-and-range
        // id lists have been loaded.
        activity.savePresets();
        String brand = project.optString("brandAparataj", "");
        String range = project.optString("gamaAparataj", "");
        String room = project.optString("incapere", "");
        String otherRoom = project.optString("altaIncapere", "");
        activity.currentRoom = project.optString("currentRoomContextKey", "");
        // The stored install type goes through normalizeMaterialGroup instead of being used as it
        // is.
        activity.installType = MainActivity.normalizeMaterialGroup(project.optString("tipDoza", ""));
        activity.updateInstallChips();
        if (!TextUtils.isEmpty(brand)) {
            // The brand must be selected before the range list is loaded, because loadRangeSpinner
            // fills the range spinner from whichever brand is now selected. The stored range is
            // then picked from that list.
            MainActivity.selectSpinnerItem(activity.brandSpinner, activity.normalizeBrand(brand));
        }
        activity.loadRangeSpinner(activity.normalizeBrand(MainActivity.getSelectedValue(activity.brandSpinner)));
        if (!TextUtils.isEmpty(range)) {
            MainActivity.selectSpinnerItem(activity.rangeSpinner, range);
        }
        activity.ignoreSelection = true;
        // A Spinner reports a new selection at its next layout, when the flag is
        // down again, so the room handler is detached and the room laid out at once.
        AdapterView.OnItemSelectedListener roomHandler = activity.roomSpinner.getOnItemSelectedListener();
        activity.roomSpinner.setOnItemSelectedListener(null);
        if (!TextUtils.isEmpty(room)) {
            MainActivity.selectSpinnerItem(activity.roomSpinner, room);
        }
        activity.roomSpinner.setSelection(activity.roomSpinner.getSelectedItemPosition(), false);
        activity.roomSpinner.setOnItemSelectedListener(roomHandler);
        TextView nameInput = activity.nameInput;
        if (nameInput != null) {
            // The free-text room name is restored while ignoreSelection is still up.
            nameInput.setText(otherRoom);
        }
        activity.ignoreSelection = false;
        String roomKey = activity.currentRoom;
        // An empty saved room key falls back to getRoomName(). If that is
        // empty too, loadRoom is skipped.
        if (TextUtils.isEmpty(roomKey)) {
            roomKey = activity.getRoomName();
        }
        if (!TextUtils.isEmpty(roomKey)) {
            activity.currentRoom = roomKey;
            activity.loadRoom(roomKey);
        }
        // Redrawing comes last, after the current room is loaded, so the sections, lists and
        // submit state show the restored project.
        activity.refreshAllSections();
        activity.renderSelectedItems();
        activity.renderRooms();
        activity.updateSubmitState();
        activity.updateHomeRoomSelection(activity.getRoomName());
    }
}
