package classifiers;

/**
 * Stateless adapter, so one shared instance in o serves every caller.
 */
public class j_2 implements X4.l_2 {
    public static final j_2 o = new j_2();

    public Object invoke(Object p0) {
        return q_2.g((Boolean)p0);
    }
}
