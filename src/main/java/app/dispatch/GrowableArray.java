package app.dispatch;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Array indexed by position that grows on write. Reads past the end return null.
 */
public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int i2) {
        this.array = new AtomicReferenceArray<>(i2);
    }

    public final int capacity() {
        return this.array.length();
    }

    public final Object get(int i2) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        if (i2 < atomicReferenceArray.length()) {
            return atomicReferenceArray.get(i2);
        }
        return null;
    }

    public final void set(int i2, kotlinx.coroutines.scheduling.CoroutineScheduler.Worker element) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (i2 < length) {
            atomicReferenceArray.set(i2, element);
            return;
        }
        int i3 = i2 + 1;
        // Grows to at least double. For example, with length 4, index 10 gives 11 and index 5
        // gives 8.
        int newLength = i3 < (length * 2) ? length * 2 : i3;
        AtomicReferenceArray<Object> atomicReferenceArray2 = new AtomicReferenceArray<>(newLength);
        for (int i4 = 0; i4 < length; i4++) {
            atomicReferenceArray2.set(i4, atomicReferenceArray.get(i4));
        }
        atomicReferenceArray2.set(i2, element);
        // The new array is published only after the old entries are copied and the element is
        // written.
        this.array = atomicReferenceArray2;
    }
}
