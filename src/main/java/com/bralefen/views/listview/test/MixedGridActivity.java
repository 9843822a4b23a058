/*
 * Shows a refreshable list whose adapter mixes a block of single-column cells with a three-column
 * grid, and swaps which block comes first on each pull-down. The activity's isOneColumnTop flag is
 * the only shared state. headerRefresh toggles it, ends the refresh and calls
 * notifyDataSetChanged, and the adapter reports the flag through isOneColumnTop(). All cells are
 * TextViews that show their position number over a drawable background.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.plugin.R;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.mixedgrid.MixedGridAdapter;

public class MixedGridActivity extends Activity implements RefreshAbsListView.OnRefreshListener {
	private RefreshListView listview = null;
    private MyAdapter adapter = null;
    /**
     * Starts false, so the first header refresh turns it true and each later refresh flips it
     * again.
     */
    private boolean isOneColumnTop = false;

    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        listview = new RefreshListView(this);
        setContentView(listview);  
        listview.setDivider(null);
        listview.setDividerHeight(0);
        
        adapter = new MyAdapter(this);
        listview.setAdapter(adapter);
        
        listview.setBackgroundResource(android.R.color.white);
        listview.setOnRefreshListener(this);
        listview.setSelector(android.R.color.transparent);
    }

	@Override
	public void headerRefresh() {
		// The flag must change before notifyDataSetChanged below so the rebind sees the new order.
		isOneColumnTop = !isOneColumnTop;
		
		listview.setHeaderRefreshFinish(true);
		
		// Rebinds the adapter so it picks up the block order now returned by isOneColumnTop().
		adapter.notifyDataSetChanged();
	}



	@Override
	public void footerRefresh() {
		
	}
	
	/**
	 * 混合列表的适配器
	 *
	 */
	private class MyAdapter extends MixedGridAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public Object getGridItem(int position) {
			// A cell's label is just its position, so both blocks display index numbers.
			return position;
		}

		@Override
		public boolean isOneColumnTop() {
			return isOneColumnTop;
		}

		@Override
		public int getOneColumnChildCount() {
			// Fixed counts: 10 single-column cells and 20 grid cells. Nothing in this activity
			// changes them.
			return 10;
		}

		@Override
		public int getMultiColumntChildCount() {
			return 20;
		}

		@Override
		public View getOneColumnChildView(int position, View convertView,
				ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				text = new TextView(MixedGridActivity.this);
				// Width and height both come from getOneColumnWidth(), which makes each
				// single-column cell square.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getOneColumnWidth(), getOneColumnWidth());
				text.setLayoutParams(lp);
				text.setGravity(Gravity.CENTER);
				text.setBackgroundResource(android.R.color.darker_gray);
				text.setTextColor(Color.parseColor("#666666"));
			}
			else {
				text = (TextView) convertView;
			}
			// This is applied on every call, so new and recycled cells carry the same drawable.
			text.setBackgroundResource(R.drawable.avatar_7);
			text.setText(getGridItem(position).toString());
			return text;
		}

		@Override
		public View getMultiColumnChildView(int position, View convertView,
				ViewGroup parent) {
			TextView text = null;
			if (convertView == null) {
				text = new TextView(MixedGridActivity.this);
				// Grid cells are sized by getColumnWidth() instead, and are also square.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth());
				text.setLayoutParams(lp);
				text.setGravity(Gravity.CENTER);
				text.setBackgroundResource(android.R.color.darker_gray);
				text.setTextColor(Color.parseColor("#666666"));
			}
			else {
				text = (TextView) convertView;
			}
			text.setBackgroundResource(R.drawable.avatar_7);
			text.setText(getGridItem(position).toString());
			return text;
		}

		@Override
		public int getColumnCount() {
			// There are three grid columns, with spacing of 1 in both directions reported below.
			return 3;
		}

		@Override
		public int getHorizontalSpacing() {
			return 1;
		}

		@Override
		public int getVerticalSpacing() {
			return 1;
		}
	}
}
