package app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Both maps keep their keys in first-insertion order. Each list keeps its add order and holds no
 * duplicates.
 */
public final class SectionRegistry {
    public final LinkedHashMap groups = new LinkedHashMap();
    public final LinkedHashMap categories = new LinkedHashMap();

    public final void linkBoxToSupport(String groupKey, String itemId) {
        // Null or empty keys and values are dropped silently.
        if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(itemId)) {
            return;
        }
        List<String> groupList = (List<String>) groups.get(groupKey);
        if (groupList == null) {
            groupList = new ArrayList<>();
            groups.put(groupKey, groupList);
        }
        // contains is a linear scan, so each add costs time in proportion to the list size.
        if (!groupList.contains(itemId)) {
            groupList.add(itemId);
        }
    }

    public final void linkSupportToFrame(String category, String value) {
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(value)) {
            return;
        }
        List<String> bucket = (List<String>) categories.get(category);
        if (bucket == null) {
            bucket = new ArrayList<>();
            categories.put(category, bucket);
        }
        if (!bucket.contains(value)) {
            bucket.add(value);
        }
    }
}
