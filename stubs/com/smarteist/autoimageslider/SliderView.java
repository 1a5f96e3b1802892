// Small replacement for the Smarteist image slider (SliderView): a pager of slides that cycles by itself, with a row of dots for the page.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

public class SliderView extends FrameLayout {

    private static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final ViewPager pager;
    private final Indicator indicator;
    private final Runnable cycle = this::slideToNextPosition;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            indicator.requestLayout();
            indicator.invalidate();
        }
    };

    private int scrollTimeInMillis = 2000;
    private int autoCycleDirection;
    private boolean cycling;
    private boolean forward = true;
    private DrawController.ClickListener indicatorClickListener;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        PagerAdapter previous = pager.getAdapter();
        if (previous != null) {
            previous.unregisterDataSetObserver(dataObserver);
        }
        adapter.registerDataSetObserver(dataObserver);
        pager.setAdapter(adapter);
        dataObserver.onChanged();
    }

    public void startAutoCycle() {
        cycling = true;
        removeCallbacks(cycle);
        postDelayed(cycle, scrollTimeInMillis);
    }

    public void setAutoCycle(boolean autoCycle) {
        if (autoCycle) {
            startAutoCycle();
        } else {
            cycling = false;
            removeCallbacks(cycle);
        }
    }

    /** 2: back and forth; otherwise to the right. */
    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInMillis = seconds * 1000;
    }

    /** The dots step from page to page; no other indicator animation is drawn. */
    public void setIndicatorAnimation(IndicatorAnimationType type) {}

    /**
     * Ignores the animation and drops any page transformer, so slides always move with the pager's
     * own slide, while the library applies a transformer for the chosen animation.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        pager.setPageTransformer(false, null);
    }

    public void setIndicatorSelectedColor(int color) {
        indicator.selectedColor = color;
        indicator.invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicator.unselectedColor = color;
        indicator.invalidate();
    }

    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        indicatorClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private int slideCount() {
        PagerAdapter adapter = pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private void slideToNextPosition() {
        int count = slideCount();
        if (count > 1) {
            int current = pager.getCurrentItem();
            int next;
            if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
                if (current == count - 1) {
                    forward = false;
                } else if (current == 0) {
                    forward = true;
                }
                next = forward ? current + 1 : current - 1;
            } else {
                // Direction 1, which the library cycles to the left, also moves right here,
                // wrapping from the last slide to the first.
                next = (current + 1) % count;
            }
            pager.setCurrentItem(next, true);
        }
        if (cycling) {
            postDelayed(cycle, scrollTimeInMillis);
        }
    }

    /** One dot per slide; the current one in the selected colour. */
    private final class Indicator extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;
        private final float gap;
        private final float padding;
        int selectedColor = Color.WHITE;
        int unselectedColor = Color.GRAY;

        Indicator(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            radius = 3 * density;
            gap = 8 * density;
            padding = 8 * density;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = slideCount();
            float width = count == 0 ? 0 : count * 2 * radius + (count - 1) * gap + 2 * padding;
            setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(2 * radius + 2 * padding));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = slideCount();
            int current = pager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? selectedColor : unselectedColor);
                canvas.drawCircle(padding + radius + i * (2 * radius + gap), padding + radius, radius, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
                int count = slideCount();
                if (indicatorClickListener != null && count > 0) {
                    int position = (int) ((event.getX() - padding + gap / 2) / (2 * radius + gap));
                    indicatorClickListener.onIndicatorClicked(Math.max(0, Math.min(count - 1, position)));
                }
            }
            return true;
        }
    }
}
