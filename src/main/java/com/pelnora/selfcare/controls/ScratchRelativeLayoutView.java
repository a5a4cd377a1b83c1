package com.pelnora.selfcare.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A scratch card: the cover view attached to it is drawn over the layout's content, and the user's
 * finger wipes it away along its path (stroke width in pixels). revealScratch removes what is left
 * of the cover.
 */
public class ScratchRelativeLayoutView extends RelativeLayout {

    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private View cover;
    private Bitmap coverBitmap;
    private boolean revealed;

    public ScratchRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
    }

    public void setStrokeWidth(int width) {
        eraser.setStrokeWidth(width);
    }

    /** The cover (a child of parent) is no longer drawn as a child, only as the scratchable layer. */
    public void attachScratchView(View coverView, ScratchRelativeLayoutView parent) {
        cover = coverView == parent ? parent.getChildAt(parent.getChildCount() - 1) : coverView;
        cover.setVisibility(INVISIBLE);
    }

    public void revealScratch() {
        revealed = true;
        coverBitmap = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (cover == null || revealed || getWidth() == 0 || getHeight() == 0) return;
        if (coverBitmap == null) {
            coverBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas coverCanvas = new Canvas(coverBitmap);
            coverCanvas.translate(cover.getLeft(), cover.getTop());
            cover.draw(coverCanvas);
        }
        new Canvas(coverBitmap).drawPath(path, eraser);
        canvas.drawBitmap(coverBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || revealed) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(event.getX(), event.getY());
        } else {
            path.lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }
}
