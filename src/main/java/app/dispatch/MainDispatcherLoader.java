/*
 * Resolves the Main coroutine dispatcher once, in the static initializer, and publishes it in
 * mainDispatcher. The factory list comes from a fixed array holding one AndroidDispatcherFactory.
 * The factory with the highest load priority creates the dispatcher from the whole list. Any
 * exception thrown here happens during class initialization, so it surfaces on first use of this
 * class.
 */
package app.dispatch;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.internal.SystemPropsKt;

public abstract class MainDispatcherLoader {
    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        // Forces the system properties holder to initialize.
        SystemPropsKt.getAVAILABLE_PROCESSORS();
        MainCoroutineDispatcher dispatcher = null;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (property != null) {
            Boolean.parseBoolean(property);
        }
        Iterator iterator;
        try {
            iterator = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable failure) {
            throw new ServiceConfigurationError(failure.getMessage(), failure);
        }
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        Sequence sequence = SequencesKt.asSequence(iterator);
        List factories = SequencesKt.toList(SequencesKt.constrainOnce(sequence));
        Iterator candidates = factories.iterator();
        Object best;
        // Picks the highest getLoadPriority. The strict comparison keeps the earlier factory on a
        // tie, and an empty list leaves best null.
        if (!candidates.hasNext()) {
            best = null;
        } else {
            best = candidates.next();
            if (candidates.hasNext()) {
                int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                do {
                    Object candidate = candidates.next();
                    int candidatePriority = ((MainDispatcherFactory) candidate).getLoadPriority();
                    if (bestPriority < candidatePriority) {
                        best = candidate;
                        bestPriority = candidatePriority;
                    }
                } while (candidates.hasNext());
            }
        }
        MainDispatcherFactory factory = (MainDispatcherFactory) best;
        if (factory != null) {
            try {
                dispatcher = factory.createDispatcher(factories);
            } catch (Throwable failure) {
                // On a creation failure, the factory can report a hint before the original
                // exception is rethrown.
                factory.hintOnError();
                throw failure;
            }
        }
        // A missing factory, or one that returns null, ends in the exception below, so
        // mainDispatcher is never assigned null.
        if (dispatcher == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}
