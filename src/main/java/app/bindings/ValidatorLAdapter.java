package app.bindings;

import X4.l_2;

/**
 * Adapts a ValidatorLInput through Validators#adaptL.
 */
public class ValidatorLAdapter implements l_2 {
    public static final ValidatorLAdapter INSTANCE = new ValidatorLAdapter();

    /**
     * A non-ValidatorLInput argument fails the cast with ClassCastException before
     * Validators.adaptL runs.
     */
    @Override
    public Object invoke(Object impl) {
        return Validators.adaptL((validation.ValidatorLInput) impl);
    }
}
