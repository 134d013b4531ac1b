/*
 * Handles the keyboard action key for text fields, with type picking one of three behaviours. Type
 * 0 only hides the keyboard, type 1 commits a typed room name into the activity's room state, and
 * any other type hides the keyboard and drops focus on Done. Returning true consumes the action,
 * so the field's default handling does not run.
 */
package app;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Iterator;

import ro.gallatec.materiale.MainActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public final int type;

    public EditorActionHandler(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        int type = this.type;
        MainActivity activity = this.activity;
        switch (type) {
            case 0:
                // Accepts almost any action id, including Next and Unspecified, plus a hardware
                // Enter press. Only the key-down of Enter counts, so the matching key-up is not
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    activity.hideKeyboardFrom(textView);
                    handled = true;
                }
                break;
            case 1:
                // Continues only for Done, Go, Send, an Unspecified action with no key event, or
                // an Enter key-down. Search and Next return unhandled here.
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEND && (actionId != EditorInfo.IME_ACTION_UNSPECIFIED || event != null) && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    handled = false;
                    break;
                } else {
                    String roomName = MainActivity.textOf(activity.nameInput);
                    if (TextUtils.isEmpty(roomName)) {
                        activity.setSummary("Scrie numele încăperii.");
                    } else {
                        // Adopts the spelling of an existing room key that matches ignoring case,
                        // so typing "baie" when "Baie" is stored carries on with "Baie". An empty
                        // name only sets the summary text but still consumes the action.
                        Iterator<String> rooms = activity.roomSelections.keySet().iterator();
                        while (true) {
                            if (rooms.hasNext()) {
                                String known = rooms.next();
                                if (known.equalsIgnoreCase(roomName)) {
                                    roomName = known;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!roomName.equals(MainActivity.textOf(activity.nameInput))) {
                            activity.nameInput.setText(roomName);
                        }
                        // ignoreSelection is held up around the reset to position 0; it is the
                        // flag the room spinner handling checks before it acts on a selection.
                        activity.ignoreSelection = true;
                        activity.roomSpinner.setSelection(0);
                        activity.ignoreSelection = false;
                        // selectRoom runs only when the room really changes, but the details are
                        // refreshed either way.
                        if (!roomName.equals(activity.currentRoom)) {
                            activity.selectRoom(roomName);
                        }
                        activity.refreshRoomDetails();
                        View section = activity.divider;
                        // The divider section is toggled only when it exists and is not visible,
                        // so an already visible section is left as it is.
                        if (section != null && section.getVisibility() != View.VISIBLE) {
                            activity.toggleSection(activity.divider);
                        }
                    }
                    handled = true;
                    break;
                }
            default:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.hideKeyboard();
                    textView.clearFocus();
                    handled = true;
                    break;
                } else {
                    activity.getClass();
                    break;
                }
        }
        return handled;
    }
}
