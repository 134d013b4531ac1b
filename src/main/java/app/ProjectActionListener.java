/*
 * Responds to a click in one of three project-level dialogs, with the mode deciding how the
 * serializable payload is read. Mode 0 takes a brand list and opens a follow-up dialog listing the
 * fuse categories found for the chosen brand. Mode 1 takes a room key and deletes all state kept
 * for that room. Any other mode takes a project file, deletes it and reports the outcome in a
 * toast.
 */
package app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ro.gallatec.materiale.MainActivity;

public final class ProjectActionListener implements DialogInterface.OnClickListener {
    public final Serializable payload;
    public final MainActivity activity;
    public final int mode;

    public ProjectActionListener(MainActivity activity, Serializable payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Serializable payload = this.payload;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                ArrayList brands = (ArrayList) payload;
                // Position 0 means all brands and becomes the empty string, which the filter below
                // treats as matching every brand; other positions index the payload list directly.
                String chosenBrand = which == 0 ? "" : (String) brands.get(which);
                ArrayList categories = new ArrayList<>();
                Iterator boardEntries = activity.boardMap.entrySet().iterator();
                while (boardEntries.hasNext()) {
                    Map.Entry entry = (Map.Entry) boardEntries.next();
                    String brand = (String) entry.getKey();
                    if (TextUtils.isEmpty(chosenBrand) || chosenBrand.equals(brand)) {
                        Map categoryMap = (Map) entry.getValue();
                        if (categoryMap != null) {
                            // Collects distinct non-empty category names across the matching
                            // brands; the contains() check keeps only the first occurrence, so a
                            // category found under two brands appears once.
                            for (String category : (Set<String>) categoryMap.keySet()) {
                                if (!TextUtils.isEmpty(category) && !categories.contains(category)) {
                                    categories.add(category);
                                }
                            }
                        }
                    }
                }
                // Categories are sorted in natural String order and "Toate categoriile" is put
                // first, so the positions PhaseDialogListener receives line up with the displayed
                // items.
                Collections.sort(categories);
                ArrayList options = new ArrayList();
                options.add("Toate categoriile");
                options.addAll(categories);
                Dialog dialog = activity.createDialogBuilder().setTitle("Siguranțe - Alege categoria").setItems((CharSequence[]) options.toArray(new String[0]), new PhaseDialogListener(activity, options, chosenBrand)).setNegativeButton("Anulează", null).create();
                dialog.setOnDismissListener(new RefreshOnDismissListener(activity, 11));
                dialog.show();
                return;
            case 1:
                String roomKey = (String) payload;
                if (!TextUtils.isEmpty(roomKey)) {
                    // The same key is removed from all four per-room maps, so no selections,
                    // metadata, preview state or preset counts remain for it; an empty or null key
                    // does nothing.
                    activity.roomSelections.remove(roomKey);
                    activity.roomMeta.remove(roomKey);
                    activity.roomPreviewOpen.remove(roomKey);
                    activity.presetCountsByRoom.remove(roomKey);
                    // If the deleted room was the open one, the current room is cleared and
                    // refreshed before the room list is re-rendered.
                    if (roomKey.equals(activity.currentRoom)) {
                        activity.currentRoom = null;
                        activity.refreshCurrentRoom();
                    }
                    activity.renderRooms();
                    activity.showStyledToast("Camera a fost ștearsă.", 0);
                    return;
                }
                return;
            default:
                File file = (File) payload;
                // A missing file and a failed delete show different messages; a successful delete
                // only shows a toast and refreshes nothing here.
                if (file == null || !file.exists()) {
                    activity.showStyledToast("Fișier proiect inexistent.", 1);
                    return;
                } else if (file.delete()) {
                    activity.showStyledToast("Proiect șters.", 1);
                    return;
                } else {
                    activity.showStyledToast("Nu am putut șterge proiectul.", 1);
                    return;
                }
        }
    }
}
