/*
 * A NestedScrollView whose touch scrolling can be switched off: while the flag is false, both
 * touch hooks return false without calling the parent.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class LockableNestedScrollView extends NestedScrollView {
	private boolean scrollingEnabled = true;

	public LockableNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of the short-circuit, a locked view never intercepts a drag meant for its
		// children.
		return this.scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.scrollingEnabled && super.onTouchEvent(ev);
	}

	/**
	 * Only touch handling checks this flag, so programmatic scrolling still works while locked.
	 */
	public void setScrollingEnabled(boolean enabled) {
		this.scrollingEnabled = enabled;
	}

	public LockableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
