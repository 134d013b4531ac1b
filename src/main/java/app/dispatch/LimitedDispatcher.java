/*
 * Runs submitted tasks on an underlying coroutine dispatcher while keeping at most parallelism of
 * its own worker loops active. dispatch always enqueues first, then starts a worker only when the
 * running count is below the limit. Each worker is this object's run method, handed to the
 * underlying dispatcher, and it drains the shared queue until it finds it empty.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class LimitedDispatcher extends CoroutineDispatcher implements Runnable {
    public final CoroutineDispatcher dispatcher;
    public final int parallelism;
    public final LockFreeTaskQueue queue;
    public final Object lock;
    private volatile int runningWorkers;

    public LimitedDispatcher(CoroutineDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        if (!(dispatcher instanceof Delay)) {
            // Without a delay of its own, the shared default delay gets initialized here.
            DefaultExecutorKt.getDefaultDelay();
        }
        this.queue = new LockFreeTaskQueue();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        this.queue.addLast(runnable);
        // The unlocked check skips the lock when the limit is already reached. It is repeated
        // under the lock because another thread may have started a worker in between.
        if (this.runningWorkers >= this.parallelism) {
            return;
        }
        synchronized (this.lock) {
            if (this.runningWorkers >= this.parallelism) {
                return;
            }
            this.runningWorkers++;
        }
        // The worker is submitted outside the lock, and runningWorkers already counts it.
        this.dispatcher.dispatch(this, this);
    }

    @Override
    public final void run() {
        int tasksInRow = 0;
        while (true) {
            Runnable runnable = (Runnable) this.queue.removeFirstOrNull();
            if (runnable != null) {
                try {
                    runnable.run();
                } catch (Throwable failure) {
                    CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, failure);
                }
                int newTasksInRow = tasksInRow + 1;
                // After 16 tasks in a row, the worker re-submits itself only if the underlying
                // dispatcher reports that dispatching is needed; otherwise it keeps running on the
                // current thread.
                if (newTasksInRow < 16 || !this.dispatcher.isDispatchNeeded(this)) {
                    tasksInRow = newTasksInRow;
                } else {
                    // Give other tasks of the underlying dispatcher a chance to run.
                    this.dispatcher.dispatch(this, this);
                    return;
                }
            } else {
                synchronized (this.lock) {
                    // The count drops and the queue is rechecked under the lock that dispatch
                    // uses. A task added just before this point is then run by this worker instead
                    // of being left with no worker running.
                    this.runningWorkers--;
                    if (this.queue.size() != 0) {
                        this.runningWorkers++;
                    } else {
                        return;
                    }
                }
                tasksInRow = 0;
            }
        }
    }
}
