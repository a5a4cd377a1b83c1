/*
 * Renders an ImageView's normal content into an offscreen bitmap, clipped to the opaque area of an
 * optional shape drawable, then copies that bitmap onto the view's canvas. setFrame keeps
 * view-local bounds and the shape's bounds in step with the view size. onDraw reuses or
 * reallocates the buffer to match those bounds and redraws it. setShapeDrawable installs the shape
 * as a drawable with this view as its callback, so its invalidations and state changes reach the
 * view. Nothing is drawn until setFrame has run with a nonzero size.
 */
package com.mitanix.dimelosdk.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

// Draws the image content masked by a shape drawable.
public class DMXShapesImage extends AppCompatImageView {

    /**
     * Cleared whenever the frame changes; onDraw redraws the buffer when it is false or the buffer
     * size no longer matches the bounds.
     */
    private boolean dirty = false;
    private Drawable shapeDrawable;
    /**
     * View-local bounds starting at 0,0, set in setFrame; null until the first layout.
     */
    private Rect bounds;
    private RectF boundsF;
    /** Offscreen buffer the content is drawn into. */
    private Bitmap buffer;
    private Paint blackPaint, xferPaint;
    /**
     * Size of the current buffer, compared with bounds in onDraw to choose between erasing and
     * reallocating.
     */
    private int bufferWidth, bufferHeight;

    public DMXShapesImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Also replaces the buffer with a 1x1 bitmap, so onDraw always has a bitmap to erase or
     * recycle and reallocates on the first real size.
     */
    private void initPaints() {
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        xferPaint = new Paint();
        // SRC_IN keeps incoming pixels only where the destination is already opaque, scaled by its
        // alpha.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bufferWidth = 1;
        bufferHeight = 1;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (shapeDrawable != null && shapeDrawable.isStateful()) {
            shapeDrawable.setState(getDrawableState());
        }

        // When the view mirrors its parent's drawable state, a redraw is posted for the next
        // animation frame.
        if (isDuplicateParentStateEnabled()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == shapeDrawable) {
            // Redraw the whole view when the shape changes.
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (bounds == null) {
            return; // Not laid out yet.
        }

        if (bounds.width() == 0 || bounds.height() == 0) {
            return; // Image has a width of 0 or a height of 0 - unable to draw anything.
        }

        // After a resize from 100x50 to 120x50 the width differs, so the old buffer is recycled
        // and a 120x50 one is created.
        if (!dirty || bounds.width() != bufferWidth || bounds.height() != bufferHeight) {
            if (bounds.width() == bufferWidth && bounds.height() == bufferHeight) {
                // Reuse the bitmap by erasing it
                buffer.eraseColor(Color.TRANSPARENT);
            } else {
                // Create a bitmap of the size of the image.
                buffer.recycle();
                buffer = Bitmap.createBitmap(
                        bounds.width(),
                        bounds.height(),
                        Bitmap.Config.ARGB_8888
                );
                bufferWidth = bounds.width();
                bufferHeight = bounds.height();
            }

            Canvas c = new Canvas(buffer);
            if (shapeDrawable != null) {
                // The save count is taken before saveLayer, so restoreToCount below pops both the
                // layer and this save.
                final int save = c.save();
                shapeDrawable.draw(c);
                // Mask in the shape.
                c.saveLayer(boundsF, xferPaint, Canvas.ALL_SAVE_FLAG);
                // The content goes into the new layer; restoring it composites the layer onto the
                // shape with SRC_IN, which leaves the image only inside the shape.
                super.onDraw(c);
                c.restoreToCount(save);
            } else {
                // Without a shape the content is copied unmasked.
                super.onDraw(c);
            }
        }

        // bounds always starts at 0,0, so the buffer is drawn at the view's own origin.
        canvas.drawBitmap(buffer, bounds.left, bounds.top, null);
    }
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        final boolean changed = super.setFrame(l, t, r, b);

        // A frame from 10,20 to 110,70 gives bounds of 0,0,100,50.
        bounds = new Rect(0, 0, r - l, b - t);
        boundsF = new RectF(bounds);

        if (shapeDrawable != null) {
            shapeDrawable.setBounds(bounds);
        }

        if (changed) {
            dirty = false;
        }

        return changed;
    }

    /**
     * Resets the paints and the buffer; the current shape drawable is kept.
     */
    public void setShapeDrawable(int resource) {
        initPaints();
    }

    /**
     * Passing null removes the shape, after which onDraw copies the content unmasked. Bounds are
     * applied here only if a layout has already happened; otherwise setFrame applies them.
     */
    public void setShapeDrawable(Drawable drawable) {
        shapeDrawable = drawable;
        if (shapeDrawable != null) {
            shapeDrawable.setCallback(this);
            if (bounds != null) {
                shapeDrawable.setBounds(bounds);
            }
        }
        initPaints();
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Claiming the shape lets the view framework accept it as one of this view's drawables
        // when it schedules or invalidates through its callback.
        return dr == shapeDrawable || super.verifyDrawable(dr);
    }

}
