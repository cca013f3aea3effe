package classifiers;

import java.util.Collection;
import java.util.List;

/**
 * Members are named by letters; go by their types, not their names.
 */
public interface y0_2 extends i6.m_2 {
    List<n5.n0_2> getParameters();
    Collection<U_2> n();
    k5.j_2 p();
    y0_2 q(f6.g_2 substitution);
    n5.h_2 r();
    boolean s();
}
