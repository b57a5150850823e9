package androidx.activity;

public final class e_2 implements U0.a_2 {
    public final n_2 a;

    public e_2(androidx.fragment.app.u_2 activity) {
        this.a = activity;
    }

    /**
     * Reports fully drawn on the wrapped activity. The return value is always null.
     */
    @Override
    public final Object a() {
        this.a.reportFullyDrawn();
        return null;
    }
}
