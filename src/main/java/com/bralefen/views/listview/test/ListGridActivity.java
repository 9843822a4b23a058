/*
 * Fills a refreshable list with a three-column grid of numbered text cells, and reloads or extends
 * the numbers on pull gestures. The activity owns the backing list. The inner adapter reads that
 * list's size for the cell count, and it reads the layout constants for columns, spacing and
 * padding. A header refresh swaps in a short run of numbers at once, while a footer refresh
 * appends more numbers after a delay through the handler. Each path ends with notifyDataSetChanged
 * and the matching finish call on the list.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.grid.BaseGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListGridActivity extends Activity implements RefreshAbsListView.OnRefreshListener {
	private static final int COLUMN_COUNT = 3;  
	private static final int VERTICAL_SPACING = 2;
	private static final int HORIZONTAL_SPACING = 2;
	
	/**
	 * The list's own padding in onCreate and the adapter's getPaddingLeft/getPaddingRight both use
	 * these, so the two stay equal.
	 */
	private static final int PADDING_LEFT = 2;
	private static final int PADDING_RIGHT = 2;
	
    private static final String TAG = ListGridActivity.class.getSimpleName();
    private RefreshListView listview = null;
    private MyBaseGridAdapter adapter = null;
    /**
     * Each value equals its index: 0..9999 at start, 0..99 after a header refresh, and appended
     * from the current size upward. This is why getGridItem can return the position itself.
     */
    private List<Integer> list = new ArrayList<Integer>(); 

    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        // create listview
        listview = new RefreshListView(this);
        setContentView(listview);
        listview.setSelector(android.R.color.transparent);
        listview.setBackgroundResource(android.R.color.white);
        listview.setDividerHeight(0);
        listview.setPadding(PADDING_LEFT, 2, PADDING_RIGHT, 2);
        listview.setOnRefreshListener(this);
        
        // set adapter
        adapter = new MyBaseGridAdapter(this);
        listview.setAdapter(adapter);
        
        // make data
        for (int i = 0; i < 10000; i ++) {
        	list.add(i);
        }
        
        // Data is added after setAdapter, so this call is what makes the 10000 cells appear.
        adapter.notifyDataSetChanged();
    }  
    
    /**
     * BaseGrid's Adapter.
     */
    private class MyBaseGridAdapter extends BaseGridAdapter {

		public MyBaseGridAdapter(Context context) {
			super(context);
		}

		@Override
		public View getGridView(int position, View convertView, ViewGroup parent) {
			
			// The cast assumes recycled views are the TextViews created here.
			TextView text = convertView == null ? new TextView(ListGridActivity.this) : (TextView) convertView;
			text.setText(getGridItem(position).toString());
			return text;
		}

		@Override
		public Object getGridItem(int position) {
			return position;
		}

		@Override
		public int getGridCount() {
			return list.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		@Override
		public int getVerticalSpacing() {
			return VERTICAL_SPACING;
		}

		@Override
		public int getHorizontalSpacing() {
			return HORIZONTAL_SPACING;
		}
		
		@Override
		public int getPaddingLeft() {
			return PADDING_LEFT;
		}

		@Override
		public int getPaddingRight() {
			return PADDING_RIGHT;
		}
    	
    }


	@Override
	public void headerRefresh() {
		List<Integer> list10 = new ArrayList<Integer>();
		for (int i = 0; i < 100; i ++) {
        	list10.add(i);
        }
		
		// The list is replaced in place, so the adapter, which reads this same list object, sees
		// the new size.
		list.clear();
		list.addAll(list10);
		adapter.notifyDataSetChanged();
		listview.setHeaderRefreshFinish(true);
	}


	@Override
	public void footerRefresh() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				int size = list.size();
				// Appends 39 numbers that continue from the current size; from 10000 it adds
				// 10000..10038.
				for (int i = size; i < size + 39; i ++) {
		        	list.add(i);
		        }
		        adapter.notifyDataSetChanged();
		        listview.setFooterRefreshFinish();
			}
		};
		
		// The append and its notify run 500 ms later on the handler's thread, not inside this
		// callback.
		mHandler.postDelayed(r, 500);
	}


	/**
	 * Created with no Looper argument, so it is bound to the looper of the thread that constructs
	 * the activity.
	 */
	private Handler mHandler = new Handler() {  
	};
}
