/*
 * Handles two click behaviours chosen by the constructor that built it. Kind 0 toggles a room
 * summary panel and records per room whether it is shown. Kind 1 checks an unlock code typed into
 * the activation dialog against the device code. On success it saves the activation flag and
 * expiry to shared preferences, closes the dialog and recreates the activity. Both constructors
 * fill the same fields, declared with wide types, and onClick casts them back to what its kind
 * expects.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import ro.gallatec.materiale.MainActivity;

public final class ActivationDialogListener implements View.OnClickListener {
    /**
     * 0 is the room summary toggle set by the Button constructor; 1 is the activation check, and
     * every value other than 0 runs the activation branch.
     */
    public final int kind;
    public final MainActivity activity;
    public final TextView display;
    /**
     * Device code for kind 1, room name for kind 0, where it is also the key in the activity's
     * roomPreviewOpen map.
     */
    public final String code;
    /**
     * Holds the AlertDialog for kind 1 or the toggle Button for kind 0; both implement
     * KeyEvent.Callback, so one field can carry either.
     */
    public final KeyEvent.Callback target;

    public ActivationDialogListener(AlertDialog dialog, EditText etCode, String deviceCode, MainActivity activity) {
        this.kind = 1;
        this.activity = activity;
        this.display = etCode;
        this.code = deviceCode;
        this.target = dialog;
    }

    @Override
    public void onClick(View v) {
        int kind = this.kind;
        KeyEvent.Callback target = this.target;
        String code = this.code;
        TextView display = this.display;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                Button btnToggle = (Button) target;
                Map shownStates = activity.roomPreviewOpen;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE. A visible panel is hidden;
                // otherwise the summary text is rebuilt from the activity before showing, so it
                // reflects the current data each time it opens.
                if (display.getVisibility() == 0) {
                    display.setVisibility(8);
                    btnToggle.setText("Vezi");
                    shownStates.put(code, false);
                } else {
                    display.setText(activity.buildSummaryText(code));
                    display.setVisibility(0);
                    btnToggle.setText("Ascunde");
                    shownStates.put(code, true);
                }
                return;
            default:
                EditText text = (EditText) display;
                AlertDialog dialog = (AlertDialog) target;
                // Null text becomes empty, which fails the emptiness check below and leaves ok
                // false.
                String entered = text.getText() == null ? "" : text.getText().toString().trim();
                boolean ok = false;
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(entered)) {
                    // The device code with its dashes removed; both forms are hashed below, so a
                    // code made from either form is accepted.
                    String machineCode = code.replace("-", "");
                    String normalizedEntered = MainActivity.lettersAndDigitsUpper(entered);
                    // Only 10 or 18 normalized characters pass; any other length clears
                    // normalizedEntered so the check fails. Example: 18 characters whose first 8
                    // are digits leave the last 10 as the code to compare.
                    if (normalizedEntered.length() == 10) {
                        // Bare unlock code without an expiry prefix.
                    } else if (normalizedEntered.length() == 18) {
                        // An 8-digit expiry prefix followed by the unlock code.
                        String expiry = normalizedEntered.substring(0, 8);
                        if (!TextUtils.isEmpty(expiry)) {
                            boolean allDigits = true;
                            int j = 0;
                            // Any non-digit in the 8-character prefix rejects the whole entry by
                            // clearing normalizedEntered.
                            while (j < expiry.length()) {
                                if (!Character.isDigit(expiry.charAt(j))) {
                                    allDigits = false;
                                    break;
                                }
                                j++;
                            }
                            normalizedEntered = allDigits ? normalizedEntered.substring(8) : "";
                        } else {
                            normalizedEntered = "";
                        }
                    } else {
                        normalizedEntered = "";
                    }
                    if (!TextUtils.isEmpty(normalizedEntered)) {
                        // The expiry is read from the raw entered text, not the normalized one.
                        // With an expiry the V2 hash of device code plus expiry must match;
                        // without one the legacy hash of the device code alone is compared.
                        String expiryCode = MainActivity.extractDateCode(entered);
                        if (!TextUtils.isEmpty(expiryCode)) {
                            ok = MainActivity.unlockHashV2(code, expiryCode).equals(normalizedEntered)
                                    || MainActivity.unlockHashV2(machineCode, expiryCode).equals(normalizedEntered);
                        } else {
                            ok = MainActivity.unlockHashLegacy(code).equals(normalizedEntered)
                                    || MainActivity.unlockHashLegacy(machineCode).equals(normalizedEntered);
                        }
                    }
                }
                if (!ok) {
                    activity.showStyledToast("Cod deblocare invalid.", 1);
                } else {
                    String expiryFromCode = MainActivity.extractDateCode(entered);
                    // With no expiry in the code, the stored license_expiry preference is used, or
                    // a fixed default when that key is unset.
                    String expiryToUse = TextUtils.isEmpty(expiryFromCode) ? activity.getSharedPreferences("dmt_prefs", Context.MODE_PRIVATE).getString("license_expiry", "25-06-2026") : expiryFromCode;
                    // Flag and expiry are written before recreate, so the rebuilt activity sees
                    // them; apply updates the in-memory preferences at once and writes to disk
                    // later.
                    activity.getSharedPreferences("dmt_prefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("device_activation_unlocked", true)
                            .putString("device_activation_expiry", expiryToUse)
                            .apply();
                    activity.showStyledToast("Dispozitiv activat până la " + expiryToUse + ".", 0);
                    dialog.dismiss();
                    activity.recreate();
                }
                return;
        }
    }

    /**
     * Room toggle constructor: display is the summary panel, and toggle is the button whose label
     * switches between the show and hide texts.
     */
    public ActivationDialogListener(MainActivity activity, TextView display, Button toggle, String roomName) {
        this.kind = 0;
        this.activity = activity;
        this.display = display;
        this.target = toggle;
        this.code = roomName;
    }
}
