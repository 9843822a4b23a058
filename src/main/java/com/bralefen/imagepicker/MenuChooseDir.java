/*
 * Slides this layout's content up and down by animating its scroll offset with a decelerating
 * Scroller. Each start call records the animation and asks for a redraw. computeScroll then
 * applies the current offset on every frame and asks for the next frame until the scroller
 * finishes.
 */
package com.bralefen.imagepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class MenuChooseDir extends RelativeLayout
{
	private Scroller	m_scroller;
	
	public MenuChooseDir(Context context)
	{
		super(context);
		Ini(context);
	}
	
	public MenuChooseDir(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Ini(context);
	}
	
	public MenuChooseDir(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Ini(context);
	}
	
	@Override
	public void computeScroll()
	{
		// Each step asks for another redraw, so drawing keeps calling back here until the scroll
		// ends.
		if(m_scroller.computeScrollOffset())
		{
			int x = m_scroller.getCurrX();
			int y = m_scroller.getCurrY();
			this.scrollTo(x, y);
			this.postInvalidate();
		}
		super.computeScroll();
	}
	
	private void Ini(Context context)
	{
		Interpolator interpolator = new DecelerateInterpolator();
		m_scroller = new Scroller(context, interpolator);
	}
	
	public void startMoveAnim(int startY, int dy, int duration)
	{
		m_scroller.startScroll(0, startY, 0, dy, duration);
		this.invalidate();
	}
	
	public void PopMenu(final int duration)
	{
		this.setVisibility(View.VISIBLE);
		// Posted so that getHeight runs after layout, because a view that has just become visible
		// can still report a height of 0. A scroll offset equal to the height puts the content
		// fully above view, and moving by minus the height brings it down into place.
		this.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				int n_height = getHeight();
				startMoveAnim(n_height, -n_height, duration);
			}
		});
	}
	
	public void DismissMenu(final int duration)
	{
		// Scrolls from 0 to the full height, which moves the content up out of view; visibility
		// stays as it was.
		startMoveAnim(0, getHeight(), duration);
		
	}
}
