/*
 * Placeholder that QueueSegment stores for a slot whose element was not yet written, recording
 * that slot's index.
 */
package app.dispatch;

public final class IndexMarker {
    public final int index;

    public IndexMarker(int index) {
        this.index = index;
    }
}
