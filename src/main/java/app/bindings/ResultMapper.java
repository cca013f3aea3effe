package app.bindings;

import X4.l_2;

import resource.Resource;

/**
 * Maps a Resource through MappedResult.Companion.
 */
public class ResultMapper implements l_2 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    /**
     * The cast throws ClassCastException if the argument is not a Resource; one shared instance
     * serves all callers.
     */
    @Override
    public Object invoke(Object result) {
        return MappedResult.Companion.of((Resource) result);
    }
}
