/*
 * An unbounded FIFO of Runnables for several threads, built from a chain of QueueSegment buffers.
 * _cur points at the segment in use, which starts at capacity 8. When a segment reports that it is
 * full, frozen or cannot close, the caller gets its successor, tries to advance _cur, and retries
 * on the new segment.
 */
package app.dispatch;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeTaskQueue {
    public static final AtomicReferenceFieldUpdater curUpdater = AtomicReferenceFieldUpdater.newUpdater(LockFreeTaskQueue.class, Object.class, "_cur");
    private volatile Object _cur = new QueueSegment(8, false);

    public final boolean addLast(Runnable runnable) {
        while (true) {
            QueueSegment segment = (QueueSegment) this._cur;
            int result = segment.addLast(runnable);
            // Segment results: 0 means stored; 1 means full or frozen, so the loop moves to the
            // next segment; 2 means the queue was closed and the element is rejected.
            if (result != 0) {
                if (result != 1) {
                    if (result == 2) {
                        return false;
                    }
                } else {
                    QueueSegment next = segment.next();
                    // The loop ends once this thread advances _cur or sees that another thread
                    // already moved it.
                    while (!curUpdater.compareAndSet(this, segment, next) && curUpdater.get(this) == segment) {
                    }
                }
            } else {
                return true;
            }
        }
    }

    public final void close() {
        while (true) {
            QueueSegment segment = (QueueSegment) this._cur;
            if (!segment.close()) {
                QueueSegment next = segment.next();
                while (!curUpdater.compareAndSet(this, segment, next) && curUpdater.get(this) == segment) {
                }
            } else {
                return;
            }
        }
    }

    /**
     * Counts only the current segment.
     */
    public final int size() {
        return ((QueueSegment) this._cur).size();
    }

    public final Object removeFirstOrNull() {
        while (true) {
            QueueSegment segment = (QueueSegment) this._cur;
            Object removed = segment.removeFirstOrNull();
            if (removed != QueueSegment.removeFrozen) {
                return removed;
            }
            QueueSegment next = segment.next();
            while (!curUpdater.compareAndSet(this, segment, next) && curUpdater.get(this) == segment) {
            }
        }
    }
}
