/*
 * When the room name field loses focus with text in it, resets the room spinner to its first
 * position while ignoreSelection is raised, then calls selectRoom if the typed name differs from
 * currentRoom. No case-insensitive matching against known rooms happens here, and gaining focus
 * does nothing.
 */
package app;

import android.text.TextUtils;
import android.view.View;

import ro.gallatec.materiale.MainActivity;

public final class RoomNameFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public RoomNameFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            MainActivity activity = this.activity;
            String typedName = MainActivity.textOf(activity.nameInput);
            if (!TextUtils.isEmpty(typedName)) {
                activity.ignoreSelection = true;
                activity.roomSpinner.setSelection(0);
                activity.ignoreSelection = false;
                if (!typedName.equals(activity.currentRoom)) {
                    activity.selectRoom(typedName);
                }
            }
            return;
        }
        String[] labels = MainActivity.sectionLabels;
    }
}
