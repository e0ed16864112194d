/*
 * Vertical index bar that draws 27 labels in equal-height cells and turns the touch position into
 * a cell index. The listener fires only when a press or drag enters a cell different from the last
 * one reported in the same gesture.
 */
package com.alsabex.nj.sdgh.lct.activity.register;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 快速索引条：竖排显示“历史”和A-Z，触摸到某个字母时回调
 */
public class QuickIndexBar extends View {

    private static final String[] LETTERS = {"历史", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint paint;
    /**
     * -1 means no cell is currently reported. It is reset when the gesture ends, so the next
     * gesture reports the same letter again.
     */
    private int touchIndex = -1;
    private OnLetterUpdateListener onLetterUpdateListener;

    public interface OnLetterUpdateListener {
        void onLetterUpdate(String letter);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 11 scaled pixels, so it follows the user's font-size setting.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
    }

    public void setOnLetterUpdateListener(OnLetterUpdateListener onLetterUpdateListener) {
        this.onLetterUpdateListener = onLetterUpdateListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: with a height of 270 each cell is 10 px tall. Label i is drawn at baseline 10i
        // + 5 + textSize/2, which roughly centres it in its cell.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with a height of 270 and y = 135, 135/270*27 = 13.5, which truncates to
                // 13, giving "M". Indices outside 0 to 26, such as a finger dragged below the bar,
                // are dropped.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index >= 0 && index < LETTERS.length && index != touchIndex) {
                    touchIndex = index;
                    if (onLetterUpdateListener != null) {
                        onLetterUpdateListener.onLetterUpdate(LETTERS[index]);
                    }
                }
                break;
            default:
                // Any action other than down or move, such as up or cancel, clears the remembered
                // cell.
                touchIndex = -1;
                break;
        }
        // Consumes every event so the view keeps receiving the move events of the gesture.
        return true;
    }
}
