package app.bindings;

import X4.a_2;

/**
 * Zero-argument thunk that reads StateHolder.getState afresh on every invoke, never caching the
 * result.
 */
public class StateGetterThunk implements a_2 {
    public final StateHolder state;

    public StateGetterThunk(StateHolder state) {
        this.state = state;
    }

    @Override
    public Object invoke() {
        return StateHolder.getState(state);
    }
}
