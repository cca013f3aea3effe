package app.bindings;

import X4.a_2;

/**
 * Thunk for state info access: StateHolder#getStateInfo.
 */
public class StateInfoThunk implements a_2 {
    public final StateHolder state;

    public StateInfoThunk(StateHolder state) {
        this.state = state;
    }

    /**
     * Each call re-reads the state info; nothing is cached, so repeated invokes see current state.
     */
    @Override
    public Object invoke() {
        return StateHolder.getStateInfo(state);
    }
}
