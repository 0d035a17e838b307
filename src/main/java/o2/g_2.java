package o2;

/**
 * Static entry points that each forward to another class's static method and add no logic of their
 * own.
 */
public final class g_2 {
    public static final <T> q_2<T> a(m_2<T> m_) {
        return l_2.a(m_);
    }

    public static final <T> e_2<T> b(e2.p_2<? super n2.o_2<? super T>, ? super x1.d_2<? super v1.n_2>, ? extends Object> p_) {
        return h_2.a(p_);
    }

    public static final <T> e_2<T> c(e_2<? extends T> e_) {
        return j_2.a(e_);
    }

    public static final <T> Object d(f_2<? super T> f_, n2.q_2<? extends T> q_, x1.d_2<? super v1.n_2> d_) {
        return i_2.b(f_, q_, d_);
    }

    public static final void e(f_2<?> f_) {
        k_2.a(f_);
    }

    public static final <T> e_2<T> f(e2.p_2<? super f_2<? super T>, ? super x1.d_2<? super v1.n_2>, ? extends Object> p_) {
        return h_2.b(p_);
    }
}
