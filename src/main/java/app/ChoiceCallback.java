package app;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputContentInfo;

import ro.gallatec.materiale.MainActivity;

/**
 * Applies a finished multi-choice selection to the activity. Kind 7 updates the junction boxes,
 * and every other kind updates the fixtures.
 */
public final class ChoiceCallback implements SelectionCallback {
    public final int kind;
    public final KeyEvent.Callback target;

    public ChoiceCallback(KeyEvent.Callback activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public boolean apply(boolean[] checked) {
        switch (kind) {
            case 7: {
                    MainActivity selector = (MainActivity) target;
                    selector.setSelections("doze_derivatie", selector.junctionBoxes, checked);
                    selector.renderSection("doze_derivatie", selector.contentLayout);
                    selector.setDetail("");
                }
                break;
            default: {
                    MainActivity selector = (MainActivity) target;
                    // Stores the given array itself, not a copy, before applying it to the fixture
                    // selections.
                    selector.checkedFlags = checked;
                    selector.setSelections("aparate", selector.existingItems, checked);
                    selector.renderSection("aparate", selector.boardsContainer);
                }
                break;
        }
        // Always reports success, for both kinds.
        return true;
    }

    public boolean commitContent(a0.k_2 content, int flags, Bundle opts) {
        k.x_2 view = (k.x_2) this.target;
        int sdk = Build.VERSION.SDK_INT;
        // Only on API 25+ with flag bit 1 set: the first call on content.b must succeed, or
        // nothing is inserted and false is returned.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                ((b0.g_2) content.b).a();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) ((b0.g_2) content.b).d();
            // Copied so the caller's Bundle is never modified.
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        b0.g_2 contentInfo = (b0.g_2) content.b;
        ClipData clipData = new ClipData(contentInfo.c(), new ClipData.Item(contentInfo.e()));
        z.e_2 builder;
        if (sdk >= 31) {
            builder = new a0.k_2(clipData, 2);
        } else {
            z.f legacyBuilder = new z.f();
            builder = legacyBuilder;
            legacyBuilder.b = clipData;
            legacyBuilder.c = 2;
        }
        builder.l(contentInfo.b());
        builder.setExtras(opts);
        // True only when this final call returns null.
        return z.m0.f(view, builder.build()) == null;
    }
}
