package app;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import ro.gallatec.materiale.MainActivity;

/**
 * Type 0 hides the keyboard, type 1 commits the typed room name, and any other type clears the
 * inputs on Done.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public final int type;

    public EditorActionHandler(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean z = false;
        int i = this.type;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                String[] strArr = MainActivity.sectionLabels;
                // The action ids are Done 6, Go 2, Search 3, Send 4, Next 5 and unspecified 0,
                // plus an Enter key-down (ACTION_DOWN 0, KEYCODE_ENTER 66). Returning true
                // consumes the event.
                if (actionId == 6 || actionId == 2 || actionId == 3 || actionId == 4 || actionId == 5 || actionId == 0 || (event != null && event.getAction() == 0 && event.getKeyCode() == 66)) {
                    mainActivity.hideKeyboardFrom(textView);
                    z = true;
                }
                break;
            case 1:
                String[] strArr2 = MainActivity.sectionLabels;
                // Type 1 accepts Done, Go, Send, an unspecified action with no key event, or an
                // Enter key-down. Anything else returns false and is left to default handling.
                if (actionId != 6 && actionId != 2 && actionId != 4 && (actionId != 0 || event != null) && (event == null || event.getAction() != 0 || event.getKeyCode() != 66)) {
                    z = false;
                    break;
                } else {
                    String strReadText = MainActivity.textOf(mainActivity.nameInput);
                    if (TextUtils.isEmpty(strReadText)) {
                        mainActivity.setSummary("Scrie numele încăperii.");
                    } else {
                        // A case-insensitive match adopts the stored spelling, and the first match
                        // wins. So "kitchen" reuses an existing "Kitchen" entry instead of
                        // creating a second one.
                        Iterator<String> it = mainActivity.labelByItem.keySet().iterator();
                        while (true) {
                            if (it.hasNext()) {
                                String next = it.next();
                                if (next.equalsIgnoreCase(strReadText)) {
                                    strReadText = next;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        if (!strReadText.equals(MainActivity.textOf(mainActivity.nameInput))) {
                            mainActivity.nameInput.setText(strReadText);
                        }
                        // The room spinner reset is guarded the same way as on focus loss, so the
                        // name just typed is kept.
                        mainActivity.ignoreSelection = true;
                        mainActivity.roomSpinner.setSelection(0);
                        mainActivity.ignoreSelection = false;
                        if (!strReadText.equals(mainActivity.currentProject)) {
                            mainActivity.selectProject(strReadText);
                        }
                        mainActivity.refreshRoomDetails();
                        View view = mainActivity.divider;
                        // A visibility of 0 is View.VISIBLE. The section is toggled open only
                        // while it is hidden.
                        if (view != null && view.getVisibility() != 0) {
                            mainActivity.toggleSection(mainActivity.divider);
                        }
                    }
                    z = true;
                    break;
                }
            default:
                String[] strArr3 = MainActivity.sectionLabels;
                if (actionId == 6) {
                    mainActivity.hideKeyboard();
                    textView.clearFocus();
                    z = true;
                    break;
                } else {
                    mainActivity.getClass();
                    break;
                }
        }
        return z;
    }
}
