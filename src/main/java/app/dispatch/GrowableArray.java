/*
 * Index-addressed storage that grows when a write lands past its end. set copies the old contents
 * into a larger array and swaps the volatile reference, while get reads whichever array is current
 * and returns null past the end.
 */
package app.dispatch;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableArray(int initialCapacity) {
        this.array = new AtomicReferenceArray<>(initialCapacity);
    }

    public final int capacity() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> current = this.array;
        if (index < current.length()) {
            return current.get(index);
        }
        return null;
    }

    public final void set(int index, kotlinx.coroutines.scheduling.CoroutineScheduler.Worker element) {
        AtomicReferenceArray<Object> current = this.array;
        int length = current.length();
        if (index < length) {
            current.set(index, element);
            return;
        }
        int minLength = index + 1;
        // The new length is the larger of double the old length and index + 1; e.g. length 4 with
        // index 5 gives 8, and with index 9 gives 10. A negative index reaches
        // AtomicReferenceArray and throws.
        int newLength = minLength < (length * 2) ? length * 2 : minLength;
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(newLength);
        for (int i = 0; i < length; i++) {
            grown.set(i, current.get(i));
        }
        grown.set(index, element);
        this.array = grown;
    }
}
