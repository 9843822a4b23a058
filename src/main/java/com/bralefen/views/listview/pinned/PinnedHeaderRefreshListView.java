/*
 * Extends RefreshListView with a floating copy of the current section header, drawn over the top
 * of the list and pushed up when the next header reaches it. The adapter must implement
 * PinnedHeader. On each scroll the list maps the first visible adapter row to its section and gets
 * that header through getSectionViewCache. It then measures the header by hand and records an
 * offset that dispatchDraw applies when it paints the header after the children. A tap that starts
 * and ends on the floating header is reported as a section click, and the pinned listener setters
 * turn flat positions into section and item indices.
 */
package com.bralefen.views.listview.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bralefen.views.listview.RefreshListView;

public class PinnedHeaderRefreshListView extends RefreshListView {
	private boolean mPinned;
	
	/**
	 * The floating header is not added as a child, so ensurePinnedHeaderLayout measures and lays
	 * it out and dispatchDraw paints it.
	 */
	private View mFloatLayer;
	/**
	 * Vertical shift applied when drawing the floating header, either 0 or negative, which moves
	 * it up as the next header arrives.
	 */
	private float mLayerOffset;
	/**
	 * Section and view type of the current floating header, which decide whether it is rebound or
	 * rebuilt; -1 means no section yet.
	 */
	private int mCurrentSection;
	private int mCurrentLayerType;
	private int mWidthMode;
	
	private PinnedHeader mPinnedHeader;
	
	private OnScrollListener mExterOnScrollListener;
	
	private OnPinnedItemClickListener mOnPinnedItemClickListener;
	private OnPinnedItemLongClickListener mPinnedItemLongClickListener;
	private OnPinnedItemSelectedListener mOnItemSelectedListener;
	
	/**
	 * When true, header rows at or above the top edge are hidden so that only the floating copy
	 * shows.
	 */
	private boolean mHeaderIsTranslucent;
	
	/**
	 * True while the current gesture began on the floating header and has not left it.
	 */
	private boolean mIsClickInFloatArea;
	
	public PinnedHeaderRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PinnedHeaderRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PinnedHeaderRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mPinned = true;
		mFloatLayer = null;
		mLayerOffset = 0.0f;
		mCurrentSection = -1;
		mCurrentLayerType = 0;
		
		mPinnedHeader = null;
		
		mExterOnScrollListener = null;
		
		mOnPinnedItemClickListener = null;
		mPinnedItemLongClickListener = null;
		mOnItemSelectedListener = null;
		
		mHeaderIsTranslucent = true;
		
		mIsClickInFloatArea = false;
		
		// mPinnedScrollListener is a field initializer, which runs after the super constructor and
		// before this body, so it is already set here.
		setOnMyScrollListener(mPinnedScrollListener);
	}
	
	/**
	 * This listener receives each scroll event before mPinnedScrollListener does its own pinning
	 * work.
	 */
	public void setExterOnScorllListener(OnScrollListener onScorllListener) {
		mExterOnScrollListener = onScorllListener;
	}
	
	/**
	 * The adapter must implement PinnedHeader, or the cast throws ClassCastException. Clearing
	 * mFloatLayer makes the next scroll build a header from the new adapter.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			throw new NullPointerException();
		}
		mFloatLayer = null;
		mPinnedHeader = (PinnedHeader) adapter;
		super.setAdapter(adapter);
	}
	
	/**
	 * Throws once an adapter has been set, so this must be called before setAdapter.
	 */
	public void setHeaderIsTranslucent(boolean headerIsTrans) {
		if (mPinnedHeader != null) {
			throw new IllegalAccessError("必须在setHeaderIsTranslucent之前设置setAdapter");
		}
		mHeaderIsTranslucent = headerIsTrans;
	}
	
	public void setPinned(boolean pinned) {
		mPinned = pinned;
	}
	
	/**
	 * The first call builds the header with no convertView. When the section changes but the type
	 * stays the same, the current view is rebound. A different type passes null so that a view of
	 * the right type is made. The same section keeps its view unchanged.
	 */
	private void updateFloatLayer(int layerType, int section) {
		if (mFloatLayer == null) {
			mFloatLayer = mPinnedHeader.getSectionViewCache(section, null, this);
		} else if (mCurrentSection != section) {
			if (mCurrentLayerType == layerType) {
				mFloatLayer = mPinnedHeader.getSectionViewCache(section, mFloatLayer, this);
			} else {
				mFloatLayer = mPinnedHeader.getSectionViewCache(section, null, this);
			}
		}
		mCurrentSection = section;
		mCurrentLayerType = layerType;
		ensurePinnedHeaderLayout(mFloatLayer);
	}
	
	private OnScrollListener mPinnedScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mExterOnScrollListener != null) {
				mExterOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mExterOnScrollListener != null) {
				mExterOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// With nothing to pin, the floating header is dropped and rows hidden on an earlier
			// pass are made visible again.
			if (mPinnedHeader == null || mPinnedHeader.getCount() == 0 || !mPinned) {
				mFloatLayer = null;
				mLayerOffset = 0.0f;
				
				if (mHeaderIsTranslucent) {
					for (int index = firstVisibleItem; index < firstVisibleItem + visibleItemCount; index++) {
						View view0 = getChildAt(index - firstVisibleItem);
						if (view0 != null) {
							view0.setVisibility(View.VISIBLE);
						}
					}
				}
				return;
			}
			
			// No section header floats while the list's own header views are still on screen.
			if (firstVisibleItem < getHeaderViewsCount()) {
				mFloatLayer = null;
				mLayerOffset = 0.0f;
				
				if (mHeaderIsTranslucent) {
					for (int index = firstVisibleItem; index < firstVisibleItem + visibleItemCount; index++) {
						View view0 = getChildAt(index - firstVisibleItem);
						if (view0 != null) {
							view0.setVisibility(View.VISIBLE);
						}
					}
				}
				return;
			}
			// Converts to an adapter position; the child index index - firstVisibleItem is
			// unchanged because both values shift by the same amount.
			firstVisibleItem -= getHeaderViewsCount();
			
			int floatingSectionIndex = mPinnedHeader.getSectionPosition(firstVisibleItem);
			int floatingLayerType = mPinnedHeader.getSectionViewType(floatingSectionIndex);
			updateFloatLayer(floatingLayerType, floatingSectionIndex);
			// The offset is reset on each pass, so it stays non-zero only while some header sits
			// within the band below the top.
			mLayerOffset = 0.0f;
			for (int index = firstVisibleItem; index < firstVisibleItem + visibleItemCount; index++) {
				if (mPinnedHeader.isSectionHeader(index)) {
					View header = getChildAt(index - firstVisibleItem);
					float viewTop = header.getTop();
					float middle = mFloatLayer.getMeasuredHeight();
					// A header at or above the top is covered by the floating copy. A lower header
					// within the floating header's height pushes it up: with both 60 px tall and a
					// top of 40, the offset is 40 - 60 = -20, so the floating header ends where
					// the incoming one begins.
					if (viewTop <= 0) {
						if (mHeaderIsTranslucent) {
							header.setVisibility(View.INVISIBLE); //当前Section View变透明
						}
						invalidate();
					} else {
						if (mHeaderIsTranslucent) {
							header.setVisibility(View.VISIBLE); //当前有显示的Section View不透明
						}
						if (middle >= viewTop && viewTop > 0) {
							mLayerOffset = (viewTop - header.getHeight()); //FloatingLayer向上偏移
							invalidate();
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}
	
	/**
	 * Width uses the list's measured width and width mode; height is exact for a positive layout
	 * height and unspecified otherwise. The header is laid out at the origin, and isInFloatArea
	 * uses those bounds.
	 */
	private void ensurePinnedHeaderLayout(View header) {
		if (header.isLayoutRequested()) {
			int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), mWidthMode);
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            int heightSpec;
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height,
                        MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children so it covers them. The clip, applied after the
		// translate, limits painting to the header's own band starting at mLayerOffset.
		super.dispatchDraw(canvas);
		if (mFloatLayer != null && mPinned && mPinnedHeader != null) {
			int saveCount = canvas.save();
			canvas.translate(0, mLayerOffset);
			canvas.clipRect(0, 0, getWidth(), mFloatLayer.getMeasuredHeight());
			mFloatLayer.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the floating area's gesture is tracked here; every event except a reported tap
		// still reaches the list.
		if (mFloatLayer == null || !mPinned) {
			return super.dispatchTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInFloatArea(y)) {
					mIsClickInFloatArea = true;
				} else {
					mIsClickInFloatArea = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isInFloatArea(y)) {
					mIsClickInFloatArea = false; //变更为列表滑动
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsClickInFloatArea) {
					mIsClickInFloatArea = false;
					if (isInFloatArea(y)) {
						if (mOnPinnedItemClickListener != null) {
							// The consumed ACTION_UP is not passed on, so the row underneath gets
							// no click. The view passed is the floating header and the id is -1.
							mOnPinnedItemClickListener.onSectionClick(this, mFloatLayer, mCurrentSection, -1);
							return true;
						}
					}
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isInFloatArea(int y) {
		return y >= mFloatLayer.getTop() &&
				y <= mFloatLayer.getBottom();
	}
	
	/**
	 * Installs a fresh wrapper on the AdapterView, replacing any plain OnItemClickListener set
	 * earlier.
	 */
	public void setOnPinnedItemClickListener(OnPinnedItemClickListener onPinnedItemClickListener) {
		mOnPinnedItemClickListener = onPinnedItemClickListener;
		setOnItemClickListener(new OnMyItemClickListener());
	}
	
	public void setOnPinnedItemLongClickListener(OnPinnedItemLongClickListener onPinnedItemLongClickListener) {
		mPinnedItemLongClickListener = onPinnedItemLongClickListener;
		setOnItemLongClickListener(new OnMyItemLongClickListener());
	}
	
	/**
	 * The inner call resolves to AdapterView's setOnItemSelectedListener because the wrapper is an
	 * OnItemSelectedListener, so this method does not call itself.
	 */
	public void setOnItemSelectedListener(OnPinnedItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
		setOnItemSelectedListener(new OnMyItemSelectedListener());
	}
	
	/**
	 * Section callbacks come for header rows and for taps on the floating header; item callbacks
	 * also give the index inside the section.
	 */
	public interface OnPinnedItemClickListener {
		
		public void onSectionClick(AdapterView<?> parent, View view, int section, long id);
		
		public void onItemClick(AdapterView<?> parent, View view, int section, int itemInSection, long id);
	}
	
	public interface OnPinnedItemLongClickListener {
		
		public boolean onSectionLongClick(AdapterView<?> parent, View view, int section, long id);
		
		public boolean onItemLongClick(AdapterView<?> parent, View view, int section, int itemInSection, long id);
	}
	
	public interface OnPinnedItemSelectedListener {
		
		public void onSectionSelected(AdapterView<?> parent, View view, int section, long id);

		public void onItemSelected(AdapterView<?> parent, View view, int section, int itemInSection, long id);
	}
	
	private class OnMyItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mOnPinnedItemClickListener != null) {
				// The position is shifted past the list's header views; an item index of -1 then
				// marks a section header row.
				position -= getHeaderViewsCount();
				int sectionIndex = mPinnedHeader.getSectionPosition(position);
				int itemIndex = mPinnedHeader.getItemPositionInSection(position);
				if (itemIndex == -1) {
					mOnPinnedItemClickListener.onSectionClick(parent, view, sectionIndex, id);
				} else {
					mOnPinnedItemClickListener.onItemClick(parent, view, sectionIndex, itemIndex, id);
				}
			}
		}
		
	}
	
	private class OnMyItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The long click is reported as consumed whenever a pinned listener is set, whatever
			// its callback returns.
			boolean result = false;
			if (mPinnedItemLongClickListener != null) {
				result = true;
				position -= getHeaderViewsCount();
				int sectionIndex = mPinnedHeader.getSectionPosition(position);
				int itemIndex = mPinnedHeader.getItemPositionInSection(position);
				if (itemIndex == -1) {
					mPinnedItemLongClickListener.onSectionLongClick(parent, view, sectionIndex, id);
				} else {
					mPinnedItemLongClickListener.onItemLongClick(parent, view, sectionIndex, itemIndex, id);
				}
			}
			return result;
		}
		
	}
	
	private class OnMyItemSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (mOnItemSelectedListener != null) {
				position -= getHeaderViewsCount();
				int sectionIndex = mPinnedHeader.getSectionPosition(position);
				int itemIndex = mPinnedHeader.getItemPositionInSection(position);
				if (itemIndex == -1) {
					mOnItemSelectedListener.onSectionSelected(parent, view, sectionIndex, id);
				} else {
					mOnItemSelectedListener.onItemSelected(parent, view, sectionIndex, itemIndex, id);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}

}
