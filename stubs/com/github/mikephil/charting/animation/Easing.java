// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (library not served here).
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    /** Easing curves for chart animations. */
    public enum EasingOption implements TimeInterpolator {
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            return t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
        }
    }
}
