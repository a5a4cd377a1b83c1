/*
 * Custom view that fills a triangle over its whole measured area in a color taken from XML
 * attributes. onMeasure stores the size, and onDraw rebuilds the path from that size on every
 * draw.
 */
package com.pelnora.selfcare.controls;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;


import androidx.core.content.ContextCompat;
public class Triangle extends View {
    private Paint paint;
    private Path path;
    private int gravity = 8388631;

    private int width;
    private int height;

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Triangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled once its values are read, which happens below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Triangle);
        // The fallback color applies only when the triangleColor attribute is absent.
        final int color = a.getColor(R.styleable.Triangle_triangleColor, ContextCompat.getColor(getContext(), R.color.triangle_default));

        gravity = a.getInteger(R.styleable.Triangle_triangleGravity, Gravity.START);
        a.recycle();

        path = new Path();
        paint = new Paint();
        // FILL_AND_STROKE fills the shape and also strokes its edge.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        path.reset();
        // The path runs from bottom-right to bottom-left, up to the top center and back, so the
        // tip points up. For a 100x50 view the points are (100,50), (0,50) and (50,0). Integer
        // division puts the tip of a 101-wide view at x=50.
        path.moveTo(width, height);
        path.lineTo(0, height);
        path.lineTo(width / 2, 0);
        path.lineTo(width, height);

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is stored for onDraw. Before the first measure both values are 0, so the path
        // is empty.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setGravity(int gravity) {
        // Redraws only when the value actually changes.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            invalidate();
        }
    }
}
