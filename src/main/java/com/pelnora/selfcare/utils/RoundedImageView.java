/*
 * An image view that clips its drawing to a rounded rectangle when the corner radius is above
 * zero, and draws normally otherwise. onDraw rebuilds the clip path from the current size on each
 * draw, draws the image inside it and then restores the canvas. setCornerRadius stores the radius
 * and invalidates the view so that the next draw uses it.
 */
package com.pelnora.selfcare.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
	
	private float	cornerRadius		= 0;
	private Path clipPath;				
	private RectF bounds;
	
	private void initPaths() {
		clipPath	= new Path();
		bounds		= new RectF();
	}
	
	public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }
	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaths();
    }
	
	public float getCornerRadius() {
		return cornerRadius;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(cornerRadius > 0) {
			// Restoring to this save count removes the clip, so it does not affect anything drawn
			// after this view.
			int sC = canvas.save();
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
			
			super.onDraw(canvas);
			
			canvas.restoreToCount(sC);
		}else{
			super.onDraw(canvas);
		}
	}
	
	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidate();
	}
	

}
