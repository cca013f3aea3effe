package app.bindings;

import validation.ValidatorKInput;

import X4.l_2;

/**
 * Adapts a ValidatorKInput through Validators#adaptK.
 */
public class ValidatorKAdapter implements l_2 {
    public static final ValidatorKAdapter INSTANCE = new ValidatorKAdapter();

    /**
     * A non-ValidatorKInput argument fails the cast with ClassCastException before
     * Validators.adaptK runs.
     */
    @Override
    public Object invoke(Object impl) {
        return Validators.adaptK((ValidatorKInput) impl);
    }
}
