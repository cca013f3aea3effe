package app.bindings;

import sources.InstanceSource;

import X4.a_2;

/**
 * Thunk for instance access: InstanceProvider#fromSource.
 */
public class InstanceThunk implements a_2 {
    public final InstanceSource source;

    public InstanceThunk(InstanceSource source) {
        this.source = source;
    }

    /**
     * Resolves the instance from the captured source on every call rather than once at
     * construction.
     */
    @Override
    public Object invoke() {
        return InstanceProvider.fromSource(source);
    }
}
