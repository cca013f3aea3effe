package app.bindings;

import X4.a_2;

/**
 * Zero-argument thunk that delegates to InstanceProvider.fromProvider with the captured provider
 * each time.
 */
public class InstanceJThunk implements a_2 {
    public final InstanceProvider source;

    public InstanceJThunk(InstanceProvider source) {
        this.source = source;
    }

    @Override
    public Object invoke() {
        return InstanceProvider.fromProvider(source);
    }
}
