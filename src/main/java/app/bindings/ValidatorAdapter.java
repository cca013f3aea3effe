package app.bindings;

import validation.ValidatorInput;

import X4.l_2;

/**
 * Adapts a ValidatorInput through Validators#adapt.
 */
public class ValidatorAdapter implements l_2 {
    public static final ValidatorAdapter INSTANCE = new ValidatorAdapter();

    /**
     * A non-ValidatorInput argument fails the cast with ClassCastException before Validators.adapt
     * runs.
     */
    @Override
    public Object invoke(Object impl) {
        return Validators.adapt((ValidatorInput) impl);
    }
}
