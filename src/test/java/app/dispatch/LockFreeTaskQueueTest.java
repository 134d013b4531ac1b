/*
 * Tests a task queue that producers append to and a consumer drains from the front. The tests
 * check each producer's order with three concurrent producers, first-in-first-out order while
 * removals move the head as storage grows, and that close refuses new tasks but leaves queued ones
 * removable. They also check that a growable array of scheduler workers extends on write and reads
 * null where nothing was set.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlinx.coroutines.scheduling.CoroutineScheduler;
import org.junit.Test;

public class LockFreeTaskQueueTest {
    /**
     * Tags each task with its producer and sequence number; run does nothing, since only the queue
     * order is under test.
     */
    record Item(int producer, int n) implements Runnable {
        public void run() {
        }
    }

    @Test
    public void keepsEachProducersOrderAcrossThreads() throws Exception {
        LockFreeTaskQueue queue = new LockFreeTaskQueue();
        Thread[] producers = new Thread[3];
        for (int p = 0; p < producers.length; p++) {
            int producer = p;
            producers[p] = new Thread(() -> {
                for (int i = 0; i < 2000; i++) {
                    queue.addLast(new Item(producer, i));
                }
            });
            producers[p].start();
        }
        // next[p] is the number expected next from producer p; 3 producers x 2000 items = 6000 to
        // collect.
        int[] next = new int[producers.length];
        // 20 seconds in nanoseconds; the polling loop fails instead of spinning forever if items
        // go missing.
        long deadline = System.nanoTime() + 20_000_000_000L;
        for (int got = 0; got < 6000; ) {
            assertTrue("timed out", System.nanoTime() < deadline);
            // Null only means the queue is empty at that moment while producers may still be
            // adding, so the loop keeps polling.
            Item item = (Item) queue.removeFirstOrNull();
            if (item != null) {
                assertEquals(next[item.producer()]++, item.n());
                got++;
            }
        }
        for (Thread t : producers) {
            t.join(5000);
        }
        assertEquals(0, queue.size());
        assertNull(queue.removeFirstOrNull());
    }

    @Test
    public void keepsFifoOrderAcrossSegmentGrowth() {
        LockFreeTaskQueue queue = new LockFreeTaskQueue();
        int removed = 0;
        // Two in, one out: the head moves, so segments are copied while the ring has wrapped.
        for (int i = 0; i < 200; i++) {
            assertTrue(queue.addLast(new Item(0, i)));
            if (i % 2 == 1) {
                assertEquals(removed++, ((Item) queue.removeFirstOrNull()).n());
            }
        }
        // 200 added and one removed after each odd i, that is 100 removed, leaves 100.
        assertEquals(100, queue.size());
        while (removed < 200) {
            assertEquals(removed++, ((Item) queue.removeFirstOrNull()).n());
        }
        assertNull(queue.removeFirstOrNull());
    }

    @Test
    public void closeRefusesNewTasksButKeepsWaitingOnes() {
        LockFreeTaskQueue queue = new LockFreeTaskQueue();
        for (int i = 0; i < 20; i++) {
            queue.addLast(new Item(0, i));
        }
        queue.close();
        // A refused add returns false and leaves the size at 20.
        assertFalse(queue.addLast(new Item(0, 20)));
        assertEquals(20, queue.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(i, ((Item) queue.removeFirstOrNull()).n());
        }
        assertNull(queue.removeFirstOrNull());
    }

    @Test
    public void growableArrayGrowsOnWriteAndReadsNullPastEnd() {
        CoroutineScheduler scheduler = new CoroutineScheduler(1, 2, 1_000_000L, "test");
        CoroutineScheduler.Worker first = scheduler.new Worker(1);
        CoroutineScheduler.Worker far = scheduler.new Worker(2);
        // Created with size 2, so writing at index 9 must grow it.
        GrowableArray array = new GrowableArray(2);
        array.set(0, first);
        array.set(9, far);
        assertSame(first, array.get(0));
        assertSame(far, array.get(9));
        // Index 5 lies inside the grown range but was never set, and 10 lies past it; both read
        // null.
        assertNull(array.get(5));
        assertNull(array.get(10));
    }
}
