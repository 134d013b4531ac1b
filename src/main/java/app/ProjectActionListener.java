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

/**
 * Payload depends on mode. Mode 0 takes the list of board names, mode 1 a key String, and any
 * other mode a project File.
 */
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
    public final void onClick(DialogInterface dialogInterface, int i2) {
        int i3 = this.mode;
        Serializable serializable = this.payload;
        MainActivity mainActivity = this.activity;
        switch (i3) {
            case 0:
                ArrayList arrayList = (ArrayList) serializable;
                // Position 0 means all boards and gives an empty filter. Any other position picks
                // that board by name.
                String str = i2 == 0 ? "" : (String) arrayList.get(i2);
                ArrayList arrayList2 = new ArrayList<>();
                Iterator it = mainActivity.boardMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String str2 = (String) entry.getKey();
                    if (TextUtils.isEmpty(str) || str.equals(str2)) {
                        Map map = (Map) entry.getValue();
                        if (map != null) {
                            for (String str3 : (Set<String>) map.keySet()) {
                                // Category names are gathered from every matching board without
                                // duplicates, then sorted.
                                if (!TextUtils.isEmpty(str3) && !arrayList2.contains(str3)) {
                                    arrayList2.add(str3);
                                }
                            }
                        }
                    }
                }
                Collections.sort(arrayList2);
                ArrayList arrayList3 = new ArrayList();
                // The all-categories option is always first. The chosen board is passed on to the
                // next dialog.
                arrayList3.add("Toate categoriile");
                arrayList3.addAll(arrayList2);
                Dialog create = mainActivity.createDialogBuilder().setTitle("Siguranțe - Alege categoria").setItems((CharSequence[]) arrayList3.toArray(new String[0]), new PhaseDialogListener(mainActivity, arrayList3, str)).setNegativeButton("Anulează", null).create();
                create.setOnDismissListener(new RefreshOnDismissListener(mainActivity, 11));
                create.show();
                return;
            case 1:
                String str4 = (String) serializable;
                // An empty key does nothing. The key is removed from every per-item map, and the
                // current project is cleared if it matches.
                if (!TextUtils.isEmpty(str4)) {
                    mainActivity.labelByItem.remove(str4);
                    mainActivity.brandData.remove(str4);
                    mainActivity.brandCatalog.remove(str4);
                    mainActivity.cacheByKey.remove(str4);
                    if (str4.equals(mainActivity.currentProject)) {
                        mainActivity.currentProject = null;
                        mainActivity.refreshCurrentProject();
                    }
                    mainActivity.renderRooms();
                    mainActivity.showStyledToast("Camera a fost ștearsă.", 0);
                    return;
                }
                return;
            default:
                File file = (File) serializable;
                // A null or missing file, and a failed delete, each get their own message.
                if (file == null || !file.exists()) {
                    mainActivity.showStyledToast("Fișier proiect inexistent.", 1);
                    return;
                } else if (file.delete()) {
                    mainActivity.showStyledToast("Proiect șters.", 1);
                    return;
                } else {
                    mainActivity.showStyledToast("Nu am putut șterge proiectul.", 1);
                    return;
                }
        }
    }
}
