/*
 * Kotlin callback that makes the wrapped activity report that it is fully drawn, then returns
 * null.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

public final class e_2 implements Function0 {
    public final n_2 a;

    public e_2(androidx.fragment.app.u_2 activity) {
        this.a = activity;
    }

    @Override
    public final Object invoke() {
        this.a.reportFullyDrawn();
        return null;
    }
}
