package app;

import android.text.TextUtils;
import android.view.View;

import ro.gallatec.materiale.MainActivity;

public final class RoomNameFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public RoomNameFocusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        // The spinner is reset to the prompt with ignoreSelection raised, so the room handler
        // keeps the typed name. The project switches only if the name differs.
        if (!z) {
            MainActivity mainActivity = this.activity;
            String strReadText = MainActivity.textOf(mainActivity.nameInput);
            if (!TextUtils.isEmpty(strReadText)) {
                mainActivity.ignoreSelection = true;
                mainActivity.roomSpinner.setSelection(0);
                mainActivity.ignoreSelection = false;
                if (!strReadText.equals(mainActivity.currentProject)) {
                    mainActivity.selectProject(strReadText);
                }
            }
            return;
        }
        String[] strArr = MainActivity.sectionLabels;
    }
}
