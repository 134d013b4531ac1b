/*
 * Checks under Robolectric that the loader's main dispatcher has the class the Android dispatcher
 * factory creates, and that its tasks run on the main looper's thread.
 */
package app.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDispatcherLoaderTest {
    @Test
    public void mainDispatcherRunsTasksOnMainLooper() {
        MainCoroutineDispatcher main = MainDispatcherLoader.mainDispatcher;
        // Only the class is compared, since a new factory builds a separate instance.
        assertSame(new AndroidDispatcherFactory().createDispatcher(List.of()).getClass(), main.getClass());
        // The immediate variant needs no dispatch only when the caller is on its looper.
        assertFalse(main.getImmediate().isDispatchNeeded(EmptyCoroutineContext.INSTANCE));
        Thread[] ranOn = new Thread[1];
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ranOn[0] = Thread.currentThread());
        // dispatch only queues the task; it runs once the main looper is idled.
        assertNull(ranOn[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }
}
