/*
 * Maps an animation fraction to an output by straight-line interpolation between evenly spaced
 * sample values; fractions at or beyond 0 and 1 return exactly 0 and 1.
 */
package app.animation;

import android.view.animation.Interpolator;

public abstract class LookupInterpolator implements Interpolator {
    public final float[] values;
    public final float step;

    public LookupInterpolator(float[] values) {
        this.values = values;
        step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float t) {
        if (t >= 1.0f)
            return 1.0f;
        if (t <= 0f)
            return 0f;
        
        // With 5 samples, t = 0.6 gives position 2 and weight 0.4; the min keeps position within
        // the last pair of samples.
        int position = Math.min((int) (t * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float diff = t - quantized;
        float weight = diff / step;
        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
