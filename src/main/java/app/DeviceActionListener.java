/*
 * One click handler with four behaviours chosen by kind. Kind 0 shares an activation request text
 * containing the device code through the system chooser. Kind 1 opens a saved room for editing: it
 * selects the room in the room spinner and restores its stored brand, range, frame and panel
 * choices. Kind 2 asks for confirmation before deleting a room, and any other kind copies the
 * device code to the clipboard. The code field is the device code for kind 0 and the copy branch,
 * and the room name for kinds 1 and 2.
 */
package app;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class DeviceActionListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final String code;

    public DeviceActionListener(MainActivity activity, String code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        int kind = this.kind;
        String code = this.code;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Solicit activarea licenței Voltix. Codul dispozitivului: " + code);
                try {
                    // If no app can handle the chooser, the catch shows a hint to use copying
                    // instead.
                    activity.startActivity(Intent.createChooser(intent, "Alege Mesaje sau WhatsApp"));
                    return;
                } catch (ActivityNotFoundException e) {
                    activity.showStyledToast("Nu există aplicație de trimitere. Folosește Copiază cod.", 1);
                    return;
                }
            case 1:
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                // If the spinner already shows this room, only selectRoom runs; otherwise the
                // spinner is moved first.
                if (code.equals(MainActivity.getSelectedValue(activity.roomSpinner))) {
                    activity.selectRoom(code);
                } else {
                    int position = ((ArrayAdapter) activity.roomSpinner.getAdapter()).getPosition(code);
                    if (position >= 0) {
                        // The flag is set only while setSelection runs, and selectRoom is then
                        // called directly below.
                        activity.ignoreSelection = true;
                        activity.roomSpinner.setSelection(position);
                        activity.ignoreSelection = false;
                        if (activity.nameInput != null) {
                            activity.nameInput.setText("");
                        }
                    } else {
                        // A room missing from the spinner adapter is treated as a custom name: the
                        // spinner goes to position 0 and the name goes into the text field.
                        activity.ignoreSelection = true;
                        activity.roomSpinner.setSelection(0);
                        activity.ignoreSelection = false;
                        if (activity.nameInput != null) {
                            activity.nameInput.setText(code);
                        }
                    }
                    activity.selectRoom(code);
                }
                // With no stored settings for the room, only the toast below runs.
                Map roomSettings = activity.roomMeta.get(code);
                if (roomSettings != null) {
                    String brand = (String) roomSettings.get("brandAparataj");
                    String range = (String) roomSettings.get("gamaAparataj");
                    String frameProfile = (String) roomSettings.get("ramaProfile");
                    String frameModel = (String) roomSettings.get("ramaModel");
                    String frameColor = (String) roomSettings.get("ramaColor");
                    // Older entries stored the range inside the brand name.
                    if ("Gewiss (System)".equalsIgnoreCase(brand)) {
                        brand = "Gewiss";
                        // A range that was stored explicitly wins over the one taken from the
                        // brand string.
                        if (TextUtils.isEmpty(range)) {
                            range = "System";
                        }
                    } else if ("Gewiss (Chorus)".equalsIgnoreCase(brand)) {
                        brand = "Gewiss";
                        if (TextUtils.isEmpty(range)) {
                            range = "Chorus";
                        }
                    }
                    // Each spinner changes only when the stored value is found in its adapter;
                    // unknown values leave the current choice.
                    if (!TextUtils.isEmpty(brand)) {
                        int brandIndex = ((ArrayAdapter) activity.brandSpinner.getAdapter()).getPosition(brand);
                        if (brandIndex >= 0) {
                            activity.brandSpinner.setSelection(brandIndex);
                        }
                    }
                    if (!TextUtils.isEmpty(range)) {
                        int rangeIndex = ((ArrayAdapter) activity.rangeSpinner.getAdapter()).getPosition(range);
                        if (rangeIndex >= 0) {
                            activity.rangeSpinner.setSelection(rangeIndex);
                        }
                    }
                    // Entries without a stored profile get one built from model and colour; for
                    // example model "X" with no colour gives "X (Standard)".
                    String profile = frameProfile;
                    if (TextUtils.isEmpty(profile) && !TextUtils.isEmpty(frameModel)) {
                        if (!TextUtils.isEmpty(frameColor)) {
                            profile = frameModel + " (" + frameColor + ")";
                        } else {
                            profile = frameModel + " (Standard)";
                        }
                    }
                    if (!TextUtils.isEmpty(profile)) {
                        MainActivity.selectSpinnerItem(activity.frameProfileSpinner, profile);
                    }
                    String fuseBrand = (String) roomSettings.get("brandSigurante");
                    if (!TextUtils.isEmpty(fuseBrand)) {
                        int fuseIndex = ((ArrayAdapter) activity.siguranteBrandSpinner.getAdapter()).getPosition(fuseBrand);
                        if (fuseIndex >= 0) {
                            activity.siguranteBrandSpinner.setSelection(fuseIndex);
                        }
                    }
                    String panelBrand = (String) roomSettings.get("brandTablou");
                    if (!TextUtils.isEmpty(panelBrand)) {
                        int panelIndex = ((ArrayAdapter) activity.panelBrandSpinner.getAdapter()).getPosition(panelBrand);
                        if (panelIndex >= 0) {
                            activity.panelBrandSpinner.setSelection(panelIndex);
                        }
                    }
                }
                activity.showStyledToast("Editezi camera: " + code, Toast.LENGTH_SHORT);
                return;
            case 2:
                if (!TextUtils.isEmpty(code)) {
                    // Deletion itself runs in ProjectActionListener kind 1 when the positive
                    // button is pressed; the negative button has no listener and only closes the
                    // dialog.
                    activity.createDialogBuilder().setTitle("Șterge camera").setMessage("Ștergi camera \"" + code + "\"?").setPositiveButton("Șterge", new ProjectActionListener(activity, code, 1)).setNegativeButton("Anulează", null).show();
                }
                return;
            default:
                // If the clipboard service is null, nothing is copied but the toast still appears.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("cod_dispozitiv", code));
                }
                activity.showStyledToast("Cod copiat.", 0);
                return;
        }
    }
}
