/*
 * Orders device items so that the one whose key equals the preferred key comes first, and the rest
 * by ascending order field. An empty or null preferred key makes it a plain sort by order.
 */
package app;

import android.text.TextUtils;

import java.util.Comparator;

public final class PreferredFirstComparator implements Comparator {
    public final String preferred;

    public PreferredFirstComparator(String preferred) {
        this.preferred = preferred;
    }

    @Override
    public int compare(Object o1, Object o2) {
        DeviceItem first = (DeviceItem) o1;
        DeviceItem second = (DeviceItem) o2;
        // Items matching the preferred key come first, then ascending by order.
        boolean firstPreferred = !TextUtils.isEmpty(this.preferred) && this.preferred.equals(first.key);
        boolean secondPreferred = !TextUtils.isEmpty(this.preferred) && this.preferred.equals(second.key);
        // Example: with orders 3 and 1 and the order-3 item preferred, the result is -1, so it
        // comes before the order-1 item.
        return firstPreferred == secondPreferred ? Integer.compare(first.order, second.order) : firstPreferred ? -1 : 1;
    }
}
