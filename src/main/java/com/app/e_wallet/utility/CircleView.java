/*
 * Custom view that paints one filled circle in a settable color, centered in the area left after
 * padding. Each constructor runs init, so the anti-aliased Paint exists before any draw. setColor
 * stores the color and calls invalidate, so onDraw repaints with the new color.
 */
package com.app.e_wallet.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private int color = Color.BLACK;
    private Paint mPaint;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double x = (getWidth() - getPaddingLeft() - getPaddingRight()) * 0.5;
        double y = (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.5;
        double myX = getPaddingLeft() + x;
        double myY = getPaddingTop() + y;
        // The radius is the smaller half-extent so the circle fits the content area: a 200x100
        // area with no padding gives x=100, y=50 and radius 50, drawn centered at (100, 50).
        int radius = (int) Math.min(x, y);

        mPaint.setColor(color);
        canvas.drawCircle((int) myX, (int) myY, radius, mPaint);
    }
}
