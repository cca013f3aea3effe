package classifiers;

/**
 * Binds an m0_2 instance so m0_2.d can be passed as a no-argument callback.
 */
public class l0_2 implements X4.a_2 {
    public final m0_2 o;

    public l0_2(m0_2 owner) {
        this.o = owner;
    }

    public Object invoke() {
        return m0_2.d(o);
    }
}
