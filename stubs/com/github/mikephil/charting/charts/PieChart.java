// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (library not served here).
// A View that keeps its PieData and draws one slice per entry, sized by the entry's share of the
// total, in the data set's colours; optional hole, values, entry labels, legend and description.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private boolean drawEntryLabels = true;
    private boolean usePercentValues;
    private boolean drawHoleEnabled = true;
    private float phase = 1f;
    private ValueAnimator animator;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /** Values on the slices are drawn as percentages of the total instead of raw values. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
        invalidate();
    }

    /** Sweeps the slices in from nothing over durationMillis, following the easing curve. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) total += Math.abs(e.getValue());
        if (total <= 0f) return;

        float rowHeight = px(16);
        float legendHeight = legend.isEnabled() ? rowHeight * entries.size() : 0f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float radius = Math.min(width, height) / 2f - px(set.getSelectionShift());
        if (radius <= 0f) return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float gap = (float) Math.toDegrees(px(set.getSliceSpace()) / radius);

        textPaint.setTextAlign(Paint.Align.CENTER);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f * phase;
            slicePaint.setColor(set.getColor(i));
            float drawn = entries.size() > 1 ? Math.max(0f, sweep - gap) : sweep;
            canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, true, slicePaint);

            double middle = Math.toRadians(angle + sweep / 2f);
            float tx = cx + (float) Math.cos(middle) * radius * 0.65f;
            float ty = cy + (float) Math.sin(middle) * radius * 0.65f;
            if (data.getValueTextSize() > 0f) {
                // Values are always drawn white here, where MPAndroidChart uses the data set's
                // value text colour.
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(px(data.getValueTextSize()));
                String value = usePercentValues
                        ? String.format("%.1f %%", Math.abs(entry.getValue()) / total * 100f)
                        : String.format("%.1f", entry.getValue());
                canvas.drawText(value, tx, ty, textPaint);
                ty += textPaint.getTextSize();
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(px(10));
                canvas.drawText(entry.getLabel(), tx, ty, textPaint);
            }
            angle += sweep;
        }
        // Only a plain white hole at half the radius is drawn here; MPAndroidChart by default also
        // draws a translucent ring around the hole at 55 percent of the radius.
        if (drawHoleEnabled) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
        }

        textPaint.setTextSize(px(12));
        textPaint.setColor(Color.DKGRAY);
        // The legend here is a column of swatch-and-label rows, one per entry, taken out of the
        // chart's height; MPAndroidChart's default legend is a single horizontal row at the bottom
        // left.
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float y = getHeight() - getPaddingBottom() - legendHeight;
            for (int i = 0; i < entries.size(); i++, y += rowHeight) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(getPaddingLeft(), y + px(3), getPaddingLeft() + px(10), y + px(13), slicePaint);
                String label = entries.get(i).getLabel();
                if (label != null) canvas.drawText(label, getPaddingLeft() + px(14), y + px(12), textPaint);
            }
        }
        // When enabled, the description here is the data set's label at the lower right, where
        // MPAndroidChart draws the text set on the Description object.
        if (description.isEnabled() && set.getLabel() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(set.getLabel(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - legendHeight - px(2), textPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        phase = 1f;
        super.onDetachedFromWindow();
    }
}
