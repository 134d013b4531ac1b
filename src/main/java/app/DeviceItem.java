package app;

/**
 * A distribution board offered for the selected breakers: its brand, its "brand description" label
 * and its module count, which is also its sort order.
 */
public final class DeviceItem {
    public final String key;
    public final String label;
    public final int modules;
    public final int order;

    public DeviceItem(String key, String label, int modules) {
        this.key = key;
        this.label = label;
        this.modules = modules;
        this.order = modules;
    }
}
