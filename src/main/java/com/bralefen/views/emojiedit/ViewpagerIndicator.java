/*
 * Draws a row of dots, one per page, with the current page's dot in a darker paint, centred
 * horizontally on the screen width. SetCurrentIndexAndToll stores the dot count and current index
 * and redraws. SetIndicatorShape and SetColors change the dot size, spacing and paints. Nothing is
 * drawn when there is one dot or none.
 */
package com.bralefen.views.emojiedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class ViewpagerIndicator extends ImageView 
{
	private int							m_n_index = 0;
	/**
	 * Number of dots; stays at least 1 because SetCurrentIndexAndToll rejects counts of 0 or less.
	 */
	private int							m_n_toll = 1;
	private Paint						m_paint_current = new Paint();
	private Paint						m_paint_other = new Paint();
	/**
	 * Default spacing and dot size in dp, scaled by density in Ini.
	 */
	private static int					g_n_spacing = 12;
	private static int					g_n_width = 3;
	private int							m_n_spacing;
	private int							m_n_width;
	
	private Context						m_context;
	
	public ViewpagerIndicator(Context context) {
		super(context);
		Ini(context);

	}
	public void SetIndicatorShape(float width, float spacing)
	{
		DisplayMetrics	dm = m_context.getResources().getDisplayMetrics();
		m_n_spacing = (int)(dm.density * spacing);
		m_n_width = (int)(dm.density * width);
	}
	public void SetColors(int n_current, int n_unselected)
	{
		m_paint_current.setColor(n_current);
		m_paint_other.setColor(n_unselected);
	}

	/**
	 * An out-of-range pair such as index 2 with count 2 is ignored, keeping the previous state and
	 * skipping the redraw.
	 */
	public void SetCurrentIndexAndToll(int n_index, int n_toll)
	{
		if(n_index < 0 || n_toll <= 0 || n_index >= n_toll)
		{
			return;
		}else
		{
			m_n_index = n_index;
			m_n_toll = n_toll;
			invalidate();
		}
	}
	
	private void Ini(Context context) {
		m_context = context;
		m_paint_current.setColor(0xff999999);
		m_paint_other.setColor(0x4d999999);
		m_paint_current.setAntiAlias(true);
		m_paint_other.setAntiAlias(true);
		
		DisplayMetrics	dm = m_context.getResources().getDisplayMetrics();
		m_n_spacing = (int)(g_n_spacing * dm.density);
		m_n_width = (int)(g_n_width * dm.density);
		
	}
	
	public ViewpagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		Ini(context);
		
	}

	public ViewpagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Ini(context);
		
	}

	/**
	 * Left offset that centres the row on the screen width: with 4 dots, 6 px size and 24 px
	 * spacing the row is 24 + 72 = 96 px, so on a 1080 px screen it starts at 492.
	 */
	private int CalculateX()
	{
		DisplayMetrics dm = m_context.getResources().getDisplayMetrics();
		int n_width = dm.widthPixels;
		int n_long_toll = m_n_toll * m_n_width + (m_n_toll - 1) * m_n_spacing;
		return (n_width - n_long_toll) / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(m_n_toll > 1)
		{
			int	x = CalculateX();
			for(int i = 0; i < m_n_toll; ++i)
			{
				if(i == m_n_index)
				{
					// Each dot's centre sits width + spacing past the previous one, and the dot
					// size is used as the radius.
					canvas.drawCircle(m_n_width * i + x + m_n_spacing * i, 
							(getHeight() - m_n_width)/ 2, m_n_width, m_paint_current);
				}else
				{
					canvas.drawCircle(m_n_width * i + x + m_n_spacing * i, 
							(getHeight() - m_n_width)/ 2, m_n_width, m_paint_other);
				}
			}
		}
	}

}
