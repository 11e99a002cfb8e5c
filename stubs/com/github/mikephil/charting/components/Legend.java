// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (library not served here).
package com.github.mikephil.charting.components;

/** Whether the chart draws a colour swatch and label row for each entry below the pie. */
public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
