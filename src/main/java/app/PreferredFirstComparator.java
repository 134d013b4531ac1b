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
        DeviceItem d1 = (DeviceItem) o1;
        DeviceItem d2 = (DeviceItem) o2;
        // Items matching the preferred key come first, then ascending by order.
        boolean firstPreferred = !TextUtils.isEmpty(this.preferred) && this.preferred.equals(d1.key);
        boolean secondPreferred = !TextUtils.isEmpty(this.preferred) && this.preferred.equals(d2.key);
        return firstPreferred == secondPreferred ? Integer.compare(d1.order, d2.order) : firstPreferred ? -1 : 1;
    }
}
