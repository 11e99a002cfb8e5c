// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (library not served here).
package com.github.mikephil.charting.components;

/** Whether the chart draws its description text (the data set's label) in the bottom right corner. */
public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
