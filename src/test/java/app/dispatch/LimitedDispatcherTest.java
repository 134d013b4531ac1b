/*
 * Tests a dispatcher that caps how many of its tasks run at once on an underlying coroutine
 * dispatcher. The first test keeps every runnable handed to the underlying dispatcher in a queue
 * and runs them by hand on the test thread. It checks the cap, that all counting tasks ran, that a
 * throwing task reaches the thread's uncaught-exception handler, and how often the underlying
 * dispatcher was called. The second test dispatches from four threads onto a six-thread pool and
 * records the most tasks that ran together.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import org.junit.Test;

public class LimitedDispatcherTest {
    /**
     * Holds dispatched runnables until the test runs them, and always asks for a turn.
     */
    static final class HeldDispatcher extends CoroutineDispatcher {
        /**
         * Runnables passed down by the limited dispatcher, in arrival order; none runs until the
         * test polls it.
         */
        final ArrayDeque<Runnable> held = new ArrayDeque<>();
        /**
         * Counts every call to dispatch; it is read only from the test thread.
         */
        int dispatches;

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            held.add(block);
            dispatches++;
        }

        @Override
        public boolean isDispatchNeeded(CoroutineContext context) {
            // Reporting true for every context means no task may run inline; all of them must come
            // through dispatch into held.
            return true;
        }
    }

    @Test
    public void runsTasksOnUnderlyingDispatcherHandlesFailureAndYieldsEvery16() {
        HeldDispatcher under = new HeldDispatcher();
        // A cap of 2, so the drain loop below checks that held never has more than two runnables
        // waiting.
        LimitedDispatcher limited = new LimitedDispatcher(under, 2);
        RuntimeException boom = new RuntimeException("boom");
        List<Integer> ran = new ArrayList<>();
        // Dispatched first, so the throw happens before any counting task runs; the 39 that follow
        // must still run.
        limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> { throw boom; });
        for (int i = 0; i < 39; i++) {
            int n = i;
            limited.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add(n));
        }
        // Dispatch alone runs nothing, because the underlying dispatcher only stores what it gets.
        assertEquals(0, ran.size());
        List<Throwable> handled = new ArrayList<>();
        Thread self = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = self.getUncaughtExceptionHandler();
        // The throwing task's exception should land here; the handler is swapped in only for the
        // drain and restored in finally.
        self.setUncaughtExceptionHandler((t, e) -> handled.add(e));
        try {
            while (!under.held.isEmpty()) {
                assertTrue(under.held.size() <= 2);
                // Running a held runnable may add more to held, so the loop goes on until the
                // queue stays empty.
                under.held.poll().run();
            }
        } finally {
            self.setUncaughtExceptionHandler(previous);
        }
        assertEquals(39, ran.size());
        // The task dispatched last wrote 38 and must be the last entry, at index 38.
        assertEquals(38, (int) ran.get(38));
        assertTrue(handled.contains(boom));
        // Two workers started, and each gave the underlying dispatcher a turn after 16 tasks.
        assertEquals(4, under.dispatches);
    }

    @Test
    public void neverRunsMoreThanParallelismUnderConcurrentDispatch() throws Exception {
        // Six pool threads could run up to six tasks at once, so only the cap of 2 can keep the
        // count lower.
        ExecutorService pool = Executors.newFixedThreadPool(6);
        LimitedDispatcher limited = new LimitedDispatcher(ExecutorsKt.from(pool), 2);
        AtomicInteger running = new AtomicInteger();
        // accumulateAndGet with Math::max records the highest value running ever reached,
        // atomically across threads.
        AtomicInteger most = new AtomicInteger();
        // 4 dispatching threads x 200 tasks = 800 countdowns, one per task run.
        CountDownLatch done = new CountDownLatch(800);
        Runnable task = () -> {
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            // Yielding keeps a task in flight a little longer, widening the window in which
            // another could overlap it.
            Thread.yield();
            running.decrementAndGet();
            done.countDown();
        };
        try {
            for (int s = 0; s < 4; s++) {
                new Thread(() -> {
                    for (int i = 0; i < 200; i++) {
                        limited.dispatch(EmptyCoroutineContext.INSTANCE, task);
                    }
                }).start();
            }
            // Fails if the 800 tasks have not all finished within 20 seconds.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            assertTrue(most.get() <= 2);
        } finally {
            // shutdownNow stops the pool threads even when an assertion above failed.
            pool.shutdownNow();
        }
    }
}
