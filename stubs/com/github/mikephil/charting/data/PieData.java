// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (library not served here).
package com.github.mikephil.charting.data;

/** The data set a PieChart shows and the text size (sp) of the values drawn on the slices. */
public class PieData {
    private final PieDataSet dataSet;
    private float valueTextSize = 13f;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
