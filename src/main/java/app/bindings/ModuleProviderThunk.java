package app.bindings;

import X4.a_2;

/**
 * Zero-argument thunk that delegates to ModuleProviders.provide with the wrapped provider on each
 * call.
 */
public class ModuleProviderThunk implements a_2 {
    public final a_2 provider;

    public ModuleProviderThunk(a_2 provider) {
        this.provider = provider;
    }

    @Override
    public Object invoke() {
        return ModuleProviders.provide(provider);
    }
}
