// Stand-in for pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager (library not served here).
// A ViewPager that, while started, moves one page in its direction every interval; a touch holds
// the timer until the finger is lifted.
package pl.pzienowicz.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {
    public enum Direction { LEFT, RIGHT }

    /** What a swipe past the first or last page does: nothing, or hand the drag to the parent. */
    public enum SlideBorderMode { NONE, TO_PARENT }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::scrollOnce;
    private long interval = 1500;
    private Direction direction = Direction.RIGHT;
    private boolean cycle = true;
    private boolean borderAnimation = true;
    private SlideBorderMode slideBorderMode = SlideBorderMode.NONE;
    private boolean started;
    private float downX;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Time between two automatic moves, in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /** Whether the last page is followed by the first (or the first by the last going left). */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Whether the jump back across the border is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setSlideBorderMode(SlideBorderMode slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void startAutoScroll() {
        started = true;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (started) handler.postDelayed(tick, interval);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 1) {
            int next = getCurrentItem() + (direction == Direction.RIGHT ? 1 : -1);
            if (next >= 0 && next < count) {
                setCurrentItem(next, true);
            } else if (cycle) {
                setCurrentItem(next < 0 ? count - 1 : 0, borderAnimation);
            }
        }
        schedule();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            handler.removeCallbacks(tick);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE && slideBorderMode == SlideBorderMode.TO_PARENT
                && getAdapter() != null && getParent() != null) {
            float dx = ev.getX() - downX;
            int current = getCurrentItem();
            if ((current == 0 && dx > 0) || (current == getAdapter().getCount() - 1 && dx < 0)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
