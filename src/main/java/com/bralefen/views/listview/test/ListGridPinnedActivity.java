/*
 * Shows 100 titled sections, each a six-column grid of 30 labelled cells, in a pinned-header list
 * with one plain header row above them. onCreate configures the list and attaches the inner
 * adapter, then builds the section data and calls notifyDataSetChanged. The adapter reads the
 * activity's list for section counts, titles and cell labels. Section headers and cells are
 * recycled TextViews, and a section click shows a toast naming that section.
 */
package com.bralefen.views.listview.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralefen.plugin.R;
import com.bralefen.views.listview.gridpinned.BasePinnedGridAdapter;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView;
import com.bralefen.views.listview.pinned.PinnedHeaderRefreshListView.OnPinnedItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ListGridPinnedActivity extends Activity {  
    
    /**
     * Six columns over 30 children per section gives five rows per section.
     */
    private static final int COLUMN_COUNT = 6;  
    private static final int VERTICAL_SPACING = 2;  
    private static final int HORIZONTAL_SPACING = 2;
    
    
    private PinnedHeaderRefreshListView listView = null;
    private MyAdapter adapter = null;
    /**
     * The index in this list is the section number, and each entry's data list holds that
     * section's cell labels in order.
     */
    private List<ItemData> list = new ArrayList<ItemData>();

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        listView = new PinnedHeaderRefreshListView(this);
        listView.setBackgroundColor(getResources().getColor(android.R.color.white));
        listView.setSelector(android.R.color.transparent);
        listView.setDividerHeight(0);
        listView.setHeaderIsTranslucent(true);
        
        setContentView(listView);  

		listView.setHeaderIsTranslucent(true);
		
		// The list's top header reuses the child-style view (white background, black text), not
		// the section-header style.
		TextView header = getChildTextView();
		header.setText("header");
		listView.addHeaderView(header);
		
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		
		listView.setOnPinnedItemClickListener(new OnPinnedItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view,
					int section, long id) {
				// The text matches the section title built below; section 7 shows the same text as
				// list.get(7).title.
				Toast.makeText(getApplicationContext(), "分组" + section, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int section, int position, long id) {
				
			}
		});
		
		for (int i = 0; i < 100; i ++) {
			ItemData data = new ItemData();
			data.title = "分组" + i;
			data.data = new ArrayList<String>();
			for (int j = 0; j < 30; j ++) {
				// The newline splits each label over two lines: the section, then the child index.
				data.data.add("分组" + i + "\n子项" + j);
			}
			list.add(data);
		}
		
		// Data is added after setAdapter, so this refresh is what makes the 100 sections appear.
		adapter.notifyDataSetChanged();
    }  
    
    /**
     * Builds the section header view: full width, wrap-content height, 30-pixel padding, and white
     * text on the parsed background colour.
     */
    private TextView getHeaderTextView() {
    	TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(Color.parseColor("#aa000000"));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.white));
		return header;
    }
    
    /**
     * Builds the plain row style used for the list header: black text on white.
     */
    private TextView getChildTextView() {
		TextView header = new TextView(this);
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(hp);
		header.setBackgroundColor(getResources().getColor(android.R.color.white));
		header.setPadding(30, 30, 30, 30);
		header.setTextColor(getResources().getColor(android.R.color.black));
		return header;
    }

    /**
     * 测试适配器
     *
     */
    private class MyAdapter extends BasePinnedGridAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGridCount(int section) {
			// The child count comes straight from the section's data list, 30 for every section
			// built in onCreate.
			return list.get(section).data.size();
		}

		@Override
		public Object getGridItem(int section, int position) {
			return list.get(section).data.get(position);
		}

		@Override
		public View getGridView(int section, int position, View convertView,
				ViewGroup parent) {
			TextView text = null;
			// New cells get square layout params, with both sides from the base adapter's
			// getColumnWidth(), plus centred grey text. Recycled cells keep these settings.
			if (convertView == null) {
				text = new TextView(ListGridPinnedActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth());
				text.setLayoutParams(lp);
				text.setGravity(Gravity.CENTER);
				text.setBackgroundResource(android.R.color.darker_gray);
				text.setTextColor(Color.parseColor("#666666"));
			}
			else {
				text = (TextView) convertView;
			}
			// This runs for new and recycled cells alike, so every cell ends up with this drawable
			// background over the grey set at creation.
			text.setBackgroundResource(R.drawable.avatar_7);
			text.setText(getGridItem(section, position).toString());
			return text;
		}

		@Override
		public int getColumnCount() {
			return COLUMN_COUNT;
		}
		
		@Override
		public int getHorizontalSpacing() {
			return HORIZONTAL_SPACING;
		}

		@Override
		public int getVerticalSpacing() {
			return VERTICAL_SPACING;
		}

		@Override
		public int getSectionCount() {
			return list.size();
		}

		@Override
		public Object getSectionItem(int section) {
			return list.get(section).title;
		}

		@Override
		public View getSectionView(int section, View convertView,
				ViewGroup parent) {
			TextView header = null;
			if (convertView == null) {
				header = getHeaderTextView();
				// The returned view is the header TextView itself, which is why recycled headers
				// can be cast straight back to TextView.
				convertView = header;
			}
			else {
				header = (TextView) convertView;
			}
			header.setText(getSectionItem(section).toString());
			return convertView;
		}

		@Override
		public boolean isSectionChildVisible(int section) {
			// No section hides its children.
			return true;
		}
		
	}
    
    /**
     * Holds one section: the title for its pinned header and data for its grid cell labels.
     */
    public static class ItemData {
    	public String title;
    	public ArrayList<String> data;
    }
    
}
