package app.bindings;

import X4.a_2;

/**
 * Zero-argument thunk that defers Customer.provide until invoked, so the owner is read lazily.
 */
public class ProviderThunk implements a_2 {
    public final Customer owner;

    public ProviderThunk(Customer owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        return Customer.provide(owner);
    }
}
