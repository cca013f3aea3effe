package classifiers;

/**
 * Captures both arguments so q_2.a_2.c runs later with no arguments.
 */
public class p_2 implements X4.a_2 {
    public final q_2.a_2 o;
    public final q_2 p;

    public p_2(q_2.a_2 factory, q_2 owner) {
        this.o = factory;
        this.p = owner;
    }

    public Object invoke() {
        return q_2.a_2.c(o, p);
    }
}
