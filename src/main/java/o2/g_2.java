package o2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Static entry points that each forward to another class's static method and add no logic of their
 * own.
 */
public final class g_2 {
    public static final <T> StateFlow<T> a(MutableStateFlow<T> m_) {
        return FlowKt.asStateFlow(m_);
    }

    public static final <T> Flow<T> b(Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> p_) {
        return FlowKt.callbackFlow(p_);
    }

    public static final <T> Flow<T> c(Flow<? extends T> e_) {
        return FlowKt.conflate(e_);
    }

    public static final <T> Object d(FlowCollector<? super T> f_, ReceiveChannel<? extends T> q_, Continuation<? super Unit> d_) {
        return FlowKt.emitAll(f_, q_, d_);
    }

    public static final void e(FlowCollector<?> f_) {
        FlowKt.ensureActive(f_);
    }

    public static final <T> Flow<T> f(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> p_) {
        return FlowKt.flow(p_);
    }
}
