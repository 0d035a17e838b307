/*
 * Gives code in package o2 the kotlinx.coroutines flow helpers under this class name: a read-only
 * StateFlow view, the flow and callbackFlow builders, conflation, draining a channel into a
 * collector, and the collector's cancellation check.
 */
package o2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Static entry points that each forward to another class's static method and add no logic of their
 * own.
 */
public final class FlowKt {
    public static final <T> StateFlow<T> asStateFlow(MutableStateFlow<T> stateFlow) {
        return kotlinx.coroutines.flow.FlowKt.asStateFlow(stateFlow);
    }

    public static final <T> Flow<T> callbackFlow(Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return kotlinx.coroutines.flow.FlowKt.callbackFlow(block);
    }

    /**
     * Conflation keeps only the newest value while the collector is busy, so a slow collector
     * skips the values in between.
     */
    public static final <T> Flow<T> conflate(Flow<? extends T> flow) {
        return kotlinx.coroutines.flow.FlowKt.conflate(flow);
    }

    /**
     * Called from Java, this suspending function takes its continuation as the last argument and
     * returns either Unit or the coroutines suspension marker, which the caller must pass on
     * unchanged.
     */
    public static final <T> Object emitAll(FlowCollector<? super T> collector, ReceiveChannel<? extends T> channel, Continuation<? super Unit> continuation) {
        return kotlinx.coroutines.flow.FlowKt.emitAll(collector, channel, continuation);
    }

    public static final void ensureActive(FlowCollector<?> collector) {
        kotlinx.coroutines.flow.FlowKt.ensureActive(collector);
    }

    public static final <T> Flow<T> flow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return kotlinx.coroutines.flow.FlowKt.flow(block);
    }
}
