/*
 * Records two one-to-many links in insertion-ordered maps: each box to its supports, and each
 * support to its frames. Both link methods ignore null or empty names and skip duplicates. So
 * every list holds distinct values in the order they were first added.
 */
package app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class SectionRegistry {
    public final LinkedHashMap supportsByBox = new LinkedHashMap();
    public final LinkedHashMap framesBySupport = new LinkedHashMap();

    public final void linkBoxToSupport(String box, String support) {
        if (TextUtils.isEmpty(box) || TextUtils.isEmpty(support)) {
            return;
        }
        // A key's list is created on first use. Example: linking box A to S1, then S2, then S1
        // again leaves [S1, S2].
        List<String> supports = (List<String>) supportsByBox.get(box);
        if (supports == null) {
            supports = new ArrayList<>();
            supportsByBox.put(box, supports);
        }
        if (!supports.contains(support)) {
            supports.add(support);
        }
    }

    public final void linkSupportToFrame(String support, String frame) {
        if (TextUtils.isEmpty(support) || TextUtils.isEmpty(frame)) {
            return;
        }
        List<String> frames = (List<String>) framesBySupport.get(support);
        if (frames == null) {
            frames = new ArrayList<>();
            framesBySupport.put(support, frames);
        }
        if (!frames.contains(frame)) {
            frames.add(frame);
        }
    }
}
