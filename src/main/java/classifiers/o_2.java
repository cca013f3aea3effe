package classifiers;

/**
 * Binds a q_2 instance so q_2.l can be passed as a callback.
 */
public class o_2 implements X4.l_2 {
    public final q_2 o;

    public o_2(q_2 owner) {
        this.o = owner;
    }

    public Object invoke(Object p0) {
        return q_2.l(o, (U_2)p0);
    }
}
