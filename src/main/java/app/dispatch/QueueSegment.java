package app.dispatch;

import kotlinx.coroutines.internal.Symbol;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Ring buffer segment. _state packs the head in bits 0-29, the tail in bits 30-59, a frozen flag
 * in bit 60 and a closed flag in bit 61. Indices wrap modulo 2^30, and slots are picked with mask.
 */
public final class QueueSegment {
    public static final Symbol removeFrozen = new Symbol("REMOVE_FROZEN");
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(QueueSegment.class, Object.class, "_next");
    public static final AtomicLongFieldUpdater stateUpdater = AtomicLongFieldUpdater.newUpdater(QueueSegment.class, "_state");
    public final int capacity;
    public final boolean extensible;
    public final int mask;
    private volatile Object _next;
    private volatile long _state;
    public final AtomicReferenceArray array;

    public QueueSegment(int i2, boolean z) {
        this.capacity = i2;
        this.extensible = z;
        int i3 = i2 - 1;
        this.mask = i3;
        this._next = null;
        this._state = 0;
        this.array = new AtomicReferenceArray(i2);
        // Capacity must be a power of two no larger than 2^30 so that mask works. For example,
        // capacity 8 gives mask 7.
        if (i3 > 1073741823) {
            throw new IllegalStateException("Check failed.".toString());
        } else if ((i3 & i2) != 0) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    public final int addLast(Object obj) {
        int i2;
        while (true) {
            long j2 = this._state;
            // Frozen or closed: return 2 when closed, otherwise 1 so the caller moves to the
            // successor.
            if ((0x3000000000000000L & j2) != 0) {
                if ((j2 & 0x2000000000000000L) != 0) {
                    i2 = 2;
                } else {
                    i2 = 1;
                }
                return i2;
            }
            int i3 = (int) (j2 & 1073741823);
            int i4 = (int) ((1152921503533105152L & j2) >> 30);
            int i5 = this.mask;
            // The segment reports full when the tail is two short of the head, so capacity 8 holds
            // at most 6 elements.
            if (((i4 + 2) & i5) == (i3 & i5)) {
                return 1;
            }
            // The tail slot may still hold an element a remover is clearing. A segment under 1024,
            // or one more than half full, is treated as full; otherwise spin and retry.
            if (this.extensible || this.array.get(i4 & i5) == null) {
                long j3 = ((long) ((i4 + 1) & 1073741823)) << 30;
                // Reserve the slot by advancing the tail first, then store the element.
                if (stateUpdater.compareAndSet(this, j2, (j2 & -1152921503533105153L) | j3)) {
                    this.array.set(i5 & i4, obj);
                    QueueSegment queueSegment = this;
                    // While the segment is frozen, copy the element into the following segment too.
                    while ((queueSegment._state & 1152921504606846976L) != 0) {
                        queueSegment = queueSegment.next();
                        AtomicReferenceArray atomicReferenceArray = queueSegment.array;
                        int i6 = i4 & queueSegment.mask;
                        Object obj2 = atomicReferenceArray.get(i6);
                        // Fill only a slot that still holds the marker for this exact index.
                        if ((obj2 instanceof IndexMarker) && ((IndexMarker) obj2).index == i4) {
                            atomicReferenceArray.set(i6, obj);
                        } else {
                            queueSegment = null;
                        }
                        if (queueSegment == null) {
                            break;
                        }
                    }
                    return 0;
                }
            } else {
                int i7 = this.capacity;
                if (i7 < 1024 || ((i4 - i3) & 1073741823) > (i7 >> 1)) {
                    return 1;
                }
            }
        }
    }

    public final boolean close() {
        while (true) {
            long j2 = this._state;
            // Already closed counts as success. A frozen segment cannot be closed.
            if ((j2 & 2305843009213693952L) != 0) {
                return true;
            }
            if ((1152921504606846976L & j2) != 0) {
                return false;
            }
            if (stateUpdater.compareAndSet(this, j2, j2 | 2305843009213693952L)) {
                return true;
            }
        }
    }

    public final int size() {
        long j2 = this._state;
        // Tail minus head, modulo 2^30. For example, head 2^30-1 and tail 1 give size 2.
        return (((int) ((1152921503533105152L & j2) >> 30)) - ((int) (1073741823 & j2))) & 1073741823;
    }

    public final boolean isEmpty() {
        long j2 = this._state;
        if (((int) (1073741823 & j2)) == ((int) ((j2 & 1152921503533105152L) >> 30))) {
            return true;
        }
        return false;
    }

    /**
     * Freezes this segment, then returns its successor, creating one at double capacity if none
     * exists yet.
     */
    public final QueueSegment next() {
        long j2;
        while (true) {
            j2 = this._state;
            if ((1152921504606846976L & j2) != 0) {
                break;
            }
            long j3 = 1152921504606846976L | j2;
            if (stateUpdater.compareAndSet(this, j2, j3)) {
                j2 = j3;
                break;
            }
        }
        while (true) {
            QueueSegment queueSegment = (QueueSegment) this._next;
            if (queueSegment != null) {
                return queueSegment;
            }
            AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = nextUpdater;
            QueueSegment queueSegment2 = new QueueSegment(this.capacity * 2, this.extensible);
            int i2 = (int) (1073741823 & j2);
            int i3 = (int) ((j2 & 1152921503533105152L) >> 30);
            while (true) {
                int i4 = this.mask;
                // Copy every slot from head to tail into the new segment at the same index.
                // Unwritten slots get an IndexMarker so that a late writer can fill them.
                if ((i4 & i2) == (i4 & i3)) {
                    break;
                }
                Object obj = this.array.get(i4 & i2);
                if (obj == null) {
                    obj = new IndexMarker(i2);
                }
                queueSegment2.array.set(queueSegment2.mask & i2, obj);
                i2++;
            }
            // The successor keeps the same head and tail but without the frozen flag.
            queueSegment2._state = -1152921504606846977L & j2;
            // Only one successor is installed. A thread that loses loops again and returns the
            // winner.
            while (!atomicReferenceFieldUpdater.compareAndSet(this, (Object) null, queueSegment2) && atomicReferenceFieldUpdater.get(this) == null) {
            }
        }
    }

    public final Object removeFirstOrNull() {
        while (true) {
            long j2 = this._state;
            if ((j2 & 1152921504606846976L) != 0) {
                // Tells the queue to move on to the successor.
                return removeFrozen;
            }
            int i2 = (int) (j2 & 1073741823);
            int i3 = this.mask;
            int i4 = i2 & i3;
            if ((((int) ((j2 & 1152921503533105152L) >> 30)) & i3) == i4) {
                return null;
            }
            Object obj = this.array.get(i4);
            // In a non-extensible segment the slot is reserved but not yet written, so spin until
            // the writer stores it.
            if (obj == null) {
                if (!this.extensible) {
                    continue;
                }
            } else if (!(obj instanceof IndexMarker)) {
                long j3 = (i2 + 1) & 1073741823;
                // Advance the head before clearing the slot so that no other remover takes the
                // same element.
                if (stateUpdater.compareAndSet(this, j2, (j2 & -1073741824L) | j3)) {
                    this.array.set(i2 & i3, null);
                    return obj;
                }
                if (!this.extensible) {
                    continue;
                }
                // Extensible: the element is claimed anyway by setting the head of the first
                // unfrozen segment in the chain to the next index, then clearing its slot there.
                QueueSegment queueSegment = this;
                while (true) {
                    long j4 = queueSegment._state;
                    int i5 = (int) (1073741823 & j4);
                    if ((j4 & 1152921504606846976L) != 0) {
                        queueSegment = queueSegment.next();
                    } else if (!stateUpdater.compareAndSet(queueSegment, j4, (j4 & -1073741824L) | j3)) {
                        continue;
                    } else {
                        queueSegment.array.set(i5 & queueSegment.mask, null);
                        queueSegment = null;
                    }
                    if (queueSegment == null) {
                        return obj;
                    }
                }
            }
            // An unwritten slot or an IndexMarker in an extensible segment is reported as empty.
            return null;
        }
    }
}
