/*
 * One fixed-size ring buffer of a lock-free queue, whose whole position state lives in one long
 * changed only by compare-and-set. The low 30 bits hold head, the next 30 bits hold tail, the bit
 * next() sets marks the segment frozen, and the bit close() sets marks it closed. Writers reserve
 * a slot by advancing tail and then store into it; readers take the head slot and advance head. A
 * frozen segment takes no more work, and next() builds a successor of double capacity holding a
 * copy of the unread range, linked through _next.
 */
package app.dispatch;

import kotlinx.coroutines.internal.Symbol;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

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

    public QueueSegment(int capacity, boolean extensible) {
        this.capacity = capacity;
        this.extensible = extensible;
        int mask = capacity - 1;
        this.mask = mask;
        this._next = null;
        this._state = 0;
        this.array = new AtomicReferenceArray(capacity);
        // Capacity must be a power of two no larger than 2^30; e.g. 8 gives mask 7 and 7 & 8 == 0
        // passes, while 6 gives mask 5 and 5 & 6 == 4 fails.
        if (mask > 1073741823) {
            throw new IllegalStateException("Check failed.");
        } else if ((mask & capacity) != 0) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public final int addLast(Object element) {
        int result;
        while (true) {
            long state = this._state;
            // A closed segment rejects with 2; a frozen one returns 1 so the caller moves to the
            // successor.
            if ((0x3000000000000000L & state) != 0) {
                if ((state & 0x2000000000000000L) != 0) {
                    result = 2;
                } else {
                    result = 1;
                }
                return result;
            }
            int head = (int) (state & 1073741823);
            int tail = (int) ((1152921503533105152L & state) >> 30);
            int mask = this.mask;
            // The segment counts as full when tail + 2 meets head modulo capacity, so it holds at
            // most capacity - 2 elements; with capacity 8 and head 0, tail 5 still accepts and
            // tail 6 returns 1.
            if (((tail + 2) & mask) == (head & mask)) {
                return 1;
            }
            // In a non-extensible segment, a non-null tail slot means a reader advanced head but
            // has not cleared the slot yet. Segments under 1024 slots, or ones more than half
            // full, then ask for a successor; larger ones retry.
            if (this.extensible || this.array.get(tail & mask) == null) {
                long newTail = ((long) ((tail + 1) & 1073741823)) << 30;
                // Tail is reserved first and the element stored afterwards, so a reader can see an
                // advanced tail while the slot is still null and must wait for the store.
                if (stateUpdater.compareAndSet(this, state, (state & -1152921503533105153L) | newTail)) {
                    this.array.set(mask & tail, element);
                    QueueSegment segment = this;
                    // While the segment is frozen, copy the element into the following segment too.
                    while ((segment._state & 1152921504606846976L) != 0) {
                        segment = segment.next();
                        AtomicReferenceArray segmentArray = segment.array;
                        int slot = tail & segment.mask;
                        Object existing = segmentArray.get(slot);
                        // The copy made by next() holds an IndexMarker for this index if the slot
                        // was still empty when copied. Replacing it hands the element to the
                        // successor, and any other content ends the walk.
                        if ((existing instanceof IndexMarker) && ((IndexMarker) existing).index == tail) {
                            segmentArray.set(slot, element);
                        } else {
                            segment = null;
                        }
                        if (segment == null) {
                            break;
                        }
                    }
                    return 0;
                }
            } else {
                int capacity = this.capacity;
                if (capacity < 1024 || ((tail - head) & 1073741823) > (capacity >> 1)) {
                    return 1;
                }
            }
        }
    }

    public final boolean close() {
        while (true) {
            long state = this._state;
            // An already closed segment returns true; a frozen one returns false so the caller
            // closes the successor instead.
            if ((state & 2305843009213693952L) != 0) {
                return true;
            }
            if ((1152921504606846976L & state) != 0) {
                return false;
            }
            if (stateUpdater.compareAndSet(this, state, state | 2305843009213693952L)) {
                return true;
            }
        }
    }

    public final int size() {
        long state = this._state;
        // Masking the 30-bit difference handles wraparound: head 1073741822 and tail 2 give (2 -
        // 1073741822) & 1073741823 = 4.
        return (((int) ((1152921503533105152L & state) >> 30)) - ((int) (1073741823 & state))) & 1073741823;
    }

    public final boolean isEmpty() {
        long state = this._state;
        if (((int) (1073741823 & state)) == ((int) ((state & 1152921503533105152L) >> 30))) {
            return true;
        }
        return false;
    }

    public final QueueSegment next() {
        long state;
        while (true) {
            state = this._state;
            // Sets the frozen bit first, after which addLast and removeFirstOrNull on this segment
            // stop taking work.
            if ((1152921504606846976L & state) != 0) {
                break;
            }
            long newState = 1152921504606846976L | state;
            if (stateUpdater.compareAndSet(this, state, newState)) {
                state = newState;
                break;
            }
        }
        while (true) {
            QueueSegment successor = (QueueSegment) this._next;
            if (successor != null) {
                return successor;
            }
            QueueSegment newSegment = new QueueSegment(this.capacity * 2, this.extensible);
            // Copies each slot from head up to tail into the same index under the doubled mask, so
            // elements keep their indices. Empty slots get an IndexMarker that a late addLast
            // replaces.
            int index = (int) (1073741823 & state);
            int tail = (int) ((state & 1152921503533105152L) >> 30);
            while (true) {
                int mask = this.mask;
                if ((mask & index) == (mask & tail)) {
                    break;
                }
                Object element = this.array.get(mask & index);
                if (element == null) {
                    element = new IndexMarker(index);
                }
                newSegment.array.set(newSegment.mask & index, element);
                index++;
            }
            // The successor starts with the same head and tail and with the frozen bit cleared.
            newSegment._state = -1152921504606846977L & state;
            // Only one successor is linked: a thread that loses the CAS drops its copy, and the
            // outer loop returns the winner.
            while (!nextUpdater.compareAndSet(this, null, newSegment) && nextUpdater.get(this) == null) {
            }
        }
    }

    public final Object removeFirstOrNull() {
        while (true) {
            long state = this._state;
            // A frozen segment returns removeFrozen so LockFreeTaskQueue switches to the
            // successor.
            if ((state & 1152921504606846976L) != 0) {
                return removeFrozen;
            }
            int head = (int) (state & 1073741823);
            int mask = this.mask;
            int slot = head & mask;
            if ((((int) ((state & 1152921503533105152L) >> 30)) & mask) == slot) {
                return null;
            }
            Object element = this.array.get(slot);
            // A null slot means a writer reserved it but has not stored yet; a non-extensible
            // segment spins until the element appears.
            if (element == null) {
                if (!this.extensible) {
                    continue;
                }
            } else if (!(element instanceof IndexMarker)) {
                long newHead = (head + 1) & 1073741823;
                // Head advances before the slot is cleared; addLast treats a non-null slot at tail
                // as not yet cleared.
                if (stateUpdater.compareAndSet(this, state, (state & -1073741824L) | newHead)) {
                    this.array.set(head & mask, null);
                    return element;
                }
                if (!this.extensible) {
                    continue;
                }
                // For an extensible segment, a failed CAS walks to the first non-frozen segment in
                // the chain. It sets that segment's head to the new value and clears the slot
                // there before returning the element.
                QueueSegment segment = this;
                while (true) {
                    long segmentState = segment._state;
                    int segmentHead = (int) (1073741823 & segmentState);
                    if ((segmentState & 1152921504606846976L) != 0) {
                        segment = segment.next();
                    } else if (!stateUpdater.compareAndSet(segment, segmentState, (segmentState & -1073741824L) | newHead)) {
                        continue;
                    } else {
                        segment.array.set(segmentHead & segment.mask, null);
                        segment = null;
                    }
                    if (segment == null) {
                        return element;
                    }
                }
            }
            // An IndexMarker at head, or an empty slot in an extensible segment, returns null.
            return null;
        }
    }
}
