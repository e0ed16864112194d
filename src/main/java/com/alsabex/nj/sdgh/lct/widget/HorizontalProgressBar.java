/*
 * Draws a rounded track and a rounded fill whose width is the drawn progress divided by
 * maxProgress. The progress setters clamp values to the range 0 to maxProgress. They then run a
 * one-second ValueAnimator that moves currentProgress toward the target and invalidates on every
 * frame, so onDraw repaints. minProgress raises only what is drawn, never the stored target.
 */
package com.alsabex.nj.sdgh.lct.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 水平圆角进度条
 */
public class HorizontalProgressBar extends View {

    /**
     * 动画时长（毫秒）
     */
    private static final long ANIM_DURATION = 1000;

    private Paint bgPaint;

    private Paint progressPaint;

    /**
     * Reused for both rectangles in onDraw so that no object is allocated on each frame.
     */
    private RectF rectF = new RectF();

    /**
     * 最大进度
     */
    private float maxProgress = 100f;

    /**
     * 最小显示进度：进度小于它时按它显示，保证进度条可见
     */
    private float minProgress = 0f;

    /**
     * 目标进度
     */
    private float progress = 0f;

    /**
     * 当前绘制的进度（动画中变化）
     */
    private float currentProgress = 0f;

    private ValueAnimator animator;

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        // The defaults are a light grey track and a blue fill; only the fill colour has a setter.
        bgPaint.setColor(0xFFE6E6E6);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(0xFF3DA4F3);
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * 设置最大进度
     */
    public void setMaxProgress(float maxProgress) {
        // Zero or negative values are ignored, which keeps the division in onDraw valid.
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
        invalidate();
    }

    /**
     * 设置最小显示进度
     */
    public void setMinProgress(float minProgress) {
        this.minProgress = minProgress < 0 ? 0 : minProgress;
        invalidate();
    }

    /**
     * 以动画方式从当前进度走到新进度
     */
    public void setProgressWithAnimation(float progress) {
        this.progress = clamp(progress);
        // Starting from currentProgress means a change made during a running animation continues
        // from the value on screen instead of jumping.
        startAnimation(currentProgress, this.progress);
    }

    /**
     * 从0开始以动画方式走到当前进度
     */
    public void startProgressAnimation() {
        // Replays the animation from zero up to the stored target without changing the target.
        startAnimation(0f, progress);
    }

    private void startAnimation(float from, float to) {
        // Only one animation runs at a time; cancelling the old one stops its updates from
        // fighting the new one.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ANIM_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue returns a boxed Float here because the animator was built with
                // ofFloat.
                currentProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float clamp(float value) {
        if (value < 0) {
            return 0;
        }
        return value > maxProgress ? maxProgress : value;
    }

    /**
     * 高度为 wrap_content 时默认 8dp
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Converts 8dp to pixels. For example, a density of 2.0 gives 16.5, which is truncated to
        // 16, and vertical padding is then added.
        int defaultHeight = (int) (8 * getResources().getDisplayMetrics().density + 0.5f)
                + getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // AT_MOST caps the default at the parent's limit, while an unspecified spec takes the
            // default as it is.
            height = Math.min(defaultHeight, heightSize);
        } else {
            height = defaultHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Stops updates that would otherwise keep invalidating a view that is no longer
            // attached.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when padding leaves no room, which also avoids a negative radius.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height, so both ends are full semicircles.
        float radius = (bottom - top) / 2;
        //背景
        rectF.set(left, top, right, bottom);
        canvas.drawRoundRect(rectF, radius, radius, bgPaint);
        //进度
        float shown = clamp(Math.max(currentProgress, minProgress));
        if (shown <= 0) {
            return;
        }
        // For example, a 300px track showing 25 out of a maximum of 100 gives a fill 75px wide.
        float width = (right - left) * shown / maxProgress;
        // 宽度不小于高度，圆角才完整
        if (width < bottom - top) {
            // For example, a 16px tall bar at 1% of 300px would be 3px wide, so the fill is
            // widened to 16px.
            width = bottom - top;
        }
        rectF.set(left, top, left + width, bottom);
        canvas.drawRoundRect(rectF, radius, radius, progressPaint);
    }
}
